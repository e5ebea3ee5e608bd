/*
 * Login chooser offering Facebook, email sign-up and email sign-in, usable as a dialog or as an
 * inline fragment. A ViewAnimator switches between the content, loading and success children.
 * Facebook login goes through LoginManager, with its results fed back via callbackManager in
 * onActivityResult. If the email permission is granted, a Graph request fetches the address, and
 * then the Facebook token is exchanged for an AuthSession in the background. Success creates an
 * account and finishes the activity after a short delay; failure opens the Facebook sign-up
 * screen. The email paths start LoginActivity for a result and hide the tablet dialog until it
 * returns.
 */
package com.cydanix.library.ui;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import bolts.Continuation;
import bolts.Task;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.cydanix.api.model.AuthSession;
import com.cydanix.api.request.FbTokenRequest;
import com.cydanix.commons.utils.BoltsUtils;
import com.cydanix.commons.utils.NetworkUtils;
import com.cydanix.commons.utils.NoSelectionLinkMovement;
import com.cydanix.commons.utils.TabletUtils;
import com.cydanix.library.R;
import com.cydanix.library.account.ProfileManager;
import com.cydanix.library.tracker.TrackerUtil;
import com.cydanix.library.util.Utils;
import com.cydanix.login.WikiaAccountManager;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * A fragment responsible for choosing between FB, Email or new user registration.
 */
public class ConnectFragment extends DialogFragment
        implements WikiaAccountManager.OnAccountManagerCallback {

    public static final String TAG = ConnectFragment.class.getSimpleName();
    private static final String EMAIL = "email";
    private static final String KEY_FIELDS = "fields";
    private static final String KEY_CURRENT_VIEW = "current_view";
    /**
     * These are ViewAnimator child indices, so they must follow the order of the children in the
     * inflated layout.
     */
    private static final int VIEW_CONTENT = 0;
    private static final int VIEW_LOADING = 1;
    private static final int VIEW_SUCCESS = 2;
    /**
     * Delay in milliseconds between showing the success view and finishing the activity.
     */
    private static final int DELAY_MILLIS = 300;
    /**
     * Passed to createAccount for sessions obtained through Facebook.
     */
    private static final String FB_CONNECTED = "fb_connected";

    private CallbackManager callbackManager;
    private Handler handler;
    private int orientation;

    private ViewAnimator viewAnimator;
    private View closeButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before the callback is registered in onViewCreated. It receives the Facebook
        // results forwarded from onActivityResult.
        callbackManager = CallbackManager.Factory.create();
        handler = new Handler();
        // The orientation captured here is put on every LoginActivity intent as the "orientation"
        // extra.
        orientation = Utils.getOrientation(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater()
                .inflate(R.layout.fragment_connect_wrapper, container, false);
        viewAnimator = (ViewAnimator) view.findViewById(R.id.view_animator);
        closeButton = view.findViewById(R.id.close_btn);
        // Closing records the event and finishes the whole host activity, not just the fragment.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackerUtil.closeRegistrationLogin();
                getActivity().finish();
            }
        });
        return view;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Requested right after the dialog is created, because a window feature must be set before
        // the content is attached.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * In tablet mode, if dialog is closed (i.e. after back button pressed), activity is finished.
     * @param dialog Dialog that is going to be dismissed
     */
    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Finishes the host only while this fragment is still added to it; dismissals after
        // removal are ignored.
        if (Utils.isFragmentAdded(this)) {
            getActivity().finish();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restores the child that was shown before recreation, for example the loading view while
        // a Facebook login is in progress.
        if(savedInstanceState != null) {
            int currentView = savedInstanceState.getInt(KEY_CURRENT_VIEW, VIEW_CONTENT);
            showView(currentView);
        }
        final LoginManager lm = LoginManager.getInstance();
        // A cancel returns to the content view and an error shows a toast. Both log out of
        // Facebook so the next attempt starts without a cached session.
        lm.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                ConnectFragment.this.handleFacebookLoginResult(loginResult);
            }

            @Override
            public void onCancel() {
                showView(VIEW_CONTENT);
                lm.logOut();
            }

            @Override
            public void onError(FacebookException error) {
                showFacebookError();
                lm.logOut();
            }
        });

        view.findViewById(R.id.connect_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network connection a toast is shown and the content view stays.
                // Otherwise the loading view is shown before the Facebook login starts.
                if (NetworkUtils.isNetworkConnected(getActivity())) {
                    TrackerUtil.connectFacebook();
                    showView(VIEW_LOADING);
                    lm.logInWithReadPermissions(
                            ConnectFragment.this,
                            Arrays.asList(EMAIL, "public_profile"));
                } else {
                    Toast.makeText(getActivity(), R.string.unable_to_reach_server, Toast.LENGTH_LONG).show();
                }
            }
        });

        setUpSignUpButton(view);
        setUpSignInButton(view);
    }

    @Override
    public void onDestroyView() {
        // Removing all pending messages cancels a delayed finish posted by finishActivityWithDelay
        // once the view is gone.
        handler.removeCallbacksAndMessages(null);
        viewAnimator = null;
        closeButton = null;
        callbackManager = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        WikiaAccountManager accountManager = WikiaAccountManager.get(getActivity());
        // A logged-in account that is not in the middle of logging out means there is nothing to
        // connect, so the host is closed on every such resume.
        if(accountManager.isLoggedIn() && !accountManager.isLoggingOut()) {
            getActivity().finish();// Account already exists, we don't need to add another one
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Only records the cancel; finishing the activity is left to onDismiss.
        TrackerUtil.closeRegistrationLogin();
    }

    private void setUpSignUpButton(View view) {
        View signUp = view.findViewById(R.id.sign_up);
        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackerUtil.signUpEmail();
                Intent intent = LoginActivity.getSignUpIntent(getActivity());
                intent.putExtra("orientation", orientation);
                // The result comes back through onActivityResult with REQUEST_CODE. The dialog is
                // hidden meanwhile so it does not sit over the sign-up screen.
                startActivityForResult(intent, ConnectActivity.REQUEST_CODE);
                setDialogVisible(false);
            }
        });
    }

    private void setUpSignInButton(View view) {
        TextView signIn = (TextView) view.findViewById(R.id.sign_in);
        signIn.setText(getSignInString());
        signIn.setMovementMethod(NoSelectionLinkMovement.getInstance());
    }

    @SuppressWarnings("CPD-START")
    @NonNull
    private SpannableString getSignInString() {
        String signInText = getString(R.string.sign_in).toUpperCase();
        String alreadyHaveAccount = getString(R.string.already_have_account);
        // Two spaces separate the prompt from the upper-cased sign-in label, and only the label
        // becomes clickable and bold.
        String fullText = alreadyHaveAccount + "  " + signInText;

        ClickableSpan applySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                TrackerUtil.signinOpened();
                Intent intent = LoginActivity.getSignInIntent(getActivity());
                intent.putExtra("orientation", orientation);
                startActivityForResult(intent, ConnectActivity.REQUEST_CODE);
                setDialogVisible(false);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                if (ds != null) {// This will prevent link from having colored background after click
                    ds.bgColor = ContextCompat.getColor(getActivity(), R.color.dialog_background);
                    ds.setColor(ContextCompat.getColor(getActivity(), R.color.general_font));
                    ds.setUnderlineText(false);
                }
            }
        };

        SpannableString spannableString = new SpannableString(fullText);
        // The span range comes from the first occurrence of the label. For example, a 24-character
        // prompt gives start 24 + 2 = 26 and end 26 + 7 = 33 for a seven-character label.
        int start = fullText.indexOf(signInText);
        int end = start + signInText.length();
        spannableString.setSpan(applySpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }
    @SuppressWarnings("CPD-END")

    private void handleFacebookLoginResult(LoginResult loginResult) {
        // The Graph call is made only when the email permission was granted in this login;
        // otherwise the token exchange runs with no email.
        if (loginResult.getRecentlyGrantedPermissions().contains(EMAIL)) {
            performEmailRequest(loginResult.getAccessToken());
        } else {
            performFacebookRequest(loginResult.getAccessToken(), null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CURRENT_VIEW, viewAnimator.getDisplayedChild());
    }

    private void showFacebookError() {
        showView(VIEW_CONTENT);
        Toast.makeText(getActivity(), R.string.facebook_error, Toast.LENGTH_LONG).show();
    }

    private void performEmailRequest(final AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // The object is null when the Graph request failed
                String email = object != null && object.has(EMAIL) ? object.optString(EMAIL) : null;
                performFacebookRequest(accessToken, email);
            }
        });
        Bundle params = new Bundle();
        // Limits the me request to the email field.
        params.putString(KEY_FIELDS, EMAIL);
        request.setParameters(params);
        request.executeAsync();
    }

    private void performFacebookRequest(AccessToken accessToken, @Nullable final String email) {
        // The token exchange runs on the background executor. The continuation runs on the UI
        // thread because it changes views and starts activities.
        Task.call(new FbTokenRequest(accessToken.getToken()).callable(), Task.BACKGROUND_EXECUTOR)
                .continueWith(new Continuation<AuthSession, Void>() {
                    @Override
                    public Void then(Task<AuthSession> task) throws Exception {
                        // Does nothing if the fragment was removed while the request was running.
                        if (Utils.isFragmentAdded(ConnectFragment.this)) {
                            AuthSession response = task.getResult();
                            // Only a finished task with a successful, error-free session counts as
                            // a login. Any other outcome sends the user to Facebook sign-up, with
                            // the email if one was fetched.
                            if (BoltsUtils.isFinished(task) && response.isSuccess() && !response.hasErrors()) {
                                handleSuccessResponse(response);
                            } else {
                                startFbSignUpActivity(email);
                            }
                        }

                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    private void handleSuccessResponse(AuthSession response) {
        // The result of account creation decides between the success view with a delayed finish
        // and the Facebook error toast on the content view.
        boolean wasLoginSuccessful = createWikiaAccount(response);
        if (wasLoginSuccessful) {
            TrackerUtil.signInFacebook();
            TrackerUtil.signInSuccess("facebook");
            showView(VIEW_SUCCESS);
            finishActivityWithDelay();
        } else {
            showFacebookError();
        }
    }

    /**
     * Creates wikia session for a fb user
     *
     * @param response Server response
     * @return true if session created, false otherwise
     */
    private boolean createWikiaAccount(AuthSession response) {
        WikiaAccountManager accountManager = WikiaAccountManager.get(getActivity());
        // The fragment is passed as the callback so that onAccountCreated can sync the profile.
        return accountManager.createAccount(
                response.getUserId(), FB_CONNECTED, response.getAccessToken(), this);
    }

    /**
     * Unlike the email buttons, this path does not hide the dialog; the loading view stays until
     * onActivityResult.
     */
    private void startFbSignUpActivity(@Nullable String email) {
        Intent intent = LoginActivity.getFbSignUpIntent(getActivity(), email);
        intent.putExtra("orientation", orientation);
        startActivityForResult(intent, ConnectActivity.REQUEST_CODE);
    }

    /**
     * The delay lets the success view show briefly before the activity closes.
     */
    private void finishActivityWithDelay() {
        //There is no need to remove callbacks since handler is removed in {@link onDestroyView()}.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getActivity().finish();
            }
        }, DELAY_MILLIS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Facebook callback manager first, since the Facebook login
        // activity reports back through this fragment.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ConnectActivity.REQUEST_CODE) {
            // RESULT_OK from a login screen finishes the host, which then returns RESULT_OK to its
            // own caller when logged in. Any other result brings the dialog back with the content
            // view.
            if (resultCode == Activity.RESULT_OK) {
                getActivity().finish();
            } else {
                setDialogVisible(true);
                showView(VIEW_CONTENT);
            }
        }
    }

    @Override
    public void onAccountCreated() {
        // Loads the user's profile through the application context once the account exists.
        ProfileManager.get(getActivity().getApplicationContext()).loadUserProfileAndSyncWithLocal();
    }

    @Override
    public void onAccountRemoved(Account account, boolean isSuccess) {}

    private void setDialogVisible(boolean visible) {
        // Visibility is toggled only in tablet mode; on phones this method does nothing.
        if (TabletUtils.isInTabletMode(getActivity())) {
            Dialog dialog = getDialog();
            if(dialog != null && dialog.getWindow() != null ) {//Might be null if we are simulating dialog with a FrameLayout.
                int visibility = visible ? View.VISIBLE : View.GONE;
                dialog.getWindow().getDecorView().setVisibility(visibility);
            }
        }
    }

    private void showView(int viewId) {
        viewAnimator.setDisplayedChild(viewId);
    }
}
