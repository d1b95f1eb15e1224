package co.mirivik.talkey.service;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import co.mirivik.talkey.message.RecvMessage;

public class TalkeyApi {
    public static final int OK = 1000;
    public static final int ERROR_UNKNOWN = 1001;
    public static final int ERROR_HTTP = 9001;
    public static final int ERROR_HTTP_REQUEST = 9002;
    public static final int INVALID_ACCESS_TOKEN = 2005;

    public static final String API_HOST = "https://api.talkey.example";
    public static final String API_LOGIN_EMAIL = API_HOST + "/talkey/user/login/email";
    public static final String API_LOGIN_GOOGLE = API_HOST + "/talkey/user/login/google";
    public static final String API_LOGIN_FACEBOOK = API_HOST + "/talkey/user/login/facebook";
    public static final String API_SIGN_IN_EMAIL = API_HOST + "/talkey/user/sign-in/email";
    public static final String API_SIGN_IN_GOOGLE = API_HOST + "/talkey/user/sign-in/google";
    public static final String API_SIGN_IN_FACEBOOK = API_HOST + "/talkey/user/sign-in/facebook";
    public static final String API_SIGN_UP_EMAIL = API_HOST + "/talkey/user/sign-up/email";
    public static final String API_SIGN_UP_GOOGLE = API_HOST + "/talkey/user/sign-up/google";
    public static final String API_SIGN_UP_FACEBOOK = API_HOST + "/talkey/user/sign-up/facebook";
    public static final String API_LOGOUT = API_HOST + "/talkey/user/logout";
    public static final String API_DELETE = API_HOST + "/talkey/user/delete";
    public static final String API_REPLY = API_HOST + "/talkey/reply";

    private static final String TAG = TalkeyApi.class.getSimpleName();
    private static final String USER_PREFS =
        "co.mirivik.talkey.user.Preferences";
    private static final String USER_TOKEN =
        "co.mirivik.talkey.user.Token";
    private static final String USER_EMAIL =
        "co.mirivik.talkey.user.Email";
    private static final String USER_REPLY =
        "co.mirivik.talkey.user.Reply";
    private SharedPreferences mSharedPrefs;
    private Context mContext;

    public TalkeyApi(Context context) {
        mContext = context;
        mSharedPrefs = mContext.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
    }

    public String getAccountToken() {
        return mSharedPrefs.getString(USER_TOKEN, "");
    }

    public String getAccountEmail() {
        return mSharedPrefs.getString(USER_EMAIL, "");
    }

    public String getReply() {
        return mSharedPrefs.getString(USER_REPLY, "");
    }

    public void setAccountEmail(String email) {
        if (!getAccountEmail().equals(email)) {
            SharedPreferences.Editor editor = mSharedPrefs.edit();
            editor.putString(USER_EMAIL, email);
            editor.apply();
        }
    }

    public void setAccountToken(String token) {
        if (!getAccountToken().equals(token)) {
            SharedPreferences.Editor editor = mSharedPrefs.edit();
            editor.putString(USER_TOKEN, token);
            editor.apply();
        }
    }

    public void setReply(String text) {
        SharedPreferences.Editor editor = mSharedPrefs.edit();
        editor.putString(USER_REPLY, text);
        editor.apply();
    }

    public void reply(RecvMessage msg, PendingIntent callback) {
        Log.i("API", "Token set = " + !getAccountToken().isEmpty());
        Intent intent = new Intent(mContext, TalkeyService.class);
        intent.setAction(TalkeyApi.API_REPLY);
        intent.putExtra("email", getAccountEmail());
        intent.putExtra("token", getAccountToken());
        intent.putExtra("reply", getReply());
        setReply("");
        intent.putExtra("callback", callback);
        updateMsgFromContact(msg);
        msg.encodeTo(intent);
        mContext.startService(intent);
    }

    private Intent intentWithPassword(String email, String password,
                                      PendingIntent callback) {
        Intent intent = new Intent(mContext, TalkeyService.class);
        intent.putExtra("email", email);
        intent.putExtra("password", password);
        intent.putExtra("callback", callback);
        return intent;
    }

    private Intent intentWithToken(String email, String token,
                                   PendingIntent callback) {
        Intent intent = new Intent(mContext, TalkeyService.class);
        intent.putExtra("email", email);
        intent.putExtra("token", token);
        intent.putExtra("callback", callback);
        return intent;
    }

    public void signUpWithEmail(String email, String password,
                                PendingIntent callback) {
        Intent intent = intentWithPassword(email, password, callback);
        intent.setAction(TalkeyApi.API_SIGN_UP_EMAIL);
        mContext.startService(intent);
    }

    public void signUpWithGoogle(String email, String token,
                                 PendingIntent callback) {
        Intent intent = intentWithToken(email, token, callback);
        intent.setAction(TalkeyApi.API_SIGN_UP_GOOGLE);
        mContext.startService(intent);
    }

    public void signUpWithFacebook(String email, String token,
                                   PendingIntent callback) {
        Intent intent = intentWithToken(email, token, callback);
        intent.setAction(TalkeyApi.API_SIGN_UP_FACEBOOK);
        mContext.startService(intent);
    }

    public void signInWithEmail(String email, String password,
                                PendingIntent callback) {
        Intent intent = intentWithPassword(email, password, callback);
        intent.setAction(TalkeyApi.API_SIGN_IN_EMAIL);
        mContext.startService(intent);
    }

    public void signInWithGoogle(String email, String token,
                                 PendingIntent callback) {
        Intent intent = intentWithToken(email, token, callback);
        intent.setAction(TalkeyApi.API_SIGN_IN_GOOGLE);
        mContext.startService(intent);
    }

    public void signInWithFacebook(String email, String token,
                                   PendingIntent callback) {
        Intent intent = intentWithToken(email, token, callback);
        intent.setAction(TalkeyApi.API_SIGN_IN_FACEBOOK);
        mContext.startService(intent);
    }

    public void loginWithEmail(String email, String password,
                               PendingIntent callback) {
        Intent intent = intentWithPassword(email, password, callback);
        intent.setAction(TalkeyApi.API_LOGIN_EMAIL);
        mContext.startService(intent);
    }

    public void loginWithGoogle(String email, String token,
                                PendingIntent callback) {
        Intent intent = intentWithToken(email, token, callback);
        intent.setAction(TalkeyApi.API_LOGIN_GOOGLE);
        mContext.startService(intent);
    }

    public void loginWithFacebook(String email, String token,
                                  PendingIntent callback) {
        Intent intent = intentWithToken(email, token, callback);
        intent.setAction(TalkeyApi.API_LOGIN_FACEBOOK);
        mContext.startService(intent);
    }

    public void logout(String email, String token, PendingIntent callback) {
        Intent intent = intentWithToken(email, token, callback);
        intent.setAction(TalkeyApi.API_LOGOUT);
        mContext.startService(intent);
    }

    public void delete(String email, String token, PendingIntent callback) {
        Intent intent = intentWithToken(email, token, callback);
        intent.setAction(TalkeyApi.API_DELETE);
        mContext.startService(intent);
    }

    private void updateMsgFromContact(RecvMessage msg) {
        final ContentResolver cr = mContext.getContentResolver();
        final Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                                             Uri.encode(msg.from));
        final Cursor cursor = cr.query(uri,
                                       new String[] {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                                     ContactsContract.CommonDataKinds.Phone.PHOTO_URI},
                                       null, null, null);
        if (cursor != null) {

            String contactName = null;
            String photoUri = null;
            if (cursor.moveToFirst()) {
                contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                photoUri = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_URI));
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            if (contactName != null) {
                msg.name = contactName;
            } else {
                msg.name = msg.from;
            }

            msg.photo = photoUri;
        }
    }
}
