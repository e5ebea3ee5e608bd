/*
 * Serializes the attribute map to JSON once, in the constructor, and sends it as a PATCH to the
 * user's attributes path. The answer is a BaseAuthResponse, whose isUnauthorized picks out a 401
 * or a 403.
 */
package com.cydanix.api.request.profile;

import com.cydanix.api.GsonSingleton;
import com.cydanix.api.request.base.BaseModelRequest;
import com.cydanix.api.response.BaseAuthResponse;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Changes the given attributes of the signed-in user's profile.
 */
public class AttributePatchRequest extends BaseModelRequest<BaseAuthResponse> {

    public AttributePatchRequest(String userId, Map<String, String> attributes) {
        super(HttpMethod.PATCH, BaseAuthResponse.class, Service.USER_ATTRIBUTES, "users/" + userId + "/attributes",
                RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                        GsonSingleton.get().toJson(attributes)));
    }
}
