package com.cydanix.commons.utils;

import android.util.Log;

import bolts.Continuation;
import bolts.Task;

public class BoltsUtils {

    private static final String TAG = BoltsUtils.class.getSimpleName();

    private BoltsUtils() {
    }

    /** Completed with a result: neither faulted nor cancelled. */
    public static boolean isFinished(Task<?> task) {
        return task.isCompleted() && !task.isFaulted() && !task.isCancelled();
    }

    public static void rethrowExceptionIfFaulted(Task<?> task) throws Exception {
        if (task.isFaulted()) {
            throw task.getError();
        }
    }

    /** Ends a chain: logs the error a task faulted with. */
    public static class TaskErrorLogger implements Continuation<Void, Void> {

        @Override
        public Void then(Task<Void> task) {
            if (task.isFaulted()) {
                Log.e(TAG, "Task failed", task.getError());
            }
            return null;
        }
    }
}
