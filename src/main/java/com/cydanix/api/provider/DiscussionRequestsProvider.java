/*
 * Reaches the discussion service in one place: each method builds a new request object from its
 * arguments and returns that request's callObservable, and the provider keeps no state between
 * calls. Thread creation and reply creation share CreatePostRequest and differ only in passing
 * null either for the thread id or for the category and title. Editing and moderation instead take
 * a boolean flag for whether the target is a thread.
 */
package com.cydanix.api.provider;

import com.cydanix.api.model.discussion.ContentImage;
import com.cydanix.api.model.discussion.OpenGraph;
import com.cydanix.api.model.image.LocalImage;
import com.cydanix.api.model.permissions.UserPermissions;
import com.cydanix.api.request.discussion.CategoriesRequest;
import com.cydanix.api.request.discussion.CreatePostRequest;
import com.cydanix.api.request.discussion.EditPostRequest;
import com.cydanix.api.request.discussion.OpenGraphRequest;
import com.cydanix.api.request.discussion.UploadImageRequest;
import com.cydanix.api.request.discussion.UserPermissionsRequest;
import com.cydanix.api.request.discussion.ModerationRequest;
import com.cydanix.api.request.discussion.ModerationType;
import com.cydanix.api.request.discussion.UpVoteRequest;
import com.cydanix.api.response.BaseResponse;
import com.cydanix.api.response.discussion.CategoriesResponse;
import com.cydanix.api.response.discussion.EditPostResponse;
import com.cydanix.api.response.discussion.UpVoteResponse;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

import rx.Observable;

/**
 * The discussion service's calls as cold observables, each with a fresh request.
 */
public class DiscussionRequestsProvider {

    /**
     * Lists a site's categories; the site id is the only input.
     */
    public Observable<CategoriesResponse> getCategories(@NotNull String siteId) {
        return new CategoriesRequest(siteId).callObservable();
    }

    /**
     * The upVote flag is passed to UpVoteRequest as it is, so one call serves both values.
     */
    public Observable<UpVoteResponse> upVote(@NotNull String siteId, @NotNull String postId, boolean upVote) {
        return new UpVoteRequest(siteId, postId, upVote).callObservable();
    }

    /** A thread is addressed by its thread id, a post by its post id. */
    public Observable<BaseResponse> moderate(@NotNull String siteId, @NotNull ModerationType type, boolean thread,
                                             @NotNull String id) {
        // Type and target kind go to ModerationRequest as given, and the single id argument
        // carries either kind of id.
        return new ModerationRequest(siteId, type, thread, id).callObservable();
    }

    public Observable<BaseResponse> createThread(@NotNull String siteId, @NotNull String categoryId, @NotNull String title,
                                                 @NotNull String rawContent, @Nullable OpenGraph openGraph,
                                                 @NotNull List<ContentImage> images) {
        // A new thread has no thread id yet, so null goes in that slot, and the category and title
        // are filled instead.
        return new CreatePostRequest(siteId, null, categoryId, title, rawContent, openGraph, images).callObservable();
    }

    public Observable<BaseResponse> createReply(@NotNull String siteId, @NotNull String threadId,
                                                @NotNull String rawContent, @Nullable OpenGraph openGraph,
                                                @NotNull List<ContentImage> images) {
        // A reply names its thread and passes null for category and title, which belong to the
        // thread.
        return new CreatePostRequest(siteId, threadId, null, null, rawContent, openGraph, images).callObservable();
    }

    /** A thread is addressed by its thread id, a reply by its post id. */
    public Observable<EditPostResponse> editPost(@NotNull String siteId, @NotNull String id, boolean thread,
                                                 @Nullable String title, @NotNull String rawContent,
                                                 @Nullable OpenGraph openGraph, @NotNull List<ContentImage> images) {
        // The request takes the flag before the id, the reverse of this method's order, so keep
        // the two matched when changing either. The title is nullable because replies have none.
        return new EditPostRequest(siteId, thread, id, title, rawContent, openGraph, images).callObservable();
    }

    /** Emits null when the link has no preview. */
    public Observable<OpenGraph> getOpenGraph(@NotNull String siteId, @NotNull String url) {
        return new OpenGraphRequest(siteId, url).callObservable();
    }

    /** Emits null when the upload was refused. */
    public Observable<ContentImage> uploadImage(@NotNull String siteId, @NotNull LocalImage image) {
        return new UploadImageRequest(siteId, image).callObservable();
    }

    public Observable<UserPermissions> getUserPermissions(@NotNull String siteId) {
        return new UserPermissionsRequest(siteId).callObservable();
    }
}
