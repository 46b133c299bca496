// Stand-in for Firebase Analytics, not served by any registry: events are only logged.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i(TAG, name + " " + params);
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        // Only logged; the real SDK turns collection on or off.
        Log.i(TAG, "collection enabled: " + enabled);
    }
}
