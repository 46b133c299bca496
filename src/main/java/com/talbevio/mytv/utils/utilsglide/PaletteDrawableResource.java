/*
 * Adapts a PaletteDrawable to Glide's Resource interface so Glide can cache, measure and release
 * it. Size, draw preparation and recycling all act on the drawable's bitmap, and recycling hands
 * that bitmap to the shared BitmapPool instead of freeing it.
 */
package com.talbevio.mytv.utils.utilsglide;

import com.bumptech.glide.load.engine.Initializable;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.util.Preconditions;
import com.bumptech.glide.util.Util;

public class PaletteDrawableResource implements Resource<PaletteDrawable>, Initializable {
    private final BitmapPool bitmapPool;
    private final PaletteDrawable drawableWithPalette;

    public PaletteDrawableResource(PaletteDrawable drawableWithPalette, BitmapPool bitmapPool) {
        // Both null checks run in the constructor, so a bad argument fails when the resource is
        // built rather than later in get or recycle.
        Preconditions.checkNotNull(drawableWithPalette, "(DrawableWithPaletteResource) DrawableWithPalette must not be null");
        this.drawableWithPalette = drawableWithPalette;

        Preconditions.checkNotNull(bitmapPool, "(DrawableWithPaletteResource) BitmapPool must not be null");
        this.bitmapPool = bitmapPool;
    }

    @Override
    public void initialize() {
        drawableWithPalette.getBitmap().prepareToDraw();
    }

    @Override
    public int getSize() {
        // Only the bitmap's bytes are counted; the palette adds nothing to the reported size.
        return Util.getBitmapByteSize(drawableWithPalette.getBitmap());
    }

    @Override
    public Class<PaletteDrawable> getResourceClass() {
        return PaletteDrawable.class;
    }

    @Override
    public void recycle() {
        bitmapPool.put(drawableWithPalette.getBitmap());
    }

    @Override
    public PaletteDrawable get() {
        return drawableWithPalette;
    }
}
