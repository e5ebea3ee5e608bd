package com.cydanix.api.request.discussion;

import com.cydanix.api.request.base.BaseGsonRequest;
import com.cydanix.api.request.base.BaseRequest;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;

/**
 * A request of the discussion service, to a path of its own or to a link the service gave (a next or previous
 * page). A query parameter set here replaces the link's values of that parameter.
 */
public abstract class BaseDiscussionRequest<SELF extends BaseDiscussionRequest<SELF, D, R>, D, R>
        extends BaseGsonRequest<SELF, D, R> {

    @Nullable
    private final String link;
    private final Map<String, List<String>> parameters = new LinkedHashMap<>();

    protected BaseDiscussionRequest(@NotNull HttpMethod method, @Nullable String link) {
        super(method);
        this.link = link;
    }

    /** The path below the service's base URL, such as {@code discussion/{siteId}/threads}; unused for a link. */
    protected abstract String getPath();

    protected SELF parameter(String name, Iterable<?> values) {
        final List<String> list = new ArrayList<>();
        for (Object value : values) {
            list.add(String.valueOf(value));
        }
        parameters.put(name, list);
        return self();
    }

    protected SELF parameter(String name, Object value) {
        final List<String> list = new ArrayList<>();
        list.add(String.valueOf(value));
        parameters.put(name, list);
        return self();
    }

    @Override
    protected String getBaseUrl() {
        final String url = link != null ? link : getUrlBuilder(BaseRequest.Service.DISCUSSION, getPath()).build();
        final HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, List<String>> parameter : parameters.entrySet()) {
            builder.removeAllQueryParameters(parameter.getKey());
            for (String value : parameter.getValue()) {
                builder.addQueryParameter(parameter.getKey(), value);
            }
        }
        return builder.build().toString();
    }
}
