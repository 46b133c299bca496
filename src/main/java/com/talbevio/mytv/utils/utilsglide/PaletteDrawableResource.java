package com.talbevio.mytv.utils.utilsglide;

import com.bumptech.glide.load.o.r;
import com.bumptech.glide.load.o.v;
import com.bumptech.glide.t.j;
import com.bumptech.glide.t.k;

/**
 * Wraps exactly one PaletteDrawable, and every size and release step works on the single bitmap
 * inside it.
 */
public class PaletteDrawableResource implements v<PaletteDrawable>, r{
    private final com.bumptech.glide.load.o.a0.e_2 bitmapPool;
    private final PaletteDrawable drawableWithPalette;

    public PaletteDrawableResource(PaletteDrawable drawableWithPalette, com.bumptech.glide.load.o.a0.e_2 bitmapPool) {
        j.e(drawableWithPalette, "(DrawableWithPaletteResource) DrawableWithPalette must not be null");
        this.drawableWithPalette = (PaletteDrawable) drawableWithPalette;

        j.e(bitmapPool, "(DrawableWithPaletteResource) BitmapPool must not be null");
        this.bitmapPool = (com.bumptech.glide.load.o.a0.e_2) bitmapPool;
    }

    @Override
    public void A() {
        drawableWithPalette.getBitmap().prepareToDraw();
    }

    @Override
    public int a() {
        // The size comes from the bitmap alone, and the palette is not counted.
        return k.g(drawableWithPalette.getBitmap());
    }

    @Override
    public Class<PaletteDrawable> b() {
        return PaletteDrawable.class;
    }

    @Override
    public void c() {
        // get() still returns the same drawable after this, and it still points at the bitmap
        // given to the pool.
        bitmapPool.d(drawableWithPalette.getBitmap());
    }

    @Override
    public PaletteDrawable get() {
        return drawableWithPalette;
    }
}
