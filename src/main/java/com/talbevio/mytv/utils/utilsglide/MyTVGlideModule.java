package com.talbevio.mytv.utils.utilsglide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

public class MyTVGlideModule extends com.bumptech.glide.p.a {


    @Override public void a(Context context, Glide glide, Registry registry) {
        // Registers a PaletteTranscoder from Bitmap to PaletteDrawable, and the transcoder
        // receives glide.f() as its pool.
        registry.q(Bitmap.class, PaletteDrawable.class, new PaletteTranscoder(context.getResources(), glide.f()));
    }
}
