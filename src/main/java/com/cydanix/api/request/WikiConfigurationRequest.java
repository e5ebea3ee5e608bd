/*
 * GETs one wiki's configuration from the content-entity service, addressed by wiki id, and returns
 * the parsed answer unchanged, with its status set by BaseGsonRequest. The id goes through
 * checkNotEmpty when the request is built, before any URL is made.
 */
package com.cydanix.api.request;

import com.cydanix.api.model.config.WikiConfigurationResponse;
import com.cydanix.api.request.base.BaseGsonRequest;
import com.cydanix.api.request.base.BaseRequest;
import com.cydanix.api.util.Preconditions;

import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

/**
 * The configuration of one wiki.
 */
public class WikiConfigurationRequest
        extends BaseGsonRequest<WikiConfigurationRequest, WikiConfigurationResponse, WikiConfigurationResponse> {

    @NotNull
    private final String wikiId;

    public WikiConfigurationRequest(@NotNull String wikiId) {
        super(BaseRequest.HttpMethod.GET);
        this.wikiId = Preconditions.checkNotEmpty(wikiId);
    }

    @Override
    protected Type getResponseType() {
        return WikiConfigurationResponse.class;
    }

    @Override
    protected WikiConfigurationRequest self() {
        return this;
    }

    @Override
    protected String getBaseUrl() {
        // The id is appended to the path as it is, not encoded, so characters such as / or ? in it
        // change the URL.
        return getUrlBuilder(BaseRequest.Service.CONTENT_ENTITY, "wiki-configuration/from-wiki-id/" + wikiId).build();
    }

    @Override
    protected WikiConfigurationResponse transform(WikiConfigurationResponse data) {
        return data;
    }
}
