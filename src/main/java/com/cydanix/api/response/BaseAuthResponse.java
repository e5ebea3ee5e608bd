package com.cydanix.api.response;

/**
 * An answer of a service that checks the signed-in user's token.
 */
public class BaseAuthResponse extends BaseResponse {

    public boolean isUnauthorized() {
        return getStatusCode() == 401 || getStatusCode() == 403;
    }
}
