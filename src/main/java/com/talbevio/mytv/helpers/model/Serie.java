package com.talbevio.mytv.helpers.model;

import java.util.Random;

/**
 * A series entry. It is used both for local agenda entries and for search or recommendation
 * results, whose id may be -1.
 */
public class Serie {

    public int uid;
    public int id;
    public String title;
    private String imdbId = null;
    public String posterUrl;
    public int color;
    public int episodeId;
    public int episodeSeason;
    public int episodeNum;
    public String episodeTitle;
    public String broadcastDate;
    private boolean hidden;
    private boolean ended;
    private boolean watched;
    public boolean inAgenda;
    public int index;

    public Serie(int id, String title, String imdbId, String episodeTitle, String broadcastDate,
                 String posterUrl, int color, boolean ended, boolean inAgenda){
        // Always nine digits, from 100000000 to 199999999, because nextInt(100000000) returns
        // 0..99999999. equals() falls back to this value when an id is -1.
        uid = new Random().nextInt(100000000) + 100000000;
        setImdbId(imdbId);
        this.id = id;
        this.title = title;
        // This constructor never leaves posterUrl or broadcastDate null. The other constructors store
        // them exactly as given.
        this.posterUrl = posterUrl != null ? posterUrl : "";
        this.color = color;
        episodeId = -1;
        episodeSeason = 1;
        episodeNum = 1;
        this.episodeTitle = episodeTitle;
        this.broadcastDate = broadcastDate != null ? broadcastDate : "";
        setHidden(false);
        setEnded(ended);
        setWatched(false);
        this.inAgenda = inAgenda;
    }

    public Serie(int id, String title, String imdbId, int episodeId, int episodeSeason,
                 int episodeNum, String episodeTitle, String broadcastDate, String posterUrl, boolean hidden,
                 boolean ended, boolean watched, boolean inAgenda){
        uid = new Random().nextInt(100000000) + 100000000;
        this.id = id;
        this.title = title;
        this.posterUrl = posterUrl;
        // -1 means no colour, and the recommended poster row then draws a default green.
        color = -1;
        this.episodeId = episodeId;
        this.episodeSeason = episodeSeason;
        this.episodeNum = episodeNum;
        this.episodeTitle = episodeTitle;
        this.broadcastDate = broadcastDate;
        setHidden(hidden);
        setEnded(ended);
        setWatched(watched);
        setImdbId(imdbId);
        this.inAgenda = inAgenda;
    }

    /**
     * Restores a stored uid and index instead of drawing a new uid. imdbId stays null here.
     */
    public Serie(int index, int uid, int id, String title, String posterUrl, int color, int episodeId,
                 int episodeSeason, int episodeNum, String episodeTitle, String broadcastDate, boolean hidden,
                 boolean ended, boolean watched, boolean inAgenda) {
        this.index = index;
        this.uid = uid;
        this.id = id;
        this.title = title;
        this.posterUrl = posterUrl;
        this.color = color;
        this.episodeId = episodeId;
        this.episodeSeason = episodeSeason;
        this.episodeNum = episodeNum;
        this.episodeTitle = episodeTitle;
        this.broadcastDate = broadcastDate;
        setHidden(hidden);
        setEnded(ended);
        setWatched(watched);
        this.inAgenda = inAgenda;
    }

    public int watchedCode(){
        return isWatched() ? 1 : 0;
    }

    public int endedCode(){
        return isEnded() ? 1 : 0;
    }

    public int visibleCode(){
        // The is_hidden column stores the flag the other way round: 0 for a hidden series.
        return !isHidden() ? 1 : 0;
    }

    public String getImdbId() {
        return imdbId;
    }

    public boolean isWatched() {
        return watched;
    }

    public boolean isEnded() {
        return ended;
    }

    public boolean isHidden() {
        return hidden;
    }

    @Override
    public boolean equals(Object obj) {
        boolean res = false;
        if (obj != null && obj instanceof Serie) {
            Serie serie = (Serie) obj;
            //prefiero el id de la serie pero si alguno no está asignado paso a comparar el uid de las entregas de agenda local
            // pues es imposible que 2x veces en la agenda local correspondan a mismo id pero en busqueda el valor es -1 x lo que podría repetirse
            if (serie.id == -1 || this.id == -1) {
                res = serie.uid == this.uid;
            } else {
                res = serie.id == this.id;
            }
        }
        return res;
    }
    public void setWatched(boolean watched) {
        this.watched = watched;
    }

    public void setImdbId(String imdbId) {
        // An empty IMDb id is stored as null, so getImdbId() returns either null or
        // non-empty text.
        if (imdbId != null && imdbId.equals("")) {
            this.imdbId = null;
        } else {
            this.imdbId = imdbId;
        }
    }

    public void setEnded(boolean ended) {
        this.ended = ended;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
