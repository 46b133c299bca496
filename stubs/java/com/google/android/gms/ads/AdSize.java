// Stand-in for Google Mobile Ads' AdSize (not served here): only the smart banner's height.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }

    public int getHeightInPixels(Context context) {
        // Always 0; the real smart banner's height depends on the screen.
        return 0;
    }
}
