/*
 * Builds the thread request either from site and thread ids, from which getPath forms the URL, or
 * from a server link that takes the path's place. In either URL, limit and viewableOnly then
 * replace those query parameters. The parsed PostList is wrapped in a PostListResponse.
 */
package com.cydanix.api.request.discussion;

import com.cydanix.api.request.base.BaseRequest;
import com.cydanix.api.response.discussion.DiscussionDTO;
import com.cydanix.api.response.discussion.PostListResponse;
import com.cydanix.api.util.Preconditions;

import org.jetbrains.annotations.NotNull;

import java.lang.reflect.Type;

/**
 * The request for a thread with its newest replies, or for the page of a next (older) or previous (newer) link.
 */
public class PostListRequest extends BaseDiscussionRequest<PostListRequest, DiscussionDTO.PostList, PostListResponse> {

    /**
     * Null when built from a link, since the base class then uses the link and not getPath. They
     * are protected so that PermalinkRequest can build its own path from them.
     */
    protected final String siteId;
    protected final String id;

    public PostListRequest(@NotNull String siteId, @NotNull String threadId) {
        super(BaseRequest.HttpMethod.GET, null);
        this.siteId = Preconditions.checkNotEmpty(siteId);
        this.id = Preconditions.checkNotEmpty(threadId);
    }

    public PostListRequest(@NotNull String link) {
        super(BaseRequest.HttpMethod.GET, Preconditions.checkNotEmpty(link));
        this.siteId = null;
        this.id = null;
    }

    public PostListRequest limit(int limit) {
        return parameter("limit", limit);
    }

    public PostListRequest viewableOnly(boolean viewableOnly) {
        return parameter("viewableOnly", viewableOnly);
    }

    @Override
    protected String getPath() {
        // Site 5 with thread 9 gives discussion/5/threads/9.
        return "discussion/" + siteId + "/threads/" + id;
    }

    @Override
    protected Type getResponseType() {
        return DiscussionDTO.PostList.class;
    }

    @Override
    protected PostListRequest self() {
        return this;
    }

    @Override
    protected PostListResponse transform(DiscussionDTO.PostList data) {
        return new PostListResponse(data);
    }
}
