package com.talbevio.mytv.helpers.model;

import java.util.ArrayList;

public class MediaItem {
    public int id;
    public String name;
    private String backgroundUrl;
    public int status;
    public String firstAired;
    public String network;
    public ArrayList<String> genres;
    public String synopsis;
    private String imdbId;
    public long rating;
    public int ratingCount;
    private String posterUrl;

    /**
     * True only for status 20 or 22.
     */
    public boolean isEnded() {
        return status == 20 || status == 22;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public String getImdbId() {
        return imdbId;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    /**
     * The data argument is ignored.
     */
    public MediaItem(int id,
                     String name,
                     int status,
                     String firstAired,
                     String network,
                     ArrayList<String> genres,
                     String synopsis,
                     String imdbId,
                     long rating,
                     int ratingCount,
                     String posterUrl,
                     String backgroundUrl,
                     String data) {
        this.id = id;
        this.name = name;
        this.status = status;
        this.firstAired = firstAired;
        this.network = network;
        this.genres = genres;
        this.synopsis = synopsis;
        // A null or empty imdbId, posterUrl or backgroundUrl is stored as null, so these getters
        // return null or non-empty text and callers need only a null check.
        this.imdbId = imdbId == null || imdbId.equals("") ? null : imdbId;
        this.rating = rating;
        this.ratingCount = ratingCount;
        this.posterUrl = posterUrl == null || posterUrl.equals("") ? null : posterUrl;
        this.backgroundUrl = backgroundUrl == null || backgroundUrl.equals("") ? null : backgroundUrl;
    }
}
