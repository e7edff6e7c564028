// Stand-in for the AdMob SDK (ad service, not available here): a load failure ("No fill", code 3, when MobileAds.noFill is set).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) { super(code, message); }
}
