/*
 * Holds classes that the service's JSON is parsed into, and turns them into the app's model. Post
 * maps its fields into a model Post, giving null for a missing editor and a default
 * PostPermissions for missing permissions. Thread reuses those helpers and adds its own fields.
 * ThreadList converts its threads into a fresh list, while PostList only carries its data.
 */
package com.cydanix.api.response.discussion;

import com.cydanix.api.model.discussion.ContentImage;
import com.cydanix.api.model.discussion.OpenGraph;
import com.cydanix.api.model.discussion.PostContent;
import com.cydanix.api.model.discussion.PostCreatorTransformation;
import com.cydanix.api.model.discussion.PostPermissions;
import com.cydanix.api.model.discussion.ThreadContent;
import com.cydanix.api.response.BaseResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The discussion service's JSON, as served; the app's model is made from it.
 */
public final class DiscussionDTO {

    /**
     * Private, so the class serves only to group the nested types.
     */
    private DiscussionDTO() {
    }

    public static class Creator implements Serializable {
        public String id;
        public String name;
        public String avatarUrl;
        public String badge;
    }

    public static class Post {
        String id;
        String threadId;
        String siteId;
        Creator createdBy;
        Creator lastEditedBy;
        Date creationDate;
        String rawContent;
        OpenGraph openGraph;
        List<ContentImage> contentImages;
        int upvoteCount;
        /**
         * The is prefixes match the JSON keys, and an absent flag keeps its default, false.
         */
        boolean isUpvoted;
        boolean isDeleted;
        boolean isReported;
        PostPermissions permissions;

        public com.cydanix.api.model.discussion.Post toPost() {
            return new com.cydanix.api.model.discussion.Post(siteId, threadId, id,
                    PostCreatorTransformation.transform(createdBy), lastEditor(), creationDate,
                    new PostContent(rawContent, openGraph, ContentImage.transformStatic(contentImages)),
                    upvoteCount, isUpvoted, isDeleted, isReported, permissions());
        }

        com.cydanix.api.model.discussion.PostCreator lastEditor() {
            // Null for a post that was never edited.
            return lastEditedBy == null ? null : PostCreatorTransformation.transform(lastEditedBy);
        }

        PostPermissions permissions() {
            // A missing permissions object becomes a default one, so the model never receives null
            // here.
            return permissions == null ? new PostPermissions() : permissions;
        }
    }

    /** A thread is served as its first post (under the thread's id) with the thread's own fields. */
    public static class Thread extends Post {
        String firstPostId;
        String title;
        String forumId;
        String forumName;
        int postCount;
        boolean isLocked;

        public com.cydanix.api.model.discussion.Thread toThread() {
            // id becomes the thread's id and firstPostId its first post's id, and the thread's
            // title joins the content.
            return new com.cydanix.api.model.discussion.Thread(siteId, id, firstPostId,
                    PostCreatorTransformation.transform(createdBy), lastEditor(), creationDate,
                    new ThreadContent(title, rawContent, openGraph, ContentImage.transformStatic(contentImages)),
                    upvoteCount, isUpvoted, isDeleted, isReported, permissions(), forumId, forumName, postCount,
                    isLocked);
        }
    }

    public static class ThreadList extends BaseResponse {
        List<Thread> threads;
        /**
         * The link that ThreadListRequest.createForNextPage takes for the following page.
         */
        String nextLink;

        /**
         * Keeps the served order, and an absent threads field gives an empty list.
         */
        List<com.cydanix.api.model.discussion.Thread> toThreads() {
            final List<com.cydanix.api.model.discussion.Thread> result = new ArrayList<>();
            if (threads != null) {
                for (Thread thread : threads) {
                    result.add(thread.toThread());
                }
            }
            return result;
        }
    }

    /** One page of a thread's replies, newest first; the next page holds older ones, the previous newer ones. */
    public static class PostList extends BaseResponse {
        Thread thread;
        List<Post> posts;
        /**
         * Links for PostListRequest's link constructor: next loads older replies, previous loads
         * newer ones.
         */
        String nextLink;
        String previousLink;
    }
}
