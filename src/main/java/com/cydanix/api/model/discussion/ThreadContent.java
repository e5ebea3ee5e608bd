/*
 * Adds the thread's title to a post's text, link preview and image. Thread's constructor requires
 * this type, which lets Thread.getContent's cast always succeed.
 */
package com.cydanix.api.model.discussion;

import org.jetbrains.annotations.Nullable;

/**
 * A thread's first post with the thread's title.
 */
public class ThreadContent extends PostContent {

    private final String title;

    public ThreadContent(String title, String rawContent, @Nullable OpenGraph openGraph,
                         @Nullable ContentImage contentImage) {
        super(rawContent, openGraph, contentImage);
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
