/*
 * Plain holder with public mutable fields and no checks; any status value and a null episodes
 * vector are kept as given.
 */
package com.talbevio.mytv.helpers.model;

import java.util.Vector;

/**
 * Pairs a download's status (an HTTP code or a result code) with its episodes, held by reference.
 */
public class EpisodesResult {
    public int status;
    public Vector<Episode> episodes;

    public EpisodesResult(int status, Vector<Episode> episodes){
        this.status = status;
        this.episodes = episodes;
    }
}
