/*
 * Fetches the wiki's suggestions for the typed query in a single call. checkSuccess is shared with
 * GetArticleListTask, so both turn an unsuccessful answer into an IOException.
 */
package com.cydanix.library.task;

import com.cydanix.api.model.Article;
import com.cydanix.api.request.SearchRequest;
import com.cydanix.api.response.ArticleListResponse;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The wiki's suggestions for what is typed.
 */
public class GetSearchSuggestionsTask implements Callable<List<Article>> {

    private final String query;
    private final String wikiDomain;

    public GetSearchSuggestionsTask(String query, String wikiDomain) {
        this.query = query;
        this.wikiDomain = wikiDomain;
    }

    @Override
    public List<Article> call() throws Exception {
        return checkSuccess(SearchRequest.suggestions(query, wikiDomain).call()).getItems();
    }

    /**
     * Package-private so the article list task can use it. The exception message carries the
     * status code, and a successful response is returned unchanged so calls can chain.
     */
    static ArticleListResponse checkSuccess(ArticleListResponse response) throws IOException {
        if (!response.isSuccess()) {
            throw new IOException("Search answered " + response.getStatusCode());
        }
        return response;
    }
}
