/*
 * Shows the login start screen: email and password fields, Facebook, Google and email sign-up
 * buttons, and a link to the terms of service. Each sign-up button first opens an agreement dialog
 * through showEula(int), which records the chosen route in LOGIN_CHECK. Only pressing Accept acts
 * on that route: Facebook and Google go to the host activity's LoginRequest methods, and email
 * goes through the field checks in signUpWithEmail. The host is cast to LoginRequest in onAttach,
 * so mApi is set before any click can use it.
 */
package co.mirivik.talkey.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import co.mirivik.talkey.R;

public class StartFragment extends Fragment {
    private static final String TAG = StartFragment.class.getSimpleName();

    /**
     * Host activity seen as LoginRequest; set in onAttach and used for every login request this
     * fragment makes.
     */
    private LoginRequest mApi;
    private EditText mEditEmail;
    private EditText mEditPassword;

    /**
     * Route picked by the last sign-up button, read when Accept is pressed. Its start value 0
     * matches none of the three routes below, so Accept does nothing until a button has set it.
     */
    private int LOGIN_CHECK = 0;
    private int LOGIN_WITH_FACEBOOK = 1;
    private int LOGIN_WITH_GOOGLE = 2;
    private int SIGN_UP_WITH_EMAIL = 3;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time with a readable message when the host activity does not implement
        // LoginRequest, rather than failing later at first use.
        try {
            mApi = (LoginRequest) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement LoginRequest");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_start, container, false);

        mEditEmail = (EditText) view.findViewById(R.id.edit_email);

        mEditPassword = (EditText) view.findViewById(R.id.edit_password);
        mEditPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Go key is handled. It hides the keyboard and consumes the action
                // without starting sign-up. Other actions return false so the default editor
                // handling still runs.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mEditPassword.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        TextView eula = (TextView) view.findViewById(R.id.button_show_eula);
        // The null check lets a layout without this view still inflate; setClickListener below
        // then logs the missing id.
        if (eula != null) {
            // add under line
            eula.setPaintFlags(eula.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }

        setClickListener(view, R.id.button_show_eula);
        setClickListener(view, R.id.button_sign_up_with_facebook);
        setClickListener(view, R.id.button_sign_up_with_google);
        setClickListener(view, R.id.button_sign_up_with_email);

        return view;
    }

    /**
     * Attaches the shared mListener to the view with this id, logging an error instead of throwing
     * when the layout lacks it.
     */
    private void setClickListener(View view, int id) {
        View b = view.findViewById(id);
        if (b == null) Log.e(TAG, "Invalid id " + id);
        else b.setOnClickListener(mListener);
    }

    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The three sign-up buttons open the agreement dialog with their route, while the
            // terms link opens the read-only terms dialog.
            switch (v.getId()) {
                case R.id.button_sign_up_with_facebook:
                    showEula(LOGIN_WITH_FACEBOOK);
                    break;
                case R.id.button_sign_up_with_google:
                    showEula(LOGIN_WITH_GOOGLE);
                    break;
                case R.id.button_sign_up_with_email:
                    showEula(SIGN_UP_WITH_EMAIL);
                    break;
                case R.id.button_show_eula:
                    showEula();
                    break;
                default:
                    Log.w(TAG, "not handled click - " + v.getId());
                    break;
            }
        }
    };

    /**
     * Checks the email before the password, so at most one field is cleared and focused per
     * attempt. For example, email "a@b" with an empty password clears only the password and shows
     * "Wrong password". Only when both checks pass is startWithEmail called.
     */
    private void signUpWithEmail() {
        String email = mEditEmail.getText().toString();
        String password = mEditPassword.getText().toString();
        if (!checkEmail(email)) {
            mEditEmail.setText("");
            mEditEmail.requestFocus();
            Toast.makeText(getActivity(), "Wrong email address", Toast.LENGTH_SHORT).show();
        } else if (!checkPassword(password)) {
            mEditPassword.setText("");
            mEditPassword.requestFocus();
            Toast.makeText(getActivity(), "Wrong password", Toast.LENGTH_SHORT).show();
        } else {
            mApi.startWithEmail(email, password);
        }
    }

    /**
     * Accepts any non-empty string; no format check is made.
     */
    private static boolean checkEmail(String email) {
        return !email.isEmpty();
    }

    private static boolean checkPassword(String password) {
        return !password.isEmpty();
    }

    /**
     * Shows the terms of service from the app assets in a dialog whose only button closes it; no
     * login state changes.
     */
    private void showEula() {
        // Create a WebView to show the agreement
        WebView webview = new WebView(getActivity());
        webview.loadUrl("file:///android_asset/terms_of_service.html");

        // Create an AlertDialog
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT)
                .setView(webview)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Stores the route before showing the dialog, so the Accept handler created here reads it when
     * pressed.
     */
    private void showEula(int check) {
        LOGIN_CHECK = check;
        // Create a WebView to show the agreement
        WebView webview = new WebView(getActivity());
        webview.loadUrl("file:///android_asset/end_user_license_agreement.html");

        // Create an AlertDialog
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT)
                .setView(webview)
                .setNegativeButton("Reject", new DialogInterface.OnClickListener() {
                    // Reject only closes the dialog and leaves LOGIN_CHECK as set.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // close
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                    // Dispatches on the stored route, then dismisses the dialog whether or not a
                    // route matched.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ask Login to parents Activity
                        if (LOGIN_CHECK == LOGIN_WITH_FACEBOOK) {
                            mApi.loginWithFacebook();
                        } else if (LOGIN_CHECK == LOGIN_WITH_GOOGLE) {
                            mApi.loginWithGoogle();
                        } else if (LOGIN_CHECK == SIGN_UP_WITH_EMAIL) {
                            signUpWithEmail();
                        }
                        // close
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }
}
