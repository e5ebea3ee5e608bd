package com.cydanix.login.helper;

import com.cydanix.api.GsonSingleton;
import com.cydanix.api.model.profile.UserProfile;
import com.cydanix.login.WikiaAccount;
import com.google.common.base.Strings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the signed-in user's profile with the account, as JSON.
 */
public class ProfileHelper {

    private static final String KEY_PROFILE = "profile";

    private ProfileHelper() {
    }

    /** Does nothing without an account (the user signed out meanwhile); a profile's username renames the account. */
    public static void storeUserProfile(@Nullable WikiaAccount account, UserProfile profile) {
        if (account == null) {
            return;
        }
        account.setUserData(KEY_PROFILE, GsonSingleton.get().toJson(profile));
        if (!Strings.isNullOrEmpty(profile.getUsername())) {
            account.setUserData(WikiaAccount.KEY_USERNAME, profile.getUsername());
        }
    }

    /** The stored profile, or an empty one when none is stored yet. */
    @NotNull
    public static UserProfile getUserProfile(@Nullable WikiaAccount account) {
        String json = account == null ? null : account.getUserData(KEY_PROFILE);
        return json == null ? new UserProfile() : GsonSingleton.get().fromJson(json, UserProfile.class);
    }
}
