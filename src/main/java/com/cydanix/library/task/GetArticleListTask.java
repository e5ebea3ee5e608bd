/*
 * Pages through search hits. Each call requests the batch held in nextBatch and throws IOException
 * if the answer is unsuccessful. It then records whether later batches exist and advances the
 * counter, so repeated calls return consecutive batches.
 */
package com.cydanix.library.task;

import com.cydanix.api.model.Article;
import com.cydanix.api.request.SearchRequest;
import com.cydanix.api.response.ArticleListResponse;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * The hits of one search, a batch a call: each call fetches the next batch and learns whether more follow.
 */
public class GetArticleListTask implements Callable<List<Article>> {

    private static final int FIRST_BATCH = 1;

    private final String query;
    private final String wikiDomain;
    private final List<Integer> namespaces;
    private int nextBatch;
    /**
     * True before the first call, so a caller tries at least one fetch.
     */
    private boolean hasMoreArticles = true;

    public GetArticleListTask(String query, String wikiDomain, List<Integer> namespaces) {
        this(query, wikiDomain, namespaces, FIRST_BATCH);
    }

    /**
     * Lets a search resume where an earlier task stopped, using that task's getNextBatch.
     */
    public GetArticleListTask(String query, String wikiDomain, List<Integer> namespaces, int nextBatch) {
        this.query = query;
        this.wikiDomain = wikiDomain;
        this.namespaces = namespaces;
        this.nextBatch = nextBatch;
    }

    @Override
    public List<Article> call() throws Exception {
        ArticleListResponse response = GetSearchSuggestionsTask.checkSuccess(
                SearchRequest.articles(query, wikiDomain, namespaces, nextBatch).call());
        // Batches count from 1. With 3 batches, fetching batch 2 leaves this true and fetching
        // batch 3 leaves it false.
        hasMoreArticles = nextBatch < response.getBatches();
        nextBatch++;
        return response.getItems();
    }

    public int getNextBatch() {
        return nextBatch;
    }

    public boolean hasMoreArticles() {
        return hasMoreArticles;
    }
}
