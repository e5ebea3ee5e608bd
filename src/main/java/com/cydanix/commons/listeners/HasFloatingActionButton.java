package com.cydanix.commons.listeners;

/**
 * A fragment that tells its host whether to show the floating action button.
 */
public interface HasFloatingActionButton {

    boolean displayFloatingActionButton();
}
