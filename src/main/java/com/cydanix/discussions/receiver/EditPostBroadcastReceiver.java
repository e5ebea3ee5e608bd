/*
 * Carries an edited post from the composer to any registered listener: the sender builds its
 * intent with getBroadcastIntent, and onReceive casts the extra back and hands it to the subclass.
 */
package com.cydanix.discussions.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cydanix.api.response.discussion.EditPostResponse;

/**
 * Receives the local broadcast the composer sends after an edit, with the edited post.
 */
public abstract class EditPostBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_EDIT_POST_COMPLETED = "BROADCAST_EDIT_POST_COMPLETED";
    private static final String KEY_EDIT_POST_RESPONSE = "editPostResponse";

    public static Intent getBroadcastIntent(EditPostResponse response) {
        return new Intent(ACTION_EDIT_POST_COMPLETED).putExtra(KEY_EDIT_POST_RESPONSE, response);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the extra passes null on to onEditedPostReceived.
        onEditedPostReceived((EditPostResponse) intent.getSerializableExtra(KEY_EDIT_POST_RESPONSE));
    }

    protected abstract void onEditedPostReceived(EditPostResponse response);
}
