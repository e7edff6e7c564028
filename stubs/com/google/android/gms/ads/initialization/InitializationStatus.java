// Stand-in for the AdMob SDK (ad service, not available here): initialisation status (carries nothing here).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {}
