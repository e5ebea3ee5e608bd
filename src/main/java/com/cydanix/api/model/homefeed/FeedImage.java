/*
 * Feed item for an image, with a required image URL, its width and height, and an optional list of
 * related articles. Title and description are always null and related wiki articles always empty,
 * so the links for an image come only from relatedArticles.
 */
package com.cydanix.api.model.homefeed;

import com.google.common.collect.ImmutableList;
import com.cydanix.api.util.Preconditions;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FeedImage extends FeedItem implements Serializable {
    private final int imageWidth;
    private final int imageHeight;
    @NotNull
    private final List<RelatedArticle> relatedArticles;

    public FeedImage(@NotNull String id,
                     @NotNull String url,
                     @NotNull String imageUrl,
                     int imageWidth,
                     int imageHeight,
                     @NotNull Date modificationDate,
                     @Nullable ProfileData profileData,
                     @Nullable List<RelatedArticle> relatedArticles) {
        super(id, url, null, Preconditions.checkNotEmpty(imageUrl), modificationDate, null, profileData, Collections.<FeedWikiArticle>emptyList());
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        // A null list becomes an empty one, so relatedArticles is never null; a given list is
        // copied into an immutable one and must hold no null elements.
        this.relatedArticles = relatedArticles != null ? ImmutableList.copyOf(relatedArticles) : Collections.<RelatedArticle>emptyList();
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public boolean hasRelatedArticles() {
        return !relatedArticles.isEmpty();
    }

    @NotNull
    public List<RelatedArticle> getRelatedArticles() {
        return relatedArticles;
    }

    @Nullable
    public RelatedArticle getFirstRelatedArticle() {
        // Returns null when the list is empty instead of throwing from get(0).
        return hasRelatedArticles() ? relatedArticles.get(0) : null;
    }
}
