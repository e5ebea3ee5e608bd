/*
 * Feed item for a video, requiring an image URL, an author profile, a provider name and a provider
 * video id, with an optional duration string. It never carries related wiki articles.
 */
package com.cydanix.api.model.homefeed;

import com.cydanix.api.util.Preconditions;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FeedVideo extends FeedItem implements Serializable {
    @Nullable
    private final String duration;
    @NotNull
    private final String provider;
    @NotNull
    private final String videoId;

    public FeedVideo(@NotNull String id,
                     @NotNull String url,
                     @NotNull String title,
                     @NotNull String imageUrl,
                     @NotNull Date modificationDate,
                     @Nullable String description,
                     @NotNull ProfileData profileData,
                     @Nullable String duration,
                     @NotNull String provider,
                     @NotNull String videoId) {
        // Arguments are evaluated before the superclass runs, so the imageUrl and profileData
        // checks happen before any field is set; a null profileData makes Guava's checkNotNull
        // throw NullPointerException.
        super(id, url, title, Preconditions.checkNotEmpty(imageUrl), modificationDate, description, com.google.common.base.Preconditions.checkNotNull(profileData), Collections.<FeedWikiArticle>emptyList());
        // duration is stored unchecked and may be null.
        this.duration = duration;
        this.provider = Preconditions.checkNotEmpty(provider);
        this.videoId = Preconditions.checkNotEmpty(videoId);
    }

    @Nullable
    public String getDuration() {
        return duration;
    }

    @NotNull
    public String getProvider() {
        return provider;
    }

    @NotNull
    public String getVideoId() {
        return videoId;
    }
}
