/*
 * Inflates layout add_serie once and looks up its views by id in the constructor, keeping them in
 * final public fields. Callers show getRoot and work with the fields directly instead of searching
 * the view tree again.
 */
package com.talbevio.mytv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.talbevio.mytv.R;

/**
 * View binding of layout add_serie: its root and the views AddSerieActivity uses.
 */
public final class AddSerieBinding {
    private final View rootView;
    public final Toolbar toolbar;
    public final EditText searchText;
    public final Button searchButton;
    public final ListView seriesList;
    public final ProgressBar progress;
    public final TextView messageText;

    private AddSerieBinding(View rootView) {
        this.rootView = rootView;
        // findViewById returns null when the layout has no view with that id, so a field is
        // non-null only if add_serie contains it.
        toolbar = rootView.findViewById(R.id.toolbar);
        searchText = rootView.findViewById(R.id.search_text);
        searchButton = rootView.findViewById(R.id.search_button);
        seriesList = rootView.findViewById(R.id.series_list);
        progress = rootView.findViewById(R.id.progress);
        messageText = rootView.findViewById(R.id.message_text);
    }

    public static AddSerieBinding inflate(LayoutInflater inflater) {
        // With a null parent the root is not attached to anything and its XML layout params are
        // not resolved against a parent; the caller decides where the root goes.
        return new AddSerieBinding(inflater.inflate(R.layout.add_serie, null, false));
    }

    public View getRoot() {
        return rootView;
    }
}
