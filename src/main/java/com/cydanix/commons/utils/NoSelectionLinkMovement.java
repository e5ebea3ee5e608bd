/*
 * Link movement method that lets the superclass handle each touch, following links, and then
 * clears the text's selection. It is shared as one lazily created instance.
 */
package com.cydanix.commons.utils;

import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Follows links like {@link LinkMovementMethod}, but leaves no selection highlight on the tapped link.
 */
public class NoSelectionLinkMovement extends LinkMovementMethod {

    private static NoSelectionLinkMovement instance;

    public static MovementMethod getInstance() {
        if (instance == null) {
            instance = new NoSelectionLinkMovement();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        boolean handled = super.onTouchEvent(widget, buffer, event);
        // Removing the selection after the superclass has run clears the highlight it set on the
        // touched link. The returned value is still the superclass's.
        Selection.removeSelection(buffer);
        return handled;
    }
}
