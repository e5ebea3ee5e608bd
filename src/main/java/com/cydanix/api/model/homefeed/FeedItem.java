/*
 * Common base for home feed entries: id, url, an optional title, image, description and author
 * profile, a required modification date, and an optional list of related wiki articles. Identity
 * is the id alone, so equals and hashCode ignore every other field and even the concrete subclass.
 */
package com.cydanix.api.model.homefeed;

import com.cydanix.api.util.Preconditions;

import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class FeedItem implements BaseFeedItem {
    @NotNull
    protected final String id;
    @NotNull
    protected final String url;
    @Nullable
    protected final String title;
    @Nullable
    protected final String imageUrl;
    @NotNull
    protected final Date modificationDate;
    @Nullable
    protected final String description;
    @Nullable
    protected final ProfileData profileData;
    @Nullable
    private List<FeedWikiArticle> relatedWikiArticles;

    public FeedItem(@NotNull String id,
                    @NotNull String url,
                    @Nullable String title,
                    @Nullable String imageUrl,
                    @NotNull Date modificationDate,
                    @Nullable String description,
                    @Nullable ProfileData profileData,
                    @Nullable List<FeedWikiArticle> relatedWikiArticles) {
        // id and url are stored as returned by checkNotEmpty; modificationDate goes through
        // Guava's checkNotNull, which throws NullPointerException on null.
        this.id = Preconditions.checkNotEmpty(id);
        this.url = Preconditions.checkNotEmpty(url);
        this.title = title;
        this.imageUrl = imageUrl;
        this.modificationDate = com.google.common.base.Preconditions.checkNotNull(modificationDate);
        this.description = description;
        this.profileData = profileData;
        // Kept by reference without copying and may be null; hasRelatedWikiArticles treats null
        // and empty alike.
        this.relatedWikiArticles = relatedWikiArticles;
    }

    @NotNull
    public String getId() {
        return id;
    }

    @NotNull
    public String getUrl() {
        return url;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    @Nullable
    public String getImageUrl() {
        return imageUrl;
    }

    @NotNull
    public Date getModificationDate() {
        return modificationDate;
    }

    @Nullable
    public ProfileData getProfileData() {
        return profileData;
    }

    @Nullable
    public List<FeedWikiArticle> getRelatedWikiArticles() {
        return relatedWikiArticles;
    }

    public boolean hasRelatedWikiArticles() {
        return relatedWikiArticles != null && !relatedWikiArticles.isEmpty();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Using instanceof lets a FeedVideo and a FeedImage with the same id compare equal; for
        // example, two items with id "42" are equal whatever their titles.
        if (!(obj instanceof FeedItem)) return false;
        FeedItem otherItem = (FeedItem)obj;
        return id.equals(otherItem.id);
    }

    @Override
    public int hashCode() {
        // Hashes only the id to stay consistent with equals.
        return id.hashCode();
    }
}
