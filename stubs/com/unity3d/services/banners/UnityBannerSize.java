// Stand-in for the Unity Ads SDK (ad service, not available here): a banner size.
package com.unity3d.services.banners;

public class UnityBannerSize {
    public UnityBannerSize(int width, int height) {}
}
