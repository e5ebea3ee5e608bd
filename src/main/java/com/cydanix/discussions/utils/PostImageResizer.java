/*
 * Decodes a large image at a power-of-two reduction, scales it to the exact limit and writes it as
 * a JPEG at quality 90, returning a LocalImage that points at the new file.
 */
package com.cydanix.discussions.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cydanix.api.model.image.LocalImage;
import com.cydanix.discussions.java.presenter.ReplyPresenter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Scales a picked image down to at most {@link #MAX_SIZE} pixels on its longer side, as a JPEG file in the cache;
 * smaller images stay as they are.
 */
public class PostImageResizer implements ReplyPresenter.ImageResizer {

    static final int MAX_SIZE = 1920;

    private final File cacheDir;

    public PostImageResizer(Context context) {
        cacheDir = context.getCacheDir();
    }

    @Override
    public LocalImage resize(LocalImage image) throws IOException {
        // Uses the size recorded in the LocalImage, not the size read from the file.
        int longer = Math.max(image.getWidth(), image.getHeight());
        if (longer <= MAX_SIZE) {
            return image;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Finds the largest power of two that keeps the decoded longer side at or above MAX_SIZE:
        // for 5000 pixels, 2 gives 2500 and 4 would give 1250, so it stops at 2.
        while (longer / (options.inSampleSize * 2) >= MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded = BitmapFactory.decodeFile(image.getPath(), options);
        if (decoded == null) {
            throw new IOException("Cannot read " + image.getPath());
        }
        // Brings the longer side to exactly MAX_SIZE: 2500 scales by 0.768 to 1920.
        float scale = Math.min(1f, (float) MAX_SIZE / Math.max(decoded.getWidth(), decoded.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, Math.round(decoded.getWidth() * scale),
                Math.round(decoded.getHeight() * scale), true);
        // Names the file by the current time in milliseconds.
        File file = new File(cacheDir, "upload_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return new LocalImage(file.getPath(), "image/jpeg", scaled.getWidth(), scaled.getHeight());
    }
}
