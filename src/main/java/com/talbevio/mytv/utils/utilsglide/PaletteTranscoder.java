package com.talbevio.mytv.utils.utilsglide;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.o.v;
import com.bumptech.glide.t.j;

/**
 * Turns one decoded Bitmap into a PaletteDrawable that carries a palette computed from that same
 * bitmap.
 */
public class PaletteTranscoder implements com.bumptech.glide.load.q.i.e_2<Bitmap, PaletteDrawable> {

    private final Resources resources;
    private final com.bumptech.glide.load.o.a0.e_2 bitmapPool;

    public PaletteTranscoder(Resources resources, com.bumptech.glide.load.o.a0.e_2 bitmapPool) {

        j.e(resources, "Resources must not be null");
        this.resources = (Resources) resources;

        j.e(bitmapPool, "BitmapPool must not be null");
        this.bitmapPool =  bitmapPool;
    }

    @Override
    public v<PaletteDrawable> a(v<Bitmap> toTranscode,Options options) {
        // The bitmap is not copied, so the drawable and the returned resource share it.
        Bitmap bitmap = toTranscode.get();

        b.o.a.b_2 palette = new b.o.a.b_2.b_3(bitmap).a();

        PaletteDrawable drawable = new PaletteDrawable(resources, bitmap, palette);

        // The resource keeps bitmapPool so its c() can hand this same bitmap back to it.
        return new PaletteDrawableResource(drawable, bitmapPool);
    }

}
