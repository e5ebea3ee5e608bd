package com.cydanix.api.request.base;

import com.cydanix.api.GsonSingleton;
import com.cydanix.api.exception.ParseResponseException;
import com.cydanix.api.response.BaseResponse;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;

/**
 * A request whose answer is JSON, parsed with the shared Gson into a DTO that carries the HTTP status.
 *
 * @param <SELF> the concrete request
 * @param <D>    the type the JSON is parsed into
 * @param <R>    the type {@link #call()} returns
 */
public abstract class BaseGsonRequest<SELF extends BaseGsonRequest<SELF, D, R>, D, R>
        extends BaseRequest<SELF, R> {

    protected BaseGsonRequest(@NotNull HttpMethod method) {
        super(method);
    }

    protected abstract Type getResponseType();

    protected abstract R transform(D data);

    @Override
    protected R parseResponse(int statusCode, @NotNull String body) throws ParseResponseException {
        D data;
        try {
            data = GsonSingleton.get().fromJson(body.isEmpty() ? "{}" : body, getResponseType());
        } catch (JsonParseException e) {
            if (statusCode >= 200 && statusCode < 300) {
                throw new ParseResponseException("Cannot parse the answer of " + getBaseUrl(), e);
            }
            // An error body need not be JSON: the DTO then only carries the status.
            data = GsonSingleton.get().fromJson("{}", getResponseType());
        }
        if (data instanceof BaseResponse) {
            ((BaseResponse) data).setStatusCode(statusCode);
        }
        return transform(data);
    }
}
