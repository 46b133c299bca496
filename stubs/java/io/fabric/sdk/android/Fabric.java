// Stand-in for the crash-reporting SDK's entry point (Fabric), not served by any registry: with(...) starts
// the given kits, isInitialized() tells whether that happened.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {
    private static boolean initialized;

    /**
     * Only sets the flag; the real call initialises the given kits.
     */
    public static void with(Context context, Crashlytics... kits) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
