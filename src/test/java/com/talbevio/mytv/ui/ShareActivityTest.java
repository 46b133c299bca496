/*
 * Robolectric tests for ShareActivity that open it for an optional series title, check its
 * headline, click share buttons and inspect the text/plain ACTION_SEND intent each click starts. A
 * click either targets one app's package or goes through a "Share with" chooser, so the order of
 * fake installs and clicks decides which outcome each assertion expects.
 */
package com.talbevio.mytv.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.talbevio.mytv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    private static void install(String pkg) throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        pm.installPackage(info);
        ComponentName share = new ComponentName(pkg, pkg + ".Share");
        pm.addActivityIfNotPresent(share);
        // The filter matches what a share target declares; CATEGORY_DEFAULT is needed because
        // Android delivers implicit startActivity intents only to activities that declare it.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        pm.addIntentFilterForActivity(share, filter);
    }

    /**
     * setup() takes the activity through create, start and resume so its views exist; a null title
     * gives the app-share screen, as the first test shows.
     */
    private static ShareActivity open(String title) {
        return Robolectric.buildActivity(ShareActivity.class,
                ShareActivity.newIntent(RuntimeEnvironment.getApplication(), title, "test")).setup().get();
    }

    /** Clicks the button and returns the ACTION_SEND intent it starts, unwrapping a chooser. */
    private static Intent click(ShareActivity activity, int button, String chooserOrPackage) {
        activity.findViewById(button).performClick();
        // Takes the oldest started intent not yet read, so each click is checked against the
        // intent it started itself.
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (chooserOrPackage == null) {
            assertEquals(Intent.ACTION_CHOOSER, started.getAction());
            assertEquals("Share with", started.getStringExtra(Intent.EXTRA_TITLE));
            // The chooser wraps the real send intent, which must then carry no package either,
            // since the check below compares it with null.
            started = started.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        assertEquals(Intent.ACTION_SEND, started.getAction());
        assertEquals("text/plain", started.getType());
        assertEquals(chooserOrPackage, started.getPackage());
        return started;
    }

    @Test
    public void sharesTheAppThroughTheChooser() {
        ShareActivity activity = open(null);
        assertEquals("Share MyTV", ((TextView) activity.findViewById(R.id.share_headline)).getText().toString());
        Intent send = click(activity, R.id.share_others, null);
        // %3D is the URL-encoded '=', so the referrer reads utm_source=appshare.
        assertEquals("Keep track of your TV series with MyTV: https://play.google.com/store/apps/details"
                + "?id=com.talbevio.mytv&referrer=utm_source%3Dappshare", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sharesASeriesToInstalledAppsOrTheChooser() throws Exception {
        install("com.whatsapp");
        install("com.facebook.lite");
        ShareActivity activity = open("Casualty Ward");
        assertEquals("Share Casualty Ward", ((TextView) activity.findViewById(R.id.share_headline)).getText().toString());
        Intent send = click(activity, R.id.share_whatsapp, "com.whatsapp");
        assertEquals("I am watching Casualty Ward. Follow it with MyTV: https://play.google.com/store/apps/details"
                + "?id=com.talbevio.mytv&referrer=utm_source%3Dserieshare", send.getStringExtra(Intent.EXTRA_TEXT));
        // Twitter is not installed yet, so its button falls back to the chooser.
        click(activity, R.id.share_twitter, null);
        // Only the Lite app is installed, so Facebook targets it.
        click(activity, R.id.share_facebook, "com.facebook.lite");
        install("com.twitter.android");
        install("com.facebook.katana");
        click(activity, R.id.share_twitter, "com.twitter.android");
        // With both Facebook apps installed, com.facebook.katana is chosen over the Lite app.
        click(activity, R.id.share_facebook, "com.facebook.katana");
    }
}
