package com.cydanix.api.model.discussion;

import org.jetbrains.annotations.Nullable;

import java.io.Serializable;

/**
 * The preview of a link in a post, as the server read it from the linked page.
 */
public class OpenGraph implements Serializable {

    private String url;
    @Nullable
    private String siteName;
    @Nullable
    private String title;
    @Nullable
    private String description;
    @Nullable
    private String imageUrl;

    public String getUrl() {
        return url;
    }

    @Nullable
    public String getSiteName() {
        return siteName;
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
}
