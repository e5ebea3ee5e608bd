/*
 * Holds one user profile from a response; it stays null when the answer carried none, and nothing
 * here sets it.
 */
package com.cydanix.api.response.profile;

import com.cydanix.api.model.profile.UserProfile;
import com.cydanix.api.response.BaseResponse;

import org.jetbrains.annotations.Nullable;

public class UserAttributesResponse extends BaseResponse {

    @Nullable private UserProfile userProfile;

    @Nullable
    public UserProfile getUserProfile() {
        return userProfile;
    }
}
