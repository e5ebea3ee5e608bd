package com.cydanix.api.request.discussion;

/**
 * The request for a page of a forum's threads. For now only its sort orders.
 */
public class ThreadListRequest {

    public enum SortType {
        CREATION_DATE, TRENDING
    }
}
