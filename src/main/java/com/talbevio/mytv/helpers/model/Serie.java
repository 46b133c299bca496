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
    private String customTitle = null;
    public String posterUrl;
    public int color;
    public int score;
    public int seasons;
    public int episodes;
    public String genre;
    public String network;
    private boolean favorite;
    private boolean ended;
    private boolean airing;
    public boolean inAgenda;
    public int index;

    public Serie(int id, String title, String customTitle, String genre, String network,
                 String posterUrl, int color, boolean ended, boolean inAgenda){
        // Always nine digits, from 100000000 to 199999999, because nextInt(100000000) returns
        // 0..99999999. equals() falls back to this value when an id is -1.
        uid = new Random().nextInt(100000000) + 100000000;
        setCustomTitle(customTitle);
        this.id = id;
        this.title = title;
        // This constructor never leaves posterUrl or network null. The other constructors store
        // them exactly as given.
        this.posterUrl = posterUrl != null ? posterUrl : "";
        this.color = color;
        score = -1;
        seasons = 1;
        episodes = 1;
        this.genre = genre;
        this.network = network != null ? network : "";
        setFavorite(false);
        setEnded(ended);
        setAiring(false);
        this.inAgenda = inAgenda;
    }

    public Serie(int id, String title, String customTitle, int score, int seasons,
                 int episodes, String genre, String network, String posterUrl, boolean favorite,
                 boolean ended, boolean airing, boolean inAgenda){
        uid = new Random().nextInt(100000000) + 100000000;
        this.id = id;
        this.title = title;
        this.posterUrl = posterUrl;
        // -1 means no colour, and the recommended poster row then draws a default green.
        color = -1;
        this.score = score;
        this.seasons = seasons;
        this.episodes = episodes;
        this.genre = genre;
        this.network = network;
        setFavorite(favorite);
        setEnded(ended);
        setAiring(airing);
        setCustomTitle(customTitle);
        this.inAgenda = inAgenda;
    }

    /**
     * Restores a stored uid and index instead of drawing a new uid. customTitle stays null here.
     */
    public Serie(int index, int uid, int id, String title, String posterUrl, int color, int score,
                 int seasons, int episodes, String genre, String network, boolean favorite,
                 boolean ended, boolean airing, boolean inAgenda) {
        this.index = index;
        this.uid = uid;
        this.id = id;
        this.title = title;
        this.posterUrl = posterUrl;
        this.color = color;
        this.score = score;
        this.seasons = seasons;
        this.episodes = episodes;
        this.genre = genre;
        this.network = network;
        setFavorite(favorite);
        setEnded(ended);
        setAiring(airing);
        this.inAgenda = inAgenda;
    }

    public int airingCode(){
        return isAiring() ? 1 : 0;
    }

    public int endedCode(){
        return isEnded() ? 1 : 0;
    }

    public int favoriteCode(){
        // Sorting ascending on this code lists favourites (0) before the rest (1).
        return !isFavorite() ? 1 : 0; //la inversa de favorito
    }

    public String getCustomTitle() {
        return customTitle;
    }

    public boolean isAiring() {
        return airing;
    }

    public boolean isEnded() {
        return ended;
    }

    public boolean isFavorite() {
        return favorite;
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
    public void setAiring(boolean airing) {
        this.airing = airing;
    }

    public void setCustomTitle(String customTitle) {
        // An empty custom title is stored as null, so getCustomTitle() returns either null or
        // non-empty text.
        if (customTitle != null && customTitle.equals("")) {
            this.customTitle = null;
        } else {
            this.customTitle = customTitle;
        }
    }

    public void setEnded(boolean ended) {
        this.ended = ended;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
