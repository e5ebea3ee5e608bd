/*
 * Sends a POST with a JSON body. The constructor fills an ordered field map once, and
 * getRequestBody serializes it through jsonBody on each call. A null thread id targets the site's
 * threads path, which creates a thread; otherwise the path targets that thread's posts, which
 * creates a reply. EditPostRequest and OpenGraphRequest build their bodies with the same jsonBody.
 */
package com.cydanix.api.request.discussion;

import com.cydanix.api.GsonSingleton;
import com.cydanix.api.model.discussion.ContentImage;
import com.cydanix.api.model.discussion.OpenGraph;
import com.cydanix.api.request.base.BaseRequest;
import com.cydanix.api.response.BaseResponse;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Creates a thread in a category, or, given a thread id, a reply to that thread.
 */
public class CreatePostRequest extends BaseDiscussionRequest<CreatePostRequest, BaseResponse, BaseResponse> {

    private final String siteId;
    @Nullable
    private final String threadId;
    /**
     * Insertion-ordered, so the fields are serialized in the order forumId, title, rawContent,
     * openGraph, contentImages.
     */
    private final Map<String, Object> body = new LinkedHashMap<>();

    public CreatePostRequest(@NotNull String siteId, @Nullable String threadId, @Nullable String categoryId,
                             @Nullable String title, @NotNull String rawContent, @Nullable OpenGraph openGraph,
                             @NotNull List<ContentImage> contentImages) {
        super(BaseRequest.HttpMethod.POST, null);
        this.siteId = siteId;
        this.threadId = threadId;
        body.put("forumId", categoryId);
        body.put("title", title);
        body.put("rawContent", rawContent);
        body.put("openGraph", openGraph);
        // Copied, so later changes to the caller's list don't alter the body.
        body.put("contentImages", new ArrayList<>(contentImages));
    }

    /** The fields as a JSON body; null fields are left out. */
    static RequestBody jsonBody(Object body) {
        return RequestBody.create(MediaType.get("application/json; charset=utf-8"), GsonSingleton.get().toJson(body));
    }

    @Override
    protected String getPath() {
        // Site 5 with thread 9 gives discussion/5/threads/9/posts; site 5 without a thread gives
        // discussion/5/threads.
        return "discussion/" + siteId + "/threads" + (threadId == null ? "" : "/" + threadId + "/posts");
    }

    @Override
    protected RequestBody getRequestBody() {
        return jsonBody(body);
    }

    @Override
    protected Type getResponseType() {
        return BaseResponse.class;
    }

    @Override
    protected CreatePostRequest self() {
        return this;
    }

    @Override
    protected BaseResponse transform(BaseResponse data) {
        return data;
    }
}
