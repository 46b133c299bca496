/*
 * Background loader that returns agenda series for the stored query from
 * ControllerHelper.getAgendaSeries. DataLoader caches a non-null list and redelivers it on
 * restart. A null result is not cached, so each start loads again.
 */
package com.talbevio.mytv.loaders;

import android.content.Context;

import com.talbevio.mytv.helpers.ControllerHelper;
import com.talbevio.mytv.helpers.model.SerieSummary;

import java.util.ArrayList;

public class SeriesListLoader extends DataLoader<ArrayList<SerieSummary>> {

    private String query;

    public SeriesListLoader(Context context, String query) {
        super(context);
        this.query = query;
    }

    @Override
    public ArrayList<SerieSummary> loadInBackground() {
        return ControllerHelper.getAgendaSeries(getContext(), query);
    }

}
