/*
 * Sends app usage events to Firebase Analytics, with one public static method for each tracked
 * action. Each method packs its arguments into a Bundle and passes it, with a fixed event name, to
 * the private logEvent. Most values go under the key "action_value", and a series title goes under
 * "label_value" where one is given. logEvent looks up the FirebaseAnalytics instance for the given
 * Context on every call, and the class keeps no state. logShareOrigin also calls the private share
 * helpers, so one call can record up to three events.
 */
package com.talbevio.mytv.helpers;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsHelper {

    /**
     * The instance is fetched on every call rather than cached, so callers only need to pass a
     * Context.
     */
    private static FirebaseAnalytics getFirebaseAnalytics(Context context) {
        return FirebaseAnalytics.getInstance(context);
    }

    private static void logEvent(Context context, String event, Bundle bundle) {
        FirebaseAnalytics firebaseAnalytics = getFirebaseAnalytics(context);
        firebaseAnalytics.logEvent(event, bundle);
    }

    /**
     * This turns collection on for the app's analytics instance. Nothing in this class turns it
     * off again.
     */
    public static void enableAnalytics(Context context) {
        getFirebaseAnalytics(context).setAnalyticsCollectionEnabled(true);
    }

    /**
     * The origin goes under action_value and the series title under label_value, so both are
     * reported in the same event.
     */
    public static void logAddSeries(Context context, String origin, String seriesTitle) {
        Bundle bundle = new Bundle();
        bundle.putString("action_value", origin);
        bundle.putString("label_value", seriesTitle);
        logEvent(context, "cat_add_series", bundle);
    }

    public static void logAddSeriesOrigin(Context context, String origin) {
        Bundle bundle = new Bundle();
        bundle.putString("action_value", origin);
        logEvent(context, "cat_add_series_origen", bundle);
    }

    public static void logBackups(Context context, String origin) {
        Bundle bundle = new Bundle();
        bundle.putString("action_value", origin);
        logEvent(context, "cat_backups", bundle);
    }

    public static void logMigrationMainActivity(Context context) {
        // No parameters are sent: a null Bundle is passed straight to logEvent.
        logEvent(context, "cat_migracion_main_activity", null);
    }

    public static void logMigrationReceivers(Context context, String origin) {
        Bundle bundle = new Bundle();
        bundle.putString("action_value", origin);
        logEvent(context, "cat_migracion_receivers", bundle);
    }

    /**
     * The action value is a fixed constant, so every call reports the same parameters.
     */
    public static void logNotifications(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("action_value", "act_mostrar_notificacion");
        logEvent(context, "cat_notificaciones", bundle);
    }

    public static void logTrackRecommended(Context context, String seriesTitle) {
        Bundle bundle = new Bundle();
        bundle.putString("action_value", seriesTitle);
        logEvent(context, "cat_track_recomendadas", bundle);
    }

    public static void logRemoveSeries(Context context, String origin, String seriesTitle) {
        Bundle bundle = new Bundle();
        bundle.putString("action_value", origin);
        bundle.putString("label_value", seriesTitle);
        logEvent(context, "cat_remove_series", bundle);
    }


    public static void logEpisodeWatched(Context context, boolean watched, String episodeTitle) {
        Bundle bundle = new Bundle();
        bundle.putString("action_value", episodeTitle);
        // The boolean chooses between two event names instead of adding a parameter, so marking an
        // episode watched and unwatched are counted as separate events.
        String event = watched ? "cat_episodios_marcar_visto" : "cat_episodios_marcar_no_visto";
        logEvent(context, event, bundle);
    }

    public static void logChannelShare(Context context, String packageName) {
        Bundle bundle = new Bundle();
        String action;
        // A switch on a null String would throw, so null is checked first. It gets the same
        // "otros" action as any unknown package.
        if (packageName != null) {
            // Map the target app's package to the share channel action
            switch (packageName) {
                case "com.whatsapp":
                    action = "act_compartir_whatsapp";
                    break;
                // Both Facebook packages map to one action; for example, "com.facebook.lite"
                // yields act_compartir_facebook.
                case "com.facebook.katana":
                case "com.facebook.lite":
                    action = "act_compartir_facebook";
                    break;
                case "com.twitter.android":
                    action = "act_compartir_twitter";
                    break;
                default:
                    action = "act_compartir_otros";
                    break;
            }
        } else {
            action = "act_compartir_otros";
        }
        bundle.putString("action_value", action);
        logEvent(context, "cat_compartir_canal", bundle);
    }

    public static void logShareCompleted(Context context, String label) {
        Bundle bundle = new Bundle();
        bundle.putString("action_value", label);
        logEvent(context, "cat_compartir_completado", bundle);
    }

    /**
     * The origin event is always logged first, and the origin string then decides what follows.
     * origin must not be null, because equals is called on it. seriesTitle is never put in the
     * origin event itself.
     */
    public static void logShareOrigin(Context context, String origin, String seriesTitle) {
        Bundle bundle = new Bundle();
        bundle.putString("action_value", origin);
        logEvent(context, "cat_compartir_origen", bundle);

        // Sharing from the series list counts as sharing the app. The series info and episode
        // origins count as sharing a series. Any other origin logs only the origin event.
        if (origin.equals("act_origen_serie_list")) {
            logShareType(context, "act_compartir_app");
        } else if (origin.equals("act_origen_serie_info") || origin.equals("act_origen_episodios")) {
            logShareType(context, "act_compartir_serie");
            // The title event is logged only when a title is given. For example, origin
            // "act_origen_episodios" with a null title logs just the origin and share-type events,
            // two in total.
            if (seriesTitle != null) {
                logSeriesTitleShare(context, seriesTitle);
            }
        }
    }

    private static void logSeriesTitleShare(Context context, String seriesTitle) {
        Bundle bundle = new Bundle();
        bundle.putString("action_value", seriesTitle);
        logEvent(context, "cat_compartir_titulo_serie", bundle);
    }

    private static void logShareType(Context context, String shareType) {
        Bundle bundle = new Bundle();
        bundle.putString("action_value", shareType);
        logEvent(context, "cat_compartir_tipo", bundle);
    }

}
