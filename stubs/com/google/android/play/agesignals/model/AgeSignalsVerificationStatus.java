// Stand-in for Play Age Signals' user status values (com.google.android.play:age-signals, not served here).
package com.google.android.play.agesignals.model;

public final class AgeSignalsVerificationStatus {
    public static final int VERIFIED = 0;
    public static final int SUPERVISED = 1;
    public static final int SUPERVISED_APPROVAL_PENDING = 2;
    public static final int SUPERVISED_APPROVAL_DENIED = 3;
    public static final int UNKNOWN = 4;
    public static final int DECLARED = 5;

    private AgeSignalsVerificationStatus() {
    }
}
