package com.cydanix.api.response.discussion;

import com.cydanix.api.model.discussion.Thread;
import com.cydanix.api.response.BaseResponse;

import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * One page of threads and the link to the next one (none on the last page).
 */
public class ThreadListResponse extends BaseResponse {

    private final List<Thread> threadList;
    @Nullable
    private final String nextLink;

    public ThreadListResponse(DiscussionDTO.ThreadList data) {
        setStatusCode(data.getStatusCode());
        threadList = data.toThreads();
        nextLink = data.nextLink;
    }

    public List<Thread> getThreadList() {
        return threadList;
    }

    @Nullable
    public String getNextLink() {
        return nextLink;
    }
}
