package com.facebook;

/**
 * Stand-in for the Facebook SDK's sign-in: the user refused the login.
 */
public class FacebookAuthorizationException extends RuntimeException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
