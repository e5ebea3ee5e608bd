/*
 * An AsyncTask that, off the main thread, looks up ViewModule, EditorModule and OptimizelyPlugin
 * implementations through ServiceLoader and hands them to the Optimizely instance. The three flags
 * are set with the chained load methods before the task is executed. Each flag defaults to false,
 * so an unconfigured task loads nothing.
 */
package com.optimizely.integration;

import android.os.AsyncTask;

import com.optimizely.EditorModule;
import com.optimizely.Optimizely;
import com.optimizely.ViewModule;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Finds the optional view and editor modules and the plugins on the class path (as services declared
 * under META-INF/services) and hands them to the SDK, on a worker thread.
 */
public class OptimizelyClassLoaderTask extends AsyncTask<Void, Void, Void> {

    /**
     * Static and shared by all tasks; as a set, it keeps one entry when the same class is
     * registered twice.
     */
    private static final Set<Class> CLASSES_WITH_OPTLY_FIELDS = new CopyOnWriteArraySet<>();

    private final Optimizely optimizely;
    private boolean plugins;
    private boolean viewModule;
    private boolean editorModule;

    public OptimizelyClassLoaderTask(Optimizely optimizely) {
        this.optimizely = optimizely;
    }

    public static void registerClassWithOptlyFields(Class... classes) {
        CLASSES_WITH_OPTLY_FIELDS.addAll(Arrays.asList(classes));
    }

    public OptimizelyClassLoaderTask loadPlugins(boolean load) {
        plugins = load;
        return this;
    }

    public OptimizelyClassLoaderTask loadViewModule(boolean load) {
        viewModule = load;
        return this;
    }

    public OptimizelyClassLoaderTask loadEditorModule(boolean load) {
        editorModule = load;
        return this;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Iterator<ViewModule> views = ServiceLoader.load(ViewModule.class).iterator();
        // The flag is checked first, so when it is off hasNext is never called; when several
        // providers exist, only the first one found is used.
        if (viewModule && views.hasNext()) {
            optimizely.setViewModule(views.next());
        }
        Iterator<EditorModule> editors = ServiceLoader.load(EditorModule.class).iterator();
        if (editorModule && editors.hasNext()) {
            optimizely.setEditorModule(editors.next());
        }
        // Every plugin provider found is registered through the static Optimizely.registerPlugin,
        // in ServiceLoader order.
        if (plugins) {
            for (OptimizelyPlugin plugin : ServiceLoader.load(OptimizelyPlugin.class)) {
                Optimizely.registerPlugin(plugin);
            }
        }
        return null;
    }
}
