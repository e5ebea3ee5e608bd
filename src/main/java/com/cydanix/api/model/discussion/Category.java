/*
 * Pairs a discussion category's id with its name. Both are set once in the constructor, and the
 * class is Serializable together with its two strings.
 */
package com.cydanix.api.model.discussion;

import java.io.Serializable;

/**
 * A category (forum) of a site's discussions.
 */
public class Category implements Serializable {

    private String id;
    private String name;

    public Category(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
