/*
 * A GET of the user's attributes path with no body, whose parsed answer is returned unchanged.
 */
package com.cydanix.api.request.profile;

import com.cydanix.api.request.base.BaseModelRequest;
import com.cydanix.api.response.profile.UserAttributesResponse;

/**
 * A user's profile.
 */
public class UserAttributesRequest extends BaseModelRequest<UserAttributesResponse> {

    public UserAttributesRequest(String userId) {
        super(HttpMethod.GET, UserAttributesResponse.class, Service.USER_ATTRIBUTES,
                "users/" + userId + "/attributes", null);
    }
}
