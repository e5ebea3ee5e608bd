package com.cydanix.api.response;

import org.jetbrains.annotations.Nullable;

/**
 * Where the current bundle of the article pages' style and script is.
 */
public class ResourceResponse extends BaseResponse {

    @Nullable private String url;

    @Nullable
    public String getUrl() {
        return url;
    }
}
