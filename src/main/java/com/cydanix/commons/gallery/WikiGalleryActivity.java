/*
 * Opens the system picker for images on a fresh start and copies the chosen content into a new
 * file in the app's cache directory. It then decodes only the image bounds to learn the type,
 * width and height, and returns these with the file path. A cancelled pick finishes without
 * setting a result, and a failure during copy or decode sets RESULT_CANCELED.
 */
package com.cydanix.commons.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

/**
 * Picks an image from the device's gallery and hands back a copy of it as a file, with its type and size, for a
 * post.
 */
public class WikiGalleryActivity extends Activity {

    private static final String KEY_TRACKING_CONTEXT = "trackingContext";
    private static final int REQUEST_CODE_PICK = 1;

    public static Intent getWikiGalleryIntent(Context context, String trackingContext) {
        return new Intent(context, WikiGalleryActivity.class).putExtra(KEY_TRACKING_CONTEXT, trackingContext);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: after recreation the picker is already open and its result still
        // arrives in onActivityResult.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_CODE_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                // The timestamp gives each copy its own name in the cache directory.
                File file = new File(getCacheDir(), "gallery_" + System.currentTimeMillis());
                try (InputStream in = getContentResolver().openInputStream(data.getData());
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int read; (read = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, read);
                    }
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inJustDecodeBounds fills outWidth, outHeight and outMimeType without allocating
                // the bitmap.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getPath(), options);
                // When the decoder cannot read the file, outMimeType is null and both sizes are
                // -1, so the type falls back to a guess from the file's first bytes.
                setResult(RESULT_OK, new Intent()
                        .putExtra("imagePath", file.getPath())
                        .putExtra("mimeType", options.outMimeType != null ? options.outMimeType : mimeType(file))
                        .putExtra("imageWidth", options.outWidth)
                        .putExtra("imageHeight", options.outHeight));
            } catch (IOException | RuntimeException e) {
                // Any I/O or runtime failure, including a stream the resolver could not open, ends
                // the pick as cancelled.
                setResult(RESULT_CANCELED);
            }
        }
        // Runs on every path, so the activity never stays on screen after the picker returns.
        finish();
    }

    /** The type that the file's first bytes tell, for decoders that give none. */
    private static String mimeType(File file) throws IOException {
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            // guessContentTypeFromStream needs a stream that supports mark, hence the buffered
            // wrapper; it returns null when the bytes match no known type.
            return URLConnection.guessContentTypeFromStream(in);
        }
    }
}
