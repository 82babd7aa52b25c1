/*
 * Stand-in for the Facebook SDK 3 activity lifecycle helper (can't run here). Like the real one,
 * onCreate makes a new active session when there is none; its callback would only be attached in
 * onResume, which the app does not call.
 */
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class UiLifecycleHelper {

    /**
     * Both arguments are dropped, so this callback is never called. The real helper keeps it and
     * also has onResume, onPause, onActivityResult and onDestroy, which are missing here.
     */
    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
    }

    /**
     * The saved state is ignored. The real helper first tries to restore a session saved in the
     * bundle before making a new one.
     */
    public void onCreate(Bundle savedInstanceState) {
        if (Session.getActiveSession() == null) {
            Session.setActiveSession(new Session());
        }
    }
}
