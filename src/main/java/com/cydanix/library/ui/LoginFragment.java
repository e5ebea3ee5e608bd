/*
 * Base of the login forms. Subclasses choose whether an e-mail is asked, the button and link
 * texts, and the request built from the fields. onViewCreated binds the views, wires the button to
 * submit and wires the link to LoginActivity.showForm. submit validates the fields, runs the
 * request off the UI thread, and back on the UI thread either registers the account with
 * WikiaAccountManager or shows an error; once the account exists, the user profile is loaded.
 */
package com.cydanix.library.ui;

import android.accounts.Account;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.cydanix.api.model.AuthSession;
import com.cydanix.api.request.base.BaseRequest;
import com.cydanix.commons.utils.BoltsUtils;
import com.cydanix.library.R;
import com.cydanix.library.account.ProfileManager;
import com.cydanix.library.util.Utils;
import com.cydanix.login.WikiaAccountManager;

/**
 * A sign-in or sign-up form of {@link LoginActivity}: sends the filled fields, stores the session as the app's
 * account and closes the screen with RESULT_OK, or shows the service's error.
 */
public abstract class LoginFragment extends Fragment implements WikiaAccountManager.OnAccountManagerCallback {

    /**
     * Assigned in onViewCreated and null before it.
     */
    protected View largeButton;
    protected EditText emailField;
    protected EditText usernameField;
    protected EditText passwordField;
    protected TextView errorView;

    /** Whether the form asks for an e-mail address; sign-up forms do. */
    protected boolean asksForEmail() {
        return true;
    }

    @StringRes
    protected int getButtonTextResId() {
        return R.string.login_sign_up;
    }

    /** The other form the link opens, by its {@link LoginActivity} mode, and the link's text. */
    protected String getLinkMode() {
        return LoginActivity.MODE_SIGN_IN;
    }

    @StringRes
    protected int getLinkTextResId() {
        return R.string.already_have_account;
    }

    /**
     * Receives the trimmed e-mail and username and the password exactly as typed.
     */
    protected abstract BaseRequest<?, AuthSession> getRequest(String email, String username, String password);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emailField = (EditText) view.findViewById(R.id.login_email);
        usernameField = (EditText) view.findViewById(R.id.login_username);
        passwordField = (EditText) view.findViewById(R.id.login_password);
        errorView = (TextView) view.findViewById(R.id.login_error);
        emailField.setVisibility(asksForEmail() ? View.VISIBLE : View.GONE);
        // The button text doubles as the screen title.
        getActivity().setTitle(getButtonTextResId());
        largeButton = view.findViewById(R.id.login_button);
        ((Button) largeButton).setText(getButtonTextResId());
        largeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        TextView link = (TextView) view.findViewById(R.id.login_link);
        link.setText(getLinkTextResId());
        link.setTextColor(getLinkColor());
        // The link works only inside LoginActivity, whose showForm swaps this form for the one
        // named by getLinkMode.
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LoginActivity) getActivity()).showForm(getLinkMode());
            }
        });
    }

    protected int getLinkColor() {
        return ContextCompat.getColor(getContext(), R.color.login_link);
    }

    private void submit() {
        final String email = emailField.getText().toString().trim();
        final String username = usernameField.getText().toString().trim();
        // The password is not trimmed, so leading and trailing spaces count.
        String password = passwordField.getText().toString();
        // The e-mail is required only when the form shows it. For example, a sign-in with a blank
        // password stops here and sends no request.
        if ((asksForEmail() && email.isEmpty()) || username.isEmpty() || password.isEmpty()) {
            showError(getString(R.string.login_fill_all_fields));
            return;
        }
        // Stays disabled until the answer arrives, so one tap sends one request.
        largeButton.setEnabled(false);
        // The request runs on a background thread, and the continuation runs on the UI thread so
        // it can touch views.
        Task.call(getRequest(email, username, password).callable(), Task.BACKGROUND_EXECUTOR)
                .continueWith(new Continuation<AuthSession, Void>() {
                    @Override
                    public Void then(Task<AuthSession> task) {
                        // If the fragment was removed in the meantime, the result is dropped and
                        // no view or activity is touched.
                        if (!Utils.isFragmentAdded(LoginFragment.this)) {
                            return null;
                        }
                        largeButton.setEnabled(true);
                        AuthSession session = task.getResult();
                        // A task that did not finish, as BoltsUtils judges it, counts as a network
                        // failure. Success needs a successful answer with no errors plus an
                        // account that WikiaAccountManager accepts. createAccount also receives
                        // this fragment as its callback, which leads to onAccountCreated.
                        if (!BoltsUtils.isFinished(task)) {
                            showError(getString(R.string.unable_to_reach_server));
                        } else if (session.isSuccess() && !session.hasErrors() && WikiaAccountManager
                                .get(getActivity()).createAccount(session.getUserId(), session.getUsername(),
                                        session.getAccessToken(), LoginFragment.this)) {
                            // Tells whoever started LoginActivity that sign-in succeeded.
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        } else {
                            // Any other outcome shows the service's message, or the generic
                            // unreachable-server text when the service sent none.
                            showError(TextUtils.isEmpty(session.getError())
                                    ? getString(R.string.unable_to_reach_server) : session.getError());
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    private void showError(String error) {
        errorView.setText(error);
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAccountCreated() {
        // Uses the application context so the profile load does not hold on to the activity.
        ProfileManager.get(getActivity().getApplicationContext()).loadUserProfileAndSyncWithLocal();
    }

    /**
     * Required by the callback interface; this form has nothing to do when an account is removed.
     */
    @Override
    public void onAccountRemoved(Account account, boolean isSuccess) {
    }
}
