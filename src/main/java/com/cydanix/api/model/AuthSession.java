package com.cydanix.api.model;

import com.cydanix.api.response.BaseAuthResponse;

import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * A sign-in session: the user and the token the user's requests carry, or the errors the service gave instead.
 */
public class AuthSession extends BaseAuthResponse {

    @Nullable private String userId;
    @Nullable private String username;
    @Nullable private String accessToken;
    @Nullable private List<String> errors;

    @Nullable
    public String getUserId() {
        return userId;
    }

    @Nullable
    public String getUsername() {
        return username;
    }

    @Nullable
    public String getAccessToken() {
        return accessToken;
    }

    public boolean hasErrors() {
        return errors != null && !errors.isEmpty();
    }

    /** The service's first error, if it gave one. */
    @Nullable
    public String getError() {
        return hasErrors() ? errors.get(0) : null;
    }
}
