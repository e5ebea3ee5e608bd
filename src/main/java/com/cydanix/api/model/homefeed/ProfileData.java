/*
 * Immutable author details for a feed item: a required username plus an optional user id and
 * avatar URL.
 */
package com.cydanix.api.model.homefeed;

import com.cydanix.api.util.Preconditions;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProfileData {
    @Nullable
    private final String userId;
    @NotNull
    private final String username;
    @Nullable
    private final String avatarUrl;

    public ProfileData(@Nullable String userId, @NotNull String username, @Nullable String avatarUrl) {
        this.userId = userId;
        // Only username goes through checkNotEmpty; userId and avatarUrl are stored as given and
        // may be null.
        this.username = Preconditions.checkNotEmpty(username);
        this.avatarUrl = avatarUrl;
    }

    @Nullable
    public String getUserId() {
        return userId;
    }

    @NotNull
    public String getUsername() {
        return username;
    }

    @Nullable
    public String getAvatarUrl() {
        return avatarUrl;
    }

}
