/*
 * Holds one post with every field final, so a change yields a new object through
 * withContentAndLastEditor rather than an update. Thread extends it, putting its first post's id
 * in the postId slot and a ThreadContent in content. Copies share the creator, permissions and
 * Date objects with the original.
 */
package com.cydanix.api.model.discussion;

import org.jetbrains.annotations.Nullable;

import java.io.Serializable;
import java.util.Date;

/**
 * A reply in a thread; {@link Thread} is the thread's first post.
 */
public class Post implements Serializable {

    private final String siteId;
    private final String threadId;
    private final String postId;
    private final PostCreator creator;
    @Nullable
    private final PostCreator lastEditor;
    /**
     * May be null, so callers must check before use.
     */
    @Nullable
    private final Date creationDate;
    private final PostContent content;
    private final int upvoteCount;
    private final boolean upvoted;
    private final boolean deleted;
    private final boolean reported;
    private final PostPermissions permissions;

    public Post(String siteId, String threadId, String postId, PostCreator creator, @Nullable PostCreator lastEditor,
                @Nullable Date creationDate, PostContent content, int upvoteCount, boolean upvoted, boolean deleted,
                boolean reported, PostPermissions permissions) {
        this.siteId = siteId;
        this.threadId = threadId;
        this.postId = postId;
        this.creator = creator;
        this.lastEditor = lastEditor;
        this.creationDate = creationDate;
        this.content = content;
        this.upvoteCount = upvoteCount;
        this.upvoted = upvoted;
        this.deleted = deleted;
        this.reported = reported;
        this.permissions = permissions;
    }

    public String getSiteId() {
        return siteId;
    }

    public String getThreadId() {
        return threadId;
    }

    public String getPostId() {
        return postId;
    }

    public PostCreator getCreator() {
        return creator;
    }

    @Nullable
    public PostCreator getLastEditor() {
        return lastEditor;
    }

    @Nullable
    public Date getCreationDate() {
        return creationDate;
    }

    public PostContent getContent() {
        return content;
    }

    public int getUpvoteCount() {
        return upvoteCount;
    }

    /** Upvoted by the user who asked for it. */
    public boolean isUpvoted() {
        return upvoted;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isReported() {
        return reported;
    }

    public PostPermissions getPermissions() {
        return permissions;
    }

    /**
     * Keeps every other field, including the upvote state and the flags, and swaps only the
     * content and the editor. Thread's version is an overload, not an override, so a call through
     * a Post-typed reference or with a PostContent argument lands here. It then returns a plain
     * Post without the forum, count and lock.
     */
    public Post withContentAndLastEditor(PostContent content, @Nullable PostCreator lastEditor) {
        return new Post(siteId, threadId, postId, creator, lastEditor, creationDate, content, upvoteCount, upvoted,
                deleted, reported, permissions);
    }
}
