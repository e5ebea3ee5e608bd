package com.cydanix.api.exception;

/**
 * The service refused the signed-in user's token.
 */
public class AuthorizationException extends Exception {

    public AuthorizationException(String message) {
        super(message);
    }
}
