package com.talbevio.mytv.utils.utilsglide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * Every builder is created through as, which is why the casts in asDrawable, load and asBitmap hold.
 */
public class PaletteRequestManager extends RequestManager {

    public PaletteRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public PaletteRequestBuilder<Drawable> asDrawable() {
        return (PaletteRequestBuilder<Drawable>) super.asDrawable();
    }

    @Override
    public PaletteRequestBuilder<Drawable> load(String string) {
        return (PaletteRequestBuilder<Drawable>) super.load(string);
    }

    @Override protected void setRequestOptions(RequestOptions options) {
        // Options stored here are always PaletteRequestOptions. Any other type is first copied
        // into a new instance with apply.
        if (options instanceof PaletteRequestOptions) {
            super.setRequestOptions(options);
        } else {
            super.setRequestOptions(new PaletteRequestOptions().apply(options));
        }
    }

    @Override public <ResourceType> PaletteRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        // Passes the inherited glide and context along with this manager, so every request type gets a
        // PaletteRequestBuilder.
        return new PaletteRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override public PaletteRequestBuilder<Bitmap> asBitmap() {
        return (PaletteRequestBuilder<Bitmap>) super.asBitmap();
    }
}
