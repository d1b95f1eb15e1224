/*
 * Callbacks a login host gives its fragments, plus the request codes it uses for results.
 */
package co.mirivik.talkey.login;

public interface LoginRequest {
    int REQCODE_EMAIL_START = 1000;
    int REQCODE_EMAIL_LOGIN = 1001;
    int REQCODE_GOOGLE_LOGIN = 2000;
    int REQCODE_FACEBOOK_LOGIN = 3000;

    void startWithEmail(String email, String password);
    void loginWithEmail(String email, String password);
    void loginWithGoogle();
    void loginWithFacebook();
}
