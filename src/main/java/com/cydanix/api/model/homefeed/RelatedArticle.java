/*
 * Title and URL pair linked from a FeedImage, compared by value so that equal pairs match in lists
 * and hash-based sets.
 */
package com.cydanix.api.model.homefeed;

public class RelatedArticle {

    private final String title;
    private final String url;

    public RelatedArticle(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RelatedArticle)) {
            return false;
        }

        RelatedArticle that = (RelatedArticle) o;

        // Null-safe: two null titles count as equal, and url is compared the same way.
        if (title != null ? !title.equals(that.title) : that.title != null) {
            return false;
        }
        return url != null ? url.equals(that.url) : that.url == null;
    }

    @Override
    public int hashCode() {
        // Combines both fields as 31 * hash(title) + hash(url), with null counted as 0; a null
        // title and url "a" give 31 * 0 + 97 = 97.
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }
}
