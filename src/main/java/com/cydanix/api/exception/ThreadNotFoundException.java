/*
 * Checked exception that carries only a message about a thread.
 */
package com.cydanix.api.exception;

public class ThreadNotFoundException extends Exception {

    public ThreadNotFoundException(String message) {
        super(message);
    }
}
