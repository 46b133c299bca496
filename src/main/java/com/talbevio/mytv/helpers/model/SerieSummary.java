/*
 * Holds a search result's id, title and agenda flag; equals, and with it list lookups such as
 * contains, compares serieId alone.
 */
package com.talbevio.mytv.helpers.model;

public class SerieSummary {

    public String title;
    public int serieId;
    public boolean isSpecial;
    public boolean inAgenda;

    public SerieSummary(int serieId, String title, String network, String imagePath, int type){
        this.serieId = serieId;
        this.title = title;
        // The network and imagePath arguments are not kept; type 20 alone sets isSpecial.
        isSpecial = type == 20;
        inAgenda = false;
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj instanceof SerieSummary
            && ((SerieSummary)obj).serieId == this.serieId;
    }
}
