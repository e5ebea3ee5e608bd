/*
 * Builds the search URL for one wiki domain. The factory used decides the endpoint, because a null
 * namespace list means suggestions. The answer is parsed straight into an ArticleListResponse and
 * returned as it is.
 */
package com.cydanix.api.request;

import android.net.Uri;

import com.cydanix.api.request.base.BaseGsonRequest;
import com.cydanix.api.request.base.BaseRequest;
import com.cydanix.api.response.ArticleListResponse;
import com.cydanix.api.util.Preconditions;
import com.google.common.base.Joiner;

import java.lang.reflect.Type;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The search of one wiki, at its domain: suggestions for a query, or one batch of the hits in the given
 * namespaces.
 */
public class SearchRequest extends BaseGsonRequest<SearchRequest, ArticleListResponse, ArticleListResponse> {

    @NotNull
    private final String wikiDomain;
    @NotNull
    private final String query;
    @Nullable
    private final List<Integer> namespaces;
    private final int batch;

    public static SearchRequest suggestions(@NotNull String query, @NotNull String wikiDomain) {
        // Batch 0 is stored but never sent, because the suggestions URL carries only the query.
        return new SearchRequest(query, wikiDomain, null, 0);
    }

    public static SearchRequest articles(@NotNull String query, @NotNull String wikiDomain,
                                         @NotNull List<Integer> namespaces, int batch) {
        return new SearchRequest(query, wikiDomain, namespaces, batch);
    }

    private SearchRequest(@NotNull String query, @NotNull String wikiDomain, @Nullable List<Integer> namespaces,
                          int batch) {
        super(BaseRequest.HttpMethod.GET);
        this.query = query;
        // Only the domain is checked, so an empty query still builds a URL.
        this.wikiDomain = Preconditions.checkNotEmpty(wikiDomain);
        this.namespaces = namespaces;
        this.batch = batch;
    }

    @Override
    protected Type getResponseType() {
        return ArticleListResponse.class;
    }

    @Override
    protected SearchRequest self() {
        return this;
    }

    @Override
    protected String getBaseUrl() {
        // The scheme is fixed to http, and path() below replaces any path the domain string
        // carried, while the query parameter set first stays.
        Uri.Builder builder = Uri.parse("http://" + wikiDomain).buildUpon().appendQueryParameter("query", query);
        if (namespaces == null) {
            builder.path("search/suggestions");
        } else {
            // For example, namespaces [0, 14] and batch 2 give search/articles with namespaces
            // "0,14" and batch "2" after the query. An empty list gives an empty namespaces value,
            // not suggestions.
            builder.path("search/articles")
                    .appendQueryParameter("namespaces", Joiner.on(',').join(namespaces))
                    .appendQueryParameter("batch", String.valueOf(batch));
        }
        return builder.build().toString();
    }

    @Override
    protected ArticleListResponse transform(ArticleListResponse data) {
        return data;
    }
}
