package com.cydanix.commons.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

import bolts.Continuation;
import bolts.Task;

public class BoltsUtils {

    private BoltsUtils() {
    }

    /**
     * Whether the task completed with a result: not faulted and not cancelled.
     */
    public static boolean isFinished(Task<?> task) {
        return task.isCompleted() && !task.isFaulted() && !task.isCancelled();
    }

    public static void rethrowExceptionIfFaulted(Task<?> task) throws Exception {
        if (task.isFaulted()) {
            throw task.getError();
        }
    }

    /**
     * Logs the error a task chain ended with, so it is not lost silently.
     */
    public static class TaskErrorLogger<T> implements Continuation<T, Void> {

        @Override
        public Void then(Task<T> task) {
            if (task.isFaulted()) {
                Logger.getLogger("bolts").log(Level.WARNING, "Task failed", task.getError());
            }
            return null;
        }
    }
}
