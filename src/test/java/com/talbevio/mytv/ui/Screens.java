/*
 * Static helpers for the Robolectric screen tests. They poll for a condition while draining the
 * main looper, lay out a window at a fixed size, read a TextView by id, search a view tree for a
 * text, and make the device report no active network.
 */
package com.talbevio.mytv.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

/** Waiting, layout and look-ups shared by the screen tests. */
public final class Screens {

    /**
     * Polls up to 300 times with a 50 ms sleep, about 15 s in all, and idles the main looper each
     * round so results posted from background threads are delivered. A last idle and assertion
     * fail the test if the condition still does not hold.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /**
     * Measures and lays out the decor view at exactly 1080 by 1920 so views get real sizes and
     * children without an on-screen window.
     */
    static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Whether some visible text under v reads text (e.g. a snackbar's). */
    static boolean shows(View v, String text) {
        // contentEquals compares against any CharSequence, so styled text matches on its
        // characters alone.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    public static void offline(Context ctx) {
        // A null active network makes connectivity checks see the device as offline for the rest
        // of the test.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }
}
