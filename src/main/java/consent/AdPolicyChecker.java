/*
 * isCheckDue compares the current time with the stored time, shouldShowForm asks the consent
 * singleton, and markChecked restarts the interval. Nothing here calls markChecked on its own, so
 * the check stays due until the caller does.
 */
package consent;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Periodic re-consent: once every CHECK_INTERVAL the privacy options form is offered again to a
 * user whose stored answer does not allow ads. The last check time is kept in preferences.
 */
public class AdPolicyChecker {

    /**
     * 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms, which is beyond int range, hence the L.
     */
    public static final long CHECK_INTERVAL = 30L * 24 * 60 * 60 * 1000;

    private final Context context;
    private final SharedPreferences prefs;

    public AdPolicyChecker(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("ad_policy", Context.MODE_PRIVATE);
    }

    public boolean isCheckDue() {
        // A missing entry reads as 0, so the first check is always due; a clock set back makes the
        // difference negative, so no check is due.
        return System.currentTimeMillis() - prefs.getLong("last_check", 0) >= CHECK_INTERVAL;
    }

    public void markChecked() {
        prefs.edit().putLong("last_check", System.currentTimeMillis()).apply();
    }

    public boolean shouldShowForm() {
        ServiceChecker checker = ServiceChecker.getInstance(context);
        return checker.isPrivacyOptionsRequired() && !checker.canRequestAds();
    }
}
