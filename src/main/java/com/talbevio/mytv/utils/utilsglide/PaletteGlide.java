package com.talbevio.mytv.utils.utilsglide;

import android.content.Context;

import com.bumptech.glide.Glide;

public final class PaletteGlide {

    public static PaletteRequestManager getGlideRequests(Context context) {
        // The cast holds only when Glide.with returns a PaletteRequestManager for this context.
        // Otherwise it throws ClassCastException.
        return (PaletteRequestManager) Glide.with(context);
    }
}
