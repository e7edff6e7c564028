package voiceapp.faceclip.ad

import voiceapp.faceclip.utils.langToUseByLocale

class AdMixin {

    companion object {

        /**
         * Key names are fixed once, at class load, from langToUseByLocale; only "ru" reads
         * unsuffixed keys.
         */
        val bannerTypeField = if (langToUseByLocale == "ru") "BANNER_TYPE" else "BANNER_TYPE_US"

        val interstitialTypeField =
            if (langToUseByLocale == "ru") "INTERSTITIAL_TYPE" else "INTERSTITIAL_TYPE_US"

        /**
         * Unset until initInterstitial runs.
         */
        lateinit var filterAdmobInterstitial: AdInterstitial

        lateinit var filterUnityInterstitial: AdInterstitial

        lateinit var filterYandexInterstitial: AdInterstitial

        lateinit var saveAdmobInterstitial: AdInterstitial

        lateinit var saveUnityInterstitial: AdInterstitial

        lateinit var saveYandexInterstitial: AdInterstitial
    }
}
