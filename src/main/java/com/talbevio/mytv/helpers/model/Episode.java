/*
 * Holds one episode's fields as public mutable values. getUid folds season and episode number into
 * one key through Utils.toKey; SeriesProviderTest expects 1002 for season 1, episode 2.
 */
package com.talbevio.mytv.helpers.model;

import com.talbevio.mytv.http.Utils;

/**
 * One episode of a series, as stored in episodestable. serieId is the TVDB id of the series.
 */
public class Episode {
    public int episodeId;
    public int serieId;
    public int season;
    public int num;
    public String title;
    public String broadcastDate;
    public String nextDayDate;

    public Episode(int episodeId, int serieId, int season, int num, String title,
                   String broadcastDate, String nextDayDate) {
        this.episodeId = episodeId;
        this.serieId = serieId;
        this.season = season;
        this.num = num;
        this.title = title;
        this.broadcastDate = broadcastDate;
        this.nextDayDate = nextDayDate;
    }

    public int getUid() {
        // Two episodes with the same season and number get the same uid, whatever their episodeId
        // or serieId.
        return Utils.toKey(season, num);
    }
}
