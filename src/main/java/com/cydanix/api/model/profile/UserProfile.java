/*
 * Holds a user's profile as parsed, and any field may be null. Only the avatar address can be
 * replaced afterwards, through setAvatarUrl; the other fields keep their parsed values.
 */
package com.cydanix.api.model.profile;

import org.jetbrains.annotations.Nullable;

/**
 * A user's public profile as the user attributes service gives it.
 */
public class UserProfile {

    @Nullable private String username;
    @Nullable private String bio;
    @Nullable private String location;
    @Nullable private String avatarUrl;

    @Nullable
    public String getUsername() {
        return username;
    }

    @Nullable
    public String getBio() {
        return bio;
    }

    @Nullable
    public String getLocation() {
        return location;
    }

    @Nullable
    public String getAvatarUrl() {
        return avatarUrl;
    }

    /**
     * Accepts null, which clears the avatar address.
     */
    public void setAvatarUrl(@Nullable String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
