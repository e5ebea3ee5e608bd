package com.cydanix.api.model.discussion;

import org.jetbrains.annotations.Nullable;

import java.io.Serializable;

/**
 * The author or last editor of a post.
 */
public class PostCreator implements Serializable {

    /** A mark the forum gives its staff; none for other users. */
    public enum Badge {
        ADMIN, MODERATOR, STAFF
    }

    private final String id;
    private final String name;
    @Nullable
    private final String avatarUrl;
    @Nullable
    private final Badge badge;

    public PostCreator(String id, String name, @Nullable String avatarUrl, @Nullable Badge badge) {
        this.id = id;
        this.name = name;
        this.avatarUrl = avatarUrl;
        this.badge = badge;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Nullable
    public String getAvatarUrl() {
        return avatarUrl;
    }

    @Nullable
    public Badge getBadge() {
        return badge;
    }
}
