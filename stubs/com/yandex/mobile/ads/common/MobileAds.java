// Stand-in for the Yandex Mobile Ads SDK (ad service, not available here): initialisation, and the test switch for "no fill".
package com.yandex.mobile.ads.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobileAds {
    /** Test hook: when true, every Yandex load fails with AdRequestError(3, "No fill"). */
    public static boolean noFill;

    public static void initialize(Context context, InitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onInitializationCompleted);
    }
}
