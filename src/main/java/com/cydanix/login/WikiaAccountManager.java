package com.cydanix.login;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;

import com.cydanix.login.exception.UserNotLoggedInException;
import com.google.common.base.Strings;

import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the one signed-in account of the app (in private preferences) and tells the registered callbacks when
 * an account is created or removed. Callbacks run on the caller's thread.
 */
public class WikiaAccountManager {

    public static final String ACCOUNT_TYPE = "com.cydanix.login";
    private static final String PREFERENCES = "wikia_account";

    private static WikiaAccountManager instance;

    private final Context context;
    private final SharedPreferences preferences;
    private final List<OnAccountManagerCallback> callbacks = new CopyOnWriteArrayList<>();
    private boolean loggingOut;

    private WikiaAccountManager(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** One per application. */
    public static synchronized WikiaAccountManager get(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new WikiaAccountManager(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isLoggedIn() {
        return preferences.contains(WikiaAccount.KEY_ACCESS_TOKEN);
    }

    /** True while a log-out is telling the callbacks that the account is gone. */
    public boolean isLoggingOut() {
        return loggingOut;
    }

    public WikiaAccount getAccount() throws UserNotLoggedInException {
        WikiaAccount account = getAccountForLoggedUser();
        if (account == null) {
            throw new UserNotLoggedInException();
        }
        return account;
    }

    @Nullable
    public WikiaAccount getAccountForLoggedUser() {
        return isLoggedIn() ? new WikiaAccount(preferences) : null;
    }

    /**
     * Replaces any account with the one of this session.
     *
     * @param username the account's name; sessions obtained through Facebook pass a marker until the profile
     *                 sync brings the real name
     * @return false, with nothing stored, when the session lacks a user id or token
     */
    public boolean createAccount(String userId, String username, String accessToken,
                                 OnAccountManagerCallback callback) {
        if (Strings.isNullOrEmpty(userId) || Strings.isNullOrEmpty(accessToken)) {
            return false;
        }
        preferences.edit().clear()
                .putString(WikiaAccount.KEY_USER_ID, userId)
                .putString(WikiaAccount.KEY_USERNAME, username)
                .putString(WikiaAccount.KEY_ACCESS_TOKEN, accessToken)
                .commit();
        callback.onAccountCreated();
        for (OnAccountManagerCallback registered : callbacks) {
            if (registered != callback) {
                registered.onAccountCreated();
            }
        }
        return true;
    }

    public void logOut() {
        WikiaAccount account = getAccountForLoggedUser();
        if (account == null) {
            return;
        }
        Account removed = new Account(Strings.isNullOrEmpty(account.getUsername())
                ? account.getUserId() : account.getUsername(), ACCOUNT_TYPE);
        loggingOut = true;
        preferences.edit().clear().commit();
        try {
            for (OnAccountManagerCallback callback : callbacks) {
                callback.onAccountRemoved(removed, true);
            }
        } finally {
            loggingOut = false;
        }
    }

    public void addAccountManagerCallback(OnAccountManagerCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeAccountManagerCallback(OnAccountManagerCallback callback) {
        callbacks.remove(callback);
    }

    public interface OnAccountManagerCallback {

        void onAccountCreated();

        void onAccountRemoved(Account account, boolean isSuccess);
    }
}
