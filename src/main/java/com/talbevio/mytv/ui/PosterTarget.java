package com.talbevio.mytv.ui;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.r.j.e_2;
import com.bumptech.glide.r.k.d_2;
import com.talbevio.mytv.R;
import com.talbevio.mytv.utils.utilsglide.PaletteDrawable;

/**
 * Shows a palette-backed poster, colors the data box from it and saves that color.
 */
class PosterTarget extends e_2<PaletteDrawable> {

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
    public void c(PaletteDrawable resource,
                                d_2<? super PaletteDrawable> transition) {

        super.c(resource, transition);

        // Getting the green fallback back from f sends the lookup to h with the same fallback. If
        // both return green, the box stays green.
        int palColor1 =
                resource.getPalette()
                        .f(b.h.d.b_2.d(context, R.color.colorGreen_200));
        if (palColor1 == b.h.d.b_2.d(context, R.color.colorGreen_200)) {
            palColor1 =
                    resource.getPalette()
                            .h(b.h.d.b_2.d(context, R.color.colorGreen_200));
        }

        holder.dataBox.setBackgroundColor(palColor1);
        final int color = palColor1;
        final int serieId = holder.serieId;
        // The color is saved on a new thread so the database write stays off the thread delivering
        // the image. One thread is started per delivered poster.
        new Thread(new PersistPosterColorRunnable(this, serieId, color)).start();
    }

    @Override
    protected void p(PaletteDrawable resource) {
        b_4.setImageDrawable(resource);
    }

}
