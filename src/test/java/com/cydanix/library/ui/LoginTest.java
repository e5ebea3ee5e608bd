/*
 * Drives login end to end under Robolectric, with ConnectActivity as the chooser and LoginActivity
 * as the sign-in or sign-up form. WikiaAccountManager holds the signed-in account, and a
 * LocalServer on the services port answers the requests. Each test starts with a new server, a
 * cleared ProfileManager singleton and a Facebook device account set on LoginManager. Requests
 * complete off the main thread, so waitFor alternates sleeping with advancing the main looper.
 * Effects on the server side are read from its "users" state through serverUser.
 */
package com.cydanix.library.ui;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cydanix.api.GsonSingleton;
import com.cydanix.api.model.AuthSession;
import com.cydanix.api.model.profile.UserProfile;
import com.cydanix.api.request.SignInRequest;
import com.cydanix.api.request.base.BaseRequest;
import com.cydanix.library.R;
import com.cydanix.library.account.ProfileManager;
import com.cydanix.login.WikiaAccount;
import com.cydanix.login.WikiaAccountManager;
import com.cydanix.login.WikiaLoginIntent;
import com.cydanix.login.helper.ProfileHelper;
import com.facebook.login.LoginManager;
import com.google.common.base.Supplier;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-in through the chooser and its forms against the local server, Facebook through the stand-in, and the
 * profile's sync and update.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private LocalServer server;
    private Application application;
    private WikiaAccountManager accounts;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start(Uri.parse(BaseRequest.getServicesUrl()).getPort());
        application = RuntimeEnvironment.getApplication();
        accounts = WikiaAccountManager.get(application);
        // ProfileManager keeps a static instance; nulling it by reflection keeps one test's
        // listeners and update flag out of the next.
        Field profileManager = ProfileManager.class.getDeclaredField("instance");
        profileManager.setAccessible(true);
        profileManager.set(null, null);
        // Each test starts with a linked Facebook device account; the Facebook test later swaps in
        // a new token, then nulls.
        LoginManager.getInstance().setDeviceAccount(LoginManager.LOCAL_TOKEN, "theorist@facebook.local");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Checks that the login intent resolves to ConnectActivity through the package manager before
     * launching it, so a change of target fails here.
     */
    private ConnectActivity openChooser() {
        Intent intent = WikiaLoginIntent.getLoginIntent(application);
        assertEquals(ConnectActivity.class.getName(),
                application.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(ConnectActivity.class, intent).setup().get();
    }

    /** Opens the form the chooser started for its result. */
    private LoginActivity openForm(Activity chooser) {
        // getNextStartedActivityForResult consumes the queued intent, so each call opens the next
        // form the chooser started.
        Intent form = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), form.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, form).setup().get();
    }

    /**
     * A null email leaves the email field alone, for forms that take no email.
     */
    private static void submit(Activity form, String email, String username, String password) {
        if (email != null) {
            ((EditText) form.findViewById(R.id.login_email)).setText(email);
        }
        ((EditText) form.findViewById(R.id.login_username)).setText(username);
        ((EditText) form.findViewById(R.id.login_password)).setText(password);
        form.findViewById(R.id.login_button).performClick();
    }

    /**
     * Up to 200 rounds, each sleeping 25 ms and advancing the main looper by 100 ms so answers
     * posted there run; the final assertTrue fails if the condition never became true.
     */
    private static void waitFor(Supplier<Boolean> condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.get(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.get());
    }

    private static void waitUntilFinished(final Activity activity) throws InterruptedException {
        waitFor(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                return activity.isFinishing();
            }
        });
    }

    /**
     * True once the stored profile of the logged-in account carries the given location, that is
     * after the profile sync has saved it.
     */
    private void waitForProfile(final String location) throws InterruptedException {
        waitFor(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                return location.equals(ProfileHelper.getUserProfile(accounts.getAccountForLoggedUser()).getLocation());
            }
        });
    }

    private static void assertFinishedWithOk(Activity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /**
     * Exact, case-sensitive match on username; null when no user has that name.
     */
    private JsonObject serverUser(String username) {
        for (JsonElement user : server.state("users").getAsJsonObject().getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("username").getAsString().equals(username)) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void signsInWithUsernameAndPasswordAndSyncsTheProfile() throws Exception {
        ConnectActivity chooser = openChooser();
        TextView signIn = (TextView) chooser.findViewById(R.id.sign_in);
        ((Spanned) signIn.getText()).getSpans(0, signIn.length(), ClickableSpan.class)[0].onClick(signIn);
        // peek leaves the intent queued for openForm and keeps a copy to hand back to the chooser
        // as the form's result.
        Intent formIntent = shadowOf(chooser).peekNextStartedActivityForResult().intent;
        LoginActivity form = openForm(chooser);

        submit(form, null, "alice", "wonderland");
        waitUntilFinished(form);
        assertFinishedWithOk(form);
        // The id "27", the location "Hyrule" and the capitalised "Alice" all come from the
        // server's record, although "alice" was typed.
        assertEquals("27", accounts.getAccountForLoggedUser().getUserId());
        waitForProfile("Hyrule");
        assertEquals("Alice", accounts.getAccountForLoggedUser().getUsername());

        // The form finishing does not close the chooser; it finishes with OK only once it receives
        // the form's result.
        shadowOf(chooser).receiveResult(formIntent, Activity.RESULT_OK, null);
        assertFinishedWithOk(chooser);
    }

    @Test
    public void formsShowTheServersErrors() throws Exception {
        LoginActivity form = Robolectric.buildActivity(LoginActivity.class,
                LoginActivity.getSignInIntent(application)).setup().get();
        TextView error = (TextView) form.findViewById(R.id.login_error);
        // An empty password is rejected on the form with a local message, before any request.
        submit(form, null, "Alice", "");
        assertEquals(application.getString(R.string.login_fill_all_fields), error.getText().toString());

        submit(form, null, "Alice", "wrong");
        waitFor(textOf(error, "Wrong username or password"));
        assertFalse(form.isFinishing());
        assertFalse(accounts.isLoggedIn());

        form = Robolectric.buildActivity(LoginActivity.class, LoginActivity.getSignUpIntent(application)).setup().get();
        error = (TextView) form.findViewById(R.id.login_error);
        submit(form, "other@wiki.local", "aLICE", "secret1");
        waitFor(textOf(error, "This username is taken"));
        submit(form, "ALICE@wiki.local", "Navi", "secret1");
        waitFor(textOf(error, "This e-mail address is already signed up"));
        submit(form, "navi@wiki.local", "Navi", "short");
        waitFor(textOf(error, "The password needs at least 6 characters"));
        assertNull(serverUser("Navi"));

        // With the server stopped the request cannot connect; it is restarted on the same port so
        // tearDown has a running server to stop.
        server.stop();
        submit(form, "navi@wiki.local", "Navi", "secret1");
        waitFor(textOf(error, application.getString(R.string.unable_to_reach_server)));
        server = LocalServer.start(server.getPort());
    }

    private static Supplier<Boolean> textOf(final TextView view, final String text) {
        return new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                // Matches only when the error view is visible and shows exactly that text.
                return view.getVisibility() == View.VISIBLE && text.equals(view.getText().toString());
            }
        };
    }

    @Test
    public void signsUpWithEmail() throws Exception {
        ConnectActivity chooser = openChooser();
        chooser.findViewById(R.id.sign_up).performClick();
        LoginActivity form = openForm(chooser);

        // "listen!" has 7 characters, above the 6-character minimum the server enforces.
        submit(form, "navi@wiki.local", "Navi", "listen!");
        waitUntilFinished(form);
        assertFinishedWithOk(form);
        JsonObject created = serverUser("Navi");
        assertEquals("navi@wiki.local", created.get("email").getAsString());
        // The account takes the id the server assigned to the new record.
        assertEquals(created.get("id").getAsString(), accounts.getAccountForLoggedUser().getUserId());
    }

    @Test
    public void facebookSignsInALinkedUserAndSignsUpANewOne() throws Exception {
        ConnectActivity chooser = openChooser();
        // A device account already linked on the server signs in without any form; the chooser
        // finishes with OK by itself.
        chooser.findViewById(R.id.connect_facebook).performClick();
        waitUntilFinished(chooser);
        assertFinishedWithOk(chooser);
        assertEquals("1002", accounts.getAccountForLoggedUser().getUserId());
        waitForProfile("Kakariko");
        assertEquals("Theorist", accounts.getAccountForLoggedUser().getUsername());

        accounts.logOut();
        // A token the server does not know sends the chooser to a sign-up form prefilled with the
        // Facebook e-mail; the wait polls because the lookup is asynchronous.
        LoginManager.getInstance().setDeviceAccount("fb-new", "saria@facebook.local");
        chooser = openChooser();
        chooser.findViewById(R.id.connect_facebook).performClick();
        final ShadowActivity shadowChooser = shadowOf(chooser);
        waitFor(new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                return shadowChooser.peekNextStartedActivityForResult() != null;
            }
        });
        LoginActivity form = openForm(chooser);
        assertEquals("saria@facebook.local", ((EditText) form.findViewById(R.id.login_email)).getText().toString());
        submit(form, null, "Saria", "forest");
        waitUntilFinished(form);
        // The new user keeps the Facebook token it signed up with.
        assertEquals("fb-new", serverUser("Saria").get("facebookToken").getAsString());
        assertEquals(serverUser("Saria").get("id").getAsString(), accounts.getAccountForLoggedUser().getUserId());

        accounts.logOut();
        // With no device account the Facebook login fails: a toast appears and the chooser stays
        // open until closed, ending with RESULT_CANCELED.
        LoginManager.getInstance().setDeviceAccount(null, null);
        chooser = openChooser();
        chooser.findViewById(R.id.connect_facebook).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(application.getString(R.string.facebook_error), ShadowToast.getTextOfLatestToast());
        assertFalse(chooser.isFinishing());
        chooser.findViewById(R.id.close_btn).performClick();
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(chooser).getResultCode());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void profileUpdateReachesTheServerWithTheUsersToken() throws Exception {
        // Signs in straight through SignInRequest on the test thread and stores the account, so no
        // form is involved.
        AuthSession session = new SignInRequest("Alice", "wonderland").call();
        accounts.createAccount(session.getUserId(), session.getUsername(), session.getAccessToken(),
                new LoginActivity.SignInFragment() {
                    @Override
                    public void onAccountCreated() {
                    }
                });
        ProfileManager profiles = ProfileManager.get(application);
        final List<String> events = new ArrayList<>();
        // Records each outcome so the waits below can look for a given one.
        profiles.registerAccountUpdateListener(new ProfileManager.OnProfileUpdatedListener() {
            @Override
            public void onDataUpdated() {
                events.add("updated");
            }

            @Override
            public void onDataUpdateError() {
                events.add("error");
            }

            @Override
            public void onAuthorizationError() {
                events.add("unauthorized");
            }
        });
        // A 2048x1024 JPEG serves as the avatar upload.
        File avatar = File.createTempFile("avatar", ".jpg");
        try (FileOutputStream out = new FileOutputStream(avatar)) {
            Bitmap.createBitmap(2048, 1024, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        UserProfile edited = GsonSingleton.get().fromJson("{\"bio\":\"Plays the ocarina.\",\"location\":\"Lake\"}",
                UserProfile.class);

        // The server takes the new bio but keeps "Hyrule" although the edit says "Lake"; it stores
        // the avatar URL as a path, and the local profile holds it prefixed with the server's
        // base.
        profiles.updateProfile("27", edited, avatar, true, false);
        waitFor(hasEvent(events, "updated"));
        assertTrue(profiles.isProfileUpdated());
        JsonObject user = serverUser("Alice");
        assertEquals("Plays the ocarina.", user.get("bio").getAsString());
        assertEquals("Hyrule", user.get("location").getAsString());
        WikiaAccount account = accounts.getAccountForLoggedUser();
        assertEquals("http://127.0.0.1:" + server.getPort() + user.get("avatarUrl").getAsString(),
                ProfileHelper.getUserProfile(account).getAvatarUrl());

        // Updating user 1002 with Alice's token is refused: the listener hears unauthorized, the
        // updated flag turns false and that user's bio stays empty.
        profiles.updateProfile("1002", edited, null, true, true);
        waitFor(hasEvent(events, "unauthorized"));
        assertFalse(profiles.isProfileUpdated());
        assertEquals("", serverUser("Theorist").get("bio").getAsString());
    }

    @Test
    @Config(qualifiers = "sw720dp-w720dp-h1024dp")
    public void onTabletsTheChooserIsADialogHiddenWhileAFormIsOpen() {
        ConnectActivity chooser = openChooser();
        ConnectFragment fragment = (ConnectFragment) chooser.getSupportFragmentManager()
                .findFragmentByTag(ConnectFragment.TAG);
        View dialog = fragment.getDialog().getWindow().getDecorView();
        assertTrue(fragment.getDialog().isShowing());

        fragment.getDialog().findViewById(R.id.sign_up).performClick();
        assertEquals(View.GONE, dialog.getVisibility());
        shadowOf(chooser).receiveResult(shadowOf(chooser).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, dialog.getVisibility());
        assertFalse(chooser.isFinishing());
    }

    @Test
    public void accountChangesReachTheRegisteredCallbacks() {
        final List<String> events = new ArrayList<>();
        WikiaAccountManager.OnAccountManagerCallback callback = new WikiaAccountManager.OnAccountManagerCallback() {
            @Override
            public void onAccountCreated() {
                events.add("created");
            }

            @Override
            public void onAccountRemoved(Account account, boolean isSuccess) {
                events.add("removed " + account.name + " " + accounts.isLoggingOut() + " " + accounts.isLoggedIn());
            }
        };
        accounts.addAccountManagerCallback(callback);
        // An empty token makes createAccount fail with no callback.
        assertFalse(accounts.createAccount("27", "Alice", "", callback));
        assertTrue(accounts.createAccount("27", "Alice", "token", callback));
        // During the removal callback the manager already reports logging out and not logged in.
        accounts.logOut();
        accounts.removeAccountManagerCallback(callback);
        // The callback was unregistered, so Bob's removal reports nothing, but passing it to
        // createAccount still delivers "created".
        accounts.createAccount("28", "Bob", "token", callback);
        accounts.logOut();
        assertEquals(Arrays.asList("created", "removed Alice true false", "created"), events);
        // The logging-out flag resets once the logout completes.
        assertFalse(accounts.isLoggingOut());
    }

    private static Supplier<Boolean> hasEvent(final List<String> events, final String event) {
        return new Supplier<Boolean>() {
            @Override
            public Boolean get() {
                return events.contains(event);
            }
        };
    }
}
