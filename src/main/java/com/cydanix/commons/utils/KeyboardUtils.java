/*
 * Shows and hides the soft keyboard for a view; both public methods fetch the input method service
 * from the activity through the shared private lookup.
 */
package com.cydanix.commons.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    private KeyboardUtils() {
    }

    public static void showKeyboard(Activity activity, View view) {
        // The input method only shows the keyboard for the view that has focus, so focus is
        // requested before the keyboard.
        view.requestFocus();
        getInputMethodManager(activity).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(Activity activity, View view) {
        getInputMethodManager(activity).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private static InputMethodManager getInputMethodManager(Activity activity) {
        return (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
