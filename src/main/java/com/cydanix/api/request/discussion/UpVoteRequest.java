/*
 * The upVote flag alone chooses the HTTP method, and both methods go to the same votes path of the
 * post. DELETE carries no body, while POST gets an empty one from the base call.
 */
package com.cydanix.api.request.discussion;

import com.cydanix.api.request.base.BaseRequest;
import com.cydanix.api.response.discussion.UpVoteResponse;

import java.lang.reflect.Type;

/**
 * Gives (POST) or takes back (DELETE) the user's upvote of a post.
 */
public class UpVoteRequest extends BaseDiscussionRequest<UpVoteRequest, UpVoteResponse, UpVoteResponse> {

    private final String siteId;
    private final String postId;

    public UpVoteRequest(String siteId, String postId, boolean upVote) {
        super(upVote ? BaseRequest.HttpMethod.POST : BaseRequest.HttpMethod.DELETE, null);
        this.siteId = siteId;
        this.postId = postId;
    }

    @Override
    protected String getPath() {
        // Site 5 with post 8 gives discussion/5/posts/8/votes.
        return "discussion/" + siteId + "/posts/" + postId + "/votes";
    }

    @Override
    protected Type getResponseType() {
        return UpVoteResponse.class;
    }

    @Override
    protected UpVoteRequest self() {
        return this;
    }

    @Override
    protected UpVoteResponse transform(UpVoteResponse data) {
        return data;
    }
}
