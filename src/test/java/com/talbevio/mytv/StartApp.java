/*
 * Runs as a Robolectric test that starts a TvdbStandIn server and opens the app's launcher
 * activity. It then follows each activity started in turn until one starts no other, and keeps the
 * last one that is not finishing. After pumping the main looper, it draws that window to a PNG and
 * prints its visible texts. The server is stopped in the finally block even when a step throws.
 */
package com.talbevio.mytv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (README): the host's part only. Starts the TVDB stand-in, opens the app from the launcher intent,
 * follows the screens it opens, lets them settle, then writes target/start.png and prints the visible texts.
 * Not part of the test run; `mvn -B test -Dtest=StartApp` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        TvdbStandIn tvdb = TvdbStandIn.start();
        try {
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity shown = null;
            // setup() creates, starts and resumes each activity; getNextStartedActivity returns
            // the intent it started, or null, which ends the chain.
            while (intent != null) {
                Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
                // An activity already finishing is skipped and the previous one is kept; if every
                // activity finishes, shown stays null and the getWindow call below throws.
                shown = activity.isFinishing() ? shown : activity;
                intent = shadowOf(activity).getNextStartedActivity();
            }
            // 100 rounds of idling with 30 ms sleeps give background threads about 3 s to post
            // their work, which each idle call then runs on the main looper.
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(30);
            }
            View root = shown.getWindow().getDecorView();
            // NATIVE graphics mode lets drawing produce real pixels; createBitmap throws if the
            // laid-out width or height is 0.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and FileOutputStream fails if the
            // target directory does not exist there.
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen: " + shown.getClass().getSimpleName() + " (target/start.png)");
            printTexts(root);
        } finally {
            tvdb.stop();
        }
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
