// Stand-in for Google Mobile Ads' AdView (play-services-ads, not served here): a real, empty view.
// No network and no fill: loadAd only records the request, so the banner space stays blank.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdRequest lastRequest;
    public int loadCount;
    public boolean paused;
    public boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Only counts the request; the real AdView fetches and shows an ad.
     */
    public void loadAd(AdRequest request) {
        lastRequest = request;
        loadCount++;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        destroyed = true;
    }
}
