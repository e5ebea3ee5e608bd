package com.cydanix.api.response;

import com.cydanix.api.model.Article;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * One batch of search hits; {@code batch} is its number (from 1) of {@code batches}.
 */
public class ArticleListResponse extends BaseResponse {

    private List<Article> items;
    private int batch;
    private int batches;

    @NotNull
    public List<Article> getItems() {
        return items == null ? Collections.<Article>emptyList() : items;
    }

    public int getBatch() {
        return batch;
    }

    public int getBatches() {
        return batches;
    }
}
