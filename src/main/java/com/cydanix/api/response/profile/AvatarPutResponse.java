package com.cydanix.api.response.profile;

import com.cydanix.api.response.BaseAuthResponse;

import org.jetbrains.annotations.Nullable;

public class AvatarPutResponse extends BaseAuthResponse {

    @Nullable private String imageUrl;

    /** The address of the avatar as stored. */
    @Nullable
    public String getImageUrl() {
        return imageUrl;
    }
}
