package com.cydanix.discussions.java.presenter;

import org.jetbrains.annotations.Nullable;

import java.io.Serializable;

/**
 * The composer's presenter. For now only the content a post starts with.
 */
public class ReplyPresenter {

    /**
     * What a new or edited post starts with: any of its title, text, linked url and image.
     */
    public static class EditablePostContent implements Serializable {
        @Nullable private final String title;
        @Nullable private final String body;
        @Nullable private final String url;
        @Nullable private final String imageUrl;
        @Nullable private final String imageId;

        public EditablePostContent(@Nullable String title, @Nullable String body, @Nullable String url,
                                   @Nullable String imageUrl, @Nullable String imageId) {
            this.title = title;
            this.body = body;
            this.url = url;
            this.imageUrl = imageUrl;
            this.imageId = imageId;
        }

        @Nullable
        public String getTitle() {
            return title;
        }

        @Nullable
        public String getBody() {
            return body;
        }

        @Nullable
        public String getUrl() {
            return url;
        }
    }
}
