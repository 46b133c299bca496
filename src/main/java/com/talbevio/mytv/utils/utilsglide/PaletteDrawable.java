/*
 * Wraps a bitmap as a BitmapDrawable that also carries the Palette computed from it, so one object
 * holds both the image and its colours.
 */
package com.talbevio.mytv.utils.utilsglide;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.palette.graphics.Palette;

public class PaletteDrawable extends BitmapDrawable {
    private final Palette palette;

    public PaletteDrawable(Resources res, Bitmap bitmap, Palette palette) {
        super(res, bitmap);
        this.palette = palette;
    }

    public Palette getPalette() {
        return palette;
    }
}
