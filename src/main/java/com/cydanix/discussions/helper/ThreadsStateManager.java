package com.cydanix.discussions.helper;

import com.cydanix.api.model.discussion.Post;
import com.cydanix.api.model.discussion.Thread;
import com.cydanix.api.response.discussion.ThreadListResponse;

import java.util.Collections;

/**
 * Fresh threads from the server replace what was changed here (votes, moderations) for those threads, since the
 * server's answer already holds the changes.
 */
public class ThreadsStateManager {

    private static ThreadsStateManager instance;

    public static synchronized ThreadsStateManager get() {
        if (instance == null) {
            instance = new ThreadsStateManager();
        }
        return instance;
    }

    /** The source is the list that loaded the page; a first page is a list's fresh start. */
    public void onThreadListLoaded(Object source, ThreadListResponse response, boolean firstPage) {
        forget(response.getThreadList());
    }

    public void onThreadDetailsLoaded(Thread thread) {
        forget(Collections.singletonList(thread));
    }

    private void forget(Iterable<? extends Post> posts) {
        for (Post post : posts) {
            UpVoteManager.get().forget(post.getPostId());
            ModerationStateManager.forget(post.getPostId());
        }
    }
}
