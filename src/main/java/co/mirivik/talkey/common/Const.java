/*
 * Shared string keys for intent extras and bundle arguments, such as email, password and token.
 */
package co.mirivik.talkey.common;

public interface Const {
    String EMAIL = "email";
    String PASSWORD = "password";
    String TOKEN = "token";
    String TEXT = "text";
    String REPLY = "reply";
    String CALLBACK = "callback";
}
