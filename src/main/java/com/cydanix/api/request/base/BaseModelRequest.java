/*
 * Describes a whole request through its constructor arguments. The HTTP method goes to the base
 * request, and the result class, service, path and optional body are kept for the overrides to
 * return. The URL is the services' base URL, then "/", then the path. transform returns the parsed
 * value unchanged, so the response and result types are both R.
 */
package com.cydanix.api.request.base;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.reflect.Type;

import okhttp3.RequestBody;

/**
 * A JSON request for a path of a service, whose answer is parsed straight into its result type.
 */
public abstract class BaseModelRequest<R> extends BaseGsonRequest<BaseModelRequest<R>, R, R> {

    @NotNull private final Class<R> type;
    @NotNull private final Service service;
    @NotNull private final String path;
    /**
     * Null for a bodiless request; the base call then sends an empty body for POST, PUT and PATCH.
     */
    @Nullable private final RequestBody body;

    protected BaseModelRequest(@NotNull HttpMethod method, @NotNull Class<R> type, @NotNull Service service,
                               @NotNull String path, @Nullable RequestBody body) {
        super(method);
        this.type = type;
        this.service = service;
        this.path = path;
        this.body = body;
    }

    @Override
    protected Type getResponseType() {
        return type;
    }

    @Override
    protected BaseModelRequest<R> self() {
        return this;
    }

    @Override
    protected String getBaseUrl() {
        return getUrlBuilder(service, path).build();
    }

    @Nullable
    @Override
    protected RequestBody getRequestBody() {
        return body;
    }

    @Override
    protected R transform(R data) {
        return data;
    }
}
