/*
 * Posts the username and password as a form to the auth service's auth/login path. The answer
 * becomes an AuthSession whose errors hold any refusal.
 */
package com.cydanix.api.request;

import com.cydanix.api.model.AuthSession;
import com.cydanix.api.request.base.BaseModelRequest;

import okhttp3.FormBody;

/**
 * Signs in with username and password.
 */
public class SignInRequest extends BaseModelRequest<AuthSession> {

    public SignInRequest(String username, String password) {
        super(HttpMethod.POST, AuthSession.class, Service.AUTH, "auth/login",
                new FormBody.Builder().add("username", username).add("password", password).build());
    }
}
