/*
 * Sends the local file as the multipart form field "file", named after the file and typed with the
 * image's MIME type. The answer is parsed as a ContentImage, and transform turns one without a url
 * into null.
 */
package com.cydanix.api.request.discussion;

import com.cydanix.api.model.discussion.ContentImage;
import com.cydanix.api.model.image.LocalImage;
import com.cydanix.api.request.base.BaseRequest;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Uploads an image file for a post; the answer is the image as the service serves it, null when refused.
 */
public class UploadImageRequest extends BaseDiscussionRequest<UploadImageRequest, ContentImage, ContentImage> {

    private final String siteId;
    private final LocalImage image;

    public UploadImageRequest(@NotNull String siteId, @NotNull LocalImage image) {
        super(BaseRequest.HttpMethod.POST, null);
        this.siteId = siteId;
        this.image = image;
    }

    @Override
    protected String getPath() {
        return "discussion/" + siteId + "/images";
    }

    @Override
    protected RequestBody getRequestBody() {
        // Only the file name goes into the part, so a path such as /sdcard/x/pic.png gives the
        // filename pic.png. A fresh body is built on each call, and OkHttp reads the file when
        // that body is written.
        File file = new File(image.getPath());
        return new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse(image.getMimeType()), file))
                .build();
    }

    @Override
    protected Type getResponseType() {
        return ContentImage.class;
    }

    @Override
    protected UploadImageRequest self() {
        return this;
    }

    @Override
    protected ContentImage transform(ContentImage data) {
        // Callers must treat null as the refused case.
        return data.getUrl() == null ? null : data;
    }
}
