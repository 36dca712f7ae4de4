// Stand-in for Universal Analytics' GoogleAnalytics (play-services-analytics, not served here).
// One per application; nothing is ever sent: trackers keep their hits in memory.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private Context app;
    private boolean appOptOut;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        // Rebuilt whenever the application context changes; the real instance is one per process.
        if (instance == null || instance.app != context.getApplicationContext()) {
            instance = new GoogleAnalytics();
            instance.app = context.getApplicationContext();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    public boolean getAppOptOut() {
        return appOptOut;
    }

    public void setAppOptOut(boolean optOut) {
        appOptOut = optOut;
    }

    /** Nothing to send: hits stay with their tracker. */
    public void dispatchLocalHits() {
    }

    public void reportActivityStart(Activity activity) {
    }

    public void reportActivityStop(Activity activity) {
    }
}
