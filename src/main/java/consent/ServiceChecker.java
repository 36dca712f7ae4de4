/*
 * Wraps ConsentInformation from the User Messaging Platform behind one shared instance.
 * gatherConsent refreshes the consent info and, on success, loads and shows the form when it is
 * required. The status queries read the values the SDK holds. consentInfoReady tells whether a
 * refresh has succeeded through this instance.
 */
package consent;

import android.app.Activity;
import android.content.Context;

import app.pelnefen.PelneFen;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Consent manager over the User Messaging Platform: gathers consent at start and tells whether ads
 * may be requested. One instance per process, held on the application context.
 */
public class ServiceChecker {

    public interface OnConsentGatheringCompleteListener {
        void consentGatheringComplete(FormError error);
    }

    private static ServiceChecker instance;

    private final Context app;
    private final ConsentInformation consentInformation;
    /**
     * Set only in the success callback of an info update; a replaced instance starts false again.
     */
    private boolean consentInfoReady = false;

    private ServiceChecker(Context context) {
        app = context.getApplicationContext();
        consentInformation = UserMessagingPlatform.getConsentInformation(app);
    }

    public static synchronized ServiceChecker getInstance(Context context) {
        // The contexts are compared by reference; a different application context replaces the
        // instance, which also resets consentInfoReady.
        if (instance == null || instance.app != context.getApplicationContext()) {
            instance = new ServiceChecker(context);
        }
        return instance;
    }

    /**
     * Asks for the consent status (under-age tag from the age gate), then shows the form if it is
     * required; the listener is called once, with null or the error that stopped it.
     */
    public void gatherConsent(Activity activity, OnConsentGatheringCompleteListener listener) {
        // isChild is read again on every call, so a changed answer applies to the next info
        // update.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(PelneFen.Companion.isChild())
                .build();
        // An error from the info update goes straight to the listener, and no form is shown.
        consentInformation.requestConsentInfoUpdate(activity, params,
                () -> {
                    consentInfoReady = true;
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity,
                            listener::consentGatheringComplete);
                },
                listener::consentGatheringComplete);
    }

    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }

    public boolean isAvailable() {
        // The same test as canRequestAds.
        return canRequestAds();
    }

    public boolean isConsentInfoReady() {
        return consentInfoReady;
    }

    public boolean isPrivacyOptionsRequired() {
        // Only REQUIRED counts; NOT_REQUIRED and UNKNOWN, which holds before any info update, give
        // false.
        return consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public int getConsentStatus() {
        return consentInformation.getConsentStatus();
    }

    public void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        // Shows the form without checking whether it is required; the listener gets a FormError,
        // or null, when the form is dismissed.
        UserMessagingPlatform.showPrivacyOptionsForm(activity, listener);
    }
}
