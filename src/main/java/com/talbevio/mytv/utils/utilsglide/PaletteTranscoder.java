/*
 * Turns each decoded Bitmap into a PaletteDrawable by computing a Palette from its pixels and
 * wrapping both, then returns the result as a Glide Resource. MyTVGlideModule registers it for the
 * Bitmap to PaletteDrawable path.
 */
package com.talbevio.mytv.utils.utilsglide;

import android.content.res.Resources;
import android.graphics.Bitmap;

import androidx.palette.graphics.Palette;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.util.Preconditions;

public class PaletteTranscoder implements ResourceTranscoder<Bitmap, PaletteDrawable> {

    private final Resources resources;
    private final BitmapPool bitmapPool;

    public PaletteTranscoder(Resources resources, BitmapPool bitmapPool) {

        // Both fields are checked once here, so transcode can use them without further checks.
        Preconditions.checkNotNull(resources, "Resources must not be null");
        this.resources = resources;

        Preconditions.checkNotNull(bitmapPool, "BitmapPool must not be null");
        this.bitmapPool =  bitmapPool;
    }

    @Override
    public Resource<PaletteDrawable> transcode(Resource<Bitmap> toTranscode,Options options) {
        Bitmap bitmap = toTranscode.get();

        // generate() is the synchronous form, so the palette is ready before the drawable is
        // built.
        Palette palette = new Palette.Builder(bitmap).generate();

        PaletteDrawable drawable = new PaletteDrawable(resources, bitmap, palette);

        // The resource keeps bitmapPool so its recycle() can hand this same bitmap back to it.
        return new PaletteDrawableResource(drawable, bitmapPool);
    }

}
