/*
 * Shows the email address a sign-up mail went to and offers two buttons: confirm, which logs in
 * with the stored email and password, and resend, which repeats the sign-up. It reads both values
 * from its argument bundle, which newInstance builds, and forwards each click to the hosting
 * activity through the LoginRequest captured in onAttach.
 */
package co.mirivik.talkey.login;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.mirivik.talkey.R;
import co.mirivik.talkey.common.Const;

public class EmailFragment extends Fragment {
    private static final String TAG = EmailFragment.class.getSimpleName();
    private TextView mEmailView;

    private String mEmail;
    private String mPassword;
    private LoginRequest mApi;

    /**
     * Use this instead of the constructor, because onCreateView throws IllegalStateException when
     * no arguments bundle is set.
     */
    public static EmailFragment newInstance(String email, String password) {
        EmailFragment f = new EmailFragment();

        Bundle args = new Bundle();
        args.putString(Const.EMAIL, email);
        args.putString(Const.PASSWORD, password);

        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement LoginRequest; any other activity fails here with a message
            // naming it.
            mApi = (LoginRequest)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement LoginRequest");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View view = inflater.inflate(R.layout.fragment_login_email, container, false);
        mEmailView = (TextView)view.findViewById(R.id.text_sent_email);

        Bundle args = getArguments();
        if (args == null)
            throw new IllegalStateException("Email check must have email/password");

        // Either value may be null if the bundle lacks that key; it is passed on to the host as it
        // is.
        mEmail = args.getString(Const.EMAIL);
        mPassword = args.getString(Const.PASSWORD);

        setClickListener(view, R.id.button_ok_sign_up);
        setClickListener(view, R.id.button_send_email_again);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs after onCreateView has read mEmail, and again on each restart of the fragment.
        mEmailView.setText(mEmail);
    }

    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_ok_sign_up:
                    // now i can login! (because i have received an email)
                    mApi.loginWithEmail(mEmail, mPassword);
                    break;
                case R.id.button_send_email_again:
                    mApi.startWithEmail(mEmail, mPassword);
                    break;
                default:
                    Log.w(TAG, "not handled click - " + v.getId());
            }
        }
    };

    private void setClickListener(View view, int id) {
        View b = view.findViewById(id);
        // Throws when the layout lacks a button id, instead of leaving that button without a
        // listener.
        if (b == null)
            throw new IllegalStateException("Invalid id " + id);
        b.setOnClickListener(mListener);
    }
}
