/*
 * Creates live variables and tells their callbacks about changes. Each typed method creates a
 * LiveVariable bound to this object, which serves raw values from the current data file. Variables
 * made with a callback are remembered together with their current value. notifyChanges re-reads
 * each of them and calls back only those whose converted value differs; variables without a
 * callback are not kept here.
 */
package com.optimizely.Variable;

import android.graphics.Point;
import android.graphics.Rect;
import android.support.annotation.Nullable;

import com.google.common.base.Objects;
import com.optimizely.EditorModule;
import com.optimizely.Optimizely;
import com.optimizely.Variable.LiveVariable.Callback;
import com.optimizely.Variable.LiveVariable.Type;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Makes the live variables and tells their callbacks when a data file changes their values.
 */
public class OptimizelyVariables {

    private final Optimizely optimizely;
    /**
     * Copy-on-write, so notifyChanges can iterate while another thread adds a variable; each
     * variable in it has a non-null callback.
     */
    private final List<LiveVariable<?>> watched = new CopyOnWriteArrayList<>();
    @Nullable private EditorModule editorModule;

    public OptimizelyVariables(Optimizely optimizely) {
        this.optimizely = optimizely;
    }

    public LiveVariable<String> stringForKey(String key, String defaultValue, @Nullable Callback<String> callback) {
        return make(key, defaultValue, Type.STRING, callback);
    }

    public LiveVariable<Boolean> booleanForKey(String key, Boolean defaultValue, @Nullable Callback<Boolean> callback) {
        return make(key, defaultValue, Type.BOOLEAN, callback);
    }

    /**
     * The int default is boxed to Integer; colorForKey does the same but converts strings as
     * colors.
     */
    public LiveVariable<Integer> integerForKey(String key, int defaultValue, @Nullable Callback<Integer> callback) {
        return make(key, defaultValue, Type.INTEGER, callback);
    }

    public LiveVariable<Float> floatForKey(String key, float defaultValue, @Nullable Callback<Float> callback) {
        return make(key, defaultValue, Type.FLOAT, callback);
    }

    public LiveVariable<Integer> colorForKey(String key, int defaultValue, @Nullable Callback<Integer> callback) {
        return make(key, defaultValue, Type.COLOR, callback);
    }

    public LiveVariable<Point> pointForKey(String key, Point defaultValue, @Nullable Callback<Point> callback) {
        return make(key, defaultValue, Type.POINT, callback);
    }

    public LiveVariable<Rect> rectForKey(String key, Rect defaultValue, @Nullable Callback<Rect> callback) {
        return make(key, defaultValue, Type.RECT, callback);
    }

    public void setEditorModule(EditorModule editorModule) {
        this.editorModule = editorModule;
    }

    /**
     * Calls the callback of each variable whose value changed since it was made or last told.
     */
    public void notifyChanges() {
        for (LiveVariable<?> variable : watched) {
            notifyChange(variable);
        }
    }

    private <T> void notifyChange(LiveVariable<T> variable) {
        T value = variable.get();
        // Objects.equal is null-safe and uses equals, so a new Point with the same coordinates is
        // no change. Example: integer default 5, last value 5, and a new data file sets 7: get
        // gives 7, lastValue becomes 7 and the callback gets (key, 7); a second call with no
        // change does nothing.
        if (!Objects.equal(value, variable.lastValue)) {
            // Updated before the callback runs, so a callback that triggers notifyChanges again
            // does not report the same change twice.
            variable.lastValue = value;
            variable.callback.onValueChanged(variable.key, value);
        }
    }

    @Nullable
    Object rawValue(String key) {
        // A null here makes LiveVariable.get return the default.
        return optimizely.getOptimizelyData().getVariableValue(key);
    }

    private <T> LiveVariable<T> make(String key, T defaultValue, Type type, @Nullable Callback<T> callback) {
        LiveVariable<T> variable = new LiveVariable<>(this, key, defaultValue, type, callback);
        if (callback != null) {
            // Seeds lastValue with the value at creation, so the first notifyChanges calls back
            // only on a real change.
            variable.lastValue = variable.get();
            // Without a callback the variable is not kept and is never notified.
            watched.add(variable);
        }
        return variable;
    }
}
