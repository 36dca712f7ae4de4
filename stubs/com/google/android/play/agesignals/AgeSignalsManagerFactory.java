// Stand-in for Play Age Signals' AgeSignalsManagerFactory (com.google.android.play:age-signals, not
// served here). No Play Store is reachable, so the manager it creates fails every check with
// PLAY_STORE_NOT_FOUND (-2), as on a device without the Play Store; only a test may hand in
// another manager (for example a FakeAgeSignalsManager) with setManagerForTesting.
package com.google.android.play.agesignals;

import android.content.Context;

import com.google.android.gms.tasks.Tasks;
import com.google.android.play.agesignals.model.AgeSignalsErrorCode;

public final class AgeSignalsManagerFactory {
    private static AgeSignalsManager testManager;

    private AgeSignalsManagerFactory() {
    }

    public static void setManagerForTesting(AgeSignalsManager manager) {
        testManager = manager;
    }

    public static AgeSignalsManager create(Context context) {
        if (testManager != null) {
            return testManager;
        }
        return request -> Tasks.forException(new AgeSignalsException(AgeSignalsErrorCode.PLAY_STORE_NOT_FOUND));
    }
}
