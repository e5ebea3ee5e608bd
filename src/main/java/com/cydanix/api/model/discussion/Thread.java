/*
 * Extends Post with the thread's forum, reply count and lock, and reuses Post's fields for the
 * first post. The constructor takes only a ThreadContent, so the narrowing cast in getContent
 * always succeeds. withContentAndLastEditor copies every field except the content and the editor
 * into a new Thread.
 */
package com.cydanix.api.model.discussion;

import org.jetbrains.annotations.Nullable;

import java.util.Date;

/**
 * A thread: its first post (whose id is {@link #getPostId()}), title, category, reply count and lock.
 */
public class Thread extends Post {

    private final String forumId;
    private final String forumName;
    private final int postCount;
    private final boolean locked;

    public Thread(String siteId, String threadId, String firstPostId, PostCreator creator,
                  @Nullable PostCreator lastEditor, @Nullable Date creationDate, ThreadContent content, int upvoteCount,
                  boolean upvoted, boolean deleted, boolean reported, PostPermissions permissions, String forumId,
                  String forumName, int postCount, boolean locked) {
        // The first post's id goes into Post's postId, so getPostId names the first post, not the
        // thread.
        super(siteId, threadId, firstPostId, creator, lastEditor, creationDate, content, upvoteCount, upvoted, deleted,
                reported, permissions);
        this.forumId = forumId;
        this.forumName = forumName;
        this.postCount = postCount;
        this.locked = locked;
    }

    @Override
    public ThreadContent getContent() {
        return (ThreadContent) super.getContent();
    }

    public String getForumId() {
        return forumId;
    }

    public String getForumName() {
        return forumName;
    }

    /** Replies, the first post left out. */
    public int getPostCount() {
        return postCount;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Rebuilds the object from the getters because Post's fields are private. To keep a Thread,
     * call it on a Thread-typed reference with a ThreadContent; otherwise Post's overload is
     * chosen.
     */
    public Thread withContentAndLastEditor(ThreadContent content, @Nullable PostCreator lastEditor) {
        return new Thread(getSiteId(), getThreadId(), getPostId(), getCreator(), lastEditor, getCreationDate(), content,
                getUpvoteCount(), isUpvoted(), isDeleted(), isReported(), getPermissions(), forumId, forumName,
                postCount, locked);
    }
}
