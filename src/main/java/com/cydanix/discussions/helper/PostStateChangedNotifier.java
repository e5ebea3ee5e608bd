/*
 * Relays post changes to the registered lists through a single instance, which is created on first
 * get(). Lists register and unregister themselves, and each notify method calls every registered
 * listener in registration order.
 */
package com.cydanix.discussions.helper;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the open discussion lists that posts changed here (a vote, a moderation) or are gone on the server.
 * Listeners are called on the thread that notifies, which is the main thread.
 */
public class PostStateChangedNotifier {

    public interface OnPostStateChangedListener {
        void onRebindAllPostItems();

        void onRebindOnePostItem(String postId);

        void onPostNotExists(String siteId, String postId);

        void onThreadNotExists(String siteId, String threadId);
    }

    private static PostStateChangedNotifier instance;

    /**
     * A plain ArrayList, so a listener registered twice is called twice, and unregistering removes
     * only one of the entries.
     */
    private final List<OnPostStateChangedListener> listeners = new ArrayList<>();

    public static synchronized PostStateChangedNotifier get() {
        if (instance == null) {
            instance = new PostStateChangedNotifier();
        }
        return instance;
    }

    public void registerOnPostStateChangedListener(OnPostStateChangedListener listener) {
        listeners.add(listener);
    }

    public void unregisterOnPostStateChangedListener(OnPostStateChangedListener listener) {
        listeners.remove(listener);
    }

    public void notifyRebindAllPostItems() {
        // Loops over a copy, so a listener may unregister itself or another listener during the
        // call without breaking the loop.
        for (OnPostStateChangedListener listener : new ArrayList<>(listeners)) {
            listener.onRebindAllPostItems();
        }
    }

    public void notifyRebindOnePostItem(String postId) {
        for (OnPostStateChangedListener listener : new ArrayList<>(listeners)) {
            listener.onRebindOnePostItem(postId);
        }
    }

    public void notifyOnPostNotExists(String siteId, String postId) {
        for (OnPostStateChangedListener listener : new ArrayList<>(listeners)) {
            listener.onPostNotExists(siteId, postId);
        }
    }

    public void notifyOnThreadNotExists(String siteId, String threadId) {
        for (OnPostStateChangedListener listener : new ArrayList<>(listeners)) {
            listener.onThreadNotExists(siteId, threadId);
        }
    }
}
