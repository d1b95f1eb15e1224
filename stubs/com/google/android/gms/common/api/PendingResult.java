package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services: the in-memory device link answers at once, so the result is already there.
 */
public class PendingResult<R> {
    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public R await() {
        return mResult;
    }
}
