// Stand-in for the Unity Ads SDK (ad service, not available here): initialisation, and the test switch for "no fill".
package com.unity3d.ads;

import android.content.Context;

public class UnityAds {
    /** Test hook: when true, every Unity banner load fails with "No fill". */
    public static boolean noFill;

    public static void initialize(Context context, String gameId, boolean testMode) {}
}
