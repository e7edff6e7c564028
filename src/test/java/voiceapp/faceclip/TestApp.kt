package voiceapp.faceclip

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.StubBillingClient
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import transformationserver.TransformationServer
import voiceapp.faceclip.billing.BillingViewModel
import voiceapp.faceclip.control.activity.MainActivity
import voiceapp.faceclip.control.fragment.MainFragment
import voiceapp.faceclip.control.fragment.TransformationFragment
import voiceapp.faceclip.viewmodel.MainViewModel

/**
 * Launches the app as a user does, with the transformation-server stand-in reached through Java's
 * proxy properties, and lets the main looper (and its clock) run until a condition holds.
 */
object TestApp {

    private val usedConfigKeys = mutableSetOf<String>()
    private var server: HttpServer? = null

    /** Starts this JVM's server stand-in once (on [port], or a free one) and points the proxy at it. */
    fun startServer(port: Int = 0) {
        val running = server ?: TransformationServer.start(port).also { server = it }
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", "${running.address.port}")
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
        StubBillingClient.subsSupportCodeForTests = BillingClient.BillingResponseCode.OK
        StubBillingClient.launchFlowCodeForTests = BillingClient.BillingResponseCode.OK
        StubBillingClient.setPurchasesForTests(emptyList())
        MainFragment.startSubDialogFirstShow = true
        TransformationFragment.filterSubsDialogFirstShow = true
    }

    fun launch(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }

    /** Launches and waits until billing knows the user is no subscriber and the product is loaded. */
    fun launchNonSubscriber(): MainActivity = launch().get().also { a ->
        val billing = ViewModelProvider(a)[BillingViewModel::class.java]
        idleUntil("billing") { billing.eventProVersion.value == false && billing.eventSubsSkuDetails.value != null }
        idle()
    }

    /** A picture with a face for the face-detection stand-in (not one flat colour), or a flat one. */
    fun picture(face: Boolean, width: Int = 320, height: Int = 240): Bitmap =
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.rgb(220, 180, 150))
            if (face) for (x in 0 until width) for (y in 0 until height) if (x / 40 % 2 == 1) setPixel(x, y, Color.rgb(x % 256 / 4, 40, y % 256 / 4))
        }

    /** Hands a picture to the app the way the main screen does, and waits for the face check. */
    fun openPicture(a: MainActivity, face: Boolean) {
        val file = File.createTempFile("pic", ".png", a.cacheDir)
        file.outputStream().use { picture(face).compress(Bitmap.CompressFormat.PNG, 100, it) }
        ViewModelProvider(a)[MainViewModel::class.java].onUserSelectedPicture(Uri.fromFile(file))
        idleUntil("face check") {
            if (face) a.findViewById<RecyclerView>(R.id.filters_recycler_view)?.findViewHolderForAdapterPosition(0) != null && !locked(a)
            else alertMessage() != null
        }
    }

    fun destination(a: MainActivity) = Navigation.findNavController(a, R.id.nav_host_fragment).currentDestination!!.id

    fun locked(a: MainActivity) = a.window.attributes.flags and FLAG_NOT_TOUCHABLE != 0

    /** The message of the alert on screen, or null. */
    fun alertMessage(): String? = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }
        ?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    fun idle(millis: Long = 50) {
        val end = System.currentTimeMillis() + millis
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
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
