/*
 * Writes one poster color for one series through SerieDao.setImageColor, using the Context held by
 * the PosterTarget that starts it on a separate thread.
 */
package com.talbevio.mytv.ui;

import com.talbevio.mytv.helpers.SerieDao;

class PersistPosterColorRunnable implements Runnable {

    final PosterTarget posterTarget;
    final int serieId;
    final int color;

    PersistPosterColorRunnable(PosterTarget posterTarget, int serieId, int color) {
        this.posterTarget = posterTarget;
        this.serieId = serieId;
        this.color = color;
    }

    @Override
    public void run() {
        SerieDao.setImageColor(posterTarget.context, serieId, color);
    }

}
