/*
 * Feed item for a wiki article that requires an author profile and never carries related wiki
 * articles of its own.
 */
package com.cydanix.api.model.homefeed;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FeedWikiArticle extends FeedItem implements Serializable {
    public FeedWikiArticle(@NotNull String id,
                           @NotNull String url,
                           @NotNull String title,
                           @Nullable String imageUrl,
                           @NotNull Date modificationDate,
                           @NotNull String description,
                           @NotNull ProfileData profileData) {
        // profileData is the only argument checked here, with Guava's checkNotNull throwing
        // NullPointerException on null; FeedItem checks id, url and modificationDate.
        super(id, url, title, imageUrl, modificationDate, description, Preconditions.checkNotNull(profileData), Collections.<FeedWikiArticle>emptyList());
    }
}
