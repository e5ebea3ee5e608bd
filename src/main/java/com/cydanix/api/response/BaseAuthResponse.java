package com.cydanix.api.response;

import java.net.HttpURLConnection;

/**
 * An answer of a service that checks the signed-in user's token.
 */
public class BaseAuthResponse extends BaseResponse {

    public boolean isUnauthorized() {
        return getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED || getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN;
    }
}
