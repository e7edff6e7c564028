/*
 * Robolectric tests for the ads that MainActivity sets up. They check which banner type fills the
 * main screen's container per Remote Config, and that the AdMob-to-Yandex fallback happens only
 * under a Russian locale. They also check that interstitials show by their configured probability
 * and type. Each test configures TestApp, launches as a non-subscriber and drives the looper.
 * tearDown restores the locale and zeroes the shared AdMob and Yandex interstitial counters, so
 * counts don't carry between tests.
 */
package voiceapp.faceclip

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.yandex.mobile.ads.banner.BannerAdView
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import voiceapp.faceclip.ad.AdMixin
import voiceapp.faceclip.control.activity.MainActivity
import com.google.android.gms.ads.interstitial.InterstitialAd as AdMobAd
import com.yandex.mobile.ads.interstitial.InterstitialAd as YandexAd

@RunWith(RobolectricTestRunner::class)
class AdsTest {

    private val locale = Locale.getDefault()

    @After
    fun tearDown() {
        Locale.setDefault(locale)
        TestApp.reset()
        AdMobAd.shownCount = 0
        AdMobAd.loadCount = 0
        YandexAd.shownCount = 0
    }

    /**
     * The banner is the container's first child. hasAd then takes the banner's own first child
     * having the text "Ad" as the sign that an ad was filled.
     */
    private fun banner(activity: MainActivity): ViewGroup? =
        activity.findViewById<ViewGroup>(R.id.ad_container_view).getChildAt(0) as? ViewGroup

    private fun hasAd(banner: ViewGroup?) = (banner?.getChildAt(0) as? TextView)?.text == "Ad"

    @Test
    fun mainScreenShowsBannerOfConfiguredType() {
        TestApp.config(AdMixin.bannerTypeField to "ad_mob")
        var activity = TestApp.launchNonSubscriber()
        TestApp.idleUntil("AdMob banner") { hasAd(banner(activity)) }
        assertTrue(banner(activity) is AdView)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ad_container_view).visibility)

        TestApp.config(AdMixin.bannerTypeField to "yandex")
        activity = TestApp.launchNonSubscriber()
        TestApp.idleUntil("Yandex banner") { hasAd(banner(activity)) }
        assertTrue(banner(activity) is BannerAdView)
    }

    @Test
    fun failedAdMobBannerIsReplacedByYandexOnlyInRu() {
        TestApp.config(AdMixin.bannerTypeField to "ad_mob")
        MobileAds.noFill = true
        var activity = TestApp.launchNonSubscriber()
        // Outside a Russian locale the AdMob banner with no fill stays in place, empty.
        TestApp.idle(200)
        assertTrue(banner(activity) is AdView)
        assertEquals(false, hasAd(banner(activity)))

        Locale.setDefault(Locale("ru"))
        activity = TestApp.launchNonSubscriber()
        TestApp.idleUntil("Yandex banner") { hasAd(banner(activity)) }
        assertTrue(banner(activity) is BannerAdView)
    }

    @Test
    fun interstitialsShowWithConfiguredProbabilityAndType() {
        TestApp.config(
            AdMixin.interstitialTypeField to "ad_mob",
            "INTERSTITIAL_PROBABILITY_FILTER" to 1,
            "INTERSTITIAL_PROBABILITY_SAVE" to 0
        )
        val activity = TestApp.launchNonSubscriber()
        // Filter probability 1 shows one interstitial and save probability 0 shows none, so the
        // count is 1.
        activity.tryToShowFilterInterstitial()
        activity.tryToShowSaveInterstitial()
        assertEquals(1, AdMobAd.shownCount)

        // Idling gives the shown interstitial time to load again, so the next filter call raises
        // the count to 2.
        TestApp.idle()
        activity.tryToShowFilterInterstitial()
        assertEquals(2, AdMobAd.shownCount)

        TestApp.config(
            AdMixin.interstitialTypeField to "yandex",
            "INTERSTITIAL_PROBABILITY_FILTER" to 0,
            "INTERSTITIAL_PROBABILITY_SAVE" to 1
        )
        // The new type and probabilities apply on the next calls without a relaunch. Filter at 0
        // shows nothing, save at 1 shows one Yandex interstitial, and AdMob stays at 2.
        activity.tryToShowFilterInterstitial()
        activity.tryToShowSaveInterstitial()
        assertEquals(2, AdMobAd.shownCount)
        assertEquals(1, YandexAd.shownCount)
    }

    @Test
    fun failedAdMobInterstitialRetriesThreeTimesAndFallsBackOnlyInRu() {
        TestApp.config(AdMixin.interstitialTypeField to "ad_mob", "INTERSTITIAL_PROBABILITY_FILTER" to 1)
        MobileAds.noFill = true
        val activity = TestApp.launchNonSubscriber()
        TestApp.idle(200)
        // Two AdMob interstitials (filter and save), each loads once and retries 3 times.
        assertEquals(8, AdMobAd.loadCount)
        activity.tryToShowFilterInterstitial()
        // Once every retry has failed, nothing is shown outside a Russian locale.
        assertEquals(0, AdMobAd.shownCount + YandexAd.shownCount)

        Locale.setDefault(Locale("ru"))
        // Switching the default locale to Russian is enough for the same activity to fall back to
        // Yandex on its next call.
        activity.tryToShowFilterInterstitial()
        assertEquals(0, AdMobAd.shownCount)
        assertEquals(1, YandexAd.shownCount)
    }
}
