package com.talbevio.mytv.utils.utilsglide;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.q.d.l;

/**
 * Each override narrows the return type so chained calls stay typed as PaletteRequestOptions. Each
 * cast relies on the superclass returning an instance of this class.
 */
public final class PaletteRequestOptions extends com.bumptech.glide.r.f implements Cloneable {

    public PaletteRequestOptions() {}

    @Override
    public PaletteRequestOptions k() {
        return (PaletteRequestOptions) super.k();
    }

    @Override
    public PaletteRequestOptions U() {
        // Unlike the others, this ignores the superclass result and always returns this instance.
        super.U();
        return this;
    }

    @Override
    public PaletteRequestOptions V() {
        return (PaletteRequestOptions) super.V();
    }

    @Override
    public PaletteRequestOptions W() {
        return (PaletteRequestOptions) super.W();
    }

    @Override
    public PaletteRequestOptions X() {
        return (PaletteRequestOptions) super.X();
    }

    @Override
    public PaletteRequestOptions c0(int overrideWidth, int overrideHeight) {
        return (PaletteRequestOptions) super.c0(overrideWidth, overrideHeight);
    }

    @Override
    public PaletteRequestOptions d0(Priority priority) {
        return (PaletteRequestOptions) super.d0(priority);
    }

    @Override
    public <Y> PaletteRequestOptions i0(Option<Y> option, Y value) {
        return (PaletteRequestOptions) super.i0(option, value);
    }

    @Override
    public PaletteRequestOptions j0(Key key) {
        return (PaletteRequestOptions) super.j0(key);
    }

    @Override
    public PaletteRequestOptions k0(float sizeMultiplier) {
        return (PaletteRequestOptions) super.k0(sizeMultiplier);
    }

    @Override
    public PaletteRequestOptions l0(boolean value) {
        return (PaletteRequestOptions) super.l0(value);
    }

    @Override
    public PaletteRequestOptions m0(Transformation<Bitmap> transformation) {
        return (PaletteRequestOptions) super.m0(transformation);
    }

    @Override
    public PaletteRequestOptions q0(boolean value) {
        return (PaletteRequestOptions) super.q0(value);
    }

    @Override
    public PaletteRequestOptions b(com.bumptech.glide.r.a<?> o) {
        // PaletteRequestManager.u calls this on a fresh instance to copy in options of another
        // type.
        return (PaletteRequestOptions) super.b(o);
    }

    @Override
    public PaletteRequestOptions c() {
        return (PaletteRequestOptions) super.c();
    }

    @Override
    public PaletteRequestOptions clone() {
        // clone keeps the runtime class, so this cast always holds.
        return (PaletteRequestOptions) super.clone();
    }

    @Override
    public PaletteRequestOptions f(Class<?> clazz) {
        return (PaletteRequestOptions) super.f(clazz);
    }

    @Override
    public PaletteRequestOptions g(com.bumptech.glide.load.o.j diskCacheStrategy) {
        return (PaletteRequestOptions) super.g(diskCacheStrategy);
    }

    @Override
    public PaletteRequestOptions j(l downsampleStrategy) {
        return (PaletteRequestOptions) super.j(downsampleStrategy);
    }
}
