/*
 * Marks the push-topic subscription as done in the "game" preferences, once per install.
 */
package services;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Start-up of the background services. The push-topic subscription runs once and is recorded in
 * the "game" preferences as FCMSubscribed; there is no push service in this build, so nothing goes
 * over the network.
 */
public class ServiceInitializer {

    public static void initialize(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("game", Context.MODE_PRIVATE);
        // Once the flag is true, later launches write nothing.
        if (!prefs.getBoolean("FCMSubscribed", false)) {
            prefs.edit().putBoolean("FCMSubscribed", true).apply();
        }
    }
}
