package com.optimizely.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The SDK's worker threads; callers may block on the tasks they hand over.
 */
public class OptimizelyThreadPoolExecutor {

    private static final Executor INSTANCE = Executors.newCachedThreadPool();

    private OptimizelyThreadPoolExecutor() {
    }

    public static Executor instance() {
        return INSTANCE;
    }
}
