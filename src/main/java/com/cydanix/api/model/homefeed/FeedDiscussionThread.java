/*
 * Feed item for a discussion thread, adding a required category and an optional creation date to
 * the common FeedItem fields. It never carries related wiki articles, because the superclass
 * always receives an empty list.
 */
package com.cydanix.api.model.homefeed;

import com.cydanix.api.util.Preconditions;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FeedDiscussionThread extends FeedItem implements Serializable {
    /**
     * May be null, unlike the modification date held in FeedItem.
     */
    @Nullable
    private final Date creationDate;
    @NotNull
    private final String category;

    public FeedDiscussionThread(@NotNull String id,
                                @NotNull String url,
                                @Nullable String title,
                                @Nullable String imageUrl,
                                @NotNull Date modificationDate,
                                @Nullable String description,
                                @NotNull String category,
                                @Nullable ProfileData profileData,
                                @Nullable Date creationDate) {
        super(id, url, title, imageUrl, modificationDate, description, profileData, Collections.<FeedWikiArticle>emptyList());
        this.creationDate = creationDate;
        // Stored as returned by checkNotEmpty, after the superclass has already checked id, url
        // and the modification date.
        this.category = Preconditions.checkNotEmpty(category);
    }

    @Nullable
    public Date getCreationDate() {
        return creationDate;
    }

    @NotNull
    public String getCategory() {
        return category;
    }
}
