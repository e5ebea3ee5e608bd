package com.cydanix.api.provider;

import com.cydanix.api.request.discussion.CategoriesRequest;
import com.cydanix.api.request.discussion.ModerationRequest;
import com.cydanix.api.request.discussion.ModerationType;
import com.cydanix.api.request.discussion.UpVoteRequest;
import com.cydanix.api.response.BaseResponse;
import com.cydanix.api.response.discussion.CategoriesResponse;
import com.cydanix.api.response.discussion.UpVoteResponse;

import org.jetbrains.annotations.NotNull;

import rx.Observable;

/**
 * The discussion service's calls as cold observables, each with a fresh request.
 */
public class DiscussionRequestsProvider {

    public Observable<CategoriesResponse> getCategories(@NotNull String siteId) {
        return new CategoriesRequest(siteId).callObservable();
    }

    public Observable<UpVoteResponse> upVote(@NotNull String siteId, @NotNull String postId, boolean upVote) {
        return new UpVoteRequest(siteId, postId, upVote).callObservable();
    }

    /** A thread is addressed by its thread id, a post by its post id. */
    public Observable<BaseResponse> moderate(@NotNull String siteId, @NotNull ModerationType type, boolean thread,
                                             @NotNull String id) {
        return new ModerationRequest(siteId, type, thread, id).callObservable();
    }
}
