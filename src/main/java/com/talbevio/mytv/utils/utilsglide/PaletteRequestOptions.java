/*
 * Subclass of Glide's RequestOptions whose option methods return PaletteRequestOptions, so option
 * chains keep this type. PaletteRequestManager.setRequestOptions stores its default options as
 * this type, copying any other options into a new instance first. Each override forwards to the
 * superclass and casts the result back, and the class is final so those casts never meet a further
 * subclass.
 */
package com.talbevio.mytv.utils.utilsglide;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class PaletteRequestOptions extends RequestOptions implements Cloneable {

    public PaletteRequestOptions() {}

    @Override
    public PaletteRequestOptions fitCenter() {
        return (PaletteRequestOptions) super.fitCenter();
    }

    @Override
    public PaletteRequestOptions lock() {
        // Returns this after the superclass call, so the locked object is the same instance, not a
        // copy; Glide then rejects further changes to it unless autoClone was used.
        super.lock();
        return this;
    }

    @Override
    public PaletteRequestOptions optionalCenterCrop() {
        // Optional transformations skip resource types with no matching transformation instead of
        // throwing.
        return (PaletteRequestOptions) super.optionalCenterCrop();
    }

    @Override
    public PaletteRequestOptions optionalCenterInside() {
        return (PaletteRequestOptions) super.optionalCenterInside();
    }

    @Override
    public PaletteRequestOptions optionalFitCenter() {
        return (PaletteRequestOptions) super.optionalFitCenter();
    }

    @Override
    public PaletteRequestOptions override(int overrideWidth, int overrideHeight) {
        return (PaletteRequestOptions) super.override(overrideWidth, overrideHeight);
    }

    @Override
    public PaletteRequestOptions priority(Priority priority) {
        return (PaletteRequestOptions) super.priority(priority);
    }

    @Override
    public <Y> PaletteRequestOptions set(Option<Y> option, Y value) {
        return (PaletteRequestOptions) super.set(option, value);
    }

    @Override
    public PaletteRequestOptions signature(Key key) {
        return (PaletteRequestOptions) super.signature(key);
    }

    @Override
    public PaletteRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (PaletteRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public PaletteRequestOptions skipMemoryCache(boolean value) {
        // true keeps results out of the memory cache, while the disk cache still follows
        // diskCacheStrategy.
        return (PaletteRequestOptions) super.skipMemoryCache(value);
    }

    @Override
    public PaletteRequestOptions transform(Transformation<Bitmap> transformation) {
        return (PaletteRequestOptions) super.transform(transformation);
    }

    @Override
    public PaletteRequestOptions useAnimationPool(boolean value) {
        return (PaletteRequestOptions) super.useAnimationPool(value);
    }

    @Override
    public PaletteRequestOptions apply(BaseRequestOptions<?> o) {
        // PaletteRequestManager.setRequestOptions calls this on a fresh instance to copy in options
        // of another type.
        return (PaletteRequestOptions) super.apply(o);
    }

    @Override
    public PaletteRequestOptions autoClone() {
        // Locks these options and makes each later change act on a copy, leaving this instance
        // unchanged.
        return (PaletteRequestOptions) super.autoClone();
    }

    @Override
    public PaletteRequestOptions clone() {
        // Copies all options into a new instance that is not locked.
        return (PaletteRequestOptions) super.clone();
    }

    @Override
    public PaletteRequestOptions decode(Class<?> clazz) {
        return (PaletteRequestOptions) super.decode(clazz);
    }

    @Override
    public PaletteRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (PaletteRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public PaletteRequestOptions downsample(DownsampleStrategy downsampleStrategy) {
        return (PaletteRequestOptions) super.downsample(downsampleStrategy);
    }
}
