/*
 * Feed item for an article that, unlike FeedImage, FeedVideo, FeedWikiArticle and
 * FeedDiscussionThread, passes its related wiki articles to FeedItem as given. The list may
 * therefore be null or empty, so callers should test hasRelatedWikiArticles before reading it.
 */
package com.cydanix.api.model.homefeed;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FeedFandomArticle extends FeedItem implements Serializable {

    public FeedFandomArticle(@NotNull String id,
                             @NotNull String url,
                             @NotNull String title,
                             @Nullable String imageUrl,
                             @NotNull Date modificationDate,
                             @Nullable String description,
                             @Nullable ProfileData profileData,
                             @Nullable List<FeedWikiArticle> relatedWikiArticles) {
        super(id, url, title, imageUrl, modificationDate, description, profileData, relatedWikiArticles);
    }

}
