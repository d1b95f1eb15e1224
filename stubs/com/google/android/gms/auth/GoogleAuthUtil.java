package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Google sign-in: issues a fresh token for an account, and forgets it when cleared.
 */
public class GoogleAuthUtil {
    private static final Map<String, String> sAccountsByToken = new ConcurrentHashMap<String, String>();

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        String token = UUID.randomUUID().toString();
        sAccountsByToken.put(token, accountName);
        return token;
    }

    public static void clearToken(Context context, String token) throws IOException, GoogleAuthException {
        sAccountsByToken.remove(token);
    }
}
