/*
 * A background service that handles three intent actions: save appends a record to a named queue,
 * flush uploads one queue, and schedule flushes the metrics and logs queues and, in normal mode
 * only, the events queue. The managers use the static helpers to build these intents. Every start
 * command runs on one shared single-thread executor, so saves and uploads happen one at a time in
 * arrival order and never overlap. Records leave the store only after their upload succeeds.
 */
package com.optimizely;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.common.base.Joiner;
import com.optimizely.LogAndEvent.OptimizelyDataStore;
import com.optimizely.LogAndEvent.OptimizelyEventsManager;
import com.optimizely.LogAndEvent.OptimizelyLogManager;
import com.optimizely.LogAndEvent.OptimizelyTimeSeriesEventsManager;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Keeps the SDK's events, metrics and logs in its data store and uploads them to the server, one
 * request at a time and in the order they were asked for.
 */
public class OptlyIoService extends Service {

    private static final String ACTION_SAVE = "com.optimizely.SAVE";
    private static final String ACTION_FLUSH = "com.optimizely.FLUSH";
    private static final String ACTION_SCHEDULE = "com.optimizely.SCHEDULE";
    private static final String EXTRA_QUEUE = "queue";
    private static final String EXTRA_RECORD = "record";
    /**
     * Static, so it outlives service instances and serializes the work of all of them.
     */
    private static final Executor WORKER = Executors.newSingleThreadExecutor();

    public static Intent getSaveIntent(Context context, String queue, String record) {
        return intent(context, ACTION_SAVE, queue).putExtra(EXTRA_RECORD, record);
    }

    public static Intent getFlushTsEventsIntent(Context context) {
        return intent(context, ACTION_FLUSH, OptimizelyTimeSeriesEventsManager.QUEUE);
    }

    public static Intent getFlushLogsIntent(Context context) {
        return intent(context, ACTION_FLUSH, OptimizelyLogManager.QUEUE);
    }

    public static Intent getFlushEventsIntent(Context context) {
        return intent(context, ACTION_FLUSH, OptimizelyEventsManager.QUEUE);
    }

    public static Intent getScheduleIntent(Context context) {
        // Schedule needs no queue extra because handle picks the queues itself.
        return intent(context, ACTION_SCHEDULE, null);
    }

    private static Intent intent(Context context, String action, String queue) {
        return new Intent(context, OptlyIoService.class).setAction(action).putExtra(EXTRA_QUEUE, queue);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                handle(intent);
                // stopSelf with this start id stops the service only when no later start command
                // has arrived, so work still queued keeps it alive.
                stopSelf(startId);
            }
        });
        // Not sticky: after the process is killed, the system recreates the service only to
        // deliver start intents that are still pending.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void handle(Intent intent) {
        Optimizely optimizely = Optimizely.getInstance();
        OptimizelyDataStore dataStore = optimizely.dataStore;
        // A null intent, or a store not yet set up, drops the request, including any record it
        // carries.
        if (intent == null || dataStore == null) {
            return;
        }
        String queue = intent.getStringExtra(EXTRA_QUEUE);
        try {
            if (ACTION_SAVE.equals(intent.getAction())) {
                dataStore.add(queue, intent.getStringExtra(EXTRA_RECORD));
            } else if (ACTION_FLUSH.equals(intent.getAction())) {
                flush(optimizely, dataStore, queue);
            } else if (ACTION_SCHEDULE.equals(intent.getAction())) {
                // Metrics first, then logs, then events; an exception in one flush skips the ones
                // after it until the next schedule.
                flush(optimizely, dataStore, OptimizelyTimeSeriesEventsManager.QUEUE);
                flush(optimizely, dataStore, OptimizelyLogManager.QUEUE);
                if (optimizely.runningMode == OptimizelyRunningMode.NORMAL) {
                    flush(optimizely, dataStore, OptimizelyEventsManager.QUEUE);
                }
            }
        } catch (IOException e) {
            // Failures are only logged; the queue stays on disk for a later flush.
            optimizely.verboseLog(true, "OptlyIoService", "Upload of %s failed: %s", queue, e);
        }
    }

    private static void flush(Optimizely optimizely, OptimizelyDataStore dataStore, String queue) throws IOException {
        List<String> records = dataStore.read(queue);
        if (!records.isEmpty()) {
            // The records are already JSON lines, so joining them with commas inside brackets
            // gives a JSON array: {"a":1} and {"b":2} become [{"a":1},{"b":2}].
            optimizely.getDownloader().upload(queue, "[" + Joiner.on(',').join(records) + "]");
            // Removes exactly the number that was read, so records added later are kept; if upload
            // throws, this line is not reached and the batch is sent again next time.
            dataStore.remove(queue, records.size());
        }
    }
}
