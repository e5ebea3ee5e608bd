package com.cydanix.api.model;

import java.io.Serializable;

/**
 * A search hit: a page of the wiki. The title is URL-encoded and keeps its namespace prefix (such as
 * {@code Category:}); the label is the text shown.
 */
public class Article implements Serializable {

    private String title;
    private String label;
    private int namespace;
    private String imageUrl;

    public String getTitle() {
        return title;
    }

    public String getLabel() {
        return label;
    }

    public int getNamespace() {
        return namespace;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
