/*
 * Shows a one-button alert filled from the blocker, reason and expiry that newInstance stores in
 * the fragment's arguments, so the values survive the fragment being recreated.
 */
package com.cydanix.discussions.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.cydanix.discussions.R;

import java.text.DateFormat;
import java.util.Date;

/**
 * Tells a blocked user who blocked them, why and until when.
 */
public class BlockUserDialogFragment extends DialogFragment {

    public static final String TAG = "BlockUserDialogFragment";

    private static final String KEY_BLOCKED_BY = "blockedBy";
    private static final String KEY_REASON = "blockReason";
    private static final String KEY_EXPIRY = "blockExpiry";

    public static BlockUserDialogFragment newInstance(String blockedBy, String blockReason, Date blockExpiry) {
        Bundle args = new Bundle();
        args.putString(KEY_BLOCKED_BY, blockedBy);
        args.putString(KEY_REASON, blockReason);
        // Date is Serializable, so it goes into the bundle as is; a null date is stored too and
        // read back as null.
        args.putSerializable(KEY_EXPIRY, blockExpiry);
        BlockUserDialogFragment fragment = new BlockUserDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The expiry is optional: null shows as a dash, and any other date is formatted in the
        // default locale's date style, date only, without the time.
        Date expiry = (Date) getArguments().getSerializable(KEY_EXPIRY);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.user_blocked_title)
                .setMessage(getString(R.string.user_blocked_message, getArguments().getString(KEY_BLOCKED_BY),
                        getArguments().getString(KEY_REASON),
                        expiry == null ? "-" : DateFormat.getDateInstance().format(expiry)))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
