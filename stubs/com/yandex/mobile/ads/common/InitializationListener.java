// Stand-in for the Yandex Mobile Ads SDK (ad service, not available here): initialisation callback.
package com.yandex.mobile.ads.common;

public interface InitializationListener {
    void onInitializationCompleted();
}
