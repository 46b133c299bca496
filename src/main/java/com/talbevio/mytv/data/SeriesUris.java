package com.talbevio.mytv.data;

import android.net.Uri;

public class SeriesUris {

    private static final Uri baseUri = Uri.parse("content://com.talbevio.mytv");

    public static Uri seriesUri = baseUri.buildUpon().appendPath("serie").build();
    public static Uri seriesCursorUri = baseUri.buildUpon().appendPath("serie").appendPath("cursor").build();
    public static Uri episodesUri = baseUri.buildUpon().appendPath("episode").build();

    public static Uri episodeCursorUri(String id_serie, String season){
        return baseUri.buildUpon().appendPath("episode").appendPath(id_serie).appendPath(season).appendPath("cursor").build();
    }
}
