/*
 * Drives a Facebook login: onStart opens or reuses the active session, the status callback asks
 * the Graph API for the user's email once the session is open, and TalkeyApi checks that email
 * with the access token. TalkeyApi answers through a pending result with REQCODE_VERIFY_TOKEN,
 * which onActivityResult turns into this activity's result. A response error retries the session
 * once through mRetried; a second error, or a missing email or token, ends with RESULT_CANCELED.
 * UiLifecycleHelper gets each lifecycle call so the SDK can track the session.
 */
package co.mirivik.talkey.login;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import co.mirivik.talkey.R;
import co.mirivik.talkey.service.TalkeyApi;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;

/**
 * Runs a Facebook login and has TalkeyApi check the token. On success the caller receives
 * TalkeyApi.OK; on failure it gets RESULT_CANCELED with an "error" extra.
 */
public class FacebookLoginActivity extends Activity {
    private static final String TAG = FacebookLoginActivity.class.getSimpleName();

    private static final String OAUTH_SCOPE = "email";

    /**
     * Request code of the pending result TalkeyApi answers; onActivityResult matches it after
     * first passing every result to the helper.
     */
    private static final int REQCODE_VERIFY_TOKEN = 3000;

    private UiLifecycleHelper mHelper;

    private TalkeyApi mApi;

    /**
     * Set once a response error has retried the session.
     */
    private boolean mRetried;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_wait);

        mApi = new TalkeyApi(this);

        mHelper = new UiLifecycleHelper(this, mCallback);
        mHelper.onCreate(bundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Forwarded for every request code so the Facebook SDK can finish its own login dialog
        // results before the token check is matched below.
        mHelper.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == REQCODE_VERIFY_TOKEN) {
            // The success code reported through the pending result is passed on unchanged.
            if (resultCode == TalkeyApi.OK) {
                setResult(TalkeyApi.OK);
                Log.d(TAG, "finish facebook login activity");
                finish();
            } else {
                // The error extra is only logged; the caller always gets the fixed message from
                // terminate.
                String error = intent.getStringExtra("error");
                Log.e(TAG, "facebook login error : " + error);
                terminate("Can't login with facebook");
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so coming back to this activity re-enters the session flow.
        trySession();
    }

    private void trySession() {
        Session session = Session.getActiveSession();
        // A session neither opened nor closed is opened fresh with the email permission; an opened
        // or closed one goes through openActiveSession with the login UI allowed.
        if (!session.isOpened() && !session.isClosed()) {
            session.openForRead((new Session.OpenRequest(this))
                    .setPermissions(OAUTH_SCOPE)
                    .setCallback(mCallback));
            Log.d(TAG, "openForRead");
        } else {
            Session.openActiveSession(this, true, mCallback);
            Log.d(TAG, "already opened?");
        }
    }

    private Session.StatusCallback mCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception e) {
            onSessionStateChange(session, state, e);
        }
    };

    private void onSessionStateChange(Session session, SessionState state, Exception e) {

        // Cancel and authorization failures finish without setting a result, so the caller sees
        // the default cancelled result with no intent.
        if (e instanceof FacebookOperationCanceledException
                || e instanceof FacebookAuthorizationException) {
            Log.d(TAG, "callback - error " + e.toString());
            finish();
        } else if (state.isOpened()) {
            Intent i = new Intent();
            // FLAG_UPDATE_CURRENT reuses one pending result for this request code, replacing its
            // extras if a later state change opens the session again.
            PendingIntent callback = createPendingResult(REQCODE_VERIFY_TOKEN, i,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            verifyFacebookToken(session, callback);
            Log.d(TAG, "callback - ok");
        } else if (e != null) {
            // Any other login failure, such as a network error, ends the login with an error.
            Log.d(TAG, "callback - error " + e.toString());
            terminate("Can't login with facebook");
        }
    }

    private void verifyFacebookToken(final Session session, final PendingIntent callback) {
        Request.newMeRequest(session, new Request.GraphUserCallback() {
            @Override
            public void onCompleted(GraphUser graphUser, Response response) {
                // A null user, as on a failed request, skips the login step, and the error check
                // below decides what happens next.
                if (graphUser != null) {
                    String email = (String) graphUser.getProperty("email");
                    String token = session.getAccessToken();
                    Log.d(TAG, "facebook email: " + email);

                    // No email, as when the user declines that permission, or an empty token
                    // ends the login with an error.
                    if (email == null || email.isEmpty() || token.isEmpty()) {
                        terminate("Can't login with facebook");
                    } else {
                        mApi.loginWithFacebook(email, token, callback);
                    }
                }
                // A response error retries the whole session once. This check runs even when a user
                // was returned.
                if (response.getError() != null) {
                    handleException(response.getError().toString());
                }
            }
        }).executeAsync();
    }

    private void handleException(final String error) {
        // The retry is posted to the UI thread. A second error ends the login with an error.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "fatal exception: " + error);
                if (mRetried) {
                    terminate("Can't login with facebook");
                } else {
                    mRetried = true;
                    trySession();
                }
            }
        });
    }

    /**
     * Reports RESULT_CANCELED with the given message in the error extra, which LoginActivity shows
     * as a toast when it is not empty.
     */
    private void terminate(String error) {
        Intent result = new Intent();
        result.putExtra("error", error);
        setResult(RESULT_CANCELED, result);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        mHelper.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHelper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mHelper.onSaveInstanceState(outState);
    }
}
