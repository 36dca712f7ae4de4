// Stand-in for Google Mobile Ads' AdSize (play-services-ads, not served here): an anchored banner
// is the given width and 50 dp high (90 dp from tablet width, 728 dp).
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private final int height;

    public AdSize(int width, int height) {
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Fixed heights here; the real SDK derives the height per device.
        return new AdSize(width, width >= 728 ? 90 : 50);
    }

    public int getHeightInPixels(Context context) {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }
}
