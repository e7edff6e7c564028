package voiceapp.faceclip

import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.StubBillingClient
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.net.BindException
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import transformationserver.TransformationServer
import voiceapp.faceclip.control.activity.MainActivity
import voiceapp.faceclip.control.fragment.MainFragment
import voiceapp.faceclip.control.fragment.TransformationFragment

/**
 * Launches the app as a user does, with the transformation-server stand-in reached through Java's
 * proxy properties, and lets the main looper run until a condition holds.
 */
object TestApp {

    private val usedConfigKeys = mutableSetOf<String>()

    fun startServer() {
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", "5111")
        try {
            TransformationServer.start(5111)
        } catch (e: BindException) {
            // Already running for an earlier test.
        }
    }

    /** Sets remote config values as the console would. */
    fun config(vararg values: Pair<String, Any>) {
        usedConfigKeys += values.map { it.first }
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf(*values))
    }

    /** Puts the process-wide state that tests change back to what a fresh process has. */
    fun reset() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(usedConfigKeys.associateWith { "" })
        com.google.android.gms.ads.MobileAds.noFill = false
        com.yandex.mobile.ads.common.MobileAds.noFill = false
        StubBillingClient.setupResponseCodeForTests = BillingClient.BillingResponseCode.OK
        StubBillingClient.setPurchasesForTests(emptyList())
        MainFragment.startSubDialogFirstShow = true
        TransformationFragment.filterSubsDialogFirstShow = true
    }

    fun launch(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }

    fun idle(millis: Long = 50) {
        val end = System.currentTimeMillis() + millis
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        } while (System.currentTimeMillis() < end)
    }

    fun idleUntil(what: String, cap: Long = 15_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + cap
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            idle(10)
        }
    }
}
