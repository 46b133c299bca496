// Stand-in for the crash-reporting SDK's entry point (Fabric), not served by any registry: y(...) starts
// the given kits, u() tells whether that happened.
package e.a.a.a;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class c_2 {
    private static boolean initialized;

    public static void y(Context context, Crashlytics... kits) {
        initialized = true;
    }

    public static boolean u() {
        return initialized;
    }
}
