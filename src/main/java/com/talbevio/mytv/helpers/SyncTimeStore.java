/*
 * Records when three kinds of refresh last ran, each as a timestamp string under its own key in
 * one private SharedPreferences file. Each setter stamps the current time in yyyyMMddHHmmss form,
 * and each getter returns the stored text, or null if the matching setter has never run.
 */
package com.talbevio.mytv.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.talbevio.mytv.http.Utils;

public class SyncTimeStore {
    /**
     * Every method goes through this so they all share one file name; changing the name would make
     * previously stored times unreachable.
     */
    private static SharedPreferences getSharedPref(Context context) {
        return context.getSharedPreferences(
                "com.talbevio.mytv.preferences_file_key", Context.MODE_PRIVATE);
    }

    public static String getLastAgendaSyncTime(Context context) {
        SharedPreferences sharedPref = getSharedPref(context);
        return sharedPref.getString("com.talbevio.mytv.last_agenda_sync_time_key", null);
    }

    public static String getNotEndedUpdateTime(Context context) {
        SharedPreferences sharedPref = getSharedPref(context);
        return sharedPref.getString("com.talbevio.mytv.not_ended_update_time_key", null);
    }

    public static String getWatchedAndEndedUpdateTime(Context context) {
        SharedPreferences sharedPref = getSharedPref(context);
        return sharedPref.getString("com.talbevio.mytv.watched_and_ended_update_time_key", null);
    }

    public static void setLastAgendaSyncTime(Context context) {
        SharedPreferences.Editor sharedPrefsEditor = getSharedPref(context).edit();
        // The fixed-width yyyyMMddHHmmss form makes plain string comparison follow time order,
        // since more significant date parts always come first at the same positions.
        sharedPrefsEditor.putString("com.talbevio.mytv.last_agenda_sync_time_key", Utils.formatToday("yyyyMMddHHmmss"));
        // apply writes to disk in the background, but getters see the new value at once.
        sharedPrefsEditor.apply();
    }

    public static void setNotEndedUpdateTime(Context context) {
        SharedPreferences.Editor sharedPrefsEditor = getSharedPref(context).edit();
        sharedPrefsEditor.putString("com.talbevio.mytv.not_ended_update_time_key", Utils.formatToday("yyyyMMddHHmmss"));
        sharedPrefsEditor.apply();
    }

    public static void setWatchedAndEndedUpdateTime(Context context) {
        SharedPreferences.Editor sharedPrefsEditor = getSharedPref(context).edit();
        sharedPrefsEditor.putString("com.talbevio.mytv.watched_and_ended_update_time_key", Utils.formatToday("yyyyMMddHHmmss"));
        sharedPrefsEditor.apply();
    }

    public static boolean isSyncNeeded(Context context) {
        return false;
    }
}
