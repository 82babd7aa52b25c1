/*
 * Stand-in for Google Play services' connection result (can't run here): this stand-in reports
 * "network error" (no connected network), which has no resolution, and "sign-in required" (no
 * account signed in), which, as the real one, carries a resolution: the account chooser, started
 * for result on the activity. The user answers it; on RESULT_OK the app connects again.
 */
package com.google.android.gms.common;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {

    public static final int SIGN_IN_REQUIRED = 4;
    public static final int NETWORK_ERROR = 7;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasResolution() {
        return errorCode == SIGN_IN_REQUIRED;
    }

    /** Starts the account chooser for result on the activity. */
    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        if (!hasResolution()) {
            return;
        }
        activity.startActivityForResult(AccountManager.newChooseAccountIntent(null, null,
                new String[] {"com.google"}, false, null, null, null, null), requestCode);
    }
}
