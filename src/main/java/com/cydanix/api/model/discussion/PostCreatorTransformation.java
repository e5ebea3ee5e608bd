package com.cydanix.api.model.discussion;

import com.cydanix.api.response.discussion.DiscussionDTO;

import java.util.Locale;

/**
 * Turns a served creator into a {@link PostCreator}; a badge the app does not know is left out.
 */
public class PostCreatorTransformation {

    private PostCreatorTransformation() {
    }

    public static PostCreator transform(DiscussionDTO.Creator creator) {
        PostCreator.Badge badge = null;
        if (creator.badge != null) {
            try {
                badge = PostCreator.Badge.valueOf(creator.badge.toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                // unknown badges are not shown
            }
        }
        return new PostCreator(creator.id, creator.name, creator.avatarUrl, badge);
    }
}
