package com.talbevio.mytv.helpers.model;

import java.util.ArrayList;

public class MediaItem {
    public int id;
    public String name;
    private String subtitle;
    public int type;
    public String posterPath;
    public String overview;
    public ArrayList<String> genres;
    public String homepage;
    private String imageUrl;
    public long airDate;
    public int rank;
    private String trailerUrl;

    /**
     * True only for type 20 or 22.
     */
    public boolean isSpecialType() {
        return type == 20 || type == 22;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTrailerUrl() {
        return trailerUrl;
    }

    /**
     * The spare argument is ignored.
     */
    public MediaItem(int id,
                     String name,
                     int type,
                     String posterPath,
                     String overview,
                     ArrayList<String> genres,
                     String homepage,
                     String imageUrl,
                     long airDate,
                     int rank,
                     String trailerUrl,
                     String subtitle,
                     String spare) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.posterPath = posterPath;
        this.overview = overview;
        this.genres = genres;
        this.homepage = homepage;
        // A null or empty imageUrl, trailerUrl or subtitle is stored as null, so these getters
        // return null or non-empty text and callers need only a null check.
        this.imageUrl = imageUrl == null || imageUrl.equals("") ? null : imageUrl;
        this.airDate = airDate;
        this.rank = rank;
        this.trailerUrl = trailerUrl == null || trailerUrl.equals("") ? null : trailerUrl;
        this.subtitle = subtitle == null || subtitle.equals("") ? null : subtitle;
    }
}
