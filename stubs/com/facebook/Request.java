package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

/**
 * Stand-in for the Facebook SDK's sign-in: the /me request, answered on the main thread with the user of the
 * session's login.
 */
public class Request {
    private final Session mSession;
    private final GraphUserCallback mCallback;

    private Request(Session session, GraphUserCallback callback) {
        mSession = session;
        mCallback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    /**
     * Posts the answer to the main looper without any network request, unlike the SDK, which
     * fetches /me from the Graph API.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mSession.isOpened()) {
                    mCallback.onCompleted(new GraphUser(mSession.getEmail()), new Response(null));
                } else {
                    mCallback.onCompleted(null, new Response("The session is not open"));
                }
            }
        });
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }
}
