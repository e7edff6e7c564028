/*
 * Sets up the ad SDKs and chooses between AdMob and Yandex banners and interstitials using
 * Firebase Remote Config string keys that depend on the locale. The init functions are Context or
 * Activity extensions. initInterstitial fills the six lateinit slots in the AdMixin companion,
 * which the two tryToShow functions read, so it must run first. A failed banner or interstitial
 * falls back to Yandex only when the locale language is "ru" and the failed one is from AdMob;
 * otherwise the failure ends the chain.
 */
package voiceapp.faceclip.ad

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.ViewGroup

import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.unity3d.ads.UnityAds
import com.yandex.mobile.ads.common.MobileAds as YandexMobileAds

import voiceapp.faceclip.utils.checkRandomAnd
import voiceapp.faceclip.utils.langToUseByLocale

class AdMixin {

    companion object {

        /**
         * Computed once, when the companion is first used. The "ru" locale reads the BANNER_TYPE
         * key and every other locale reads BANNER_TYPE_US; the interstitial key below follows the
         * same rule.
         */
        val bannerTypeField = if (langToUseByLocale == "ru") "BANNER_TYPE" else "BANNER_TYPE_US"

        val interstitialTypeField =
            if (langToUseByLocale == "ru") "INTERSTITIAL_TYPE" else "INTERSTITIAL_TYPE_US"

        /**
         * All six slots are assigned only in initInterstitial. Reading any of them before that
         * throws UninitializedPropertyAccessException.
         */
        lateinit var filterAdmobInterstitial: AdInterstitial

        lateinit var filterUnityInterstitial: AdInterstitial

        lateinit var filterYandexInterstitial: AdInterstitial

        lateinit var saveAdmobInterstitial: AdInterstitial

        lateinit var saveUnityInterstitial: AdInterstitial

        lateinit var saveYandexInterstitial: AdInterstitial
    }
}

/**
 * Initializes AdMob and then Yandex. Unity is not initialized here; initUnity does that
 * separately.
 */
fun Context.initAdsProviders() {
    initAdMob()
    initYandex()
}

fun Context.initAdMob() {
    setAdMobTestDevices()
    MobileAds.initialize(this) { Log.d("_ad", "admob inited") }
}

fun Context.initYandex() {
    YandexMobileAds.initialize(this) {}
}

fun Context.initUnity() {
    UnityAds.initialize(this, "YOUR_UNITY_GAME_ID", false)
}

fun Activity.initBanner(
    container: ViewGroup, admobBannerId: String, unityBannerId: String, yandexBannerId: String
) {
    // The value "ad_mob" picks AdMob and any other value of the remote key picks Yandex. Each fail
    // callback receives the banner itself, so onAdBannerFail can check its type.
    when (FirebaseRemoteConfig.getInstance().getString(AdMixin.bannerTypeField)) {
        "ad_mob" -> {
            Log.d("_ad_banner", "Creating AdMob banner with id = $admobBannerId")
            AdMobBanner(this, container, admobBannerId) {
                it.onAdBannerFail(this, container, admobBannerId, unityBannerId, yandexBannerId)
            }
        }
        else -> {
            Log.d("_ad_banner", "Creating Yandex banner with id = $yandexBannerId")
            YandexBanner(
                this,
                container,
                yandexBannerId
            ) {
                it.onAdBannerFail(this, container, admobBannerId, unityBannerId, yandexBannerId)
            }
        }
    }
}

/**
 * Builds an AdMob and a Yandex interstitial for each of filter and save. Each Unity slot is set to
 * the same object as the AdMob slot, so showing "Unity" shows that AdMob interstitial.
 */
fun Activity.initInterstitial(
    filterAdmobInterstitialId: String,
    filterUnityInterstitialId: String,
    filterYandexInterstitialId: String,
    saveAdmobInterstitialId: String,
    saveUnityInterstitialId: String,
    saveYandexInterstitialId: String
) {
    Log.d("_ad_interstitial", "Creating AdMob interstitial with unit id = $filterAdmobInterstitialId")
    AdMixin.filterAdmobInterstitial = AdMobInterstitial(this, filterAdmobInterstitialId)
    AdMixin.filterUnityInterstitial = AdMixin.filterAdmobInterstitial
    Log.d("_ad_interstitial", "Creating Yandex interstitial with id = $filterYandexInterstitialId")
    AdMixin.filterYandexInterstitial =
        YandexInterstitial(this, filterYandexInterstitialId)
    Log.d("_ad_interstitial", "Creating AdMob interstitial with unit id = $saveAdmobInterstitialId")
    AdMixin.saveAdmobInterstitial = AdMobInterstitial(this, saveAdmobInterstitialId)
    AdMixin.saveUnityInterstitial = AdMixin.saveAdmobInterstitial
    Log.d("_ad_interstitial", "Creating Yandex interstitial with id = $saveYandexInterstitialId")
    AdMixin.saveYandexInterstitial =
        YandexInterstitial(this, saveYandexInterstitialId)
}

/**
 * The filter and save variants differ only in which three companion slots they pass on.
 */
fun tryToShowFilterInterstitial(probability: Double) {
    tryToShowInterstitial(
        probability, AdMixin.filterAdmobInterstitial,
        AdMixin.filterUnityInterstitial, AdMixin.filterYandexInterstitial
    )
}

fun tryToShowSaveInterstitial(probability: Double) {
    tryToShowInterstitial(
        probability, AdMixin.saveAdmobInterstitial,
        AdMixin.saveUnityInterstitial, AdMixin.saveYandexInterstitial
    )
}

/**
 * Registers the listed ids as AdMob test devices through the global request configuration, which
 * later ad requests use.
 */
private fun setAdMobTestDevices() {
    val testDeviceIds = listOf(
        "A8B71F056FFFA35F1D14AA54DB4CCC89",
        "7EAF76DBD866E68EB5875A5FDB6AD2B2",
        "CE85EDF994B5BCCEED12DEC6943C34E8",
        "0AD86B79E95C846BFD560123E04753A2",
        "3E3711856F80F9C54CEF18CFB0AF41BA",
        "5CD65BD27ADFBB5DBBDD282A9EC2C35B",
        "035859DD0E067567805B044CEAAF4B85",
        "7CC2F459162E16BD70D16C0C0EB8F9BF",
        "9005475123C80FB77491CA6BD59A470F",
        "1DAA0FCBC044309FD09338847270BE2B",
        "412076A978E5D5B21C078D3E9583A513",
        "1689B551A9D7D7511033738FB843FE7E",
        "099D02BADA15356A1B0FD3434A22B864",
        "83342825F763E02C309D899B91A0CF26"
    )
    MobileAds.setRequestConfiguration(
        RequestConfiguration.Builder()
            .setTestDeviceIds(testDeviceIds)
            .build()
    )
}

/**
 * Only a failed AdMob banner under the "ru" locale is replaced by a Yandex banner in the same
 * container. That banner's own failure calls this function again, but AdMobBanner is a final
 * class, so a YandexBanner never matches and at most one fallback happens. Every other case does
 * nothing.
 */
private fun AdBanner.onAdBannerFail(
    activity: Activity,
    container: ViewGroup,
    admobBannerId: String,
    unityBannerId: String,
    yandexBannerId: String
) {
    when {
        langToUseByLocale == "ru" && this is AdMobBanner -> {
            Log.d("_ad_banner", "Creating Yandex banner with id = $yandexBannerId")
            YandexBanner(
                activity,
                container,
                yandexBannerId
            ) {
                it.onAdBannerFail(
                    activity,
                    container,
                    admobBannerId,
                    unityBannerId,
                    yandexBannerId
                )
            }
        }
    }
}

private fun tryToShowInterstitial(
    probability: Double,
    admobInterstitial: AdInterstitial,
    unityInterstitial: AdInterstitial,
    yandexInterstitial: AdInterstitial
) {
    // The show attempt runs inside checkRandomAnd with the caller's probability.
    checkRandomAnd(probability) {
        showAppropriateInterstitial(admobInterstitial, unityInterstitial, yandexInterstitial)
    }
}

private fun showAppropriateInterstitial(
    admobInterstitial: AdInterstitial,
    unityInterstitial: AdInterstitial,
    yandexInterstitial: AdInterstitial
): Boolean {
    // Chooses the first interstitial from the remote key the same way banners are chosen: "ad_mob"
    // picks AdMob, anything else picks Yandex. It then shows that one with fallback.
    return when (FirebaseRemoteConfig.getInstance().getString(AdMixin.interstitialTypeField)) {
        "ad_mob" -> admobInterstitial
        else -> yandexInterstitial
    }.showOrProcessFail(admobInterstitial, unityInterstitial, yandexInterstitial)
}

/**
 * The || short-circuits, so the fallback runs only when show() returns false. The result is true
 * if any interstitial attempted along the chain is showing.
 */
private fun AdInterstitial.showOrProcessFail(
    admobInterstitial: AdInterstitial,
    unityInterstitial: AdInterstitial,
    yandexInterstitial: AdInterstitial
) = show() || onAdInterstitialFail(admobInterstitial, unityInterstitial, yandexInterstitial)

/**
 * Example: with locale "ru" and key "ad_mob", AdMob show() returns false, so Yandex show() is
 * tried. If that also fails and the Yandex object is not an AdMobInterstitial, the chain returns
 * false. Outside "ru", a failure returns false at once.
 */
private fun AdInterstitial.onAdInterstitialFail(
    admobInterstitial: AdInterstitial,
    unityInterstitial: AdInterstitial,
    yandexInterstitial: AdInterstitial
): Boolean {
    return when {
        langToUseByLocale == "ru" && this is AdMobInterstitial -> {
            yandexInterstitial.showOrProcessFail(admobInterstitial, unityInterstitial, yandexInterstitial)
        }
        else -> false
    }
}
