/*
 * Pairs tvdbId with posterUrl in public mutable fields; both are stored exactly as passed, with no
 * checks.
 */
package com.talbevio.mytv.helpers.model;

public class PosterResult {
    public int tvdbId;
    public String posterUrl;

    /**
     * The third argument is accepted but never stored.
     */
    public PosterResult(int tvdbId, String posterUrl, String spare){
        this.tvdbId = tvdbId;
        this.posterUrl = posterUrl;
    }
}
