/*
 * Decides whether a third-party audience dimension matches by finding the plugin registered for
 * the dimension's full name and running that plugin's check on the shared thread pool. The calling
 * thread waits only a few milliseconds for the answer. Any case without a usable answer counts as
 * no match: no plugin, a name that can't be read, a failure, an interruption or a timeout.
 */
package com.optimizely.Audiences;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;

import com.optimizely.Optimizely;
import com.optimizely.crashreporting.OptimizelyUncaughtExceptionHandler;
import com.optimizely.integration.OptimizelyPlugin;
import com.optimizely.integration.PluginRegistryUtils;
import com.optimizely.utils.OptimizelyThreadPoolExecutor;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyEvaluator implements DimensionsEvaluator<JSONObject>
{
    /**
     * Upper bound, in milliseconds, on how long evaluate blocks its caller waiting for a plugin's
     * verdict.
     */
    public static final int EVALUATION_TIMEOUT  = 10; //milliseconds
    private static final String logTag = ThirdPartyEvaluator.class.getSimpleName();
    private Optimizely optimizely;

    public ThirdPartyEvaluator(@NonNull Optimizely optimizely)
    {
        this.optimizely = optimizely;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public boolean evaluate(final JSONObject dimension)
    {
        try
        {
            // The full name picks the plugin from the registry. The base name is what the plugin
            // itself receives along with the raw dimension JSON.
            final String fullDimName = PluginRegistryUtils.getFullDimName(dimension);
            final String baseDimName = PluginRegistryUtils.getBaseDimName(dimension);

            final OptimizelyPlugin plugin = optimizely.getPluginRegistry()
                                               .getPluginForDimension(fullDimName);

            // With no registered plugin, control falls through to the final return, so the
            // dimension does not match.
            if (plugin != null)
            {
                AsyncTask<Void, Void, Boolean> mTask = new AsyncTask<Void, Void, Boolean>()
                {
                    @Override
                    protected Boolean doInBackground(Void... voids)
                    {
                        return plugin.evaluateDimensions(baseDimName,
                                                            dimension);
                    }
                };
                // executeOnExecutor needs API 11, which is why the method is marked
                // @TargetApi(HONEYCOMB).
                mTask.executeOnExecutor(OptimizelyThreadPoolExecutor.instance());

                try
                {
                    // The result is unboxed from the task's Boolean.
                    return mTask.get(EVALUATION_TIMEOUT, TimeUnit.MILLISECONDS);
                }
                catch (InterruptedException | ExecutionException | TimeoutException e)
                {
                    // Reported as a non-fatal component error, tagged with the dimension's full
                    // name. Execution then reaches the false return.
                    optimizely.errorInComponent(false,
                                                   logTag,
                                                   PluginRegistryUtils.getFullDimName(dimension),
                                                   OptimizelyUncaughtExceptionHandler.transformStackTraceToString(e));
                }
            }
        }
        catch (JSONException e)
        {
            // Reached when either name can't be read from the dimension JSON.
            optimizely.verboseLog(false,
                                     logTag,
                                     "Failure processing third party " +
                                         "plugin, missing name",
                                     e);
        }
        // Shared no-match result for every path that did not return the plugin's answer.
        return false;
    }
}
