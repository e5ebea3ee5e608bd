package com.cydanix.api.request;

import com.cydanix.api.model.AuthSession;
import com.cydanix.api.request.base.BaseModelRequest;

import okhttp3.FormBody;

/**
 * Exchanges a Facebook access token for a session of the user linked to that Facebook account.
 */
public class FbTokenRequest extends BaseModelRequest<AuthSession> {

    public FbTokenRequest(String facebookAccessToken) {
        super(HttpMethod.POST, AuthSession.class, Service.AUTH, "auth/facebook",
                new FormBody.Builder().add("fb_access_token", facebookAccessToken).build());
    }
}
