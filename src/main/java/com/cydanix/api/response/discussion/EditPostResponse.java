/*
 * Holds the fields of an edited post and implements Serializable so the whole object can go into
 * an Intent or Bundle. It declares no constructor or setters, so its private fields are filled
 * only by reflection, such as a JSON reader, or stay at their defaults.
 */
package com.cydanix.api.response.discussion;

import com.cydanix.api.model.discussion.ContentImage;
import com.cydanix.api.model.discussion.OpenGraph;
import com.cydanix.api.response.BaseResponse;

import org.jetbrains.annotations.Nullable;

import java.io.Serializable;
import java.util.List;

/**
 * An edited post (for a thread: its first post, with the title), handed between screens when the edit is done.
 */
public class EditPostResponse extends BaseResponse implements Serializable {

    private String id;
    @Nullable
    private String title;
    private String rawContent;
    @Nullable
    private OpenGraph openGraph;
    @Nullable
    private List<ContentImage> contentImages;
    @Nullable
    private DiscussionDTO.Creator lastEditedBy;

    public String getId() {
        return id;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    public String getRawContent() {
        return rawContent;
    }

    @Nullable
    public OpenGraph getOpenGraph() {
        return openGraph;
    }

    @Nullable
    public List<ContentImage> getContentImages() {
        return contentImages;
    }

    @Nullable
    public DiscussionDTO.Creator getLastEditor() {
        return lastEditedBy;
    }
}
