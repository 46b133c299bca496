/*
 * Wraps Glide's RequestBuilder so that chained option calls stay typed as PaletteRequestBuilder
 * for callers that start from PaletteRequestManager. None of the overrides adds behaviour of its
 * own: each forwards its arguments unchanged to the superclass, which records the option, and only
 * the static return type differs.
 */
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

/**
 * Each override casts the superclass result, so chains keep the PaletteRequestBuilder type. The
 * casts hold because PaletteRequestManager.as creates every builder as this class.
 */
public class PaletteRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Package-private so that builders come only from PaletteRequestManager.as.
     */
    PaletteRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        // transcodeClass fixes the type the finished request delivers, such as Drawable or Bitmap;
        // the other arguments are passed on unchanged.
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public PaletteRequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> requestListener) {
        // addListener, load and transition ignore the superclass result and return this instance,
        // so they change and return the same builder.
        super.addListener(requestListener);
        return this;
    }

    @Override
    public PaletteRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> requestOptions) {
        // Merges a whole options object into this builder in one call; the superclass does the
        // merge.
        return (PaletteRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    public PaletteRequestBuilder<TranscodeType> copyBuilder() {
        // copyBuilder exposes super.clone() under a readable name, and its cast depends on clone()
        // returning this builder's class.
        return (PaletteRequestBuilder<TranscodeType>) super.clone();
    }



    @Override
    public PaletteRequestBuilder<TranscodeType> clone() {
        // Same copy as copyBuilder, since both go through super.clone, so changes made to the copy
        // leave this builder as it was.
        return (PaletteRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public PaletteRequestBuilder<TranscodeType> decode(Class<?> clazz) {
        return (PaletteRequestBuilder<TranscodeType>) super.decode(clazz);
    }

    @Override
    public PaletteRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (PaletteRequestBuilder<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public PaletteRequestBuilder<TranscodeType> downsample(DownsampleStrategy downsampleStrategy) {
        return (PaletteRequestBuilder<TranscodeType>) super.downsample(downsampleStrategy);
    }

    @Override
    public PaletteRequestBuilder<TranscodeType> fitCenter() {
        return (PaletteRequestBuilder<TranscodeType>) super.fitCenter();
    }



    @Override
    public PaletteRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> listener) {
        // Unlike addListener, this replaces any listeners added earlier with the single one given.
        return (PaletteRequestBuilder<TranscodeType>) super.listener(listener);
    }

    @Override
    public PaletteRequestBuilder<TranscodeType> load(Object model) {
        // The model can be any object, and load below takes it as a String. Both return this same
        // builder.
        super.load(model);
        return this;
    }

    @Override
    public PaletteRequestBuilder<TranscodeType> load(String model) {
        // A String model such as a URL or file path, which Glide resolves with its registered
        // model loaders.
        super.load(model);
        return this;
    }

    @Override
    public PaletteRequestBuilder<TranscodeType> optionalCenterCrop() {
        // The optional variants apply the transformation only to resource types that have one
        // registered, and skip the rest instead of failing.
        return (PaletteRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    @Override
    public PaletteRequestBuilder<TranscodeType> optionalCenterInside() {
        return (PaletteRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    @Override
    public PaletteRequestBuilder<TranscodeType> optionalFitCenter() {
        return (PaletteRequestBuilder<TranscodeType>) super.optionalFitCenter();
    }

    @Override
    public PaletteRequestBuilder<TranscodeType> override(int width, int height) {
        // Sets a fixed target size in pixels, so override(300, 450) decodes for 300 by 450
        // whatever the size of the target view.
        return (PaletteRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @Override
    public PaletteRequestBuilder<TranscodeType> priority(Priority priority) {
        return (PaletteRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @Override
    public <Y> PaletteRequestBuilder<TranscodeType> set(Option<Y> option, Y value) {
        // Y ties the option's type to its value at compile time, so an Option<Boolean> accepts
        // only a Boolean.
        return (PaletteRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @Override
    public PaletteRequestBuilder<TranscodeType> signature(Key signature) {
        // The signature becomes part of the cache key, so changing it forces a fresh load of the
        // same model.
        return (PaletteRequestBuilder<TranscodeType>) super.signature(signature);
    }

    @Override
    public PaletteRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        // Scales the target size; 0.5 on a 400 by 600 target loads at 200 by 300. Glide accepts
        // only values from 0 to 1.
        return (PaletteRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public PaletteRequestBuilder<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
        return (PaletteRequestBuilder<TranscodeType>) super.skipMemoryCache(skipMemoryCache);
    }

    @Override
    public PaletteRequestBuilder<TranscodeType> transform(Transformation<Bitmap> transformation) {
        // The transformation runs on the decoded Bitmap before transcoding, so PaletteTranscoder
        // computes the palette from the transformed image.
        return (PaletteRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    @Override
    public PaletteRequestBuilder<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        super.transition(transitionOptions);
        return this;
    }

    @Override
    public PaletteRequestBuilder<TranscodeType> useAnimationPool(boolean isModelSet) {
        return (PaletteRequestBuilder<TranscodeType>) super.useAnimationPool(isModelSet);
    }
}
