package com.facebook;

/**
 * Stand-in for the Facebook SDK's sign-in: the login was cancelled.
 */
public class FacebookOperationCanceledException extends RuntimeException {
    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
