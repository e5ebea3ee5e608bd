package com.cydanix.api.response;

/**
 * A parsed answer of a service, with the HTTP status it came with.
 */
public class BaseResponse {

    /** Set from the HTTP status after parsing, never from the body. */
    private transient int statusCode;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode >= 200 && statusCode < 300;
    }
}
