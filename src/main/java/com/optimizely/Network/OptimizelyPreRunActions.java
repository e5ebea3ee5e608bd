package com.optimizely.Network;

import com.optimizely.Optimizely;
import com.optimizely.utils.OptimizelyThreadPoolExecutor;

import org.json.JSONObject;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * The kill switch: before a start, the server may tell the SDK not to run for this project.
 */
public class OptimizelyPreRunActions {

    private OptimizelyPreRunActions() {
    }

    /**
     * False only when the server answers that the project must not run; when it cannot be reached,
     * the SDK runs on its stored data file.
     */
    public static boolean checkIfOptimizelyShouldRun(final Optimizely optimizely) {
        FutureTask<Boolean> check = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return new JSONObject(optimizely.getDownloader().downloadRunState()).optBoolean("enabled", true);
            }
        });
        OptimizelyThreadPoolExecutor.instance().execute(check);
        try {
            return check.get();
        } catch (Exception e) {
            optimizely.verboseLog("Kill switch", "Run state not available: %s", e);
            return true;
        }
    }
}
