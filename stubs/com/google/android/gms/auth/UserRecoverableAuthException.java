package com.google.android.gms.auth;

import android.content.Intent;

/**
 * Stand-in for Google sign-in: a sign-in failure that the screen in its Intent lets the user mend.
 */
public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent mIntent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        mIntent = intent;
    }

    public Intent getIntent() {
        return mIntent;
    }
}
