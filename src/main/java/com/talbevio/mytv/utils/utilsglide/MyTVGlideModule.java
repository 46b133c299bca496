package com.talbevio.mytv.utils.utilsglide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.AppGlideModule;

public class MyTVGlideModule extends AppGlideModule {


    @Override public void registerComponents(Context context, Glide glide, Registry registry) {
        // Registers a PaletteTranscoder from Bitmap to PaletteDrawable, and the transcoder
        // receives glide.getBitmapPool() as its pool.
        registry.register(Bitmap.class, PaletteDrawable.class, new PaletteTranscoder(context.getResources(), glide.getBitmapPool()));
    }
}
