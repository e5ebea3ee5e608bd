package com.cydanix.api.request.discussion;

import com.cydanix.api.request.base.BaseRequest;
import com.cydanix.api.response.discussion.DiscussionDTO;
import com.cydanix.api.response.discussion.ThreadListResponse;
import com.cydanix.api.util.Preconditions;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Locale;

/**
 * The request for a page of a forum's threads: a first page by site, categories and sort order, or the page of a
 * next link the server gave (which carries them all).
 */
public class ThreadListRequest extends BaseDiscussionRequest<ThreadListRequest, DiscussionDTO.ThreadList, ThreadListResponse> {

    public enum SortType {
        CREATION_DATE("latest"), TRENDING("trending");

        private final String trackerContext;

        SortType(String trackerContext) {
            this.trackerContext = trackerContext;
        }

        public String getTrackerContext() {
            return trackerContext;
        }
    }

    public enum SortDirection {
        DESCENDING, ASCENDING
    }

    /** How much of each thread is served; SMALL leaves out the replies. */
    public enum ResponseGroup {
        SMALL, FULL
    }

    @Nullable
    private final String siteId;

    private ThreadListRequest(@Nullable String siteId, @Nullable String link) {
        super(BaseRequest.HttpMethod.GET, link);
        this.siteId = siteId;
    }

    /** No categories (null or empty) means all of them. */
    public static ThreadListRequest create(@NotNull String siteId, @Nullable Collection<String> categoryIds) {
        final ThreadListRequest request = new ThreadListRequest(Preconditions.checkNotEmpty(siteId), null);
        return categoryIds == null ? request : request.parameter("forumId", categoryIds);
    }

    public static ThreadListRequest createForNextPage(@NotNull String nextLink) {
        return new ThreadListRequest(null, Preconditions.checkNotEmpty(nextLink));
    }

    public ThreadListRequest sortType(SortType sortType) {
        return parameter("sortKey", lowerCase(sortType));
    }

    public ThreadListRequest sortDirection(SortDirection sortDirection) {
        return parameter("sortDirection", lowerCase(sortDirection));
    }

    public ThreadListRequest responseGroup(ResponseGroup responseGroup) {
        return parameter("responseGroup", lowerCase(responseGroup));
    }

    public ThreadListRequest limit(int limit) {
        return parameter("limit", limit);
    }

    public ThreadListRequest page(int page) {
        return parameter("page", page);
    }

    /** False also asks for deleted and reported threads, which the server shows to those who may see them. */
    public ThreadListRequest viewableOnly(boolean viewableOnly) {
        return parameter("viewableOnly", viewableOnly);
    }

    private static String lowerCase(Enum<?> value) {
        return value.name().toLowerCase(Locale.US);
    }

    @Override
    protected String getPath() {
        return "discussion/" + siteId + "/threads";
    }

    @Override
    protected Type getResponseType() {
        return DiscussionDTO.ThreadList.class;
    }

    @Override
    protected ThreadListRequest self() {
        return this;
    }

    @Override
    protected ThreadListResponse transform(DiscussionDTO.ThreadList data) {
        return new ThreadListResponse(data);
    }
}
