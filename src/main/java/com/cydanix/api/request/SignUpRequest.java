package com.cydanix.api.request;

import com.cydanix.api.model.AuthSession;
import com.cydanix.api.request.base.BaseModelRequest;

import org.jetbrains.annotations.Nullable;

import okhttp3.FormBody;

/**
 * Creates a user and signs it in; with a Facebook token the new user is linked to that Facebook account.
 */
public class SignUpRequest extends BaseModelRequest<AuthSession> {

    public SignUpRequest(String email, String username, String password, @Nullable String facebookAccessToken) {
        super(HttpMethod.POST, AuthSession.class, Service.AUTH, "auth/register", body(email, username, password,
                facebookAccessToken));
    }

    private static FormBody body(String email, String username, String password, @Nullable String facebookToken) {
        FormBody.Builder builder = new FormBody.Builder()
                .add("email", email).add("username", username).add("password", password);
        if (facebookToken != null) {
            builder.add("fb_access_token", facebookToken);
        }
        return builder.build();
    }
}
