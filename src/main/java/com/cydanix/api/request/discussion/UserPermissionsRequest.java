/*
 * A GET of the site's permissions path with no body. The base request's headers add the token of
 * whoever is signed in, so the answer concerns that user.
 */
package com.cydanix.api.request.discussion;

import com.cydanix.api.model.permissions.UserPermissions;
import com.cydanix.api.request.base.BaseRequest;

import org.jetbrains.annotations.NotNull;

import java.lang.reflect.Type;

/**
 * Whether, by whom and until when the signed-in user is blocked from posting on a site.
 */
public class UserPermissionsRequest extends BaseDiscussionRequest<UserPermissionsRequest, UserPermissions, UserPermissions> {

    private final String siteId;

    public UserPermissionsRequest(@NotNull String siteId) {
        super(BaseRequest.HttpMethod.GET, null);
        this.siteId = siteId;
    }

    @Override
    protected String getPath() {
        // Site 5 gives discussion/5/permissions.
        return "discussion/" + siteId + "/permissions";
    }

    @Override
    protected Type getResponseType() {
        return UserPermissions.class;
    }

    @Override
    protected UserPermissionsRequest self() {
        return this;
    }

    @Override
    protected UserPermissions transform(UserPermissions data) {
        return data;
    }
}
