/*
 * Static helpers for the moderation snackbar of post lists: one shows it and hands it back, and
 * the other dismisses that snackbar later.
 */
package com.cydanix.discussions.utils;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.view.View;

import org.jetbrains.annotations.Nullable;

public class PostListUtils {

    /**
     * Has only static members, so it is never instantiated.
     */
    private PostListUtils() {
    }

    public static void dismissSnackbar(@Nullable Snackbar snackbar) {
        // Does nothing when there is no snackbar yet or when it is already gone.
        if (snackbar != null && snackbar.isShownOrQueued()) {
            snackbar.dismiss();
        }
    }

    /** Shows the moderation's message with its action (such as undo) and returns the snackbar. */
    public static Snackbar displayModerationSnackbar(CoordinatorLayout coordinatorLayout, String text, String actionText,
                                                     View.OnClickListener actionClickListener) {
        // Stays up for Snackbar.LENGTH_LONG; tapping its action button runs actionClickListener.
        final Snackbar snackbar = Snackbar.make(coordinatorLayout, text, Snackbar.LENGTH_LONG)
                .setAction(actionText, actionClickListener);
        snackbar.show();
        return snackbar;
    }
}
