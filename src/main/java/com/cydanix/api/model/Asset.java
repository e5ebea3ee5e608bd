package com.cydanix.api.model;

import java.util.List;

/**
 * A bundle of the article pages' style sheet and scripts.
 */
public class Asset {

    private String style;
    private List<String> scripts;

    public String getStyle() {
        return style;
    }

    public List<String> getScripts() {
        return scripts;
    }
}
