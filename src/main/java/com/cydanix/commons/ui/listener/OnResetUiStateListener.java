package com.cydanix.commons.ui.listener;

/**
 * A screen that goes back to its start (such as the top of its list) when its tab is chosen again.
 */
public interface OnResetUiStateListener {

    void onResetUi();
}
