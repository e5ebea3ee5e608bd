package com.cydanix.login.exception;

/**
 * Thrown when the signed-in user's account is asked for while nobody is signed in.
 */
public class UserNotLoggedInException extends Exception {

    public UserNotLoggedInException() {
        super("No user is logged in");
    }
}
