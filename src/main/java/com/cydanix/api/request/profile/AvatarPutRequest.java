/*
 * Builds the multipart body in the constructor as a single form field "file", always named
 * avatar.jpg and typed image/jpeg, whose bytes OkHttp reads from the path when the body is
 * written. The body is sent as a PUT to the user's avatar path.
 */
package com.cydanix.api.request.profile;

import com.cydanix.api.request.base.BaseModelRequest;
import com.cydanix.api.response.profile.AvatarPutResponse;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Uploads a JPEG as the signed-in user's avatar.
 */
public class AvatarPutRequest extends BaseModelRequest<AvatarPutResponse> {

    public AvatarPutRequest(String userId, String imageFilePath) {
        super(HttpMethod.PUT, AvatarPutResponse.class, Service.USER_ATTRIBUTES, "users/" + userId + "/avatar",
                new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", "avatar.jpg",
                        RequestBody.create(MediaType.parse("image/jpeg"), new File(imageFilePath))).build());
    }
}
