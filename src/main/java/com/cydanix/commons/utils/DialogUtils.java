/*
 * Builds the alert dialog for an action that needs a connection; the caller shows it.
 */
package com.cydanix.commons.utils;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.cydanix.commons.R;

public class DialogUtils {

    private DialogUtils() {
    }

    /**
     * Tells that the action needs a connection; only an OK button.
     */
    public static AlertDialog offlineDialog(Context context) {
        // The OK button has no listener, so a tap only closes the dialog.
        return new AlertDialog.Builder(context)
                .setTitle(R.string.offline_dialog_title)
                .setMessage(R.string.offline_dialog_message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
