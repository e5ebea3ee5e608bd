package com.cydanix.commons.utils;

import com.google.common.base.Charsets;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    private FileUtils() {
    }

    public static void saveExternalFile(File file, String content) throws IOException {
        Files.asCharSink(file, Charsets.UTF_8).write(content);
    }

    public static String loadExternalFile(File file) throws IOException {
        return Files.asCharSource(file, Charsets.UTF_8).read();
    }
}
