/*
 * Wraps one URI string that is fixed at construction and has no accessor.
 */
package com.cydanix.api.model.discussion;

public class OpenGraphUri {
    @SuppressWarnings("UnusedDeclaration")
    private final String uri;

    public OpenGraphUri(String uri) {
        this.uri = uri;
    }
}
