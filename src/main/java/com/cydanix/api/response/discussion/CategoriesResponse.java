/*
 * Holds the categories the service sends under the key forums. getCategories gives an empty list,
 * never null, when that field is absent.
 */
package com.cydanix.api.response.discussion;

import com.cydanix.api.model.discussion.Category;
import com.cydanix.api.response.BaseResponse;

import java.util.Collections;
import java.util.List;

/**
 * A site's discussion categories.
 */
public class CategoriesResponse extends BaseResponse {

    private List<Category> forums;

    public List<Category> getCategories() {
        return forums == null ? Collections.<Category>emptyList() : forums;
    }
}
