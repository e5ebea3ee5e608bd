package com.cydanix.commons.listeners;

/**
 * Implemented by an activity with a bottom navigation bar that its fragments may hide while the
 * content scrolls.
 */
public interface BottomBarLayoutCallback {

    void showBottomBarLayout();

    void hideBottomBarLayout();
}
