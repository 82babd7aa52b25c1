/*
 * Stand-in for the Facebook SDK 3 Graph API "me" request (can't run here). executeAsync answers on
 * the main looper with the user the session was opened for, or with an error when the session is
 * not open.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session session;
    private final GraphUserCallback callback;

    private Request(Session session, GraphUserCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    /**
     * No network request is made. The answer is built from the user already stored in the session,
     * and the Response holds no Graph object, unlike the real SDK's.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (session != null && session.state.isOpened()) {
                    callback.onCompleted(session.user, new Response(null));
                } else {
                    callback.onCompleted(null, new Response(new FacebookRequestError(
                            "Session provided to a Request in un-opened state.")));
                }
            }
        });
    }
}
