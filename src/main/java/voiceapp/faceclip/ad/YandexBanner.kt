/*
 * Builds a Yandex banner view, sizes it as a sticky banner for the full-screen width, makes it the
 * container's only child and requests an ad, all in the constructor. Only a failed load is acted
 * on: the error description is logged and this banner is passed to onFailListener.
 */
package voiceapp.faceclip.ad

import android.content.Context
import android.util.Log
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.yandex.mobile.ads.banner.AdSize
import com.yandex.mobile.ads.banner.BannerAdEventListener
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData

class YandexBanner(
    context: Context,
    container: ViewGroup,
    bannerId: String,
    onFailListener: (AdBanner) -> Unit
): AdBanner {

    init {
        val bannerAd = BannerAdView(context)
        // stickySize takes a width, here the full-screen width, and the SDK derives the matching
        // banner height from it.
        bannerAd.setAdSize(AdSize.stickySize(AdSize.FULL_SCREEN.width))
        bannerAd.setAdUnitId(bannerId)
        // The listener is registered before loadAd below, so a failure of that request reaches
        // onFailListener.
        bannerAd.setBannerAdEventListener(object : BannerAdEventListener {
            override fun onAdLoaded() {
                // Do nothing
            }

            override fun onAdFailedToLoad(adRequestError: AdRequestError) {
                Log.d("_ad_banner", adRequestError.description)
                onFailListener(this@YandexBanner)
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

        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )

        // Replaces any existing children, so the container shows only this banner.
        container.removeAllViews()
        container.addView(bannerAd, layoutParams)

        val adRequest = AdRequest.Builder().build()
        bannerAd.loadAd(adRequest)
    }
}
