package com.facebook;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the Facebook SDK's sign-in: a login session. Opening it starts the login screen, an Intent with
 * ACTION_LOGIN that the host answers for a result: RESULT_OK with EXTRA_EMAIL and
 * EXTRA_ACCESS_TOKEN opens the session, anything else cancels it.
 */
public class Session {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final int REQUEST_CODE_LOGIN = 0xface;

    private static Session sActiveSession;

    private SessionState mState = SessionState.CREATED;
    private StatusCallback mCallback;
    private String mEmail;
    private String mAccessToken;

    Session(StatusCallback callback) {
        mCallback = callback;
    }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    static void setActiveSession(Session session) {
        sActiveSession = session;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(callback);
        setActiveSession(session);
        if (allowLoginUI) {
            session.openForRead(new OpenRequest(activity));
        }
        return session;
    }

    /**
     * Starts the login screen; a session whose login is under way or done stays as it is.
     */
    public void openForRead(OpenRequest request) {
        if (mState != SessionState.CREATED) {
            return;
        }
        if (request.mCallback != null) {
            mCallback = request.mCallback;
        }
        mState = SessionState.OPENING;
        // Starts an activity for a custom action that the host must answer, where the SDK shows
        // its own login activity or the Facebook app.
        Intent login = new Intent(ACTION_LOGIN);
        login.putExtra("permissions", request.mPermissions);
        request.mActivity.startActivityForResult(login, REQUEST_CODE_LOGIN);
    }

    boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_LOGIN || mState != SessionState.OPENING) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            mEmail = data.getStringExtra(EXTRA_EMAIL);
            mAccessToken = data.getStringExtra(EXTRA_ACCESS_TOKEN);
            mState = SessionState.OPENED;
            mCallback.call(this, mState, null);
        } else {
            mState = SessionState.CLOSED_LOGIN_FAILED;
            mCallback.call(this, mState, new FacebookOperationCanceledException("Log in attempt canceled."));
        }
        return true;
    }

    public boolean isOpened() {
        return mState.isOpened();
    }

    public boolean isClosed() {
        return mState.isClosed();
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    String getEmail() {
        return mEmail;
    }

    public static class OpenRequest {
        private final Activity mActivity;
        private String[] mPermissions = {};
        private StatusCallback mCallback;

        public OpenRequest(Activity activity) {
            mActivity = activity;
        }

        public OpenRequest setPermissions(String... permissions) {
            mPermissions = permissions;
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            mCallback = callback;
            return this;
        }
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }
}
