// Stand-in for Firebase Analytics (Google's service, not available here): one instance per process
// that keeps the logged events for tests.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    /** Test hook: every logged event, oldest first, as (name, params or null). */
    public final List<Pair<String, Bundle>> loggedEvents = new ArrayList<>();

    private FirebaseAnalytics() {}

    /** The context is not needed by the stand-in and may be null. */
    public static FirebaseAnalytics getInstance(Context context) { return INSTANCE; }

    public void logEvent(String name, Bundle params) { loggedEvents.add(new Pair<>(name, params)); }
}
