// Stand-in for the UMP consent library's ConsentInformation (com.google.android.ump, not served here).
// No network: one per application; the consent status lives in the "ump_consent" preferences.
// Until the user has consented through the local form, canRequestAds() is false.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {

    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;
    }

    public enum PrivacyOptionsRequirementStatus { NOT_REQUIRED, REQUIRED, UNKNOWN }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    final Context app;
    final SharedPreferences prefs;
    boolean updated = false;

    ConsentInformation(Context context) {
        app = context.getApplicationContext();
        prefs = app.getSharedPreferences("ump_consent", Context.MODE_PRIVATE);
    }

    /** Stands in for the server round trip: an unknown status becomes REQUIRED (consent region). */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        // params and activity are ignored and onFailure is never called, so the update always
        // succeeds, where the library can fail, for example without a network.
        if (getConsentStatus() == ConsentStatus.UNKNOWN) {
            prefs.edit().putInt("status", ConsentStatus.REQUIRED).apply();
        }
        updated = true;
        new Handler(Looper.getMainLooper()).post(onSuccess::onConsentInfoUpdateSuccess);
    }

    public boolean canRequestAds() {
        int status = getConsentStatus();
        return status == ConsentStatus.NOT_REQUIRED
                || (status == ConsentStatus.OBTAINED && prefs.getBoolean("consented", false));
    }

    public int getConsentStatus() {
        return prefs.getInt("status", ConsentStatus.UNKNOWN);
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        if (!updated) {
            return PrivacyOptionsRequirementStatus.UNKNOWN;
        }
        return getConsentStatus() == ConsentStatus.NOT_REQUIRED
                ? PrivacyOptionsRequirementStatus.NOT_REQUIRED : PrivacyOptionsRequirementStatus.REQUIRED;
    }

    void store(boolean consented) {
        prefs.edit().putInt("status", ConsentStatus.OBTAINED).putBoolean("consented", consented).apply();
    }
}
