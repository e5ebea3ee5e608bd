package com.cydanix.api.model.discussion;

import org.jetbrains.annotations.Nullable;

import java.io.Serializable;
import java.util.List;

/**
 * An image in a post or feed item, with its size in pixels.
 */
public class ContentImage implements Serializable {

    private final String url;
    private final int width;
    private final int height;

    public ContentImage(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** A post carries one image: the first of the served ones, or none. */
    @Nullable
    public static ContentImage transformStatic(@Nullable List<ContentImage> images) {
        return images == null || images.isEmpty() ? null : images.get(0);
    }
}
