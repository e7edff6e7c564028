// Stand-in for the Yandex Mobile Ads SDK (ad service, not available here): an interstitial. loadAd() makes it loaded (or, with
// MobileAds.noFill, reports a "No fill" failure); show() of a loaded ad counts the show, unloads it and
// reports it shown. Callbacks are posted to the main looper.
package com.yandex.mobile.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.MobileAds;

public class InterstitialAd {
    /** Test hook: number of ads shown in this process. */
    public static int shownCount;

    private InterstitialAdEventListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) {}
    public void setInterstitialAdEventListener(InterstitialAdEventListener listener) { this.listener = listener; }

    public boolean isLoaded() { return loaded; }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = !MobileAds.noFill;
            if (listener == null) return;
            if (loaded) listener.onAdLoaded();
            else listener.onAdFailedToLoad(new AdRequestError(3, "No fill"));
        });
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        shownCount++;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdShown();
        });
    }
}
