package com.cydanix.commons.utils;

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
}
