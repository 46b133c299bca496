// Stand-in for Crashlytics (crash reporting, not served by any registry): reports and keys are only logged.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "Non-fatal report", throwable);
    }

    public static void setInt(String key, int value) {
        Log.i(TAG, key + " = " + value);
    }

    public static void setString(String key, String value) {
        Log.i(TAG, key + " = " + value);
    }
}
