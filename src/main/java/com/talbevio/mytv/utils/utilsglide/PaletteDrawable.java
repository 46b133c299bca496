package com.talbevio.mytv.utils.utilsglide;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * BitmapDrawable that also carries the palette built for its bitmap. The palette is fixed at
 * construction.
 */
public class PaletteDrawable extends BitmapDrawable {
    private final b.o.a.b_2 palette;

    public PaletteDrawable(Resources res, Bitmap bitmap, b.o.a.b_2 palette) {
        super(res, bitmap);
        this.palette = palette;
    }

    public b.o.a.b_2 getPalette() {
        return palette;
    }
}
