package com.facebook;

/**
 * Stand-in for the Facebook SDK's sign-in: the answer to a request, with its error or null.
 */
public class Response {
    private final String mError;

    Response(String error) {
        mError = error;
    }

    public String getError() {
        return mError;
    }
}
