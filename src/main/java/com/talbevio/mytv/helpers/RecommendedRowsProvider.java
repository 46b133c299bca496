/*
 * Wraps Firebase Remote Config. The defaults, fetch and activate calls decide which values are
 * active, and getRecommendedRows reads the active value for one language and turns it into
 * RecommendedRow objects of Serie items. A fetched value appears in the rows only after a later
 * activate call.
 */
package com.talbevio.mytv.helpers;

import android.content.Context;

import com.talbevio.mytv.R;
import com.talbevio.mytv.helpers.model.RecommendedRow;
import com.talbevio.mytv.helpers.model.Serie;
import com.talbevio.mytv.http.Utils;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Rows of recommended series, one list per language. Each list is a Remote Config value holding a
 * JSON array of rows: {"title", "subtitle", "series": [{"id" (TVDB id), "title", "poster" (path
 * under TVDB's banners base)}]}. The in-app defaults ship in res/xml/remote_config_defaults.xml
 * and are set at start by SeriesListActivity.
 */
public class RecommendedRowsProvider {

    private static final String ROWS_KEY_EN = "recommended_rows_en";
    private static final String ROWS_KEY_ES = "recommended_rows_es";

    public static void setRemoteConfigDefaults() {
        // The returned Task is not awaited, so a read made right after this call may not see the
        // defaults yet.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults);
    }

    /**
     * Makes the values of the last fetch the active ones.
     */
    public static void activateRemoteConfig(Context context) {
        // The context parameter is unused, and the returned Task is not observed, so the caller
        // learns nothing of its outcome.
        FirebaseRemoteConfig.getInstance().activate();
    }

    /**
     * Fetches new values; they become active at the next activation.
     */
    public static void fetchRemoteConfig(Context context) {
        // The Task from fetch is dropped as well; the fetched values stay inactive until
        // activateRemoteConfig runs.
        FirebaseRemoteConfig.getInstance().fetch();
    }

    /**
     * Returns null when the value cannot be parsed. Every series starts as not in the agenda.
     */
    public static ArrayList<RecommendedRow> getRecommendedRows(Context context, boolean isEng) {
        // isEng picks the key: true reads recommended_rows_en, false reads recommended_rows_es.
        String rowsJson = FirebaseRemoteConfig.getInstance().getString(isEng ? ROWS_KEY_EN : ROWS_KEY_ES);
        try {
            JSONArray rowsArr = new JSONArray(rowsJson);
            ArrayList<RecommendedRow> rows = new ArrayList<>();
            for (int r = 0; r < rowsArr.length(); r++) {
                JSONObject row = rowsArr.getJSONObject(r);
                // The get calls throw JSONException on a missing or mistyped field, so one bad row
                // or series makes the whole result null rather than being skipped.
                JSONArray seriesArr = row.getJSONArray("series");
                ArrayList<Serie> series = new ArrayList<>();
                for (int s = 0; s < seriesArr.length(); s++) {
                    JSONObject serie = seriesArr.getJSONObject(s);
                    // Fields absent from the JSON get fixed values: the episode title is
                    // R.string.episode_default_title formatted with 1 and 1. The poster becomes
                    // TvdbApi.bannerBase() followed by the poster path, so a path "posters/x.jpg"
                    // becomes bannerBase() + "posters/x.jpg".
                    series.add(new Serie(serie.getInt("id"), serie.getString("title"), null,
                            context.getString(R.string.episode_default_title, 1, 1), null,
                            TvdbApi.bannerBase() + serie.getString("poster"), -1, false, false));
                }
                rows.add(new RecommendedRow(row.getString("title"), row.getString("subtitle"), series));
            }
            return rows;
        } catch (JSONException e) {
            // The raw value goes between -- markers, so its exact extent, including surrounding
            // whitespace, shows in the log.
            Utils.logError("Recommended rows. Error parsing --" + rowsJson + "-- " + e.toString());
            return null;
        }
    }
}
