/*
 * Stand-in for the Facebook SDK 3 login session (can't run here). openActiveSession answers on the
 * main looper, like the real login: OPENED for the user a test has set with
 * Session.setTestUser(user), else CLOSED_LOGIN_FAILED with an exception. As with the real Graph API,
 * the user's email is shared only with a session opened with the "email" permission.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.List;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    /**
     * A plain static that only openActiveSession and UiLifecycleHelper.onCreate set.
     * setActiveSession is package-private here, while the real SDK's is public.
     */
    private static Session activeSession;
    private static GraphUser testUser;

    SessionState state = SessionState.CREATED;
    GraphUser user;

    Session() {
    }

    /** Test hook: the Facebook user who logs in next; null makes log-ins fail. */
    public static void setTestUser(GraphUser user) {
        testUser = user;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    static void setActiveSession(Session session) {
        activeSession = session;
    }

    /** Without the login screen nothing opens, as there is no stored token here. */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI,
            final List<String> permissions, final StatusCallback callback) {
        if (!allowLoginUI) {
            return null;
        }
        // Every call makes a fresh session and sets it active, ignoring the activity argument. No
        // login activity starts, whereas the real SDK launches its login UI and opens the session
        // from that activity's result.
        final Session session = new Session();
        session.state = SessionState.OPENING;
        activeSession = session;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (testUser != null) {
                    session.user = permissions.contains("email") ? testUser : new GraphUser(
                            testUser.getId(), testUser.getFirstName(), testUser.getLastName(), null);
                    session.state = SessionState.OPENED;
                    // The callback is called with no null check, so a null callback throws here.
                    // The real SDK only registers a callback when one is given.
                    callback.call(session, session.state, null);
                } else {
                    session.state = SessionState.CLOSED_LOGIN_FAILED;
                    callback.call(session, session.state, new Exception("Log in attempt failed."));
                }
            }
        });
        return session;
    }

    /** No login activity is started here, so no result belongs to the session. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
