// Stand-in for Play Age Signals' AgeSignalsException (com.google.android.play:age-signals, not served
// here), on the served ApiException.
package com.google.android.play.agesignals;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

public class AgeSignalsException extends ApiException {

    public AgeSignalsException(int errorCode) {
        super(new Status(errorCode, "Age Signals API error: " + errorCode));
    }

    public int getErrorCode() {
        return getStatusCode();
    }
}
