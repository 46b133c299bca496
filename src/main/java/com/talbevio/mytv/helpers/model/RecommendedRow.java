/*
 * Holds the title, subtitle and series list for one row of recommendations; the list is kept by
 * reference, not copied.
 */
package com.talbevio.mytv.helpers.model;

import java.util.ArrayList;

public class RecommendedRow {
    public String title;
    public String subtitle;
    public ArrayList<Serie> series;

    public RecommendedRow(String title, String subtitle, ArrayList<Serie> series){
        this.title = title;
        this.subtitle = subtitle;
        this.series = series;
    }
}
