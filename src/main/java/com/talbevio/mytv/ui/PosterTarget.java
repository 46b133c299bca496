/*
 * Glide target for poster images loaded as PaletteDrawable. When a poster arrives it is displayed,
 * and a background color is picked from the drawable's palette and set on the row's data box. That
 * color is then handed to PersistPosterColorRunnable on a new thread, which stores it for the
 * holder's series.
 */
package com.talbevio.mytv.ui;

import android.content.Context;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.talbevio.mytv.R;
import com.talbevio.mytv.utils.utilsglide.PaletteDrawable;

class PosterTarget extends ImageViewTarget<PaletteDrawable> {

    final Context context;
    final SeriesGridAdapter.GridViewHolder holder;

    PosterTarget(
            SeriesGridAdapter seriesGridAdapter, ImageView imageView, Context
            context, SeriesGridAdapter.GridViewHolder holder) {
        super(imageView);
        this.context = context;
        this.holder = holder;
    }

    @Override
    public void onResourceReady(PaletteDrawable resource,
                                Transition<? super PaletteDrawable> transition) {

        // Runs first so the base target displays the drawable, either through the transition or
        // through setResource below.
        super.onResourceReady(resource, transition);

        // Getting the green fallback back from getMutedColor sends the lookup to getVibrantColor
        // with the same fallback. If both return green, the box stays green.
        int palColor1 =
                resource.getPalette()
                        .getMutedColor(ContextCompat.getColor(context, R.color.colorGreen_200));
        if (palColor1 == ContextCompat.getColor(context, R.color.colorGreen_200)) {
            palColor1 =
                    resource.getPalette()
                            .getVibrantColor(ContextCompat.getColor(context, R.color.colorGreen_200));
        }

        holder.dataBox.setBackgroundColor(palColor1);
        final int color = palColor1;
        final int serieId = holder.serieId;
        // The database write runs on its own thread, so it stays off the thread that delivered the
        // resource.
        new Thread(new PersistPosterColorRunnable(this, serieId, color)).start();
    }

    @Override
    protected void setResource(PaletteDrawable resource) {
        view.setImageDrawable(resource);
    }

}
