// Stand-in for the Yandex Mobile Ads SDK (ad service, not available here): a banner view; a load puts a TextView "Ad" in it
// and reports loaded (or, with MobileAds.noFill, reports a "No fill" failure), posted to the main looper.
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.MobileAds;

public class BannerAdView extends FrameLayout {
    private BannerAdEventListener listener;

    public BannerAdView(Context context) { super(context); }

    public void setAdSize(AdSize adSize) {}
    public void setAdUnitId(String adUnitId) {}
    public void setBannerAdEventListener(BannerAdEventListener listener) { this.listener = listener; }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (MobileAds.noFill) {
                if (listener != null) listener.onAdFailedToLoad(new AdRequestError(3, "No fill"));
                return;
            }
            removeAllViews();
            TextView ad = new TextView(getContext());
            ad.setText("Ad");
            addView(ad);
            if (listener != null) listener.onAdLoaded();
        });
    }
}
