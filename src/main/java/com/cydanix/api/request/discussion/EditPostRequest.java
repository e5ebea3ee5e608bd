/*
 * Sends a PUT whose JSON body CreatePostRequest.jsonBody builds from the fields kept in the
 * constructor. The thread flag picks the threads or the posts segment under the site, and the same
 * id goes in either. Unlike creation, no forumId is sent, and the title entry is present for posts
 * too, where it may be null.
 */
package com.cydanix.api.request.discussion;

import com.cydanix.api.model.discussion.ContentImage;
import com.cydanix.api.model.discussion.OpenGraph;
import com.cydanix.api.request.base.BaseRequest;
import com.cydanix.api.response.discussion.EditPostResponse;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

/**
 * Replaces the content of a thread (by thread id, with its title) or of a reply (by post id).
 */
public class EditPostRequest extends BaseDiscussionRequest<EditPostRequest, EditPostResponse, EditPostResponse> {

    private final String siteId;
    private final boolean thread;
    private final String id;
    /**
     * Filled once, so every call of this request sends the same content.
     */
    private final Map<String, Object> body = new LinkedHashMap<>();

    public EditPostRequest(@NotNull String siteId, boolean thread, @NotNull String id, @Nullable String title,
                           @NotNull String rawContent, @Nullable OpenGraph openGraph,
                           @NotNull List<ContentImage> contentImages) {
        super(BaseRequest.HttpMethod.PUT, null);
        this.siteId = siteId;
        this.thread = thread;
        this.id = id;
        body.put("title", title);
        body.put("rawContent", rawContent);
        body.put("openGraph", openGraph);
        // Copied so that later changes to the caller's list leave the body as it was.
        body.put("contentImages", new ArrayList<>(contentImages));
    }

    @Override
    protected String getPath() {
        // thread true with site 5 and id 7 gives discussion/5/threads/7; thread false gives
        // discussion/5/posts/7.
        return "discussion/" + siteId + (thread ? "/threads/" : "/posts/") + id;
    }

    @Override
    protected RequestBody getRequestBody() {
        return CreatePostRequest.jsonBody(body);
    }

    @Override
    protected Type getResponseType() {
        return EditPostResponse.class;
    }

    @Override
    protected EditPostRequest self() {
        return this;
    }

    @Override
    protected EditPostResponse transform(EditPostResponse data) {
        return data;
    }
}
