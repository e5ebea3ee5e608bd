package com.cydanix.api.model.discussion;

import java.io.Serializable;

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
}
