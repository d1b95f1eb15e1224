package com.facebook.model;

/**
 * Stand-in for the Facebook SDK's sign-in: the user that the /me request gives, with the "email" property.
 */
public class GraphUser {
    private final String mEmail;

    public GraphUser(String email) {
        mEmail = email;
    }

    public Object getProperty(String name) {
        return "email".equals(name) ? mEmail : null;
    }
}
