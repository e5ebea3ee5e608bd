/*
 * A serializable value holding one wiki's id, domain, name and namespace lists. They are set once
 * in the constructor and only read afterwards. The lists are stored as given, not copied, so
 * changes the caller makes to them show through the getters.
 */
package com.cydanix.commons.model;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The identity of one wiki: id, domain (host and port, no scheme), name and its article and category namespaces.
 */
public class WikiData implements Serializable {

    private final int id;
    @NotNull
    private final String domain;
    @NotNull
    private final String name;
    /**
     * Namespace numbers in the order given; duplicates are not removed.
     */
    @NotNull
    private final List<Integer> articleNamespaces;
    @NotNull
    private final List<Integer> categoryNamespaces;

    public WikiData(int id, @NotNull String domain, @NotNull String name, @NotNull List<Integer> articleNamespaces,
                    @NotNull List<Integer> categoryNamespaces) {
        this.id = id;
        this.domain = domain;
        this.name = name;
        this.articleNamespaces = articleNamespaces;
        this.categoryNamespaces = categoryNamespaces;
    }

    public int getId() {
        return id;
    }

    @NotNull
    public String getDomain() {
        return domain;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public List<Integer> getArticleNamespaces() {
        return articleNamespaces;
    }

    @NotNull
    public List<Integer> getCategoryNamespaces() {
        return categoryNamespaces;
    }
}
