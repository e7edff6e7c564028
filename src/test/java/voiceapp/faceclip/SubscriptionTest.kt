/*
 * Robolectric tests of when the subscription screen opens on its own: at launch, depending on
 * remote-config odds, the once-per-process flag and the locale's key set, and after a filter tap,
 * with separate odds for the first tap and later ones. Each test changes the default locale or
 * config, and tearDown restores both.
 */
package voiceapp.faceclip

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import voiceapp.faceclip.control.fragment.MainFragment
import voiceapp.faceclip.utils.langToUseByLocale
import voiceapp.faceclip.viewmodel.MainViewModel

@RunWith(RobolectricTestRunner::class)
class SubscriptionTest {

    /**
     * Captured when the test instance is built, before any test changes it.
     */
    private val locale = Locale.getDefault()

    @After
    fun tearDown() {
        Locale.setDefault(locale)
        TestApp.reset()
    }

    @Test
    fun launchPromptOpensWithProbabilityOneOncePerProcess() {
        TestApp.config("SUBSCRIPTION_PROBABILITY_LAUNCH" to 0)
        // Odds of 0 keep the launch on the main screen.
        assertEquals(R.id.fragment_main, TestApp.destination(TestApp.launchNonSubscriber()))
        TestApp.config("SUBSCRIPTION_PROBABILITY_LAUNCH" to 1)
        assertEquals(R.id.fragment_main, TestApp.destination(TestApp.launchNonSubscriber()))
        // At odds of 1 the second launch still stays on the main screen; only setting this flag
        // back to true lets the third open the subscription screen.
        MainFragment.startSubDialogFirstShow = true
        assertEquals(R.id.fragment_subscription, TestApp.destination(TestApp.launchNonSubscriber()))
    }

    @Test
    fun ruLocalesReadRuKeys() {
        for (lang in listOf("ru", "uk", "be", "kk", "en", "de")) {
            Locale.setDefault(Locale(lang))
            // ru, uk, be and kk map to "ru"; en and de map to "en".
            assertEquals(if (lang == "en" || lang == "de") "en" else "ru", langToUseByLocale)
        }
        Locale.setDefault(Locale("kk"))
        // With kk, the RU key at 1 wins even though the general key is 0.
        TestApp.config("SUBSCRIPTION_PROBABILITY_LAUNCH_RU" to 1, "SUBSCRIPTION_PROBABILITY_LAUNCH" to 0)
        assertEquals(R.id.fragment_subscription, TestApp.destination(TestApp.launchNonSubscriber()))
    }

    @Test
    fun filterPromptUsesFirstThenDefaultOdds() {
        TestApp.startServer()
        // First-tap odds of 1 and default odds of 0: the first tap must open the subscription
        // screen and the second must not.
        TestApp.config("FILTER_DELAY_SECONDS" to 0, "SUBSCRIPTION_PROBABILITY_FILTER_FIRST" to 1,
            "SUBSCRIPTION_PROBABILITY_FILTER_DEFAULT" to 0)
        val a = TestApp.launchNonSubscriber()
        TestApp.openPicture(a, face = true)
        val main = ViewModelProvider(a)[MainViewModel::class.java]
        fun tapFilter(i: Int) {
            val item = { a.findViewById<RecyclerView?>(R.id.filters_recycler_view)?.findViewHolderForAdapterPosition(i) }
            // Waits for the UI lock to clear and for the item to be laid out; the list can be
            // missing, hence the nullable lookup.
            TestApp.idleUntil("filters") { main.eventLockUi.value == false && item() != null }
            item()!!.itemView.performClick()
            TestApp.idleUntil("filter result") { main.eventLockUi.value == false }
        }
        tapFilter(0)
        assertEquals(R.id.fragment_subscription, TestApp.destination(a))
        // Going back first, so the second tap happens on the filter screen.
        a.onSupportNavigateUp()
        tapFilter(1)
        assertEquals(R.id.fragment_transformation, TestApp.destination(a))
    }
}
