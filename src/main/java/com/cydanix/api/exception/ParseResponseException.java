/*
 * Checked exception for an answer that cannot become a result, keeping the cause.
 */
package com.cydanix.api.exception;

public class ParseResponseException extends Exception {

    public ParseResponseException(String message, Throwable cause) {
        super(message, cause);
    }
}
