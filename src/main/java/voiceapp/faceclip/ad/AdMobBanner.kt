/*
 * Builds an adaptive AdMob banner as soon as it is constructed. It replaces everything in the
 * container with a new AdView sized to the screen width, then loads a request. A load failure is
 * logged and reported to onFailListener along with this banner, which AdMixin uses to decide on a
 * fallback.
 */
package voiceapp.faceclip.ad

import android.content.Context
import android.util.Log
import android.view.ViewGroup

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

class AdMobBanner(
    context: Context,
    container: ViewGroup,
    bannerId: String,
    onFailListener: (AdBanner) -> Unit
) : AdBanner {

    init {
        val bannerListener = object : AdListener() {
            override fun onAdLoaded() {}
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                Log.d("_ad_banner", loadAdError.message)
                // Passes the outer banner rather than the listener, so the receiver can type-check
                // it.
                onFailListener(this@AdMobBanner)
            }
            override fun onAdOpened() {}
            override fun onAdClicked() {}
            override fun onAdClosed() {}
            override fun onAdImpression() {}
        }

        val adSize = getAdSize(context)

        AdView(context).let {
            it.adSize = adSize
            it.adUnitId = bannerId
            it.adListener = bannerListener

            val width = ViewGroup.LayoutParams.WRAP_CONTENT
            val height = ViewGroup.LayoutParams.WRAP_CONTENT

            // Clearing first means a fallback banner replaces the earlier one instead of being
            // stacked beside it.
            container.removeAllViews()
            container.addView(it, ViewGroup.LayoutParams(width, height))
            it.loadAd(AdRequest.Builder().build())
        }
    }

    private fun getAdSize(context: Context): AdSize {
        val widthPixels = context.resources.displayMetrics.widthPixels
        val density = context.resources.displayMetrics.density

        // Converts the screen width from pixels to dp and truncates it. For example, 1080 px at
        // density 2.75 is 392.7, which gives 392 dp.
        val adWidth = (widthPixels / density).toInt()

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth)
    }
}
