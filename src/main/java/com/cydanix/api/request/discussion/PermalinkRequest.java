package com.cydanix.api.request.discussion;

import org.jetbrains.annotations.NotNull;

/**
 * The request for the page of a thread that holds one post.
 */
public class PermalinkRequest extends PostListRequest {

    public PermalinkRequest(@NotNull String siteId, @NotNull String postId) {
        super(siteId, postId);
    }

    @Override
    protected String getPath() {
        return "discussion/" + siteId + "/permalinks/posts/" + id;
    }
}
