package com.talbevio.mytv.utils.utilsglide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.o.h;
import com.bumptech.glide.o.m;

/**
 * Every builder is created through b, which is why the casts in k, p and e hold.
 */
public class PaletteRequestManager extends RequestManager {

    public PaletteRequestManager(Glide glide, h lifecycle, m treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public PaletteRequestBuilder<Drawable> k() {
        return (PaletteRequestBuilder<Drawable>) super.k();
    }

    @Override
    public PaletteRequestBuilder<Drawable> p(String string) {
        return (PaletteRequestBuilder<Drawable>) super.p(string);
    }

    @Override protected void u(com.bumptech.glide.r.f options) {
        // Options stored here are always PaletteRequestOptions. Any other type is first copied
        // into a new instance with b.
        if (options instanceof PaletteRequestOptions) {
            super.u(options);
        } else {
            super.u(new PaletteRequestOptions().b(options));
        }
    }

    @Override public <ResourceType> PaletteRequestBuilder<ResourceType> b(Class<ResourceType> resourceClass) {
        // Passes the inherited b and c along with this manager, so every request type gets a
        // PaletteRequestBuilder.
        return new PaletteRequestBuilder<>(b, this, resourceClass, c);
    }

    @Override public PaletteRequestBuilder<Bitmap> e() {
        return (PaletteRequestBuilder<Bitmap>) super.e();
    }
}
