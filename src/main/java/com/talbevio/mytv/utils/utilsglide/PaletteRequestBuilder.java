package com.talbevio.mytv.utils.utilsglide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.q.d.l;

/**
 * Each override casts the superclass result, so chains keep the PaletteRequestBuilder type. The
 * casts hold because PaletteRequestManager.b creates every builder as this class.
 */
public class PaletteRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Package-private so that builders come only from PaletteRequestManager.b.
     */
    PaletteRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public PaletteRequestBuilder<TranscodeType> r0(com.bumptech.glide.r.e_2<TranscodeType> requestListener) {
        // r0, F0, G0 and J0 ignore the superclass result and return this instance, so they change
        // and return the same builder.
        super.r0(requestListener);
        return this;
    }

    @Override
    public PaletteRequestBuilder<TranscodeType> b(com.bumptech.glide.r.a<?> requestOptions) {
        return (PaletteRequestBuilder<TranscodeType>) super.b(requestOptions);
    }

    public PaletteRequestBuilder<TranscodeType> copyBuilder() {
        // copyBuilder exposes super.d() under a readable name, and its cast depends on d()
        // returning this builder's class.
        return (PaletteRequestBuilder<TranscodeType>) super.d();
    }



    @Override
    public PaletteRequestBuilder<TranscodeType> clone() {
        return (PaletteRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public PaletteRequestBuilder<TranscodeType> f(Class<?> clazz) {
        return (PaletteRequestBuilder<TranscodeType>) super.f(clazz);
    }

    @Override
    public PaletteRequestBuilder<TranscodeType> g(com.bumptech.glide.load.o.j diskCacheStrategy) {
        return (PaletteRequestBuilder<TranscodeType>) super.g(diskCacheStrategy);
    }

    @Override
    public PaletteRequestBuilder<TranscodeType> j(l downsampleStrategy) {
        return (PaletteRequestBuilder<TranscodeType>) super.j(downsampleStrategy);
    }

    @Override
    public PaletteRequestBuilder<TranscodeType> k() {
        return (PaletteRequestBuilder<TranscodeType>) super.k();
    }



    @Override
    public PaletteRequestBuilder<TranscodeType> E0(com.bumptech.glide.r.e_2<TranscodeType> listener) {
        return (PaletteRequestBuilder<TranscodeType>) super.E0(listener);
    }

    @Override
    public PaletteRequestBuilder<TranscodeType> F0(Object model) {
        // The model can be any object, and G0 below takes it as a String. Both return this same
        // builder.
        super.F0(model);
        return this;
    }

    @Override
    public PaletteRequestBuilder<TranscodeType> G0(String model) {
        super.G0(model);
        return this;
    }

    @Override
    public PaletteRequestBuilder<TranscodeType> V() {
        return (PaletteRequestBuilder<TranscodeType>) super.V();
    }

    @Override
    public PaletteRequestBuilder<TranscodeType> W() {
        return (PaletteRequestBuilder<TranscodeType>) super.W();
    }

    @Override
    public PaletteRequestBuilder<TranscodeType> X() {
        return (PaletteRequestBuilder<TranscodeType>) super.X();
    }

    @Override
    public PaletteRequestBuilder<TranscodeType> c0(int width, int height) {
        return (PaletteRequestBuilder<TranscodeType>) super.c0(width, height);
    }

    @Override
    public PaletteRequestBuilder<TranscodeType> d0(Priority priority) {
        return (PaletteRequestBuilder<TranscodeType>) super.d0(priority);
    }

    @Override
    public <Y> PaletteRequestBuilder<TranscodeType> i0(Option<Y> option, Y value) {
        return (PaletteRequestBuilder<TranscodeType>) super.i0(option, value);
    }

    @Override
    public PaletteRequestBuilder<TranscodeType> j0(Key signature) {
        return (PaletteRequestBuilder<TranscodeType>) super.j0(signature);
    }

    @Override
    public PaletteRequestBuilder<TranscodeType> k0(float sizeMultiplier) {
        return (PaletteRequestBuilder<TranscodeType>) super.k0(sizeMultiplier);
    }

    @Override
    public PaletteRequestBuilder<TranscodeType> l0(boolean skipMemoryCache) {
        return (PaletteRequestBuilder<TranscodeType>) super.l0(skipMemoryCache);
    }

    @Override
    public PaletteRequestBuilder<TranscodeType> m0(Transformation<Bitmap> transformation) {
        return (PaletteRequestBuilder<TranscodeType>) super.m0(transformation);
    }

    @Override
    public PaletteRequestBuilder<TranscodeType> J0(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        // Transition options must accept TranscodeType or a supertype of it.
        super.J0(transitionOptions);
        return this;
    }

    @Override
    public PaletteRequestBuilder<TranscodeType> q0(boolean isModelSet) {
        return (PaletteRequestBuilder<TranscodeType>) super.q0(isModelSet);
    }
}
