package com.optimizely;

import android.annotation.TargetApi;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import com.google.gson.JsonObject;
import com.optimizely.Audiences.DimensionsEvaluatorFactory;
import com.optimizely.Audiences.OptimizelyAttribute;
import com.optimizely.Audiences.OptimizelyAttributesManager;
import com.optimizely.Audiences.OptimizelyAudiencesManager;
import com.optimizely.Audiences.OptimizelyDimension;
import com.optimizely.CodeBlocks.OptimizelyCodeBlock;
import com.optimizely.CodeBlocks.OptimizelyCodeBlocks;
import com.optimizely.Core.OptimizelyBucketing;
import com.optimizely.Core.OptimizelyData;
import com.optimizely.Core.OptimizelyLifecycleCallbacks;
import com.optimizely.Core.OptimizelySegmentsManager;
import com.optimizely.Core.OptimizelyStorage;
import com.optimizely.Core.OptimizelyStorageFactory;
import com.optimizely.Core.OptimizelyUtils;
import com.optimizely.JSON.OptimizelyExperiment;
import com.optimizely.LogAndEvent.OptimizelyDataStore;
import com.optimizely.LogAndEvent.OptimizelyEventsManager;
import com.optimizely.LogAndEvent.OptimizelyLogManager;
import com.optimizely.LogAndEvent.OptimizelyTimeSeriesEventsManager;
import com.optimizely.LogAndEvent.Result;
import com.optimizely.Network.LoggingInterceptor;
import com.optimizely.Network.OptimizelyDownloader;
import com.optimizely.Network.OptimizelyNetworkResult;
import com.optimizely.Network.OptimizelyPreRunActions;
import com.optimizely.Variable.LiveVariable;
import com.optimizely.Variable.LiveVariable.Callback;
import com.optimizely.Variable.OptimizelyVariables;
import com.optimizely.crashreporting.OptimizelyUncaughtExceptionHandler;
import com.optimizely.integration.IntegrationEventsDispatcher;
import com.optimizely.integration.OptimizelyClassLoaderTask;
import com.optimizely.integration.OptimizelyEventListener;
import com.optimizely.integration.OptimizelyExperimentData;
import com.optimizely.integration.OptimizelyPlugin;
import com.optimizely.integration.PluginRegistry;
import com.optimizely.utils.OptimizelyLogBuffer;
import com.optimizely.utils.OptimizelySDKVerifier;
import com.optimizely.utils.OptimizelyThreadPoolExecutor;
import com.optimizely.utils.VersionResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.optimizely.LogAndEvent.OptimizelyTimeSeriesEventsManager.OptimizelyTimeSeriesMetric.NO_RUNNING_EXP;
import static com.optimizely.LogAndEvent.OptimizelyTimeSeriesEventsManager.OptimizelyTimeSeriesMetric.START_FAILED;
import static com.optimizely.LogAndEvent.OptimizelyTimeSeriesEventsManager.OptimizelyTimeSeriesMetric.START_SUCCESS;
import static com.optimizely.Optimizely.OptimizelyStartState.NOT_STARTED;
import static com.optimizely.Optimizely.OptimizelyStartState.RESTARTING;
import static com.optimizely.Optimizely.OptimizelyStartState.STARTED;
import static com.optimizely.Optimizely.OptimizelyStartState.STOPPED;
import static com.optimizely.OptimizelyRunningMode.EDIT;
import static com.optimizely.OptimizelyRunningMode.NORMAL;
import static com.optimizely.OptimizelyRunningMode.PREVIEW;

/**
 * This is the main Optimizely class. Interaction with other components of the SDK occurs here.
 */
public class Optimizely {

    static @Nullable Optimizely sharedInstance = null;
    private static Logger logger = Logger.getLogger("Optimizely Logging");

    public static final String PROJECT_ID_KEY = "com.optimizely.PROJECT_ID";
    public static final String VERBOSE_LOGGING_KEY = "com.optimizely.VERBOSE_LOGGING";
    public static final String DUMP_NETWORK_KEY = "com.optimizely.DUMP_NETWORK";

    private static final String OPTIMIZELY_TAG = "Optimizely Logging";
    private static final String USER_ID_KEY = "OptimizelyUserId";
    private static final String OPTIMIZELY_ID_KEY = "OptimizelyPPID";
    private static final String TRACK_EVENT_ERROR = "Warning! Optimizely.trackEvent called beforeOptimizely.startOptimizely. This event will not be tracked.";
    private static final String TRACK_REVENUE_ERROR = "Warning! Optimizely.trackRevenue called beforeOptimizely.startOptimizely. This event will not be tracked.";
    private static final String OPTIMIZELY_ACTIVATE_EXPERIMENT_MANUALLY_NOT_STARTED = "Optimizely.activateManualExperiment(...) needs to be called after Optimizely.startOptimizely(...)";
    private static final String OPTIMIZELY_ACTIVATE_ALL_MANUAL_EXPERIMENTS_MANUALLY_NOT_STARTED = "Optimizely.activateAllManualExperiments() needs to be called after Optimizely.startOptimizely(...)";
    private static final String OPTIMIZELY_MANUAL_ACTIVATION_WHEN_STOPPED = "Optimizely has stopped and cannot manually activate the experiment";
    private static final String OPTIMIZELY_MANUALLY_ACTIVATED_EXPERIMENT_BAD_ID = "Could not activate an experiment with id: %s. It is not a valid experiment id";
    private static final String OPTIMIZELY_MANUALLY_ACTIVATED_EXPERIMENT_NONEXISTENT = "Could not activate experiment: %s. It could not be found in your data file";
    private static final String OPTIMIZELY_MANUALLY_ACTIVATED_EXPERIMENT_DISABLED = "Could not activate experiment: %s. It has not been started. Please visit the Optimizely editor to start your experiment";
    private static final String OPTIMIZELY_MANUALLY_ACTIVATED_EXPERIMENT_NOT_MANUAL = "Could not activate experiment: %s. It is not a manual activation experiment";
    private static final String OPTIMIZELY_MANUALLY_ACTIVATED_EXPERIMENT_BAD_STATE = "Could not activate experiment: %s. Expected it to be %s but was %s";
    private static final String OPTIMIZELY_START_CANCELLED_BY_KILL_SWITCH = "Optimizely start was cancelled by the kill switch";
    private static final String OPTIMIZELY_DISABLED = "Optimizely is disabled for this version on this device because of a crash.";
    private static final String OPTIMIZELY_START_FAILED_TO_DOWNLOAD = "Optimizely failed to start because it could not download the data file.";
    private static final String PROJECT_ID_ERROR = "Tried to access project ID while Optimizely was not initialized. Returning dummy id";
    private static final String API_TOKEN_ERROR = "Tried to access API token while Optimizely was not initialized. Returning dummy token";

    // Enabled by default
    private static boolean uncaughtExceptionHandlerEnabled = true;
    private static boolean robolectricChecked = false;
    private static boolean runningInRobolectric = false;

    @Nullable Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    Context context;
    String apiToken;
    String projectId;
    @Nullable String userId;

    boolean verboseLogging;
    boolean automaticEventSending = true;
    private long dataFileDownloadInterval = 2 * 60 * 1000; // 2 min
    private Handler handler;
    /**
     * The network timeout is in milliseconds.
     */
    private int networkTimeout = 2000;
    private boolean reloadExperimentsOnForegrounding = true;
    private boolean appInForeground = false;
    @Nullable public Application application;
    private boolean editGestureEnabled = false;
    private boolean visualExperimentsEnabled = true;
    private boolean eventRecordingEnabled = true;
    private boolean killSwitchDisabled = false;
    private boolean restarting = false;
    OptimizelyRunningMode runningMode = OptimizelyRunningMode.NORMAL;
    OptimizelyStartState startState = OptimizelyStartState.NOT_STARTED;

    OkHttpClient httpClient;

    @Nullable OptimizelyDataStore dataStore;

    OptimizelyDownloader downloader;
    OptimizelyData optimizelyData;
    // OptimizelyBucket instance
    private OptimizelyBucketing bucketing = new OptimizelyBucketing(this);
    @Nullable OptimizelyAttributesManager attributesManager;
    @Nullable OptimizelySegmentsManager segmentsManager;
    @Nullable private LoggingInterceptor loggingInterceptor;

    @Nullable EditorModule editorModule;
    @Nullable ViewModule viewModule;

    OptimizelyEventsManager eventsManager;
    @NonNull OptimizelyTimeSeriesEventsManager timeSeriesEventsManager;
    OptimizelyLogManager logManager;

    @Nullable OptimizelyLogBuffer logBuffer;
    OptimizelyAudiencesManager audiencesManager;

    @NonNull OptimizelyCodeBlocks codeBlocks;
    @NonNull OptimizelyVariables variables;

    @NonNull IntegrationEventsDispatcher integrationEventsDispatcher;
    @NonNull private PluginRegistry pluginRegistry;

    Optimizely() {
        // bucketing is a field initializer, so it is already built when the constructor body runs
        // and passes it to OptimizelyData.
        optimizelyData = new OptimizelyData(this, bucketing);
        this.codeBlocks = new OptimizelyCodeBlocks(this);
        this.variables = new OptimizelyVariables(this);
        this.integrationEventsDispatcher = new IntegrationEventsDispatcher(this);
        this.pluginRegistry = new PluginRegistry(this);
    }

    public static void setDataFileDownloadInterval(long interval) {
        Optimizely optimizely = Optimizely.getInstance();
        // The new interval applies the next time a refresh is scheduled.
        optimizely.dataFileDownloadInterval = interval;
    }

    /**
     * This method is to be used by integrations to ensure consistent sendEvents interface
     * and prevent any issues if the underlying implementation changes
     */
    public static void sendEvents() {
        Optimizely optimizely = Optimizely.getInstance();
        Context ctx = optimizely.getCurrentContext();
        if (ctx != null) {
            ctx.startService(OptlyIoService.getFlushTsEventsIntent(ctx));
            ctx.startService(OptlyIoService.getFlushLogsIntent(ctx));
            if (Optimizely.getRunningMode() == NORMAL &&
                    optimizely.eventsManager != null) {
                ctx.startService(OptlyIoService.getFlushEventsIntent(ctx));
            }
        }
    }

    /**
     * Enables and disables automatic event sending
     *
     * @param automaticEventSending Set to true to enable event sending, or false to disable
     */
    public static void setAutomaticEventSending(boolean automaticEventSending) {
        Optimizely optimizely = Optimizely.getInstance();
        optimizely.automaticEventSending = automaticEventSending;
    }



    /**
     * Gets the current running mode of Optimizely.
     *
     * @return OptimizelyRunningMode enum value of current running mode
     */
    public static OptimizelyRunningMode getRunningMode() {
        return Optimizely.getInstance().runningMode;
    }

    /**
     * Sets the running mode of Optimizely. If you wish to run Optimizely in Edit mode, this method
     * must be explicitly called with OptimizelyRunningMode.EDIT before startOptimizely is called.
     *
     * @param mode The OptimizelyRunningMode to be set.
     */
    public void setRunningMode(OptimizelyRunningMode mode) {
        this.runningMode = mode;
    }

    public void setStartState(OptimizelyStartState startState) {
        this.startState = startState;
    }

    @NonNull
    public static OptimizelyStartState getStartState() {
        return Optimizely.getInstance().startState;
    }

    /**
     * This method returns the singleton instance of the Optimizely object. This object is needed
     * for most interactions with the Optimizely SDK.
     *
     * @return The Optimizely singleton object
     */
    @NonNull
    static synchronized Optimizely getInstance() {
        // The instance is created lazily. The method is synchronized so that concurrent first
        // calls share one instance.
        if (sharedInstance != null) {
            return sharedInstance;
        }
        sharedInstance = new Optimizely();
        return sharedInstance;
    }

    /**
     * Call this function to initialize Optimizely. This method sets up your mobile app to receive
     * and activate experiments.
     *
     * @param newToken   Optimizely API Token associated with your Optimizely project.
     * @param application Application
     */
    public static void startOptimizelyWithAPIToken(@NonNull String newToken,
                                                   @NonNull Application application) {
        Optimizely.getInstance().startOptimizelyInstance(newToken, application, true);
    }

    /**
     * Call this function to initialize Optimizely. This method sets up your mobile app to receive
     * and activate experiments.
     *
     * @param newToken   Optimizely API Token associated with your Optimizely project.
     * @param application Application
     * @param optimizelyListener Optional listener to get Optimizely events
     */
    public static void startOptimizelyWithAPIToken(@NonNull String newToken,
                                                   @NonNull Application application,
                                                   @Nullable OptimizelyEventListener optimizelyListener) {
        Optimizely.addOptimizelyEventListener(optimizelyListener);
        Optimizely.getInstance().startOptimizelyInstance(newToken, application, true);
    }

    /**
     * Starts Optimizely with a synchronous (blocking) call.
     *
     * @param token   Optimizely API Token associated with your Optimizely project.
     * @param application Application
     */
    public static void startOptimizely(@NonNull String token, @NonNull Application application) {
        Optimizely.getInstance().startOptimizelyInstance(token, application, true);
    }

    /**
     * Same as {@link #startOptimizely(String, Application)}, but forces an asynchronous (non-blocking) call.
     * @param token Optimizely API Token associated with your Optimizely project.
     * @param application Application
     * @param optimizelyListener Optional Optimizely event listener.
     */
    public static void startOptimizelyAsync(@NonNull String token,
                                                     @NonNull Application application,
                                                     OptimizelyEventListener optimizelyListener) {
        if (optimizelyListener != null) {
            Optimizely.addOptimizelyEventListener(optimizelyListener);
        }
        Optimizely.getInstance().startOptimizelyInstance(token, application, false);
    }

    /**
     * Enables Optimizely in Edit mode.
     * This method must be called before {@link #startOptimizely(String, Application)}.
     */
    public static void enableEditor() {
        Optimizely optimizely = Optimizely.getInstance();
        // The running mode can switch to EDIT only before the first start.
        if (optimizely.startState == NOT_STARTED) {
            optimizely.runningMode = EDIT;
        }
    }

    /**
     * Enables Optimizely in Preview mode. You can launch a preview by calling
     * {@link #launchPreview(PendingIntent)}.
     * This method must be called before {@link #startOptimizely(String, Application)}.
     */
    public static void enablePreview() {
        enablePreview(true);
    }

    /**
     * Enables Optimizely in Preview mode. You can launch a preview by calling
     * {@link #launchPreview(PendingIntent)}.
     * This method must be called before {@link #startOptimizely(String, Application)}.
     *
     * @param showFloatingButton Show a floating button.
     */
    public static void enablePreview(boolean showFloatingButton) {
        // Unlike enableEditor, PREVIEW can also be set after a stop.
        if((getStartState() == NOT_STARTED || getStartState() == STOPPED)) {
            getInstance().setRunningMode(PREVIEW);
            getInstance().setShowFloatingButton(showFloatingButton);
        }
    }

    /**
     * Launch Optimizely Preview mode. Use this method to start an Optimizely preview.
     * This method requires that Optimizely.enablePreview() has been called before
     * Optimizely.startOptimizely(...)
     *
     * @param pendingIntent The PendingIntent to launch the preview.
     */
    public static void launchPreview(PendingIntent pendingIntent) {
        EditorModule editorModule = Optimizely.getInstance().getEditorModule();
        // The preview launches only when an editor module is present and the state is STARTED.
        if (editorModule != null && getStartState() == OptimizelyStartState.STARTED) {
            editorModule.launchPreviewActivity(pendingIntent);
        }
    }

    /**
     * Enable verbose logging for debugging.
     *
     * @param enabled true to enable verbose logging.
     */
    public static void setVerboseLogging(boolean enabled) {
        Optimizely optimizely = Optimizely.getInstance();
        optimizely.verboseLogging = enabled;
    }

    /**
     * Use to enable HTTP debug logging
     *
     * @param enabled true to enable dumping network calls to the log
     */
    public static void setDumpNetworkCalls(boolean enabled) {
        Optimizely optimizely = Optimizely.getInstance();

        // Add the logging interceptor when enabled
        if (enabled) {
            // Passing false does not remove an interceptor that was added earlier.
            optimizely.loggingInterceptor = new LoggingInterceptor();
        }
    }

    /**
     * Returns a mapping of the currently active experiment ids and variation ids.
     *
     * @return Map containing pairs of active experiment ids and variations ids.
     */
    @NonNull
    public static Map<String, String> getActiveExperiments() {
        Map<String, String> activeExperiments = new HashMap<>();
        OptimizelyData optimizelyData = Optimizely.getInstance().getOptimizelyData();
        if (optimizelyData != null) {
            Map<String, OptimizelyExperiment> experimentsMap = optimizelyData.getExperimentsById();
            for (String experimentId : experimentsMap.keySet()) {
                OptimizelyExperiment experiment = experimentsMap.get(experimentId);
                if (experiment.getActiveVariation() != null) activeExperiments.put(experimentId, experiment.getActiveVariation().getVariationId());
            }
        }
        return activeExperiments;
    }

    /**
     * Get the experiment data for the specified experiment id, for UI display purposes only.
     * This data is not suitable for programmatic manipulation.
     *
     * @param experimentId The id of the experiment
     * @return OptimizelyExperimentData the state of the experiment.
     */
    @Nullable
    public static OptimizelyExperimentData getExperimentDataById(String experimentId) {
        OptimizelyExperimentData res = null;

        // This returns null unless the state is STARTED. STARTING counts as not ready here, unlike
        // in isActive().
        if (Optimizely.sharedInstance != null && Optimizely.sharedInstance.startState == STARTED) {
            OptimizelyExperiment experiment = Optimizely.sharedInstance.getOptimizelyData().getExperimentsById().get(experimentId);
            if (experiment != null) {
                res = IntegrationEventsDispatcher.getStateForExperiment(Optimizely.sharedInstance.getOptimizelyData(), experiment);
            }
        }

        return res;
    }

    /**
     * Returns a mapping of the current experiment ids and state information, for UI display purposes only.
     * This data is not suitable for programmatic manipulation.
     *
     * @return Map containing pairs of experiment ids and OptimizelyExperimentDatas.
     */
    @NonNull
    public static Map<String, OptimizelyExperimentData> getAllExperiments() {
        Map<String, OptimizelyExperimentData> allExperiments = new HashMap<>();
        OptimizelyData optimizelyData = Optimizely.getInstance().getOptimizelyData();
        if (optimizelyData != null) {
            Map<String, OptimizelyExperiment> experimentsMap = optimizelyData.getExperimentsById();
            OptimizelyExperiment experiment;
            for (String experimentId : experimentsMap.keySet()) {
                experiment = experimentsMap.get(experimentId);
                if (experiment != null) {
                    allExperiments.put(experimentId, IntegrationEventsDispatcher.getStateForExperiment(optimizelyData, experiment));
                }
            }
        }
        return allExperiments;
    }
    /**
     Returns a mapping of currently active and past experiments, for UI display purposes only.
     Current user experiments should not be mixed with unmodifiable past user experiments for programmatic manipulation.
     @return Map containing pairs of experiment ids and OptimizelyExperimentDatas.
     */
    public static @NonNull Map<String,OptimizelyExperimentData> getVisitedExperiments()
    {
        Map<String,OptimizelyExperimentData> experimentDataMap = new HashMap<>();
        OptimizelyData optimizelyData = Optimizely.getInstance().getOptimizelyData();
        if (optimizelyData != null) {
            Map<String, OptimizelyExperiment> experimentsMap = optimizelyData.getExperimentsById();

            for (String experimentId : experimentsMap.keySet())
            {
                OptimizelyExperiment experiment = experimentsMap.get(experimentId);
                if (experiment != null) {
                    OptimizelyExperimentData experimentData = IntegrationEventsDispatcher.getStateForExperiment(optimizelyData, experiment);
                    // Disabled experiments are left out even if the user has visited them.
                    if (experimentData.visitedEver &&
                            !experimentData.state.equals("optimizelyExperimentDataStateDisabled")) {
                        experimentDataMap.put(experimentId, experimentData);
                    }
                }
            }
        }
        return experimentDataMap;
    }

    /**
     * Returns an ArrayList of available OptimizelyDimensions. The list is empty if Optimizely
     * has no current context.
     *
     * @return ArrayList of OptimizelyDimensions
     */
    @NonNull
    public static ArrayList<OptimizelyDimension> getDimensions() {
        Optimizely optimizely = Optimizely.getInstance();
        Context context = optimizely.getCurrentContext();
        if (context != null) {
            return optimizely.getOptimizelyAttributesManager(context).getDimensions();
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Returns an ArrayList of available OptimizelyAttributes. The list is empty if Optimizely
     * has no current context.
     *
     * @return ArrayList of OptimizelyAttributes
     */
    @NonNull
    public static ArrayList<OptimizelyAttribute> getAttributes() {
        Optimizely optimizely = Optimizely.getInstance();
        Context context = optimizely.getCurrentContext();
        if (context != null) {
            return optimizely.getOptimizelyAttributesManager(context).getAttributes();
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Returns the value for a given OptimizelyAttribute id.
     *
     * @param attributeId OptimizelyAttribute id
     * @return Value
     */
    @Nullable
    public static String getValueForAttributeId(@NonNull String attributeId) {
        String res = null;
        Optimizely optimizely = Optimizely.getInstance();
        Context context = optimizely.getCurrentContext();
        // Without a context, the method returns null. The error is logged only when Optimizely is
        // not STARTED.
        if (context == null) {
            if (Optimizely.getStartState() != OptimizelyStartState.STARTED) {
                logError("Optimizely.getValueForAttributeId(String, String) can only be used after starting Optimizely. " +
                        "To get a value before starting Optimizely, use Optimizely.getValueForAttributeId(String, String, Context).");
            }
        } else {
            res = optimizely.getOptimizelyAttributesManager(context).getValueForAttributeId(attributeId);
        }
        return res;
    }

    /**
     * Returns the value for a given OptimizelyAttribute id.
     *
     * @param attributeId OptimizelyAttribute id
     * @param context Context Optimizely context needed to access user's stored values
     * @return Value
     */
    @Nullable
    public static String getValueForAttributeId(@NonNull String attributeId, @NonNull Context context) {
        return Optimizely.getInstance().getOptimizelyAttributesManager(context).getValueForAttributeId(attributeId, context);
    }

    /**
     * Returns the value for a given OptimizelyAttribute api name.
     *
     * @param apiName OptimizelyAttribute api name
     * @return Value
     */
    @Nullable
    public static String getValueForAttributeApiName(@NonNull String apiName) {
        String res = null;
        Optimizely optimizely = Optimizely.getInstance();
        Context context = optimizely.getCurrentContext();
        if (context == null) {
            if (Optimizely.getStartState() != OptimizelyStartState.STARTED) {
                logError("Optimizely.getValueForAttributeApiName(String, String) can only be used after starting Optimizely. " +
                        "To get a value before starting Optimizely, use Optimizely.getValueForAttributeApiName(String, String, Context).");
            }
        } else {
            res = optimizely.getOptimizelyAttributesManager(context).getValueForAttributeApiName(apiName);
        }
        return res;
    }

    /**
     * Returns the value for a given OptimizelyAttribute api name.
     *
     * @param apiName OptimizelyAttribute api name
     * @param context Context Optimizely context needed to access user's stored values
     * @return Value
     */
    @Nullable
    public static String getValueForAttributeApiName(@NonNull String apiName, @NonNull Context context) {
        return Optimizely.getInstance().getOptimizelyAttributesManager(context).getValueForAttributeApiName(apiName, context);
    }

    /**
     * Sets the value for a given OptimizelyAttribute id.
     *
     * @param attributeId OptimizelyAttribute id
     * @param value Value
     */
    public static boolean setValueForAttributeId(@Nullable String attributeId,
                                                 @NonNull String value) {
        boolean res = false;
        Optimizely optimizely = Optimizely.getInstance();
        Context context = optimizely.getCurrentContext();
        if (context == null) {
            if (Optimizely.getStartState() != OptimizelyStartState.STARTED) {
                logError("Optimizely.setValueForAttributeId(String, String) can only be used after starting Optimizely. " +
                        "To set a value before starting Optimizely, use Optimizely.setValueForAttributeId(String, String, Context).");
            }
        } else {
            res = optimizely.getOptimizelyAttributesManager(context).setValueForAttributeId(attributeId, value);
        }
        return res;
    }

    /**
     * Sets the value for a given OptimizelyAttribute id.
     *
     * @param attributeId OptimizelyAttribute id
     * @param value Value
     * @param context Context Optimizely context needed to access user's stored values
     */
    public static boolean setValueForAttributeId(@Nullable String attributeId,
                                                 @NonNull String value,
                                                 @NonNull Context context) {
        return Optimizely.getInstance().getOptimizelyAttributesManager(context).setValueForAttributeId(attributeId, value, context);
    }

    /**
     * Sets the value for a given OptimizelyAttribute api name.
     *
     * @param apiName OptimizelyAttribute api name
     * @param value Value
     */
    public static boolean setValueForAttributeApiName(@Nullable String apiName,
                                                      @NonNull String value) {
        boolean res = false;
        Optimizely optimizely = Optimizely.getInstance();
        Context context = optimizely.getCurrentContext();
        if (context == null) {
            if (Optimizely.getStartState() != OptimizelyStartState.STARTED) {
                logError("Optimizely.setValueForAttributeApiName(String, String) can only be used after starting Optimizely. " +
                        "To set a value before starting Optimizely, use Optimizely.setValueForAttributeApiName(String, String, Context).");
            }
        } else {
            res = optimizely.getOptimizelyAttributesManager(context).setValueForAttributeApiName(apiName, value);
        }
        return res;
    }

    /**
     * Sets the value for a given OptimizelyAttribute api name.
     *
     * @param apiName OptimizelyAttribute api name
     * @param value Value
     * @param context Context Optimizely context needed to access user's stored values
     */
    public static boolean setValueForAttributeApiName(@Nullable String apiName,
                                                      @NonNull String value,
                                                      @NonNull Context context) {
        return Optimizely.getInstance().getOptimizelyAttributesManager(context).setValueForAttributeApiName(apiName, value, context);
    }

    /**
     * Forces the SDK to use a specific variation for an experiment.
     *
     * @param experimentId The experiment id
     * @param variationId  The variation id
     */
    public static void forceVariation(String experimentId, String variationId) {
        Optimizely optimizely = Optimizely.getInstance();
        // Forcing a variation is honoured only in NORMAL or PREVIEW mode and only before start or
        // during a restart. Every other call is ignored without any message.
        boolean isSupportedMode = (optimizely.runningMode == NORMAL) ||
                                  (optimizely.runningMode == PREVIEW);
        boolean isSupportedState = (optimizely.startState == NOT_STARTED) ||
                                   (optimizely.startState == RESTARTING);
        if (isSupportedMode && isSupportedState) {
            optimizely.optimizelyData.forceVariationForExperiment(experimentId, variationId);
        }
    }

// User Generated Code Blocks Getters

    public static OptimizelyCodeBlock codeBlockWithBranchNames(@NonNull String name, @NonNull String... branches) {
        return getInstance().getOptimizelyCodeBlocks().makeCodeBlock(name, branches);
    }

    /**
     * Creates a new OptimizelyCodeBlockBuilder so that you can create a new code block.
     *
     * @param name name corresponding to the code block
     * @return OptimizelyCodeBlocks.OptimizelyCodeBlockBuilder
     */
    @NonNull
    public static OptimizelyCodeBlocks.OptimizelyCodeBlockBuilder codeBlock(@NonNull String name) {
        return getInstance().getOptimizelyCodeBlocks().blockBuilder(name);
    }

    /**
     * Get a string variable by key.
     *
     * @param key          name of the variable
     * @param defaultValue default value to return
     * @return LiveVariable<String>
     */
    @NonNull
    public static LiveVariable<String> stringForKey(@NonNull String key,
                                                          @NonNull String defaultValue) {
        return getInstance().getOptimizelyVariables().stringForKey(key, defaultValue, null);
    }

    /**
     * Get a string variable by key.
     *
     * @param key          name of the variable
     * @param defaultValue default value to return
     * @param callback     Callback to fire with updates, null if Optimizely should keep a reference
     * @return LiveVariable<String>
     */
    @NonNull
    public static LiveVariable<String> stringForKey(@NonNull String key,
                                                          @NonNull String defaultValue,
                                                          @Nullable Callback<String> callback) {
        return getInstance().getOptimizelyVariables().stringForKey(key, defaultValue, callback);
    }

    /**
     * Get a boolean variable by key
     *
     * @param key          name of the variable
     * @param defaultValue default value to return
     * @return LiveVariable<Boolean>
     */
    @NonNull
    public static LiveVariable<Boolean> booleanForKey(@NonNull String key,
                                                            @NonNull Boolean defaultValue) {
        return getInstance().getOptimizelyVariables().booleanForKey(key, defaultValue, null);
    }

    /**
     * Get a boolean variable by key
     *
     * @param key          name of the variable
     * @param defaultValue default value to return
     * @param callback     Callback to fire with updates, null if Optimizely should keep a reference
     * @return LiveVariable<Boolean>
     */
    @NonNull
    public static LiveVariable<Boolean> booleanForKey(@NonNull String key,
                                                            @NonNull Boolean defaultValue,
                                                            @Nullable Callback<Boolean> callback) {
        return getInstance().getOptimizelyVariables().booleanForKey(key, defaultValue, callback);
    }

    /**
     * Get a integer variable by key
     *
     * @param key          name of the variable
     * @param defaultValue default value to return
     * @return LiveVariable<Integer>
     */
    @NonNull
    public static LiveVariable<Integer> integerForKey(@NonNull String key, int defaultValue) {
        return getInstance().getOptimizelyVariables().integerForKey(key, defaultValue, null);
    }

    /**
     * Get a integer variable by key
     *
     * @param key          name of the variable
     * @param defaultValue default value to return
     * @param callback     Callback to fire with updates, null if Optimizely should keep a reference
     * @return LiveVariable<Integer>
     */
    @NonNull
    public static LiveVariable<Integer> integerForKey(@NonNull String key, int defaultValue,
                                                            @Nullable Callback<Integer> callback) {
        return getInstance().getOptimizelyVariables().integerForKey(key, defaultValue, callback);
    }

    /**
     * Manually fetch the latest data file synchronously. It is recommended that you call this
     * method from a background thread to avoid blocking your user interface.
     */
    public static void fetchNewDataFile() {
        Optimizely.getInstance().fetchNewDataFile(false);
    }

    /**
     * Manually fetch the latest data file asynchronously.
     */
    public static void fetchNewDataFileAsync() {
        Optimizely.getInstance().fetchNewDataFile(true);
    }

    // Variable Getters

    /**
     * This method enables/disables the uncaught exception handler. By default, the uncaught exception
     * handler is enabled.
     *
     * @param enable Enable or disable uncaught exception handler.
     */
    public static void setEnableUncaughtExceptionHandler(boolean enable) {
        Optimizely.uncaughtExceptionHandlerEnabled = enable;
    }

    @NonNull
    public static LiveVariable<Float> floatForKey(@NonNull String key, float defaultValue) {
        return getInstance().variables.floatForKey(key, defaultValue, null);
    }

    @NonNull
    public static LiveVariable<Float> floatForKey(@NonNull String key, float defaultValue,
                                  @Nullable Callback<Float> callback) {
        return getInstance().variables.floatForKey(key, defaultValue, callback);
    }

    @NonNull
    public static LiveVariable<Integer> colorForKey(@NonNull String key, int defaultValue) {
        return getInstance().variables.colorForKey(key, defaultValue, null);
    }

    @NonNull
    public static LiveVariable<Integer> colorForKey(@NonNull String key, int defaultValue,
                                    @Nullable Callback<Integer> callback) {
        return getInstance().variables.colorForKey(key, defaultValue, callback);
    }

    @NonNull
    public static LiveVariable<Point> pointForKey(@NonNull String key, @NonNull Point defaultValue) {
        return getInstance().variables.pointForKey(key, defaultValue, null);
    }

    @NonNull
    public static LiveVariable<Point> pointForKey(@NonNull String key, @NonNull Point defaultValue,
                                  @Nullable Callback<Point> callback) {
        return getInstance().variables.pointForKey(key, defaultValue, callback);
    }

    @NonNull
    public static LiveVariable<Rect> rectForKey(@NonNull String key, @NonNull Rect defaultValue) {
        return getInstance().variables.rectForKey(key, defaultValue, null);
    }

    @NonNull
    public static LiveVariable<Rect> rectForKey(@NonNull String key, @NonNull Rect defaultValue,
                                @Nullable Callback<Rect> callback) {
        return getInstance().variables.rectForKey(key, defaultValue, callback);
    }


    /**
     * Get a string variable by key.
     *
     * @param key           name of the variable
     * @param defaultValue  default value to return
     * @return LiveVariable<String>
     */
    @NonNull
    public static LiveVariable<String> stringVariable(@NonNull String key, @NonNull String defaultValue) {
        return getInstance().variables.stringForKey(key, defaultValue, null);
    }

    /**
     * Get a string variable by key.
     *
     * @param key           name of the variable
     * @param defaultValue  default value to return
     * @param callback      Callback to fire with updates, null if Optimizely should keep a reference
     * @return LiveVariable<String>
     */
    @NonNull
    public static LiveVariable<String> stringVariable(@NonNull String key,
                                                      @NonNull String defaultValue,
                                                      @Nullable Callback<String> callback) {
        return getInstance().variables.stringForKey(key, defaultValue, callback);
    }

    /**
     * Get a boolean variable by key
     *
     * @param key           name of the variable
     * @param defaultValue  default value to return
     * @return LiveVariable<Boolean>
     */
    @NonNull
    public static LiveVariable<Boolean> booleanVariable(@NonNull String key, @NonNull Boolean defaultValue) {
        return getInstance().variables.booleanForKey(key, defaultValue, null);
    }

    /**
     * Get a boolean variable by key
     *
     * @param key           name of the variable
     * @param defaultValue  default value to return
     * @param callback      Callback to fire with updates, null if Optimizely should keep a reference
     * @return LiveVariable<Boolean>
     */
    @NonNull
    public static LiveVariable<Boolean> booleanVariable(@NonNull String key,
                                                        @NonNull Boolean defaultValue,
                                                        @Nullable Callback<Boolean> callback) {
        return getInstance().variables.booleanForKey(key, defaultValue, callback);
    }

    /**
     * Get a integer variable by key
     *
     * @param key           name of the variable
     * @param defaultValue  default value to return
     * @return LiveVariable<Integer>
     */
    @NonNull
    public static LiveVariable<Integer> integerVariable(@NonNull String key, int defaultValue) {
        return getInstance().variables.integerForKey(key, defaultValue, null);
    }

    /**
     * Get a integer variable by key
     *
     * @param key           name of the variable
     * @param defaultValue  default value to return
     * @param callback      Callback to fire with updates, null if Optimizely should keep a reference
     * @return LiveVariable<Integer>
     */
    @NonNull
    public static LiveVariable<Integer> integerVariable(@NonNull String key, int defaultValue,
                                        @Nullable Callback<Integer> callback) {
        return getInstance().variables.integerForKey(key, defaultValue, callback);
    }

    /**
     * Get a float variable by key
     *
     * @param key           name of the variable
     * @param defaultValue  default value to return
     * @return LiveVariable<Float>
     */
    @NonNull
    public static LiveVariable<Float> floatVariable(@NonNull String key, float defaultValue) {
        return getInstance().variables.floatForKey(key, defaultValue, null);
    }

    /**
     * Get a float variable by key
     *
     * @param key           name of the variable
     * @param defaultValue  default value to return
     * @param callback      Callback to fire with updates, null if Optimizely should keep a reference
     * @return LiveVariable<Float>
     */
    @NonNull
    public static LiveVariable<Float> floatVariable(@NonNull String key, float defaultValue,
                                    @Nullable Callback<Float> callback) {
        return getInstance().variables.floatForKey(key, defaultValue, callback);
    }

    /**
     * Get a color variable by key
     *
     * @param key           name of the variable
     * @param defaultValue  default value to return
     * @return LiveVariable<Integer>
     */
    @NonNull
    public static LiveVariable<Integer> colorVariable(@NonNull String key, int defaultValue) {
        return getInstance().variables.colorForKey(key, defaultValue, null);
    }

    /**
     * Get a color variable by key
     *
     * @param key           name of the variable
     * @param defaultValue  default value to return
     * @param callback      Callback to fire with updates, null if Optimizely should keep a reference
     * @return LiveVariable<Integer>
     */
    @NonNull public static LiveVariable<Integer> colorVariable(@NonNull String key, int defaultValue,
                                          @Nullable Callback<Integer> callback) {
        return getInstance().variables.colorForKey(key, defaultValue, callback);
    }

    /**
     * Get a point variable by key
     *
     * @param key           name of the variable
     * @param defaultValue  default value to return
     * @return LiveVariable<Point>
     */
    @NonNull public static LiveVariable<Point> pointVariable(@NonNull String key, @Nullable Point defaultValue) {
        return getInstance().variables.pointForKey(key, defaultValue, null);
    }

    /**
     * Get a point variable by key
     *
     * @param key           name of the variable
     * @param defaultValue  default value to return
     * @param callback      Callback to fire with updates, null if Optimizely should keep a reference
     * @return LiveVariable<Point>
     */
    @NonNull
    public static LiveVariable<Point> pointVariable(@NonNull String key, @NonNull Point defaultValue,
                                  @Nullable Callback<Point> callback) {
        return getInstance().variables.pointForKey(key, defaultValue, callback);
    }

    /**
     * Get a rect variable by key
     *
     * @param key           name of the variable
     * @param defaultValue  default value to return
     * @return LiveVariable<Rect>
     */
    @NonNull
    public static LiveVariable<Rect> rectVariable(@NonNull String key, @NonNull Rect defaultValue) {
        return getInstance().variables.rectForKey(key, defaultValue, null);
    }

    /**
     * Get a rect variable by key
     *
     * @param key           name of the variable
     * @param defaultValue  default value to return
     * @param callback      Callback to fire with updates, null if Optimizely should keep a reference
     * @return LiveVariable<Rect>
     */
    @NonNull
    public static LiveVariable<Rect> rectVariable(@NonNull String key, @NonNull Rect defaultValue,
                                @Nullable Callback<Rect> callback) {
        return getInstance().variables.rectForKey(key, defaultValue, callback);
    }

    /**
     * Tracks a user event.
     * This function can take a simple event name (The title of the event in Optimizely)
     *
     * @param actionName     Event name (must match exactly the name of the event as defined in the dashboard)
     */
    public static void trackEvent(@Nullable String actionName) {
        if (actionName != null) {
            Optimizely optimizely = Optimizely.getInstance();

            // In EDIT mode the event is also sent to the editor, whether or not tracking is
            // active.
            if (optimizely.isEditorEnabled() && optimizely.editorModule != null) {
                JsonObject event = new JsonObject();
                event.addProperty("action", "trackEvent");
                event.addProperty("description", actionName);
                optimizely.editorModule.sendObjectImmediate(event);
            }
            if (optimizely.isActive() && optimizely.eventsManager != null) {
                OptimizelyEventsManager eventsManager = optimizely.getOptimizelyEventsManager();
                Intent intent = eventsManager.buildCustomEventIntent(actionName,
                        eventsManager.goalsData(actionName, OptimizelyEventsManager.OptimizelyEventType.CUSTOM_EVENT));
                if (intent != null) {
                    Optimizely.getInstance().getCurrentContext().startService(intent);
                }
                // Outside app store builds, the event is flushed right away. In app store builds
                // it waits for the scheduled flush.
                if (intent != null && !OptimizelyUtils.isAppStoreApp(optimizely.getCurrentContext())) {
                    Optimizely.sendEvents();
                }
            } else {
                optimizely.verboseLog(true, OPTIMIZELY_TAG, TRACK_EVENT_ERROR);
            }
        }
    }

    /**
     * Track a revenue event
     *
     * @param revenueInCents Amount of revenue in cents to track.
     */
    @Deprecated
    public static void trackRevenue(int revenueInCents) {
        trackRevenueWithDescription(revenueInCents, null);
    }

    /**
     * Track a revenue event with description
     * @param revenueInCents Amount of revenue in cents to track.
     * @param eventDescription An optional description for the event
     */
    public static void trackRevenueWithDescription(int revenueInCents, String eventDescription) {
        Optimizely optimizely = Optimizely.getInstance();
        if (optimizely.isActive() && optimizely.eventsManager != null) {
            Intent intent = optimizely.getOptimizelyEventsManager().buildRevenueEventIntent(revenueInCents, eventDescription);
            if (intent != null) {
                Optimizely.getInstance().getCurrentContext().startService(intent);
            }
            if (intent != null && !OptimizelyUtils.isAppStoreApp(optimizely.getCurrentContext())) {
                Optimizely.sendEvents();
            }
        } else {
            optimizely.verboseLog(true, OPTIMIZELY_TAG, TRACK_REVENUE_ERROR);
        }
    }

    /**
     * Set a key/value pair to be used in conjunction with reporting
     * @param key name of the tag
     * @param value value of the tag
     */
    public static void setCustomTag(@NonNull String key, @Nullable String value) {
        Optimizely optimizely = Optimizely.getInstance();
        if (optimizely.optimizelyData != null) {
            optimizely.optimizelyData.setCustomTag(key, value);
        }
    }

    /**
     * Manually activate a manual experiment.
     * This function can be used with experiments of type MANUAL_ACTIVATION. This should only be
     * necessary when using manually activated experiments; for "standard" (non-manual activated)
     * experiments, you can ignore this method.
     *
     * @param experimentId Id of the manually activated experiment to activate
     * @return boolean true if the experiment is running and the experimentType is MANUAL_ACTIVATION, false otherwise
     */
    public static boolean activateManualExperiment(@Nullable String experimentId)
    {
        boolean manualExpActivatedSuccessfully = false;
        Optimizely optimizely = Optimizely.getInstance();

        // Always succeeds in Edit mode
        if (optimizely.runningMode == EDIT) {
            return true;
        }

        optimizely.verboseLog(false, OPTIMIZELY_TAG, "Attempting to manually activate experiment: " + experimentId);

        // NOT_STARTED and STOPPED fail here.
        if (optimizely.startState == NOT_STARTED) {
            optimizely.verboseLog(true, OPTIMIZELY_TAG, OPTIMIZELY_ACTIVATE_EXPERIMENT_MANUALLY_NOT_STARTED);
            return false;
        }

        if (optimizely.startState == STOPPED) {
            optimizely.verboseLog(false, OPTIMIZELY_TAG, OPTIMIZELY_MANUAL_ACTIVATION_WHEN_STOPPED);
            return false;
        }

        if (experimentId == null) {
            optimizely.verboseLog(true, OPTIMIZELY_TAG, String.format(OPTIMIZELY_MANUALLY_ACTIVATED_EXPERIMENT_BAD_ID, experimentId));
            return false;
        }

        OptimizelyExperiment manualExperiment;

        // Look up experiment, and error check
        manualExperiment = optimizely.optimizelyData.getExperimentsById().get(experimentId);
        if (manualExperiment == null) {
            optimizely.verboseLog(true, OPTIMIZELY_TAG, String.format(OPTIMIZELY_MANUALLY_ACTIVATED_EXPERIMENT_NONEXISTENT, experimentId));
            return false;
        } else if (!manualExperiment.isActive()) {
            optimizely.verboseLog(true, OPTIMIZELY_TAG, String.format(OPTIMIZELY_MANUALLY_ACTIVATED_EXPERIMENT_DISABLED, experimentId));
            return false;
        } else if (!manualExperiment.isManual()) {
            optimizely.verboseLog(true, OPTIMIZELY_TAG, String.format(OPTIMIZELY_MANUALLY_ACTIVATED_EXPERIMENT_NOT_MANUAL, experimentId));
            return false;
        } else if (!manualExperiment.getState().equals("ExperimentStatePending")) {
            optimizely.verboseLog(false, OPTIMIZELY_TAG, OPTIMIZELY_MANUALLY_ACTIVATED_EXPERIMENT_BAD_STATE, experimentId, "ExperimentStatePending", manualExperiment.getState());
            return false;
        }

        // If no errors, add experiment down the pipeline for loading and dispatching
        if (optimizely.optimizelyData.setupExperiment(manualExperiment)) {
            optimizely.optimizelyData.addExperimentToRunningExperiments(manualExperiment);
            OptimizelyData.markExperimentAsViewedIfNecessary(manualExperiment, optimizely);
            manualExpActivatedSuccessfully = true;
        }

        return manualExpActivatedSuccessfully;
    }

    /**
     * Manually activate all manual experiments; ignore all "standard" experiments.
     * This method mimics calling activateManualExperiment(String) on every manual experiment
     * in the data file.
     *
     * @return boolean true if all of those manually activated experiments were able to be activated
     */
    public static boolean activateAllManualExperiments()
    {
        boolean allManualExpActivatedSuccessfully;
        Optimizely optimizely = Optimizely.getInstance();

        // Always succeeds in Edit mode
        if (optimizely.runningMode == EDIT) {
            return true;
        }

        optimizely.verboseLog(false, OPTIMIZELY_TAG, "Attempting to manually activate all manual experiments" );

        if (optimizely.startState == NOT_STARTED) {
            optimizely.verboseLog(true, OPTIMIZELY_TAG, OPTIMIZELY_ACTIVATE_ALL_MANUAL_EXPERIMENTS_MANUALLY_NOT_STARTED);
            allManualExpActivatedSuccessfully = false;
        } else {
            allManualExpActivatedSuccessfully = true;
            for(OptimizelyExperiment experiment : optimizely.optimizelyData.getExperimentsById().values()) {
                if (experiment != null) {
                    if (experiment.isManual()) {
                        // Each manual experiment is attempted, also after an earlier one failed.
                        allManualExpActivatedSuccessfully = activateManualExperiment(experiment.getExperimentId()) &&
                                allManualExpActivatedSuccessfully;
                    }
                }
            }
        }

        return allManualExpActivatedSuccessfully;
    }

    /**
     * Reloads the experiment data.
     *
     * @see Optimizely#refreshExperimentData()
     */
    public static void refreshExperiments() {
        Optimizely optimizely = Optimizely.getInstance();
        if (optimizely.optimizelyData != null) {
            optimizely.optimizelyData.reloadData();
        }
    }

    /**
     * Same as {@link Optimizely#refreshExperiments()}.
     */
    public static void refreshExperimentData() {
        Optimizely.refreshExperiments();
    }

    /**
     * Chooses whether or not the data file is refreshed on foregrounding. By default, it is true.
     *
     * @param shouldRefresh Set whether you want the data file refreshed when your app is foregrounded or not.
     */
    public static void setshouldReloadExperimentsOnForegrounding(boolean shouldRefresh) {
        Optimizely.getInstance().reloadExperimentsOnForegrounding = shouldRefresh;
    }

    //IntegrationEventsListener Methods

    /**
     * Adds the {@link OptimizelyEventListener} listener.
     */
    public static void addOptimizelyEventListener(@NonNull OptimizelyEventListener listener) {
        Optimizely.getInstance().integrationEventsDispatcher.addListener(listener);
    }

    /**
     * Removes the {@link OptimizelyEventListener} listener.
     */
    public static void removeOptimizelyEventListener(@NonNull OptimizelyEventListener listener) {
        Optimizely.getInstance().integrationEventsDispatcher.removeListener(listener);
    }

    //Plugin Methods

    /**
     * Registers the OptimizelyPlugin.
     * @param optimizelyPlugin The plugin to register
     */
    public static void registerPlugin(@Nullable OptimizelyPlugin optimizelyPlugin) {
        if (optimizelyPlugin != null) {
            // The second argument is true when Optimizely is not yet active.
            Optimizely.getInstance().getPluginRegistry().registerPlugin(optimizelyPlugin,
                    !Optimizely.getInstance().isActive());
        }
    }

    /**
     * Adds the OptimizelyPlugin to a whitelist with optional configuration object.
     * @param optimizelyPlugin The plugin to whitelist
     * @param optimizelyPluginConfig Optional configuration object for the plugin
     */
    public static void whitelistPlugin(@Nullable OptimizelyPlugin optimizelyPlugin, @Nullable JSONObject optimizelyPluginConfig) {
        if (optimizelyPlugin != null) {
            Optimizely.getInstance().getPluginRegistry().enablePlugin(optimizelyPlugin.getPluginId(), optimizelyPluginConfig);
        }
    }

    /**
     * SDK Version.
     *
     * @return SDK Version.
     */
    public static String sdkVersion() {
        return Build.sdkVersion();
    }

    /**
     * Disable the custom kill switch that uses the action endpoint check.
     */
    public static void disableKillSwitch() {
        getInstance().killSwitchDisabled = true;
    }

    /**
     * Register Classes with OptlyVar/OptlyCodeBlocks fields.
     *
     * @param theseClasses Classes to Register
     */
    public static void registerClassWithOptlyFields(Class... theseClasses) {
        OptimizelyClassLoaderTask.registerClassWithOptlyFields(theseClasses);
    }

    /**
     * Track a view goal
     *
     * @param goal the view goal to track
     */
    public static void trackViewGoal(@Nullable String goal) {
        Optimizely optimizely = Optimizely.getInstance();

        if (!Optimizely.getStartState().equals(STARTED)) {
            optimizely.verboseLog(OPTIMIZELY_TAG, "Trying to track view goal before starting optimizely.");
            return;
        }

        ViewModule viewModule = optimizely.getViewModule();
        if (viewModule != null) {
            viewModule.trackViewGoal(goal);
        } else {
            optimizely.verboseLog(OPTIMIZELY_TAG, "Are you using selective modules? Tried to track View goal without editor and view modules included.");
        }
    }

    /**
     * Under Robolectric, messages are also sent to the JVM logger so they show up in test output.
     */
    private static void logError(String message) {
        Log.e("Optimizely Logging", message);
        if (isRobolectric()) {
            logger.log(Level.SEVERE, message);
        }
    }

    private static void logDebug(String message) {
        Log.d("Optimizely Logging", message);
        if (isRobolectric()) {
            logger.log(Level.INFO, message);
        }
    }

    /**
     * The lookup result is cached after the first call. The class is looked up with
     * initialize=false, so none of its static code runs.
     */
    static boolean isRobolectric() {
        if (robolectricChecked) {
            return runningInRobolectric;
        }

        try {
            Class.forName("org.robolectric.Robolectric", false, ClassLoader.getSystemClassLoader());
            runningInRobolectric = true;
        } catch (ClassNotFoundException x) {
            runningInRobolectric = false;
        }

        robolectricChecked = true;
        return runningInRobolectric;
    }

    public static boolean getAppInForeground() {
        return Optimizely.getInstance().appInForeground;
    }

    public static void setAppInForeground(boolean foreground) {
        Optimizely optimizely = Optimizely.getInstance();
        // Only a background-to-foreground transition schedules refreshes. Repeated foreground
        // calls and moves to the background just store the flag.
        if (optimizely.appInForeground || !foreground) {
            optimizely.appInForeground = foreground;
            return;
        }
        // Coming to the foreground: schedule periodic data file refreshes so we stay up to date
        optimizely.scheduleDataFileRefresh();
        // The flag is set after scheduling so that the check above sees the old value.
        optimizely.appInForeground = foreground;
    }

    /**
     * This works only before start. It clears all storage, including the data file, and resets the
     * cached user id. The context is set just for the duration of this work and then reset to
     * null.
     */
    public static void resetUserBucketing(@NonNull Context context) {
        OptimizelyStartState startState = Optimizely.getStartState();
        if (startState == OptimizelyStartState.NOT_STARTED) {
            Optimizely.getInstance().context = context;
            OptimizelyStorage storage = OptimizelyStorageFactory.getStorageInstance(context);
            storage.clearAll();
            // datafile is a special case that we want it to purge after resetUserBucketing.
            Optimizely.getInstance().getOptimizelyData().removeDataFile();
            Optimizely.getInstance().userId = null;
            storage.remove(USER_ID_KEY);
            Optimizely.getInstance().context = null;
        } else {
            Optimizely.getInstance().verboseLog(true, OPTIMIZELY_TAG, "Optimizely.resetUserBucketing() needs to be called before Optimizely.startOptimizelyWithAPIToken(...)");
        }
    }

    public static void setUserId(@NonNull Context context, @Nullable String ppid) {
        Optimizely.getInstance().storeUserId(context, ppid);
    }

    @NonNull
    public static String getUserId(@NonNull Context context) {
        return Optimizely.getInstance().instanceGetUserId(context);
    }

    public static void setUniversalUserId(@NonNull Context context, @Nullable String ppid) {
        Optimizely.getInstance().storeUserId(context, ppid);
    }

    @Nullable
    public static String getUniversalUserId(@NonNull Context context) {
        return Optimizely.getInstance().getPPID(context);
    }

    @NonNull
    public static String getOptimizelyEndUserId(@NonNull Context context) {
        return Optimizely.getInstance().getRandomUserId(context);
    }

    public static void setOptimizelyId(@NonNull String optimizelyId, View view) {
        ViewModule viewModule = Optimizely.getInstance().viewModule;
        if (viewModule != null) {
            viewModule.setOptimizelyId(optimizelyId, view);
        }
    }

    @NonNull
    public static JSONArray getAudiences() {
        JSONArray jsonAudiences = new JSONArray();
        // The result is an empty array unless the state is STARTED. An entry that fails to
        // serialise is logged and skipped.
        if (Optimizely.sharedInstance != null && sharedInstance.startState == STARTED) {
            Map<String, Map<String, Object>> audiences = Optimizely.sharedInstance.getOptimizelyData().getAudiences();
            for (Map.Entry<String, Map<String, Object>> audience :
                    audiences.entrySet()) {
                try {
                    JSONObject jsonAudience = new JSONObject();
                    jsonAudience.put("audience_id", audience.getKey());
                    jsonAudience.put("name", audience.getValue().get("name"));
                    jsonAudience.put("conditions", audience.getValue().get("conditions"));
                    jsonAudiences.put(jsonAudience);
                } catch (JSONException e) {
                    Optimizely.sharedInstance.verboseLog(true, OPTIMIZELY_TAG, "Error putting Object into audience. Error: %s", e.getLocalizedMessage());
                }
            }
        }

        return jsonAudiences;
    }

    public static boolean isUserInAudience(@NonNull String audienceId) {
        Map<String, Map<String, Object>> audiences = Optimizely.getInstance().getOptimizelyData().getAudiences();
        // This returns false while no audiences manager exists, which is the case until components
        // are initialised at start.
        return Optimizely.getInstance().getAudiencesManager() != null ? Optimizely.getInstance().getAudiencesManager().checkUserForAudience(audienceId, audiences) : false;
    }

// Getters

    public OptimizelyLogManager getLogManager() {
        return this.logManager;
    }

    /**
     * Fetches a new data file from the server.
     *
     * @param async whether the data file is fetched asynchronously
     * @return the result; resolved as false if Optimizely was not started, and as true right away for a synchronous fetch
     */
    public Result<Void> fetchNewDataFile(final boolean async) {
        final Result<Void> result = new Result<>();
        OptimizelyStartState startState = Optimizely.getStartState();
        if (!startState.equals(STARTED)) {
            Log.e("Optimizely Logging", "Tried to fetch new data file before Optimizely was started.");
            result.resolve(false, null);
        } else {
            final OptimizelyData optimizelyData = Optimizely.getInstance().getOptimizelyData();
            optimizelyData.fetchRemoteDataFile(result, null, !async);
            // The synchronous path resolves as true after the fetch call, whatever the download
            // outcome.
            if (!async) {
                // If request is synchronous, always return result as true
                result.resolve(true, null);
            }
        }
        return result;
    }

    @NonNull
    public OptimizelyCodeBlocks getOptimizelyCodeBlocks() {
        return this.codeBlocks;
    }

    @NonNull
    public OptimizelyVariables getOptimizelyVariables() {
        return this.variables;
    }

    public void errorInComponent(boolean shouldSend, @NonNull String tag, @NonNull String category, @NonNull String message, @NonNull Object... args) {

        // The message is formatted with the args first and then prefixed with the tag. For
        // example, tag "Net", message "code %d" and args 5 give "[Net] code 5". A literal "%" in
        // the message must be written as "%%".
        String prefixedMessage = String.format("[%1$s] %2$s", tag, String.format(message, args));
        // The error is sent to the log manager and to time series events only while active. The
        // verbose log below runs in every state.
        if (isActive()) {
            if (this.logManager != null) {
                Intent intent = this.logManager.log(category, prefixedMessage, shouldSend);
                if (intent != null) {
                    this.context.startService(intent);
                }
            }
            if (this.runningMode == NORMAL) {
                Intent intent = this.timeSeriesEventsManager.buildTsEventIntent(OptimizelyTimeSeriesEventsManager.OptimizelyTimeSeriesMetric.ERROR_OCCURRED);
                if (intent != null) {
                    this.context.startService(intent);
                }
            }
        }

        verboseLog(true, tag, "(ERROR) " + message, args);
    }

    public void trackGoal(@NonNull String category, @NonNull String message, @NonNull Object... args) {
        String prefixedMessage = String.format(message, args);

        if (this.logBuffer != null) {
            this.logBuffer.goal(String.format("[%s] %s", category, prefixedMessage));
        }

        verboseLog(false, category, message, args);
    }

    public void verboseLog(@NonNull String tag, @NonNull String message, @NonNull Object... args) {
        verboseLog(false, tag, message, args);
    }

    public void verboseLog(boolean isError, @NonNull String tag, @NonNull String message, @NonNull Object... args) {
        // Output appears only with verbose logging on or in PREVIEW mode. Errors are also copied
        // into logBuffer when it exists.
        if (this.verboseLogging || this.getRunningMode() == PREVIEW) {
            String formattedMessage = String.format("[%1$s] %2$s", tag, String.format(message, args));

            if (isError) {
                logError(formattedMessage);
                if (this.logBuffer != null) {
                    this.logBuffer.error(formattedMessage);
                }
            } else {
                logDebug(formattedMessage);
            }
        }
    }

    @TargetApi(android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected boolean startOptimizelyInstance(@NonNull String playToken, @NonNull Application application, boolean sync) {
        this.application = application;
        this.context = application;
        // Check API version support
        if (!isApiSupported()) {
            Log.e("Optimizely Logging", "Not initializing OptimizelySDK as this Android API Version is not supported.");
            return false;
        }

        // Already starting or started
        if (startState != OptimizelyStartState.NOT_STARTED && startState != RESTARTING) {
            // Any state other than NOT_STARTED or RESTARTING returns true and does nothing, so
            // calling start while STARTING, STARTED or STOPPED has no effect. A STOPPED instance
            // is not started again through this path.
            return true;
        }

        // The token must split on "~" into exactly two parts, and the second part becomes the
        // project id. For example, "abc~123" gives projectId "123", while "abc" or "a~b~c" is
        // rejected.
        if (!isValidApiToken(playToken.split("~"))) {
            return false;
        }
        String[] tokenComponents = playToken.split("~");
        this.apiToken = playToken;
        this.projectId = tokenComponents[1];
        OptimizelyStorageFactory.getStorageInstance(this.context).putBoolean(VERBOSE_LOGGING_KEY, this.verboseLogging);
        OptimizelyStorageFactory.getStorageInstance(this.context).putString(PROJECT_ID_KEY, this.projectId);




        // On RESTARTING, the modules, HTTP client and managers built by the first start are
        // reused. Running the init steps again would reload both modules and replace every
        // manager.
        if (this.startState != RESTARTING) {
            //Only init if we haven't previously started
            this.initViewModule();
            this.initEditorModule();
            this.linkModules();
            this.initComponents();
        }

        // If we already have a preview launch intent, start it after the modules are initialized
        if ((this.runningMode == PREVIEW) && (this.editorModule !=null)) {
            // This must run after initEditorModule, which is what fills editorModule. Replaying
            // earlier than that would find no editor module.
            this.editorModule.replayPreviewSettings();
        }

        // The restart path moves straight to STARTED after reloading data. It does not register
        // lifecycle callbacks again, check the kill switch, or download a data file.
        if (this.startState == RESTARTING) {
            this.optimizelyData.reloadData();

            if((this.runningMode == EDIT) && (this.editorModule != null)) {
                this.editorModule.setupEditMode();
            } else if ((this.runningMode == PREVIEW) && (this.editorModule != null)) {
                this.editorModule.setupPreviewMode();
            }
            this.startState = OptimizelyStartState.STARTED;
        } else {
            // isActive() already treats STARTING as active, so trackEvent and similar calls go
            // through while the data file is still loading.
            this.startState = OptimizelyStartState.STARTING;

            // Lifecycle callbacks are registered only on a first start. stopOptimizely unregisters
            // them.
            this.lifecycleCallbacks = new OptimizelyLifecycleCallbacks(this, this.editorModule, this.viewModule);
            application.registerActivityLifecycleCallbacks(this.lifecycleCallbacks);

            if (!OptimizelyUtils.isAppStoreApp(application)) {
                OptimizelySDKVerifier.verifySDKInstallation(getProjectId(), Build.sdkVersion(), this);
            }

            if((this.runningMode == EDIT) && (this.editorModule != null)) {
                this.editorModule.setupEditMode();
            } else {
                if ((this.runningMode == PREVIEW) && (this.editorModule != null)) {
                    this.editorModule.setupPreviewMode();
                } else {
                    // Plugins are loaded here only in NORMAL mode.
                    new OptimizelyClassLoaderTask(this).loadPlugins(true).executeOnExecutor(OptimizelyThreadPoolExecutor.instance());
                }

                // When bucketing is being forced, the cached random user id is dropped from memory
                // and storage, so the next user id lookup generates a fresh one.
                if (getInstance().optimizelyData.isImplementorAttemptingToForceBucket()) {
                    getInstance().userId = null;
                    OptimizelyStorage storage = OptimizelyStorageFactory.getStorageInstance(getCurrentContext());
                    storage.remove(USER_ID_KEY);
                }

                // Refreshes are scheduled before the kill switch check. If the kill switch stops
                // the start, stopOptimizely clears everything the handler has pending.
                scheduleDataFileRefresh();

                // Time is measured from before the kill switch check until the remote download
                // finishes. The elapsed value is reported as WAIT_FOR_DATA_FILE in NORMAL mode
                // only.
                long startActionTime = System.currentTimeMillis();
                // Check the kill switch
                if (!this.killSwitchDisabled && !OptimizelyPreRunActions.checkIfOptimizelyShouldRun(this)) {
                    verboseLog(false, OPTIMIZELY_TAG, "Start was cancelled by action endpoint check");
                    stopOptimizely();
                    this.integrationEventsDispatcher.sendOptimizelyFailedToStart(OPTIMIZELY_START_CANCELLED_BY_KILL_SWITCH);
                    return false;
                }

                //Check if we are disabled
                VersionResolver versionResolver = new VersionResolver(this);
                if (OptimizelyUtils.isDisabled(this, versionResolver)) {
                    // A disabled start releases its lifecycle callbacks and scheduled refreshes, then
                    // goes back to NOT_STARTED rather than STOPPED, so a later start call is not
                    // blocked by the already-started check. No failure event is sent to listeners
                    // on this path.
                    stopOptimizely();
                    startState = OptimizelyStartState.NOT_STARTED;
                    verboseLog(true, OPTIMIZELY_TAG, OPTIMIZELY_DISABLED);
                    return false;
                }

                final Result<Void> dataFileSuccess = new Result<>();
                if (this.runningMode == PREVIEW) {
                    // Preview mode always loads the data file synchronously, whatever the caller
                    // asked for.
                    sync = true;
                }

                // Load the data file from the last session, and fetch the data file
                // for the next session.
                getOptimizelyData().loadLocalDataFile(dataFileSuccess, sync);
                // This fetch shares its Result with the local load above. onDownloadError reads
                // that Result to decide whether the local file is enough to run on.
                getOptimizelyData().fetchRemoteDataFile(dataFileSuccess, new OptimizelyNetworkResult() {

                    @Override
                    public void onDownloadFinished(Object result) {
                        handleDownloadedDataFile((String) result);

                    }

                    void handleDownloadedDataFile(String result) {
                        if (runningMode == NORMAL) {
                            long waitTime = System.currentTimeMillis() - startActionTime;
                            context.startService(Optimizely.this.getOptimizelyTimeSeriesEventManager().buildTsEventIntent(OptimizelyTimeSeriesEventsManager.OptimizelyTimeSeriesMetric.WAIT_FOR_DATA_FILE, waitTime));
                        }
                        Optimizely.this.onDataFileResult(true);
                    }

                    @Override
                    public void onDownloadError(int statusCode) {
                        // On a download error, the start still counts as successful only if the
                        // local data file load reported success and the status code is not 3585.
                        // Both checks are needed, because the local file from the last session is
                        // what this session runs on.
                        Optimizely.this.onDataFileResult(dataFileSuccess.getSuccess() && statusCode != 3585);
                    }
                }, sync);
            }
            // Queue up pings to upload persisted data
            this.context.startService(OptlyIoService.getScheduleIntent(this.context));
            verboseLog(false, OPTIMIZELY_TAG, "Scheduled Optly I/O service");
        }

        return true;
    }

    @TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
    void initViewModule() {
        AsyncTask<Void, Void, Void> viewModuleTask = new OptimizelyClassLoaderTask(this).loadViewModule(true).executeOnExecutor(OptimizelyThreadPoolExecutor.instance());
        try {
            // This blocks the start call until the module load task finishes. If the wait is
            // interrupted or the task fails, the module may stay null.
            viewModuleTask.get(); // Wait for the ViewModule to come back before attempting to get it
        } catch (InterruptedException | ExecutionException e) {
            verboseLog(false, OPTIMIZELY_TAG, "Unable to load view module");
        }

        // When no view module is present, bucketing and the data object are left without one.
        if (viewModule != null) {
            bucketing.setViewModule(viewModule);
            optimizelyData.setViewModule(viewModule);
        }
    }

    @TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
    void initEditorModule() {
        AsyncTask<Void, Void, Void> editorModuleTask = new OptimizelyClassLoaderTask(this).loadEditorModule(true).executeOnExecutor(OptimizelyThreadPoolExecutor.instance());
        try {
            editorModuleTask.get(); // Wait for the EditorModule to come back before attempting to get it
        } catch (InterruptedException | ExecutionException e) {
            verboseLog(false, OPTIMIZELY_TAG, "Unable to load editor module");
        }

        if (editorModule != null) {
            this.codeBlocks.setEditorModule(editorModule);
            this.variables.setEditorModule(editorModule);
            this.bucketing.setEditorModule(editorModule);
            // Collaborators receive the editor module before it is started.
            editorModule.start();
        }
    }

    void linkModules() {
        // The two modules are linked only when both are present.
        if (this.editorModule != null && this.viewModule != null) {
            this.viewModule.setEditorModule(this.editorModule);
            this.editorModule.setViewModule(this.viewModule);
        }
    }

    void onDataFileResult(boolean success) {

        // The load flag is cleared on every result, whether it succeeded or failed.
        this.getOptimizelyData().setShouldLoadData(false);

        if (success) {
            // When the download succeeds but nothing is runnable, startState stays STARTING. It is
            // neither STARTED nor STOPPED, so isActive() keeps returning true.
            if (!getOptimizelyData().hasRunnableExperimentsOrPlugins()) {
                if (this.runningMode == NORMAL) {
                    Intent tsStartFailed = this.getOptimizelyTimeSeriesEventManager().buildTsEventIntent(NO_RUNNING_EXP);
                    if (tsStartFailed != null) {
                        this.context.startService(tsStartFailed);
                    }
                }
                verboseLog(OPTIMIZELY_TAG, "Optimizely is not starting because there are no running experiments.");
                this.integrationEventsDispatcher.sendOptimizelyFailedToStart("Optimizely is not starting because there are no running experiments.");
                if (!this.verboseLogging) {
                    logVerboseLoggingHint();
                }
            } else {
                // STARTED is set before listeners and plugins are notified, so they see the SDK as
                // started.
                this.startState = OptimizelyStartState.STARTED;
                verboseLog(OPTIMIZELY_TAG, "Optimizely SDK version " + Build.sdkVersion() + " started");
                verboseLog(OPTIMIZELY_TAG, String.format("Running in %s mode.", this.runningMode));
                if (!this.verboseLogging) {
                    verboseLog(OPTIMIZELY_TAG, "Set verboseLogging(true) to see debug output");
                }
                if (this.runningMode == NORMAL) {
                    Intent tsStartSuccess = this.getOptimizelyTimeSeriesEventManager().buildTsEventIntent(START_SUCCESS);
                    if (tsStartSuccess != null) {
                        this.context.startService(tsStartSuccess);
                    }
                }

                this.integrationEventsDispatcher.sendOptimizelyStarted();
                // Plugin configs are loaded before delayed plugins start, because the plugins run
                // with those configs.
                getPluginRegistry().loadPluginConfigs();
                getPluginRegistry().startDelayedPlugins();
            }
        } else {
            if (this.runningMode == NORMAL) {
                Intent tsStartFailed = this.getOptimizelyTimeSeriesEventManager().buildTsEventIntent(START_FAILED);
                if (tsStartFailed != null) {
                    this.context.startService(tsStartFailed);
                }
            }
            verboseLog(true, OPTIMIZELY_TAG, OPTIMIZELY_START_FAILED_TO_DOWNLOAD);
            this.integrationEventsDispatcher.sendOptimizelyFailedToStart(OPTIMIZELY_START_FAILED_TO_DOWNLOAD);
            if (!this.verboseLogging) {
                logVerboseLoggingHint();
            }
            // A further remote fetch is requested, with no result object, before the SDK stops.
            getOptimizelyData().fetchRemoteDataFile(null, false);
            // The SDK is stopped after the failure events are sent, so the state ends as STOPPED.
            stopOptimizely();
        }
    }

    private void logVerboseLoggingHint() {
        verboseLog(true, OPTIMIZELY_TAG, "Set verboseLogging(true) to see debug output");
    }

    private boolean isApiSupported() {
        try {
            // API 14 is required for registerActivityLifecycleCallbacks, which start uses.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                return true;
            }
        } catch (Exception ignore) {
        }

        return false;
    }

    @TargetApi(android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void stopOptimizely() {
        // The state is set before cleanup. Removing all handler posts also ends the refresh chain.
        this.startState = STOPPED;
        if (this.application != null) {
            this.application.unregisterActivityLifecycleCallbacks(this.lifecycleCallbacks);
        }

        // cancel scheduled data file refreshes
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    private boolean isValidApiToken(@NonNull String[] components) {
        boolean validComponents = false;
        if (components.length != 2) {
            verboseLog(OPTIMIZELY_TAG, "Invalid Optimizely API Token");
        } else {
            validComponents = true;
        }
        return validComponents;
    }

    void initComponents() {

        // A client already supplied through setHttpClient is kept. Otherwise a default client is
        // built that prefers HTTP/2 and falls back to HTTP/1.1.
        if (this.httpClient == null) {
            this.httpClient = new OkHttpClient.Builder()
                    .protocols(Arrays.asList(Protocol.HTTP_2, Protocol.HTTP_1_1))
                    .build();
        }
        // The interceptor is set only by setDumpNetworkCalls, so that call has to come before
        // start. The flag is also persisted in storage.
        if (loggingInterceptor != null) {
            OptimizelyStorageFactory.getStorageInstance(this.context).putBoolean(DUMP_NETWORK_KEY, true);
            this.httpClient = this.httpClient.newBuilder().addInterceptor(loggingInterceptor).build();
        }
        this.dataStore = new OptimizelyDataStore(this);
        this.downloader = new OptimizelyDownloader(this);
        this.timeSeriesEventsManager = new OptimizelyTimeSeriesEventsManager(this, this.dataStore);
        this.eventsManager = new OptimizelyEventsManager(this, this.dataStore);
        this.logManager = new OptimizelyLogManager(this, this.dataStore);

        // Initialize the modules and pass them any required objects.
        if (this.editorModule != null) {
            this.editorModule.initialize(this.showFloatingButton);
        }
        if (this.viewModule != null) {
            this.viewModule.initialize(this.httpClient);
        }

        // This replaces any attributes manager that getOptimizelyAttributesManager created
        // earlier.
        this.attributesManager = new OptimizelyAttributesManager(this, OptimizelyStorageFactory.getStorageInstance(getCurrentContext()), getOptimizelySegmentsManager());
        this.audiencesManager = new OptimizelyAudiencesManager(this, new DimensionsEvaluatorFactory(this));

        // Turn on the uncaught exception handler by default, unless explicitly turned off
        if(uncaughtExceptionHandlerEnabled) {
            OptimizelyUncaughtExceptionHandler.start(this);
        }
    }

    private void scheduleDataFileRefresh() {
        // Schedule recurring data file downloads
        if (this.handler == null) {
            this.handler = new Handler();
        }
        // An interval of zero or less turns periodic refresh off. The default is 2 * 60 * 1000 =
        // 120000 ms.
        if (dataFileDownloadInterval > 0 && !getStartState().equals(STOPPED)) {
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Only reload the data file ourselves in NORMAL mode
                    if (Optimizely.getRunningMode() == NORMAL) {
                        verboseLog(false, "Optimizely Network Timer", "Downloading data file from CDN");
                        OptimizelyData optimizelyData = getOptimizelyData();
                        optimizelyData.fetchRemoteDataFile(null, false);

                        if (getAppInForeground()) {
                            // Clearing the handler before reposting keeps at most one refresh
                            // pending. This also drops any other callbacks posted on this handler.
                            Optimizely.this.handler.removeCallbacksAndMessages(null);
                            Optimizely.this.handler.postDelayed(this, dataFileDownloadInterval);
                        }
                    }
                }
            }, dataFileDownloadInterval);
        }
    }

    public void dispatchEvents() {
        // Nothing is flushed when automatic sending is off or the SDK is STOPPED. Event flushing
        // also requires NORMAL mode.
        if (this.automaticEventSending && !getStartState().equals(STOPPED)) {
            Context ctx = this.getCurrentContext();
            ctx.startService(OptlyIoService.getFlushTsEventsIntent(ctx));
            ctx.startService(OptlyIoService.getFlushLogsIntent(ctx));
            if (Optimizely.getRunningMode() == NORMAL) {
                ctx.startService(OptlyIoService.getFlushEventsIntent(ctx));

                // When events are dispatched while the app is in the background and reloading on
                // foregrounding is enabled, the experiment data is reloaded.
                if (!this.appInForeground && this.reloadExperimentsOnForegrounding) {
                    Optimizely.refreshExperiments();
                }
            }
        }
    }

    @NonNull
    public String getProjectId() {
        // An empty string is returned when no project id is set yet, which is the case before a
        // valid token is accepted.
        String res = projectId;
        if (projectId == null) {
            verboseLog(true, OPTIMIZELY_TAG, PROJECT_ID_ERROR);
            res = "";
        }
        return res;
    }

    @NonNull
    public String getApiToken() {
        // An empty string is returned when no API token is set yet.
        String res = apiToken;
        if (apiToken == null) {
            verboseLog(true, OPTIMIZELY_TAG, API_TOKEN_ERROR);
            res = "";
        }
        return res;
    }

    @NonNull
    public OptimizelyData getOptimizelyData() {
        return optimizelyData;
    }

    public void setOptimizelyData(@NonNull OptimizelyData optimizelyData) {
        this.optimizelyData = optimizelyData;
    }

    @NonNull
    public OptimizelyTimeSeriesEventsManager getOptimizelyTimeSeriesEventManager() {
        return timeSeriesEventsManager;
    }

    @NonNull
    public OptimizelyEventsManager getOptimizelyEventsManager() {
        return eventsManager;
    }

    public void setOptimizelyEventsManager(@NonNull OptimizelyEventsManager eventsManager) {
        this.eventsManager = eventsManager;
    }

    @NonNull
    public IntegrationEventsDispatcher getIntegrationEventsDispatcher() {
        return integrationEventsDispatcher;
    }

    @NonNull
    public OptimizelyDataStore getDataStore() {
        return dataStore;
    }



    @NonNull
    public String instanceGetUserId(@NonNull Context context) {
        // The user id is resolved in order: the cached value, then the stored PPID, then the
        // stored or newly generated random id. The result is cached. A null context is logged and
        // null is returned.
        String userId = null;
        if (context == null) {
            verboseLog(true, "User ID", "Context can't be null.");
        } else if (this.userId != null) {
            userId = this.userId;
        } else {
            userId = getPPID(context);
            if (userId == null) {
                userId = getRandomUserId(context);
            }
            this.userId = userId;
        }

        return userId;
    }

    @Nullable
    public String getPPID(Context context) {
        String ppid = null;
        if (context == null) {
            verboseLog(true, "PPID", "Context can't be null.");
        } else {
            OptimizelyStorage storage = OptimizelyStorageFactory.getStorageInstance(context);
            ppid = storage.getString(OPTIMIZELY_ID_KEY, null);
        }

        return ppid;
    }

    private void storeUserId(@NonNull Context context, @Nullable String ppid) {
        if (context == null) {
            verboseLog(true, "PPID", "Context can't be null.");
        } else {
            // A PPID set here replaces the cached user id. A null PPID also removes the stored
            // PPID.
            this.userId = ppid;
            OptimizelyStorage storage = OptimizelyStorageFactory.getStorageInstance(context);
            if (ppid == null) {
                storage.remove(OPTIMIZELY_ID_KEY);
            } else {
                storage.putString(OPTIMIZELY_ID_KEY, ppid);
            }
        }
    }

    /**
     * Returns the stored random user id. If none is stored yet, a new one is generated
     * with {@link UUID#randomUUID()} and stored.
     **/
    @Nullable
    public String getRandomUserId(Context context) {
        String generatedUserId = null;

        if (context == null) {
            verboseLog(true, "User ID", "Context can't be null.");
        } else {
            OptimizelyStorage storage = OptimizelyStorageFactory.getStorageInstance(context);

            String cachedID = storage.getString(USER_ID_KEY, null);
            // A random id is generated only once and then persisted. It stays the same across
            // sessions until the storage is cleared.
            boolean primed = cachedID != null;

            if (primed) {
                generatedUserId = cachedID;
            } else {
                generatedUserId = UUID.randomUUID().toString();

                storage.putString(USER_ID_KEY, generatedUserId);
            }
        }
        return generatedUserId;
    }

    @NonNull
    public OptimizelyAttributesManager getOptimizelyAttributesManager(@NonNull Context context) {
        // The attributes manager is created lazily so that attribute calls work before start.
        // initComponents replaces it.
        if (this.attributesManager == null) {
            this.attributesManager = new OptimizelyAttributesManager(this, OptimizelyStorageFactory.getStorageInstance(context), getOptimizelySegmentsManager());
        }
        return this.attributesManager;
    }

    @NonNull
    public OptimizelySegmentsManager getOptimizelySegmentsManager() {
        if (this.segmentsManager == null) {
            this.segmentsManager = new OptimizelySegmentsManager(this);
        }
        return this.segmentsManager;
    }

    @NonNull
    public Context getCurrentContext() {
        return context;
    }

    @NonNull
    public Boolean isEditorEnabled() {
        return (this.runningMode == EDIT);
    }

    @NonNull
    public Boolean isPreviewEnabled() {
        return (this.runningMode == PREVIEW);
    }

    public boolean isEditGestureEnabled() {
        // If running in the app store, ensure editGestureEnabled is always false.
        return editGestureEnabled && !OptimizelyUtils.isAppStoreApp(getCurrentContext());
    }

    public static void setEditGestureEnabled(boolean enabled) {
        Optimizely optimizely = Optimizely.getInstance();
        optimizely.editGestureEnabled = enabled;
    }

    public boolean isVisualExperimentsEnabled() {
        return visualExperimentsEnabled;
    }

    public static void setVisualExperimentsEnabled(boolean enabled) {
        Optimizely optimizely = Optimizely.getInstance();
        optimizely.visualExperimentsEnabled = enabled;
    }

    public boolean isEventRecordingEnabled() {
        return eventRecordingEnabled;
    }

    public static void setEventRecordingEnabled(boolean enabled) {
        Optimizely optimizely = Optimizely.getInstance();
        optimizely.eventRecordingEnabled = enabled;
    }

    public int getNetworkTimeout() {
        return networkTimeout;
    }

    public static void setNetworkTimeout(int milliseconds) {
        Optimizely optimizely = Optimizely.getInstance();
        optimizely.networkTimeout = milliseconds;
    }

    @NonNull
    public Thread.UncaughtExceptionHandler getUncaughtExceptionHandler() {
        return Thread.getDefaultUncaughtExceptionHandler();
    }

    @Nullable
    public Application getApplication() {
        return application;
    }

    /**
     * The Optimizely SDK is considered active after startOptimizely has been called (after it is
     * initialized), and before stopOptimizely is called
     */
    public boolean isActive() {
        //If we are not started or have stopped we are not active.
        return (startState != NOT_STARTED && startState != STOPPED);
    }

    // Get downloader for experiment data
    @NonNull
    public OptimizelyDownloader getDownloader() {
        return downloader;
    }

    @NonNull
    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    public static void setHttpClient(@Nullable OkHttpClient httpClient) {
        if (httpClient != null) {
            Optimizely.getInstance().httpClient = httpClient;
        }
    }

    @NonNull
    public PluginRegistry getPluginRegistry() {
        return pluginRegistry;
    }

    @Nullable
    public OptimizelyLogBuffer getLogBuffer() {
        return this.logBuffer;
    }

    public OptimizelyAudiencesManager getAudiencesManager() {
        return audiencesManager;
    }

    /**
     * @exclude
     **/
    @Nullable
    public EditorModule getEditorModule() {
        return editorModule;
    }

    public void setEditorModule(@NonNull EditorModule editorModule) {
        this.editorModule = editorModule;
    }

    /**
     * @exclude
     **/
    @Nullable
    public ViewModule getViewModule() {
        return viewModule;
    }

    public void setViewModule(@NonNull ViewModule viewModule) {
        this.viewModule = viewModule;
    }

    public boolean isRestarting() {
        return this.restarting;
    }

    public void setShowFloatingButton(boolean showFloatingButton) {
        this.showFloatingButton = showFloatingButton;
    }

    private boolean showFloatingButton = true;

    public enum OptimizelyStartState {
        NOT_STARTED,
        STARTING,
        STARTED,
        STOPPED,
        RESTARTING
    }
}
