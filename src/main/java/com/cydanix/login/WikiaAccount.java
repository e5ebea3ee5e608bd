package com.cydanix.login;

import android.content.SharedPreferences;

import org.jetbrains.annotations.Nullable;

/**
 * The signed-in user's account: user id, username and the access token that requests carry, plus the account's
 * own data (such as the stored profile). Reads and writes the account store it was handed.
 */
public class WikiaAccount {

    static final String KEY_USER_ID = "user_id";
    public static final String KEY_USERNAME = "username";
    static final String KEY_ACCESS_TOKEN = "access_token";

    private final SharedPreferences preferences;

    WikiaAccount(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public String getUserId() {
        return preferences.getString(KEY_USER_ID, null);
    }

    public String getUsername() {
        return preferences.getString(KEY_USERNAME, null);
    }

    public String getAccessToken() {
        return preferences.getString(KEY_ACCESS_TOKEN, null);
    }

    @Nullable
    public String getUserData(String key) {
        return preferences.getString(key, null);
    }

    public void setUserData(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
