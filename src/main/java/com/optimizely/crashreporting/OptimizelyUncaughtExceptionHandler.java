/*
 * Installs itself as the process-wide default uncaught exception handler, wrapping whatever
 * handler was set before. When a crash's stack trace shows an SDK frame, it stores the app version
 * under CRASHED_VERSION_KEY in SDK storage. It then passes the crash on to the earlier handler, so
 * normal crash handling still takes place.
 */
package com.optimizely.crashreporting;

import com.optimizely.Core.OptimizelyStorageFactory;
import com.optimizely.Optimizely;
import com.optimizely.utils.VersionResolver;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Notes a crash that passes through the SDK's code, so that the SDK stays off in this version of
 * the app, and hands every crash on to the handler that was there before.
 */
public class OptimizelyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    public static final String CRASHED_VERSION_KEY = "com.optimizely.CRASHED_VERSION";

    private final Optimizely optimizely;
    private final Thread.UncaughtExceptionHandler previous;

    private OptimizelyUncaughtExceptionHandler(Optimizely optimizely, Thread.UncaughtExceptionHandler previous) {
        this.optimizely = optimizely;
        this.previous = previous;
    }

    public static void start(Optimizely optimizely) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Guards against wrapping itself, so calling start twice keeps a single instance in the
        // chain.
        if (!(current instanceof OptimizelyUncaughtExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new OptimizelyUncaughtExceptionHandler(optimizely, current));
        }
    }

    public static String transformStackTraceToString(Throwable throwable) {
        StringWriter writer = new StringWriter();
        // printStackTrace also prints the "Caused by" chain, so a crash whose cause passed through
        // SDK code matches too.
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Matches on the trace text, where a frame line reads "at com.optimizely.Class.method", so
        // any SDK class on the stack counts.
        if (transformStackTraceToString(throwable).contains("at com.optimizely.")) {
            OptimizelyStorageFactory.getStorageInstance(optimizely.getCurrentContext())
                    .putString(CRASHED_VERSION_KEY, new VersionResolver(optimizely).getAppVersion());
        }
        // With no earlier handler, the method returns without ending the process itself.
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
