/*
 * Hosts one of three login forms, chosen by the mode extra that the intent builders set. The form
 * fragment replaces whatever is in the dialog container. A form's link calls showForm to swap in
 * the other form in place, and the forms themselves store the account and finish this activity.
 */
package com.cydanix.library.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.cydanix.api.model.AuthSession;
import com.cydanix.api.request.SignInRequest;
import com.cydanix.api.request.SignUpRequest;
import com.cydanix.api.request.base.BaseRequest;
import com.cydanix.library.R;
import com.facebook.AccessToken;

import org.jetbrains.annotations.Nullable;

/**
 * The sign-in, e-mail sign-up and Facebook sign-up forms; ends with RESULT_OK once an account is stored.
 */
public class LoginActivity extends AppCompatActivity {

    private static final String EXTRA_MODE = "mode";
    private static final String EXTRA_EMAIL = "email";
    /**
     * Package-private so that LoginFragment can name the mode its link opens.
     */
    static final String MODE_SIGN_IN = "sign_in";
    static final String MODE_SIGN_UP = "sign_up";
    private static final String MODE_FB_SIGN_UP = "fb_sign_up";

    public static Intent getSignUpIntent(Context context) {
        return new Intent(context, LoginActivity.class).putExtra(EXTRA_MODE, MODE_SIGN_UP);
    }

    public static Intent getSignInIntent(Context context) {
        return new Intent(context, LoginActivity.class).putExtra(EXTRA_MODE, MODE_SIGN_IN);
    }

    /**
     * A null email leaves the sign-up e-mail field empty.
     */
    public static Intent getFbSignUpIntent(Context context, @Nullable String email) {
        return new Intent(context, LoginActivity.class).putExtra(EXTRA_MODE, MODE_FB_SIGN_UP)
                .putExtra(EXTRA_EMAIL, email);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Callers may pass a screen orientation under "orientation"; without it, the orientation
        // is left unspecified.
        setRequestedOrientation(getIntent().getIntExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
        setContentView(R.layout.activity_dialog_fragment);
        // After recreation the fragment manager restores the form that was showing, which may be
        // one switched to through the link. The intent's mode is therefore applied only on first
        // creation.
        if (savedInstanceState == null) {
            showForm(getIntent().getStringExtra(EXTRA_MODE));
        }
    }

    void showForm(String mode) {
        // Any other mode, including null, opens the sign-in form.
        Fragment form = MODE_SIGN_UP.equals(mode) ? new SignUpFragment()
                : MODE_FB_SIGN_UP.equals(mode) ? new FbSignUpFragment() : new SignInFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.dialog_fragment_root_container, form).commit();
    }

    /**
     * The nested fragments are public static so the framework can recreate them after a
     * configuration change. The sign-in form asks for no e-mail and links to sign-up.
     */
    public static class SignInFragment extends LoginFragment {

        @Override
        protected boolean asksForEmail() {
            return false;
        }

        @Override
        protected int getButtonTextResId() {
            return R.string.sign_in;
        }

        @Override
        protected String getLinkMode() {
            return MODE_SIGN_UP;
        }

        @Override
        protected int getLinkTextResId() {
            return R.string.login_create_account;
        }

        @Override
        protected BaseRequest<?, AuthSession> getRequest(String email, String username, String password) {
            return new SignInRequest(username, password);
        }
    }

    /**
     * Keeps every LoginFragment default: e-mail is asked, the button reads sign up, and the link
     * goes to sign-in. No Facebook token is sent.
     */
    public static class SignUpFragment extends LoginFragment {

        @Override
        protected BaseRequest<?, AuthSession> getRequest(String email, String username, String password) {
            return new SignUpRequest(email, username, password, null);
        }
    }

    /** Signs up a new user linked to the Facebook account just used, whose e-mail (if known) is filled in. */
    public static class FbSignUpFragment extends FbLoginFragment {

        @Override
        protected int getSubtitleResId() {
            return R.string.login_fb_sign_up_subtitle;
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle state) {
            super.onViewCreated(view, state);
            // Fills the field only on first creation, so a restored field keeps what the user
            // typed.
            if (state == null) {
                emailField.setText(getActivity().getIntent().getStringExtra(EXTRA_EMAIL));
            }
        }

        @Override
        protected BaseRequest<?, AuthSession> getRequest(String email, String username, String password) {
            // Takes the token of the current Facebook session; without a session, null is sent as
            // the token.
            AccessToken facebookToken = AccessToken.getCurrentAccessToken();
            return new SignUpRequest(email, username, password, facebookToken == null ? null : facebookToken.getToken());
        }
    }
}
