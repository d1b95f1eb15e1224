/*
 * Hosts the login screens and runs each login path for the fragments through LoginRequest. Email
 * sign-up and login go to TalkeyApi with a pending result and a progress dialog, while Google and
 * Facebook logins start child activities. Every path returns through onActivityResult, where
 * TalkeyApi.OK leads to finishLogin and anything else toasts the error extra. A sign-up whose
 * account token is still empty moves the start screen to the email-check fragment instead.
 */
package co.mirivik.talkey.login;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import co.mirivik.talkey.MainActivity;
import co.mirivik.talkey.R;
import co.mirivik.talkey.common.Const;
import co.mirivik.talkey.service.TalkeyApi;

public class LoginActivity extends FragmentActivity implements LoginRequest {
    private static final String TAG = LoginActivity.class.getSimpleName();

    private TalkeyApi mApi;

    private ProgressDialog mProgress;
    /**
     * Added as the first screen. After a rotation the restored start screen is another instance.
     */
    private StartFragment mStart = new StartFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mApi = new TalkeyApi(this);

        // Only on a fresh start; after a rotation the fragment manager restores the fragments
        // already added.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, mStart)
                    .commit();
            Log.d(TAG, "create EmailLoginFragment");
        }
    }

    private void gotoEmailCheck(String email, String password) {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
        // Only the start screen moves to email check, so a repeated sign-up result while
        // EmailFragment is showing adds no second copy; the back stack entry lets back return to
        // the start screen.
        if (current instanceof StartFragment) {
            EmailFragment f = EmailFragment.newInstance(email, password);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, f)
                    .addToBackStack(null)
                    .commit();
            Log.d(TAG, "transition to EmailCheckFragment");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQCODE_EMAIL_START:
                // mProgress was shown by startWithEmail or loginWithEmail before this result could
                // arrive, unless a rotation made this a new instance since.
                if (mProgress != null) {
                    mProgress.dismiss();
                }

                if (resultCode == TalkeyApi.OK) {

                    String email = data.getStringExtra(Const.EMAIL);
                    String password = data.getStringExtra(Const.PASSWORD);

                    // An empty account token means the sign-up still waits on the mailed
                    // confirmation, so the email-check screen is shown; a token means the account
                    // is already active and the login is done.
                    if (mApi.getAccountToken().isEmpty()) {
                        gotoEmailCheck(email, password);
                    } else {
                        Log.d(TAG, "ok already activated email login " + requestCode);
                        finishLogin();
                    }
                } else {
                    toastError(data);
                }
                break;
            case REQCODE_EMAIL_LOGIN:
                if (mProgress != null) {
                    mProgress.dismiss();
                }

                if (resultCode == TalkeyApi.OK) {
                    Log.d(TAG, "ok email login " + requestCode);
                    finishLogin();
                } else {
                    toastError(data);
                }
                break;
            case REQCODE_GOOGLE_LOGIN:
            case REQCODE_FACEBOOK_LOGIN:
                // TalkeyApi.OK is the success code the child login activities set.
                if (resultCode == TalkeyApi.OK) {
                    Log.d(TAG, "ok 3rd party login " + requestCode);
                    finishLogin();
                } else {
                    toastError(data);
                }
                break;
            default:
                break;

        }
    }

    /**
     * Null data, as when a child activity finishes without a result, or an empty error shows
     * nothing.
     */
    private void toastError(Intent data) {
        if (data != null) {
            String error = data.getStringExtra("error");
            if (error != null && !error.isEmpty()) {
                Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void startWithEmail(String email, String password) {
        Intent i = new Intent();
        i.putExtra(Const.EMAIL, email);
        i.putExtra(Const.PASSWORD, password);

        // The email and password put into this intent come back in onActivityResult for the
        // email-check screen.
        PendingIntent callback = createPendingResult(REQCODE_EMAIL_START, i,
                PendingIntent.FLAG_UPDATE_CURRENT);

        mApi.signUpWithEmail(email, password, callback);
        Log.d(TAG, "api sign-up with email: " + email);

        // Shown after the request is sent; onActivityResult dismisses it when the result arrives.
        mProgress = ProgressDialog.show(this, null, getString(R.string.please_wait), true);
    }

    @Override
    public void loginWithEmail(String email, String password) {
        Intent i = new Intent();

        // Empty intent: the login result needs only the result code and the error extra.
        PendingIntent callback = createPendingResult(REQCODE_EMAIL_LOGIN, i,
                PendingIntent.FLAG_UPDATE_CURRENT);

        mApi.loginWithEmail(email, password, callback);
        Log.d(TAG, "api sign-in with email: " + email);

        mProgress = ProgressDialog.show(this, null, getString(R.string.please_wait), true);
    }

    @Override
    public void loginWithGoogle() {
        Intent i = new Intent(this, GoogleLoginActivity.class);
        startActivityForResult(i, REQCODE_GOOGLE_LOGIN);
        Log.d(TAG, "request loginWithGoogle");
    }

    @Override
    public void loginWithFacebook() {
        Intent i = new Intent(this, FacebookLoginActivity.class);
        startActivityForResult(i, REQCODE_GOOGLE_LOGIN);
        Log.d(TAG, "request loginWithFacebook");
    }

    private void finishLogin() {
        // Opens the main screen and removes this activity so back does not return to login.
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
        finish();
    }
}
