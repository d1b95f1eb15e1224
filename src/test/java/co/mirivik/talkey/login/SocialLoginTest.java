/*
 * Robolectric tests for the Google and Facebook sign-in paths started from LoginActivity. Each
 * test accepts the dialog behind a sign-up button, takes the activity LoginActivity started for
 * result, builds it from the same intent and answers its inner request by hand: the account picker
 * for Google, the login screen for Facebook. Results then go back to LoginActivity through
 * receiveResult, which must open MainActivity and store the email on TalkeyApi.OK, and stay silent
 * on a cancel.
 */
package co.mirivik.talkey.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import co.mirivik.talkey.Host;
import co.mirivik.talkey.MainActivity;
import co.mirivik.talkey.R;
import co.mirivik.talkey.service.TalkeyApi;

import com.facebook.Session;
import com.google.android.gms.common.AccountPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest extends Host {
    private LoginActivity login;

    @Before
    public void openLogin() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void googleAccountLogsInAndOpensTheMainScreen() throws Exception {
        IntentForResult started = accept(R.id.button_sign_up_with_google);
        // Built from the started intent so it sees the same extras LoginActivity sent.
        GoogleLoginActivity google = Robolectric.buildActivity(GoogleLoginActivity.class, started.intent).setup().get();

        answerPicker(google, Activity.RESULT_OK, "ann@gmail.com");
        settle(google::isFinishing);
        // The helper activity reports success with TalkeyApi.OK, not RESULT_OK, and LoginActivity
        // is fed that same code below.
        assertEquals(TalkeyApi.OK, shadowOf(google).getResultCode());

        // receiveResult matches started.intent to its recorded request code, as the system would
        // on return.
        shadowOf(login).receiveResult(started.intent, TalkeyApi.OK, null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("ann@gmail.com", new TalkeyApi(app).getAccountEmail());
    }

    @Test
    public void googleCancelIsSilentAndRefusedTokenPicksAgain() throws Exception {
        IntentForResult started = accept(R.id.button_sign_up_with_google);
        GoogleLoginActivity google = Robolectric.buildActivity(GoogleLoginActivity.class, started.intent).setup().get();

        // The service refuses a token for no account; the token is cleared and the picker opens again.
        answerPicker(google, Activity.RESULT_OK, "");
        // Waits until the picker is requested again, peeking so answerPicker can still take that
        // request.
        settle(() -> shadowOf(google).peekNextStartedActivityForResult() != null);
        assertFalse(google.isFinishing());

        answerPicker(google, Activity.RESULT_CANCELED, null);
        // Cancel finishes at once, without settling, and returns an empty error string.
        assertTrue(google.isFinishing());
        assertEquals("", shadowOf(google).getResultIntent().getStringExtra("error"));
        // The error intent is passed on, and the empty message must produce no toast and leave
        // login open.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_CANCELED, shadowOf(google).getResultIntent());
        assertNull(ShadowToast.getLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void facebookLoginOpensTheMainScreen() throws Exception {
        IntentForResult started = accept(R.id.button_sign_up_with_facebook);
        assertEquals(FacebookLoginActivity.class.getName(), started.intent.getComponent().getClassName());
        FacebookLoginActivity facebook = Robolectric.buildActivity(FacebookLoginActivity.class, started.intent).setup().get();

        // FacebookLoginActivity opens its login screen for result during setup; the test answers
        // it with the email and access token extras of Session.
        IntentForResult loginScreen = shadowOf(facebook).getNextStartedActivityForResult();
        shadowOf(facebook).receiveResult(loginScreen.intent, Activity.RESULT_OK, new Intent()
                .putExtra(Session.EXTRA_EMAIL, "ann@example.com").putExtra(Session.EXTRA_ACCESS_TOKEN, "fb-token"));
        settle(facebook::isFinishing);
        assertEquals(TalkeyApi.OK, shadowOf(facebook).getResultCode());

        shadowOf(login).receiveResult(started.intent, TalkeyApi.OK, null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("ann@example.com", new TalkeyApi(app).getAccountEmail());
    }

    @Test
    public void facebookCancelFinishesWithoutResult() throws Exception {
        IntentForResult started = accept(R.id.button_sign_up_with_facebook);
        FacebookLoginActivity facebook = Robolectric.buildActivity(FacebookLoginActivity.class, started.intent).setup().get();

        IntentForResult loginScreen = shadowOf(facebook).getNextStartedActivityForResult();
        shadowOf(facebook).receiveResult(loginScreen.intent, Activity.RESULT_CANCELED, null);

        assertTrue(facebook.isFinishing());
        // A cancel returns no result intent at all, unlike the Google helper, which sends an empty
        // error.
        assertNull(shadowOf(facebook).getResultIntent());
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void facebookWithoutEmailEndsWithAnError() throws Exception {
        IntentForResult started = accept(R.id.button_sign_up_with_facebook);
        FacebookLoginActivity facebook = Robolectric.buildActivity(FacebookLoginActivity.class, started.intent).setup().get();

        IntentForResult loginScreen = shadowOf(facebook).getNextStartedActivityForResult();
        shadowOf(facebook).receiveResult(loginScreen.intent, Activity.RESULT_OK,
                new Intent().putExtra(Session.EXTRA_ACCESS_TOKEN, "fb-token"));
        // No request should follow, so idling the looper is enough, and no service may have
        // started.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(facebook.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(facebook).getResultCode());
        assertEquals("Can't login with facebook", shadowOf(facebook).getResultIntent().getStringExtra("error"));
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * Clicking the button opens the licence dialog; its positive button, after the looper idles,
     * starts the helper activity for result.
     */
    private IntentForResult accept(int button) {
        login.findViewById(button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(login).getNextStartedActivityForResult();
    }

    private static void answerPicker(Activity google, int resultCode, String account) {
        IntentForResult picker = shadowOf(google).getNextStartedActivityForResult();
        assertEquals(AccountPicker.ACTION_CHOOSE_ACCOUNT, picker.intent.getAction());
        // The account name extra is put even when null, as for a cancel.
        shadowOf(google).receiveResult(picker.intent, resultCode,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
    }
}
