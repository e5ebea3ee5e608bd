package com.cydanix.commons.utils;

import android.widget.ViewAnimator;

import com.cydanix.commons.listeners.AppBarLayoutCallback;

public class CoordinatorLayoutUtils {

    private CoordinatorLayoutUtils() {
    }

    /**
     * Shows a child of the animator; any child but the scrolling content expands the app bar, so that the
     * child is not left partly under a collapsed bar.
     */
    public static void displayViewAnimatorChild(ViewAnimator viewAnimator, AppBarLayoutCallback callback,
                                                int contentChild, int childToShow) {
        displayViewAnimatorChild(viewAnimator, callback, childToShow, childToShow == contentChild, true);
    }

    /**
     * @param isContent whether the child scrolls with the app bar, which then stays as it is
     * @param isVisible whether the screen is in sight; a screen out of sight leaves the app bar alone
     */
    public static void displayViewAnimatorChild(ViewAnimator viewAnimator, AppBarLayoutCallback callback,
                                                int childToShow, boolean isContent, boolean isVisible) {
        if (viewAnimator.getDisplayedChild() != childToShow) {
            viewAnimator.setDisplayedChild(childToShow);
        }
        if (!isContent && isVisible) {
            callback.expandAppBarLayout();
        }
    }
}
