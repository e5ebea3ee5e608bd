/*
 * A PUT without a body of its own, so the base call sends an empty one. Its path ends in the
 * moderation's lowercase name, and the thread flag picks the threads or the posts segment.
 */
package com.cydanix.api.request.discussion;

import com.cydanix.api.request.base.BaseRequest;
import com.cydanix.api.response.BaseResponse;

import java.lang.reflect.Type;

/**
 * One moderation of a thread (by thread id) or of a post (by post id).
 */
public class ModerationRequest extends BaseDiscussionRequest<ModerationRequest, BaseResponse, BaseResponse> {

    private final String siteId;
    private final ModerationType type;
    private final boolean thread;
    private final String id;

    public ModerationRequest(String siteId, ModerationType type, boolean thread, String id) {
        super(BaseRequest.HttpMethod.PUT, null);
        this.siteId = siteId;
        this.type = type;
        this.thread = thread;
        this.id = id;
    }

    @Override
    protected String getPath() {
        // LOCK on thread 7 of site 5 gives discussion/5/threads/7/lock; REPORT on post 8 gives
        // discussion/5/posts/8/report.
        return "discussion/" + siteId + (thread ? "/threads/" : "/posts/") + id + "/" + type.getPath();
    }

    @Override
    protected Type getResponseType() {
        return BaseResponse.class;
    }

    @Override
    protected ModerationRequest self() {
        return this;
    }

    @Override
    protected BaseResponse transform(BaseResponse data) {
        return data;
    }
}
