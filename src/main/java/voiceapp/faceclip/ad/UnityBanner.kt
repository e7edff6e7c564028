/*
 * Builds a Unity banner sized 320 by 50, makes it the container's only child and starts loading
 * it, all inside the constructor. A load failure is logged and this banner is passed to
 * onFailListener; the other banner events are ignored.
 */
package voiceapp.faceclip.ad

import android.app.Activity
import android.util.Log
import android.view.ViewGroup
import android.widget.FrameLayout
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize

class UnityBanner(
    activity: Activity,
    container: ViewGroup,
    adUnitId: String,
    onFailListener: (AdBanner) -> Unit
) : AdBanner {

    init {
        val bannerAd = BannerView(activity, adUnitId, UnityBannerSize(320, 50))
        bannerAd.listener = object : BannerView.IListener {
            override fun onBannerLoaded(bannerView: BannerView) {
                // Do nothing
            }

            override fun onBannerClick(bannerView: BannerView) {
                // Do nothing
            }

            override fun onBannerFailedToLoad(bannerView: BannerView, bannerErrorInfo: BannerErrorInfo) {
                Log.d("_ad_banner", bannerErrorInfo.errorMessage)
                onFailListener(this@UnityBanner)
            }

            override fun onBannerLeftApplication(bannerView: BannerView) {
                // Do nothing
            }
        }

        // Clears whatever the container held, so it ends up showing only this banner.
        container.removeAllViews()

        // The banner spans the container's full width, and its height wraps the banner.
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        container.addView(bannerAd, layoutParams)

        bannerAd.load()
    }
}
