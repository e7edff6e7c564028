// Stand-in for the AdMob SDK (ad service, not available here): request configuration (test device ids are accepted and ignored).
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {
    private RequestConfiguration() {}

    public static class Builder {
        public Builder setTestDeviceIds(List<String> testDeviceIds) { return this; }
        public RequestConfiguration build() { return new RequestConfiguration(); }
    }
}
