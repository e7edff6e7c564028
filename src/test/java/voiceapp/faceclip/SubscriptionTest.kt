package voiceapp.faceclip

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper.getMainLooper
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import java.time.Duration
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import voiceapp.faceclip.billing.BillingViewModel
import voiceapp.faceclip.control.activity.MainActivity
import voiceapp.faceclip.control.fragment.MainFragment
import voiceapp.faceclip.utils.langToUseByLocale
import voiceapp.faceclip.viewmodel.MainViewModel

@RunWith(RobolectricTestRunner::class)
class SubscriptionTest {

    private val locale = Locale.getDefault()

    @After
    fun tearDown() {
        Locale.setDefault(locale)
        TestApp.reset()
    }

    private fun destination(a: MainActivity) =
        (a.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController.currentDestination!!.id

    private fun launchLoaded(): MainActivity = TestApp.launch().get().also { a ->
        val vm = ViewModelProvider(a)[BillingViewModel::class.java]
        TestApp.idleUntil("billing") { vm.eventProVersion.value != null && vm.eventSubsSkuDetails.value != null }
        TestApp.idle()
    }

    @Test
    fun launchPromptOpensWithProbabilityOneOncePerProcess() {
        TestApp.config("SUBSCRIPTION_PROBABILITY_LAUNCH" to 0)
        assertEquals(R.id.fragment_main, destination(launchLoaded()))
        TestApp.config("SUBSCRIPTION_PROBABILITY_LAUNCH" to 1)
        assertEquals(R.id.fragment_main, destination(launchLoaded()))
        MainFragment.startSubDialogFirstShow = true
        assertEquals(R.id.fragment_subscription, destination(launchLoaded()))
    }

    @Test
    fun ruLocalesReadRuKeys() {
        for (lang in listOf("ru", "uk", "be", "kk", "en", "de")) {
            Locale.setDefault(Locale(lang))
            assertEquals(if (lang == "en" || lang == "de") "en" else "ru", langToUseByLocale)
        }
        Locale.setDefault(Locale("kk"))
        TestApp.config("SUBSCRIPTION_PROBABILITY_LAUNCH_RU" to 1, "SUBSCRIPTION_PROBABILITY_LAUNCH" to 0)
        assertEquals(R.id.fragment_subscription, destination(launchLoaded()))
    }

    @Test
    fun filterPromptUsesFirstThenDefaultOdds() {
        TestApp.startServer()
        TestApp.config("FILTER_DELAY_SECONDS" to 0, "SUBSCRIPTION_PROBABILITY_FILTER_FIRST" to 1,
            "SUBSCRIPTION_PROBABILITY_FILTER_DEFAULT" to 0)
        val a = launchLoaded()
        val file = File(a.cacheDir, "face.png")
        val bmp = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)
        for (x in 0 until 200) for (y in 0 until 200) bmp.setPixel(x, y, Color.rgb(x, y, 128))
        file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val main = ViewModelProvider(a)[MainViewModel::class.java]
        main.onUserSelectedPicture(Uri.fromFile(file))
        fun tapFilter(i: Int) {
            val item = { a.findViewById<RecyclerView?>(R.id.filters_recycler_view)?.findViewHolderForAdapterPosition(i) }
            TestApp.idleUntil("filters") { main.eventLockUi.value == false && item() != null }
            item()!!.itemView.performClick()
            TestApp.idleUntil("filter result") { shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50)); main.eventLockUi.value == false }
        }
        tapFilter(0)
        assertEquals(R.id.fragment_subscription, destination(a))
        a.onSupportNavigateUp()
        tapFilter(1)
        assertEquals(R.id.fragment_transformation, destination(a))
    }
}
