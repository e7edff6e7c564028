/*
 * Wraps a Yandex interstitial behind AdInterstitial. The constructor creates one ad object,
 * registers its listener and starts the first load. show() displays the ad only when the SDK
 * reports it as loaded. Once it has been shown, the listener requests the next ad on the same
 * object. Load failures and the remaining events are ignored.
 */
package voiceapp.faceclip.ad

import android.content.Context
import android.util.Log
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener

class YandexInterstitial(context: Context, interstitialId: String) : AdInterstitial {

    /**
     * Set once in init and never replaced, so every later load reuses this object.
     */
    private var mInterstitialAd: InterstitialAd? = null

    init {
        mInterstitialAd = InterstitialAd(context)
        mInterstitialAd?.setAdUnitId(interstitialId)
        mInterstitialAd?.setInterstitialAdEventListener(object : InterstitialAdEventListener {
            override fun onAdLoaded() {
                // Do nothing
            }

            override fun onAdFailedToLoad(adRequestError: AdRequestError) {
                // Do nothing
            }

            override fun onAdShown() {
                // Requests a new ad right after display, so a later show() can succeed once that
                // ad has loaded.
                loadAd()
            }

            override fun onAdDismissed() {
                // Do nothing
            }

            override fun onAdClicked() {
                // Do nothing
            }

            override fun onLeftApplication() {
                // Do nothing
            }

            override fun onReturnedToApplication() {
                // Do nothing
            }

            override fun onImpression(impressionData: ImpressionData?) {
                // Called when an impression is recorded for an ad.
            }
        })

        loadAd()
    }

    private fun loadAd() {
        val adRequest = AdRequest.Builder().build()
        mInterstitialAd?.loadAd(adRequest)
    }

    override fun show(): Boolean {
        // Requires both a non-null ad and isLoaded, so a call made while a load is still pending
        // returns false instead of showing.
        return if (mInterstitialAd != null && mInterstitialAd!!.isLoaded) {
            Log.d("_ad_interstitial", "showing interstitial")
            mInterstitialAd?.show()
            true
        } else {
            Log.d("_ad_interstitial", "interstitial wasn't loaded yet")
            false
        }
    }
}
