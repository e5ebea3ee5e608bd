package com.optimizely.Core;

import android.content.Context;
import android.support.annotation.Nullable;

import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.optimizely.JSON.OptimizelyExperiment;
import com.optimizely.JSON.OptimizelyVariation;
import com.optimizely.LogAndEvent.Result;
import com.optimizely.Network.OptimizelyDownloader;
import com.optimizely.Network.OptimizelyNetworkResult;
import com.optimizely.Optimizely;
import com.optimizely.ViewModule;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * Holds the data file in effect: experiments and the user's variations, audiences, dimensions,
 * attributes, goals and plugin configurations. The data file downloaded in one session is stored and
 * runs from the next one on (or from {@link #reloadData()}); only when no data file was stored yet is
 * the downloaded one applied at once.
 */
public class OptimizelyData {

    private static final String TAG = "OptimizelyData";
    private static final String DATA_FILE_NAME = "optimizely_data_file.json";
    private static final String VISITED_KEY_PREFIX = "OptimizelyVisited_";
    private static final String THREAD_NAME = "OptimizelyData";
    private static final ExecutorService DATA_THREAD = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, THREAD_NAME);
        }
    });

    private final Optimizely optimizely;
    private final OptimizelyBucketing bucketing;
    private final Map<String, OptimizelyExperiment> experimentsById = new LinkedHashMap<>();
    private final Map<String, OptimizelyExperiment> runningExperiments = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> audiences = new HashMap<>();
    private final Map<String, String> forcedVariations = new HashMap<>();
    private final Map<String, String> customTags = new HashMap<>();
    private JSONObject dataInEffect = new JSONObject();
    private boolean dataLoaded = false;
    private boolean shouldLoadData = true;
    @Nullable private ViewModule viewModule;

    public OptimizelyData(Optimizely optimizely, OptimizelyBucketing bucketing) {
        this.optimizely = optimizely;
        this.bucketing = bucketing;
    }

    public synchronized Map<String, OptimizelyExperiment> getExperimentsById() {
        return new LinkedHashMap<>(experimentsById);
    }

    public synchronized Map<String, Map<String, Object>> getAudiences() {
        return new HashMap<>(audiences);
    }

    public synchronized void forceVariationForExperiment(String experimentId, String variationId) {
        forcedVariations.put(experimentId, variationId);
    }

    public boolean isImplementorAttemptingToForceBucket() {
        return !forcedVariations.isEmpty();
    }

    public synchronized void setCustomTag(String key, @Nullable String value) {
        if (value == null) {
            customTags.remove(key);
        } else {
            customTags.put(key, value);
        }
    }

    public synchronized Map<String, String> getCustomTags() {
        return new HashMap<>(customTags);
    }

    /**
     * Puts the user in a variation: the forced one, else the bucketed one if the user is in one of
     * the experiment's audiences (or it has none). False when the user gets no variation.
     */
    public synchronized boolean setupExperiment(OptimizelyExperiment experiment) {
        OptimizelyVariation variation;
        String forced = forcedVariations.get(experiment.getExperimentId());
        if (forced != null) {
            variation = experiment.getVariation(forced);
        } else if (isTargeted(experiment)) {
            variation = bucketing.bucketUser(experiment, optimizely.instanceGetUserId(optimizely.getCurrentContext()));
        } else {
            variation = null;
        }
        experiment.setActiveVariation(variation);
        return variation != null;
    }

    private boolean isTargeted(OptimizelyExperiment experiment) {
        if (experiment.getAudienceIds().isEmpty() || optimizely.getAudiencesManager() == null) {
            return true;
        }
        for (String audienceId : experiment.getAudienceIds()) {
            if (optimizely.getAudiencesManager().checkUserForAudience(audienceId, audiences)) {
                return true;
            }
        }
        return false;
    }

    public synchronized void addExperimentToRunningExperiments(OptimizelyExperiment experiment) {
        runningExperiments.put(experiment.getExperimentId(), experiment);
    }

    public static void markExperimentAsViewedIfNecessary(OptimizelyExperiment experiment, Optimizely optimizely) {
        if (!optimizely.getOptimizelyData().wasVisited(experiment)) {
            OptimizelyStorageFactory.getStorageInstance(optimizely.getCurrentContext())
                    .putString(VISITED_KEY_PREFIX + experiment.getExperimentId(), experiment.getActiveVariation().getVariationId());
        }
    }

    public boolean wasVisited(OptimizelyExperiment experiment) {
        Context context = optimizely.getCurrentContext();
        return context != null && OptimizelyStorageFactory.getStorageInstance(context)
                .getString(VISITED_KEY_PREFIX + experiment.getExperimentId(), null) != null;
    }

    /**
     * The value of a live variable in the user's running variations, or null when none sets it.
     */
    @Nullable
    public synchronized Object getVariableValue(String key) {
        for (OptimizelyExperiment experiment : runningExperiments.values()) {
            Object value = experiment.getActiveVariation().getVariable(key);
            if (value != null && value != JSONObject.NULL) {
                return value;
            }
        }
        return null;
    }

    /**
     * Experiment id to variation id of the user's running experiments.
     */
    public synchronized Map<String, String> getRunningVariations() {
        Map<String, String> variations = new HashMap<>();
        for (OptimizelyExperiment experiment : runningExperiments.values()) {
            variations.put(experiment.getExperimentId(), experiment.getActiveVariation().getVariationId());
        }
        return variations;
    }

    /**
     * The entries of one array of the data file in effect, such as "goals", "dimensions",
     * "attributes" or "plugins".
     */
    public synchronized JSONArray getSection(String name) {
        JSONArray section = dataInEffect.optJSONArray(name);
        return section != null ? section : new JSONArray();
    }

    public void reloadData() {
        String stored = readDataFile();
        if (stored != null) {
            applyDataFile(stored);
        }
    }

    public void removeDataFile() {
        storedDataFile().delete();
    }

    public void loadLocalDataFile(final Result<Void> result, boolean sync) {
        run(new Runnable() {
            @Override
            public void run() {
                String stored = readDataFile();
                result.resolve(stored != null && applyDataFile(stored), null);
            }
        }, sync);
    }

    public void fetchRemoteDataFile(@Nullable OptimizelyNetworkResult callback, boolean sync) {
        fetchRemoteDataFile(null, callback, sync);
    }

    /**
     * Downloads the data file and stores it for the next session; the callback gets the file's text
     * or the failure's status code. The result is resolved only on success, so that a failed
     * download leaves the outcome of the local load in place.
     */
    public void fetchRemoteDataFile(@Nullable final Result<Void> result, @Nullable final OptimizelyNetworkResult callback, boolean sync) {
        run(new Runnable() {
            @Override
            public void run() {
                String text;
                try {
                    text = optimizely.getDownloader().downloadDataFile();
                    new JSONObject(text);
                    Files.asCharSink(storedDataFile(), Charsets.UTF_8).write(text);
                } catch (IOException | JSONException e) {
                    optimizely.verboseLog(true, TAG, "Data file download failed: %s", e);
                    if (callback != null) {
                        callback.onDownloadError(e instanceof OptimizelyDownloader.HttpError ? ((OptimizelyDownloader.HttpError) e).statusCode : 0);
                    }
                    return;
                }
                if (shouldLoadData && !dataLoaded) {
                    applyDataFile(text);
                }
                if (result != null) {
                    result.resolve(true, null);
                }
                if (callback != null) {
                    callback.onDownloadFinished(text);
                }
            }
        }, sync);
    }

    public void setViewModule(ViewModule viewModule) {
        this.viewModule = viewModule;
    }

    public void setShouldLoadData(boolean shouldLoadData) {
        this.shouldLoadData = shouldLoadData;
    }

    public synchronized boolean hasRunnableExperimentsOrPlugins() {
        return !runningExperiments.isEmpty() || getSection("plugins").length() > 0;
    }

    /**
     * Makes a data file the one in effect and buckets the user into its running experiments.
     * Manual experiments wait for their activation. False when the text is no data file.
     */
    public boolean applyDataFile(String text) {
        synchronized (this) {
            try {
                dataInEffect = new JSONObject(text);
            } catch (JSONException e) {
                optimizely.verboseLog(true, TAG, "Data file is not valid JSON: %s", e.getMessage());
                return false;
            }
            experimentsById.clear();
            runningExperiments.clear();
            audiences.clear();
            JSONArray audienceArray = getSection("audiences");
            for (int i = 0; i < audienceArray.length(); i++) {
                JSONObject audience = audienceArray.optJSONObject(i);
                Map<String, Object> entry = new HashMap<>();
                entry.put("name", audience.optString("name"));
                entry.put("conditions", audience.opt("conditions"));
                audiences.put(audience.optString("id"), entry);
            }
            JSONArray experiments = getSection("experiments");
            for (int i = 0; i < experiments.length(); i++) {
                OptimizelyExperiment experiment = new OptimizelyExperiment(experiments.optJSONObject(i));
                experimentsById.put(experiment.getExperimentId(), experiment);
                if (experiment.isActive() && !experiment.isManual() && setupExperiment(experiment)) {
                    addExperimentToRunningExperiments(experiment);
                    markExperimentAsViewedIfNecessary(experiment, optimizely);
                }
            }
            dataLoaded = true;
        }
        optimizely.getOptimizelyVariables().notifyChanges();
        return true;
    }

    @Nullable
    private String readDataFile() {
        File file = storedDataFile();
        try {
            return file.exists() ? Files.asCharSource(file, Charsets.UTF_8).read() : null;
        } catch (IOException e) {
            return null;
        }
    }

    private File storedDataFile() {
        return new File(optimizely.getCurrentContext().getFilesDir(), DATA_FILE_NAME);
    }

    /**
     * Runs data file work on the one data thread, in the order it was asked for; a synchronous
     * caller waits for it.
     */
    private static void run(Runnable task, boolean sync) {
        if (Thread.currentThread().getName().equals(THREAD_NAME)) {
            task.run();
            return;
        }
        Future<?> done = DATA_THREAD.submit(task);
        try {
            if (sync) {
                done.get();
            }
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException(e);
        }
    }
}
