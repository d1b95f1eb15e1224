/*
 * Robolectric tests for LoginActivity's email flow and terms dialogs, all against the Host server.
 * Sign-up moves to an EmailFragment that shows the address, and its OK or send-again button opens
 * MainActivity with the account stored; rotation mid-request still arrives there. Empty fields are
 * refused locally, server refusals appear as toasts, and declining the licence starts nothing. The
 * signUp helper fills both fields and accepts the dialog the sign-up button opens.
 */
package co.mirivik.talkey.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import co.mirivik.talkey.Host;
import co.mirivik.talkey.MainActivity;
import co.mirivik.talkey.R;
import co.mirivik.talkey.service.TalkeyApi;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends Host {
    private LoginActivity login;

    @Before
    public void openLogin() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void signUpWithNewEmailChecksTheAddressThenLogsIn() throws Exception {
        signUp("ann@example.com", "secret");
        // Polls the container, since the swap shows up only once services and looper work have
        // run.
        settle(() -> login.getSupportFragmentManager().findFragmentById(R.id.container) instanceof EmailFragment);

        TextView sentTo = login.findViewById(R.id.text_sent_email);
        assertEquals("ann@example.com", sentTo.getText().toString());
        login.findViewById(R.id.button_ok_sign_up).performClick();
        settle(login::isFinishing);

        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        TalkeyApi api = new TalkeyApi(app);
        assertEquals("ann@example.com", api.getAccountEmail());
        // Only non-emptiness is checked, as the token's value comes from the server.
        assertFalse(api.getAccountToken().isEmpty());
    }

    @Test
    public void rotationWhileSignUpIsPendingStillChecksTheEmail() throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        login = controller.get();
        signUp("ann@example.com", "secret");

        // login is reassigned before settle, and the lambda reads the field on each poll, so it
        // checks the recreated activity, which must get the pending answer through rotate.
        login = rotate(controller);
        settle(() -> login.getSupportFragmentManager().findFragmentById(R.id.container) instanceof EmailFragment);
    }

    @Test
    public void sendAgainForAnActiveAccountOpensTheMainScreen() throws Exception {
        signUp("ann@example.com", "secret");
        // Waits for the button, which appears with the email screen.
        settle(() -> login.findViewById(R.id.button_send_email_again) != null);

        login.findViewById(R.id.button_send_email_again).performClick();
        settle(login::isFinishing);

        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyFieldsAreRefusedWithoutARequest() throws Exception {
        signUp("", "secret");
        // An empty email is refused before any request, and focus returns to the email field.
        assertEquals("Wrong email address", ShadowToast.getTextOfLatestToast());
        assertTrue(((EditText) login.findViewById(R.id.edit_email)).hasFocus());

        signUp("ann@example.com", "");
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        // The password field is cleared, and no started service shows that neither attempt went
        // further.
        assertEquals("", ((EditText) login.findViewById(R.id.edit_password)).getText().toString());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void refusalsShowTheServersError() throws Exception {
        // Creates the account directly on the server so both later calls hit an existing email.
        post("/talkey/user/sign-up/email", new JSONObject().put("email", "ann@example.com").put("password", "secret"));

        login.loginWithEmail("ann@example.com", "wrong");
        settle(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Wrong email or password", ShadowToast.getTextOfLatestToast());

        signUp("ann@example.com", "wrong");
        // Waits for the second toast by count, since getLatestToast is already non-null from the
        // first.
        settle(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("This email is already signed up", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void termsShowOnlyOkAndRejectStartsNothing() {
        login.findViewById(R.id.button_show_eula).performClick();
        AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
        // The terms dialog's custom view is a WebView loading a bundled asset page, and the dialog
        // offers no negative button.
        assertEquals("file:///android_asset/terms_of_service.html", shadowOf(eula(terms)).getLastLoadedUrl());
        assertEquals(View.GONE, terms.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        login.findViewById(R.id.button_sign_up_with_google).performClick();
        AlertDialog licence = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("file:///android_asset/end_user_license_agreement.html", shadowOf(eula(licence)).getLastLoadedUrl());
        // Declining the licence, with the looper idled so its handlers run, must start no activity
        // and no service.
        licence.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedService());
    }

    private void signUp(String email, String password) {
        ((EditText) login.findViewById(R.id.edit_email)).setText(email);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.button_sign_up_with_email).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static WebView eula(AlertDialog dialog) {
        // Expects the dialog's set view to be a WebView; any other view makes the cast throw.
        return (WebView) shadowOf(dialog).getView();
    }
}
