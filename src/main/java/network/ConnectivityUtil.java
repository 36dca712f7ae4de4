/*
 * Static helpers over one "update_check" preference file and the ConnectivityManager. Timestamps
 * are wall-clock milliseconds saved with apply, which writes asynchronously. isCheckNeeded reads
 * only last_check. The network queries share activeNetwork, which returns only a connected active
 * network, so every query reports offline the same way.
 */
package network;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state and the bookkeeping of the version check ("update_check" preferences) and of the
 * More Games catalog check (its own keys).
 */
public class ConnectivityUtil {

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    public static final long CHECK_INTERVAL = 24L * 60 * 60 * 1000;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("update_check", Context.MODE_PRIVATE);
    }

    /** Due on the first run and then once CHECK_INTERVAL has passed since the last check. */
    public static boolean isCheckNeeded(Context context) {
        // A missing last_check reads as 0, so the first call is due. A check 23 h ago gives false,
        // and one 25 h ago gives true.
        return System.currentTimeMillis() - prefs(context).getLong("last_check", 0) >= CHECK_INTERVAL;
    }

    /** The installed version code. */
    @SuppressWarnings("deprecation")
    public static int getStoredVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 when the package lookup fails.
            return 0;
        }
    }

    public static void updateLastCheck(Context context) {
        prefs(context).edit().putLong("last_check", System.currentTimeMillis()).apply();
    }

    public static void setUpdateAvailable(Context context) {
        prefs(context).edit().putBoolean("update_available", true).apply();
    }

    @SuppressWarnings("deprecation")
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service, no active network, or a network that isn't connected all give null.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info : null;
    }

    public static boolean isOnline(Context context) {
        return activeNetwork(context) != null;
    }

    public static boolean isConnected(Context context) {
        // Same test as isOnline.
        return isOnline(context);
    }

    @SuppressWarnings("deprecation")
    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Network types such as ethernet match neither this nor isMobileConnected, so both can be
        // false while isOnline is true.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    @SuppressWarnings("deprecation")
    public static boolean isMobileConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static void markChecked(Context context) {
        prefs(context).edit().putLong("catalog_checked", System.currentTimeMillis()).apply();
    }

    public static void markUpdated(Context context) {
        prefs(context).edit().putLong("catalog_updated", System.currentTimeMillis()).apply();
    }
}
