/*
 * Keeps upload queues on disk under the app's files directory, one file per queue name and one
 * record per line. Writers append with add. A flush reads the lines, uploads them and then drops
 * exactly that many from the front, so lines appended meanwhile stay queued. Every method is
 * synchronized on the store.
 */
package com.optimizely.LogAndEvent;

import com.google.common.base.Charsets;
import com.google.common.base.Joiner;
import com.google.common.io.FileWriteMode;
import com.google.common.io.Files;
import com.optimizely.Optimizely;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Persistent queues of records waiting for upload, one JSON record a line, one file a queue.
 */
public class OptimizelyDataStore {

    private final File directory;

    public OptimizelyDataStore(Optimizely optimizely) {
        directory = new File(optimizely.getCurrentContext().getFilesDir(), "optimizely_queues");
    }

    public synchronized void add(String queue, String record) throws IOException {
        // Created on first write; a read of a queue file that does not exist yet gives an empty
        // list instead.
        directory.mkdirs();
        // Newlines inside the record become spaces, so each record stays on one line and the line
        // count equals the record count.
        Files.asCharSink(new File(directory, queue), Charsets.UTF_8, FileWriteMode.APPEND)
                .write(record.replace('\n', ' ') + "\n");
    }

    public synchronized List<String> read(String queue) throws IOException {
        File file = new File(directory, queue);
        return file.exists() ? Files.asCharSource(file, Charsets.UTF_8).readLines() : new ArrayList<String>();
    }

    /**
     * Drops the first count records of a queue, the ones that were uploaded.
     */
    public synchronized void remove(String queue, int count) throws IOException {
        List<String> records = read(queue);
        // The count is capped at the size, so removing 5 from 3 records leaves none and removing 2
        // from 5 keeps the last 3.
        List<String> left = records.subList(Math.min(count, records.size()), records.size());
        // Rewrites the whole file; with nothing left the file becomes empty rather than being
        // deleted.
        Files.asCharSink(new File(directory, queue), Charsets.UTF_8)
                .write(left.isEmpty() ? "" : Joiner.on('\n').join(left) + "\n");
    }
}
