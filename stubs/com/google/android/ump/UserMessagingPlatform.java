// Stand-in for the UMP consent library's UserMessagingPlatform (com.google.android.ump, not served
// here). The consent form is a local dialog (consent / refuse) whose answer is stored on the device.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {

    private static ConsentInformation consentInformation;

    private UserMessagingPlatform() {
    }

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (consentInformation == null || consentInformation.app != context.getApplicationContext()) {
            consentInformation = new ConsentInformation(context);
        }
        return consentInformation;
    }

    /** Test hook: presets the stored consent status (ConsentInformation.ConsentStatus) and answer. */
    public static void setConsentForTesting(Context context, int status, boolean consented) {
        getConsentInformation(context).prefs.edit()
                .putInt("status", status).putBoolean("consented", consented).apply();
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
                                                        ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation info = getConsentInformation(activity);
        if (info.updated && info.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
            showForm(activity, info, listener);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
        }
    }

    public static void showPrivacyOptionsForm(Activity activity,
                                              ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation info = getConsentInformation(activity);
        if (info.getPrivacyOptionsRequirementStatus()
                != ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(
                    new FormError(FormError.INVALID_OPERATION, "Privacy options form is not required.")));
            return;
        }
        showForm(activity, info, listener);
    }

    private static void showForm(Activity activity, ConsentInformation info,
                                 ConsentForm.OnConsentFormDismissedListener listener) {
        // The dialog is the whole form here: nothing is downloaded, so no load error ever reaches
        // the listener, unlike the library, whose form loading can fail with a FormError.
        new AlertDialog.Builder(activity)
                .setTitle("Privacy")
                .setMessage("Allow personalised ads and data use?")
                .setCancelable(false)
                .setPositiveButton("Consent", (d, w) -> {
                    info.store(true);
                    listener.onConsentFormDismissed(null);
                })
                .setNegativeButton("Refuse", (d, w) -> {
                    info.store(false);
                    listener.onConsentFormDismissed(null);
                })
                .show();
    }
}
