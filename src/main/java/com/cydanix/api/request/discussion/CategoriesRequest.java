/*
 * A GET with no link, so the URL is always built from the site's forums path, and the parsed
 * CategoriesResponse is returned as it is.
 */
package com.cydanix.api.request.discussion;

import com.cydanix.api.request.base.BaseRequest;
import com.cydanix.api.response.discussion.CategoriesResponse;

import java.lang.reflect.Type;

/**
 * A site's discussion categories.
 */
public class CategoriesRequest extends BaseDiscussionRequest<CategoriesRequest, CategoriesResponse, CategoriesResponse> {

    private final String siteId;

    public CategoriesRequest(String siteId) {
        super(BaseRequest.HttpMethod.GET, null);
        this.siteId = siteId;
    }

    @Override
    protected String getPath() {
        // For site "123" this gives discussion/123/forums below the services' base URL.
        return "discussion/" + siteId + "/forums";
    }

    @Override
    protected Type getResponseType() {
        return CategoriesResponse.class;
    }

    @Override
    protected CategoriesRequest self() {
        return this;
    }

    @Override
    protected CategoriesResponse transform(CategoriesResponse data) {
        return data;
    }
}
