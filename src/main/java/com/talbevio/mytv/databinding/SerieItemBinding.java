/*
 * Inflates one serie_item row and finds its poster, title and favourite button once. An adapter
 * can then keep the binding instead of looking the views up for every bind.
 */
package com.talbevio.mytv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbevio.mytv.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * View binding of layout serie_item: its root and the views of one AddSerieActivity row.
 */
public final class SerieItemBinding {
    private final View rootView;
    public final ImageView poster;
    public final TextView title;
    public final FloatingActionButton favouriteButton;

    private SerieItemBinding(View rootView) {
        this.rootView = rootView;
        poster = rootView.findViewById(R.id.poster);
        title = rootView.findViewById(R.id.title);
        favouriteButton = rootView.findViewById(R.id.favourite_button);
    }

    public static SerieItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating against parent without attaching gives the root layout params from the
        // parent's type; attaching is left to the step below, so it happens only on request.
        View root = inflater.inflate(R.layout.serie_item, parent, false);
        if (attachToParent) {
            // When attachToParent is true, parent must not be null, or this call throws
            // NullPointerException.
            parent.addView(root);
        }
        return new SerieItemBinding(root);
    }

    public View getRoot() {
        return rootView;
    }
}
