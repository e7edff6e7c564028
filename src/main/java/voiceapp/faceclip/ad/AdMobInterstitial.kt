/*
 * Wraps an AdMob interstitial behind AdInterstitial and starts loading one as soon as the object
 * is built. The load callback stores the loaded ad and attaches the full-screen callback. show()
 * displays the ad only when one is stored; the full-screen callback then clears it and requests
 * the next one. Failed loads go back through the same load() path until the failure counter passes
 * TRIES_TO_LOAD_THRESHOLD.
 */
package voiceapp.faceclip.ad

import android.app.Activity
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class AdMobInterstitial(
    private val activity: Activity,
    private val adUnitId: String
) : AdInterstitial {

    private var interstitialAd: InterstitialAd? = null
    /**
     * Counts failed loads over the whole life of this object; only onAdFailedToLoad increments it.
     */
    private var triesToLoadNumber = 0

    private val fullScreenContentCallback: FullScreenContentCallback = object: FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            Log.d("_ad_interstitial", "The ad was dismissed.")
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            Log.d("_ad_interstitial", "The ad failed to show.")
        }

        override fun onAdShowedFullScreenContent() {
            Log.d("_ad_interstitial", "The ad was shown.")
            // Cleared before reloading so show() returns false until the load callback stores a
            // fresh ad.
            interstitialAd = null
            load()
        }
    }

    private val interstitialAdLoadCallback: InterstitialAdLoadCallback = object : InterstitialAdLoadCallback() {
        override fun onAdLoaded(loadedInterstitialAd: InterstitialAd) {
            interstitialAd = loadedInterstitialAd
            // Attached to each newly loaded ad so that its show and dismiss events reach the
            // handler above.
            interstitialAd?.setFullScreenContentCallback(fullScreenContentCallback)
        }

        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            Log.d("_ad_interstitial", loadAdError.message)
            interstitialAd = null
            triesToLoadNumber++
            if (triesToLoadNumber <= TRIES_TO_LOAD_THRESHOLD) {
                load()
            }
        }
    }

    // Runs after the callbacks above are initialized
    init {
        load()
    }

    /**
     * Returns true only when a stored ad was handed to show(activity), so callers learn whether
     * anything was displayed.
     */
    override fun show(): Boolean {
        return if (interstitialAd != null) {
            Log.d("_ad_interstitial", "AdMob Interstitial is loaded")
            interstitialAd?.show(activity)
            true
        } else {
            Log.d("_ad_interstitial", "AdMob Interstitial isn't loaded")
            false
        }
    }

    private fun load() {
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(activity, adUnitId, adRequest, interstitialAdLoadCallback)
    }

    companion object {
        private const val TRIES_TO_LOAD_THRESHOLD = 3
    }
}
