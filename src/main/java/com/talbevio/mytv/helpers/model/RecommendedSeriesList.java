package com.talbevio.mytv.helpers.model;

import java.util.Vector;

/**
 * Pairs a row id with its episode entries, held by reference.
 */
public class RecommendedSeriesList {
    public int rowId;
    public Vector<Episode> entries;

    public RecommendedSeriesList(int rowId, Vector<Episode> entries){
        this.rowId = rowId;
        this.entries = entries;
    }
}
