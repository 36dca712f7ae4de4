// Stand-in for Google Mobile Ads' InterstitialAd (play-services-ads, not served here). No network:
// a load fails with no fill unless a test has called setFillForTesting(true); the ad then delivered
// shows nothing and is dismissed at once. Callbacks run on the main looper.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd {
    private static boolean fill;
    public static int loadCount;

    private FullScreenContentCallback callback;
    private boolean shown;

    private InterstitialAd() {
    }

    /** Test hook: whether the next loads are filled. */
    public static void setFillForTesting(boolean filled) {
        fill = filled;
    }

    public static void load(Context context, String adUnitId, AdRequest request,
                            InterstitialAdLoadCallback loadCallback) {
        loadCount++;
        // Fill is read when load is called, not when the callback runs; the real SDK fetches over
        // the network.
        boolean filled = fill;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (filled) {
                loadCallback.onAdLoaded(new InterstitialAd());
            } else {
                loadCallback.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No fill."));
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        FullScreenContentCallback cb = callback;
        // Without a callback nothing happens here; the real ad still shows.
        if (cb == null) {
            return;
        }
        if (shown) {
            cb.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown."));
            return;
        }
        shown = true;
        cb.onAdShowedFullScreenContent();
        cb.onAdImpression();
        new Handler(Looper.getMainLooper()).post(cb::onAdDismissedFullScreenContent);
    }
}
