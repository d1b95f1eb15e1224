/*
 * Runs a Google login in steps chained through onActivityResult: the account picker yields an
 * email, a background task gets an OAuth token for it, and TalkeyApi checks that token, answering
 * through a pending result with REQCODE_VERIFY_TOKEN. Recoverable auth or Play services problems
 * send the user to a fix-up screen, and success there retries the token step with the remembered
 * mEmail. A rejected token is cleared from the cache and the account is picked again. Fatal errors
 * and cancels end with RESULT_CANCELED and an error extra.
 */
package co.mirivik.talkey.login;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import co.mirivik.talkey.R;
import co.mirivik.talkey.common.Const;
import co.mirivik.talkey.service.TalkeyApi;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;

/**
 * Picks a Google account, gets an OAuth token and has TalkeyApi check it. The caller gets
 * TalkeyApi.OK on success, or RESULT_CANCELED with an "error" extra; an empty error means the user
 * cancelled.
 */
public class GoogleLoginActivity extends Activity {
    private static final String TAG = GoogleLoginActivity.class.getSimpleName();

    /**
     * Request codes 2001 to 2004 tell apart the picker, the two recovery screens and the token
     * check in onActivityResult.
     */
    private static final int REQCODE_PICK_ACCOUNT = 2001;
    private static final int REQCODE_RECOVER_FROM_AUTH_ERROR = 2002;
    private static final int REQCODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 2003;

    private static final int REQCODE_VERIFY_TOKEN = 2004;

    /**
     * Scope string for GoogleAuthUtil.getToken; the oauth2: prefix followed by space-separated
     * scopes asks for an access token.
     */
    private static final String OAUTH_SCOPE = "oauth2:email profile";

    /**
     * Account chosen in the picker, kept so the recovery paths can retry the token step; null
     * until an account is picked.
     */
    private String mEmail;

    private TalkeyApi mApi;

    @Override
    public void onCreate(Bundle savedInstanceStat) {
        super.onCreate(savedInstanceStat);
        setContentView(R.layout.activity_wait);

        mApi = new TalkeyApi(this);

        int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Missing, outdated or disabled Play services show the system dialog, and its result comes
        // back under the Play services recovery code.
        if (code == ConnectionResult.SUCCESS) {
            pickUserAccount();
        } else if (code == ConnectionResult.SERVICE_MISSING ||
                code == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED ||
                code == ConnectionResult.SERVICE_DISABLED) {
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
                    code, this, REQCODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
            dialog.show();
        } else {
            Log.e(TAG, "Not available GooglePlayService");
        }
    }

    private void pickUserAccount() {
        // Limits the picker to Google accounts; the chosen name comes back as KEY_ACCOUNT_NAME.
        String[] accountTypes = new String[]{"com.google"};
        Intent intent = AccountPicker.newChooseAccountIntent(null, null,
                accountTypes, false, null, null, null, null);
        startActivityForResult(intent, REQCODE_PICK_ACCOUNT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        switch (requestCode) {
            case REQCODE_PICK_ACCOUNT:
                // Receiving a result from the AccountPicker
                if (resultCode == RESULT_OK) {
                    mEmail = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    verifyGoogleToken(mEmail);

                } else if (resultCode == RESULT_CANCELED) {
                    // User pressed the 'back' button to abort choosing the account
                    Log.e(TAG, "cancel in pick_account");
                    // An empty error marks a user cancel, which LoginActivity does not toast.
                    terminate("");
                } else {
                    Log.e(TAG, "error in pick_account");
                    terminate("Can't login with Google");
                }
                break;
            case REQCODE_RECOVER_FROM_PLAY_SERVICES_ERROR:
            case REQCODE_RECOVER_FROM_AUTH_ERROR:
                if (resultCode == RESULT_OK) {
                    // Retries with the stored email; if it is null, as after this activity was
                    // recreated, verifyGoogleToken opens the picker again.
                    verifyGoogleToken(mEmail);

                } else if (resultCode == RESULT_CANCELED) {
                    Log.e(TAG, "cancel in recover");
                    terminate("");
                } else {
                    Log.e(TAG, "error in recover");
                    terminate("Can't login with Google");
                }
                break;
            case REQCODE_VERIFY_TOKEN:
                // The service's success code is passed on as-is.
                if (resultCode == TalkeyApi.OK) {
                    setResult(TalkeyApi.OK);
                    finish();
                } else {
                    // The token was put into the pending result's base intent before the check, so
                    // it is read back here to clear it and then restart from the picker.
                    String token = intent.getStringExtra(Const.TOKEN);
                    invalidateToken(token);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
                break;
        }
    }

    private void verifyGoogleToken(final String email) {
        if (email == null) {
            pickUserAccount();
        } else {
            // verify token from google api
            if (isDeviceOnline()) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    public Void doInBackground(Void... params) {
                        try {
                            Intent data = new Intent();
                            String token = GoogleAuthUtil.getToken(
                                    GoogleLoginActivity.this, email, OAUTH_SCOPE);
                            data.putExtra(Const.TOKEN, token);

                            // The token travels in the pending result so the failure branch can
                            // invalidate it.
                            PendingIntent callback = createPendingResult(REQCODE_VERIFY_TOKEN, data,
                                    PendingIntent.FLAG_UPDATE_CURRENT);

                            mApi.loginWithGoogle(email, token, callback);
                            Log.d(TAG, "verify google token start... " + email);

                        } catch (UserRecoverableAuthException e) {
                            // Recoverable errors, including the Play services subclass, go to
                            // handleException for a fix-up screen; the other failures end the
                            // login.
                            handleException(e);

                        } catch (IOException | GoogleAuthException e) {
                            handleFatalException(e);
                        }
                        return null;
                    }
                }.execute();
            } else {
                // When offline, only a toast is shown; no result is set and this activity stays
                // open.
                Toast.makeText(this, "Device is offline", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    private void invalidateToken(final String token) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                try {
                    // Removes the rejected token from the local cache so the next getToken fetches
                    // a new token rather than the same one.
                    GoogleAuthUtil.clearToken(GoogleLoginActivity.this, token);
                    Log.d(TAG, "clear token ...");
                    pickUserAccount();

                } catch (UserRecoverableAuthException e) {
                    handleException(e);

                } catch (IOException | GoogleAuthException e) {
                    handleFatalException(e);
                }
                return null;
            }
        }.execute();
    }

    /**
     * Check whether the device has a connected network.
     */
    private boolean isDeviceOnline() {
        ConnectivityManager connMgr =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // No active network, or one not yet connected, counts as offline.
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    public void handleException(final Exception e) {
        // Because this call comes from the AsyncTask, we must ensure that the following
        // code instead executes on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The Play services case is tested first because it is a subclass of
                // UserRecoverableAuthException and would otherwise take the intent branch.
                if (e instanceof GooglePlayServicesAvailabilityException) {
                    // The Google Play services APK is old, disabled, or not present.
                    // Show a dialog created by Google Play services that allows
                    // the user to update the APK
                    int statusCode = ((GooglePlayServicesAvailabilityException)e)
                            .getConnectionStatusCode();
                    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusCode,
                            GoogleLoginActivity.this,
                            REQCODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
                    dialog.show();

                } else if (e instanceof UserRecoverableAuthException) {
                    // Unable to authenticate, such as when the user has not yet granted
                    // the app access to the account, but the user can fix this.
                    // Forward the user to an activity in Google Play services.
                    Intent intent = ((UserRecoverableAuthException) e).getIntent();
                    // The recovery screen's result arrives under REQCODE_RECOVER_FROM_AUTH_ERROR
                    // and retries the token step on success.
                    startActivityForResult(intent, REQCODE_RECOVER_FROM_AUTH_ERROR);
                }
            }
        });
    }

    public void handleFatalException(final Exception e) {
        // Because this call comes from the AsyncTask, we must ensure that the following
        // code instead executes on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "fatal exception: " + e.toString());
                terminate("Can't login with Google");
            }
        });
    }

    /**
     * Sets RESULT_CANCELED with the message as the error extra and closes this activity.
     */
    private void terminate(String error) {
        Intent result = new Intent();
        result.putExtra("error", error);
        setResult(RESULT_CANCELED, result);
        finish();
    }
}
