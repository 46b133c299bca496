/*
 * Supplies RequestManagerRetriever with PaletteRequestManager instances, passing Glide's four
 * arguments through unchanged.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.talbevio.mytv.utils.utilsglide.PaletteRequestManager;

/**
 * What Glide's annotation processor generates: every RequestManager is a PaletteRequestManager,
 * so PaletteGlide's cast holds.
 */
final class GeneratedRequestManagerFactory implements RequestManagerRetriever.RequestManagerFactory {
    @Override
    public RequestManager build(Glide glide, Lifecycle lifecycle,
                                RequestManagerTreeNode treeNode, Context context) {
        // Each call makes a new manager bound to the given lifecycle and tree node; nothing is
        // cached here.
        return new PaletteRequestManager(glide, lifecycle, treeNode, context);
    }
}
