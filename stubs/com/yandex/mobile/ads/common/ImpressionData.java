// Stand-in for the Yandex Mobile Ads SDK (ad service, not available here): impression data (never reported here).
package com.yandex.mobile.ads.common;

public interface ImpressionData {}
