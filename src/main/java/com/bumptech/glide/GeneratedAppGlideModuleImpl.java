/*
 * Forwards Glide's setup calls to one MyTVGlideModule created with this object. Glide's options
 * and registered components come from that module. Excluded modules are always an empty set, and
 * every request manager factory is a new GeneratedRequestManagerFactory.
 */
package com.bumptech.glide;

import android.content.Context;

import com.talbevio.mytv.utils.utilsglide.MyTVGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * What Glide's annotation processor generates for the app's MyTVGlideModule (no processor runs in
 * this build). Glide finds this class by name and builds its RequestManagers through
 * GeneratedRequestManagerFactory.
 */
@SuppressWarnings("deprecation")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final MyTVGlideModule appGlideModule;

    public GeneratedAppGlideModuleImpl(Context context) {
        // The context argument is not used; this single module instance receives every later call.
        appGlideModule = new MyTVGlideModule();
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        // Nothing is excluded; Collections.emptySet is immutable, so a caller cannot add to the
        // returned set.
        return Collections.emptySet();
    }

    @Override
    GeneratedRequestManagerFactory getRequestManagerFactory() {
        // Each call makes a new factory; it holds no state, so any instance behaves the same.
        return new GeneratedRequestManagerFactory();
    }
}
