/*
 * Application subclass that installs MultiDex as soon as its base context is attached and, at
 * startup, opts the whole app out of Google Analytics. Trackers are created on first request for
 * each TrackerKey and cached in a map, so later calls with the same key get the same tracker.
 */
package net.garvilia.game.briscola;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import net.garvilia.tyche.core.TCBaseApplication;

import androidx.multidex.MultiDex;

public class BriscolaApp  extends TCBaseApplication {
	
	public static final String trackingId = "UA-00000000-0";
	
	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);	
		// MultiDex.install needs the base context, so it must run after super.attachBaseContext.
		MultiDex.install(this);
	}
	
	public HashMap<TrackerKey, Tracker> trackers = new HashMap<TrackerKey, Tracker>();

    public static GoogleAnalytics analytics;
    public static Tracker tracker;

    public static GoogleAnalytics getAnalytics() {
        return analytics;
    }

    public static Tracker getDefaultTracker() {
        return tracker;
    }

    /**
     * Synchronized so that two callers asking for a missing key cannot both create a tracker;
     * every key gets a tracker built from the same trackingId.
     */
    synchronized public Tracker getTracker(TrackerKey trackerId) {
    	
        if (!trackers.containsKey(trackerId)) {
  
            Tracker t = GoogleAnalytics.getInstance(this).newTracker(trackingId);
            trackers.put(trackerId, t);

        }
        return trackers.get(trackerId);
    }

	public enum TrackerKey {
		APP_TRACKER;
	}

    
	@Override
	public void onCreate() {
        super.onCreate();
        // Sets the app-wide opt-out, which stops Google Analytics from sending data for any
        // tracker; the check skips the call when the flag is already set.
        if (!GoogleAnalytics.getInstance(this).getAppOptOut()) {
        	GoogleAnalytics.getInstance(this).setAppOptOut(true);
        }
	}
  
}
