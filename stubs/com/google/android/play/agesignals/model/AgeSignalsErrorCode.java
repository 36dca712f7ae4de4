// Stand-in for Play Age Signals' error codes (com.google.android.play:age-signals, not served here).
package com.google.android.play.agesignals.model;

public final class AgeSignalsErrorCode {
    public static final int PLAY_STORE_NOT_FOUND = -2;

    private AgeSignalsErrorCode() {
    }
}
