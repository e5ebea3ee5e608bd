package com.cydanix.api.response.discussion;

import com.cydanix.api.response.BaseResponse;

/**
 * A post's upvote count after the user's vote was given or taken back.
 */
public class UpVoteResponse extends BaseResponse {

    private int upvoteCount;

    public int getUpvoteCount() {
        return upvoteCount;
    }
}
