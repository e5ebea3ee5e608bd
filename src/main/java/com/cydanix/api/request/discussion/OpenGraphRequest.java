package com.cydanix.api.request.discussion;

import com.cydanix.api.model.discussion.OpenGraph;
import com.cydanix.api.model.discussion.OpenGraphUri;
import com.cydanix.api.request.base.BaseRequest;

import org.jetbrains.annotations.NotNull;

import java.lang.reflect.Type;

import okhttp3.RequestBody;

/**
 * The preview of a link, as the service reads it from the linked page; null when it has none.
 */
public class OpenGraphRequest extends BaseDiscussionRequest<OpenGraphRequest, OpenGraph, OpenGraph> {

    private final String siteId;
    private final String url;

    public OpenGraphRequest(@NotNull String siteId, @NotNull String url) {
        super(BaseRequest.HttpMethod.POST, null);
        this.siteId = siteId;
        this.url = url;
    }

    @Override
    protected String getPath() {
        return "discussion/" + siteId + "/opengraph";
    }

    @Override
    protected RequestBody getRequestBody() {
        return CreatePostRequest.jsonBody(new OpenGraphUri(url));
    }

    @Override
    protected Type getResponseType() {
        return OpenGraph.class;
    }

    @Override
    protected OpenGraphRequest self() {
        return this;
    }

    /** A failed answer has no url. */
    @Override
    protected OpenGraph transform(OpenGraph data) {
        return data.getUrl() == null ? null : data;
    }
}
