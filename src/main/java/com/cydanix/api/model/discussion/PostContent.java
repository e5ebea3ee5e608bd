package com.cydanix.api.model.discussion;

import org.jetbrains.annotations.Nullable;

import java.io.Serializable;

/**
 * What a post says: its text, the preview of a link in it and its image.
 */
public class PostContent implements Serializable {

    private final String rawContent;
    @Nullable
    private final OpenGraph openGraph;
    @Nullable
    private final ContentImage contentImage;

    public PostContent(String rawContent, @Nullable OpenGraph openGraph, @Nullable ContentImage contentImage) {
        this.rawContent = rawContent;
        this.openGraph = openGraph;
        this.contentImage = contentImage;
    }

    public String getRawContent() {
        return rawContent;
    }

    @Nullable
    public OpenGraph getOpenGraph() {
        return openGraph;
    }

    @Nullable
    public ContentImage getContentImage() {
        return contentImage;
    }
}
