/*
 * Reports whether the User Messaging Platform considers ad consent relevant for this device, from
 * the consent status cached for the application.
 */
package platform;

import android.content.Context;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

/** Whether the device is in a region where ad consent is required. */
public class PlatformStatus {

    private final ConsentInformation consentInformation;

    private PlatformStatus(ConsentInformation consentInformation) {
        this.consentInformation = consentInformation;
    }

    public static PlatformStatus from(Context context) {
        // The application context is used, so the instance does not hold on to the calling
        // activity.
        return new PlatformStatus(UserMessagingPlatform.getConsentInformation(context.getApplicationContext()));
    }

    public boolean isEnabled() {
        // REQUIRED and OBTAINED both count as enabled; any other status, such as NOT_REQUIRED or
        // UNKNOWN, gives false.
        int status = consentInformation.getConsentStatus();
        return status == ConsentInformation.ConsentStatus.REQUIRED
                || status == ConsentInformation.ConsentStatus.OBTAINED;
    }
}
