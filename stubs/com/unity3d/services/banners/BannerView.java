// Stand-in for the Unity Ads SDK (ad service, not available here): a banner view; load() puts a TextView "Ad" in it
// and reports loaded (or, with UnityAds.noFill, reports a "No fill" failure), posted to the main looper.
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.unity3d.ads.UnityAds;

public class BannerView extends FrameLayout {
    public interface IListener {
        void onBannerLoaded(BannerView bannerView);
        void onBannerClick(BannerView bannerView);
        void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo);
        void onBannerLeftApplication(BannerView bannerView);
    }

    private IListener listener;

    public BannerView(Activity activity, String placementId, UnityBannerSize size) { super(activity); }

    public IListener getListener() { return listener; }
    public void setListener(IListener listener) { this.listener = listener; }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (UnityAds.noFill) {
                if (listener != null) listener.onBannerFailedToLoad(this, new BannerErrorInfo("No fill"));
                return;
            }
            removeAllViews();
            TextView ad = new TextView(getContext());
            ad.setText("Ad");
            addView(ad);
            if (listener != null) listener.onBannerLoaded(this);
        });
    }
}
