package com.cydanix.api.exception;

/**
 * The service answered with another status than the one expected.
 */
public class WrongResponseException extends Exception {

    public WrongResponseException(int actualStatusCode, int expectedStatusCode) {
        super("Expected status " + expectedStatusCode + " but got " + actualStatusCode);
    }
}
