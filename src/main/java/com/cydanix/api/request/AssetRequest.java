/*
 * Fetches the asset bundle from an absolute URL. getBaseUrl returns that URL untouched instead of
 * building one from the resources service. Any status other than 200 fails as a
 * ParseResponseException before the body is parsed.
 */
package com.cydanix.api.request;

import com.cydanix.api.exception.ParseResponseException;
import com.cydanix.api.model.Asset;
import com.cydanix.api.request.base.BaseModelRequest;

import org.jetbrains.annotations.NotNull;

import java.net.HttpURLConnection;

/**
 * The asset bundle at the URL the resources service gave.
 */
public class AssetRequest extends BaseModelRequest<Asset> {

    @NotNull private final String url;

    public AssetRequest(@NotNull String url) {
        super(HttpMethod.GET, Asset.class, Service.RESOURCES, url, null);
        this.url = url;
    }

    @Override
    protected String getBaseUrl() {
        return url;
    }

    @Override
    protected Asset parseResponse(int statusCode, @NotNull String body) throws ParseResponseException {
        // Only exactly 200 passes, so 204 or 304 fail as well. The cause is null because nothing
        // was thrown.
        if (statusCode != HttpURLConnection.HTTP_OK) {
            throw new ParseResponseException("No asset at " + url + ": status " + statusCode, null);
        }
        return super.parseResponse(statusCode, body);
    }
}
