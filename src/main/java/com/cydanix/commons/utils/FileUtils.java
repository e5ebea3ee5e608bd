package com.cydanix.commons.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.common.base.Charsets;
import com.google.common.io.Files;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileUtils {

    private FileUtils() {
    }

    public static void saveExternalFile(File file, String content) throws IOException {
        Files.asCharSink(file, Charsets.UTF_8).write(content);
    }

    public static String loadExternalFile(File file) throws IOException {
        return Files.asCharSource(file, Charsets.UTF_8).read();
    }

    /** Writes the text to the app's private file of that name. */
    public static void saveInternalFile(Context context, String fileName, String content) throws IOException {
        try (OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(content.getBytes(Charsets.UTF_8));
        }
    }

    /**
     * An image no larger than maxSide on either side: the source path itself when it already is, otherwise a
     * new JPEG of the given quality in the cache directory, which the caller deletes.
     */
    public static String getResizedImageFile(Context context, String sourcePath, int maxSide, int quality)
            throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sourcePath, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Not an image: " + sourcePath);
        }
        int longerSide = Math.max(bounds.outWidth, bounds.outHeight);
        if (longerSide <= maxSide) {
            return sourcePath;
        }
        Bitmap source = BitmapFactory.decodeFile(sourcePath);
        float scale = (float) maxSide / longerSide;
        Bitmap resized = Bitmap.createScaledBitmap(source, Math.round(source.getWidth() * scale),
                Math.round(source.getHeight() * scale), true);
        File target = File.createTempFile("resized", ".jpg", context.getCacheDir());
        try (OutputStream out = new FileOutputStream(target)) {
            resized.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return target.getAbsolutePath();
    }
}
