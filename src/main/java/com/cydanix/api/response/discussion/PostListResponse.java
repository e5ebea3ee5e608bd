package com.cydanix.api.response.discussion;

import com.cydanix.api.model.discussion.Post;
import com.cydanix.api.model.discussion.Thread;
import com.cydanix.api.response.BaseResponse;

import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A thread with one page of its replies; a failed answer has neither.
 */
public class PostListResponse extends BaseResponse {

    @Nullable
    private final Thread thread;
    private final List<Post> posts = new ArrayList<>();
    @Nullable
    private final String nextLink;
    @Nullable
    private final String previousLink;

    public PostListResponse(DiscussionDTO.PostList data) {
        setStatusCode(data.getStatusCode());
        thread = data.thread == null ? null : data.thread.toThread();
        if (data.posts != null) {
            for (DiscussionDTO.Post post : data.posts) {
                posts.add(post.toPost());
            }
        }
        nextLink = data.nextLink;
        previousLink = data.previousLink;
    }

    @Nullable
    public Thread getThread() {
        return thread;
    }

    /** The page's replies oldest first (they are served newest first). */
    public List<Post> getReversedPostList() {
        final List<Post> reversed = new ArrayList<>(posts);
        Collections.reverse(reversed);
        return reversed;
    }

    /** The page of older replies. */
    @Nullable
    public String getNextLink() {
        return nextLink;
    }

    /** The page of newer replies. */
    @Nullable
    public String getPreviousLink() {
        return previousLink;
    }
}
