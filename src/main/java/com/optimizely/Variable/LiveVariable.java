/*
 * A typed handle on one variable key that converts the data file's raw value on each get. It falls
 * back to the default when the key is absent or the value cannot be converted. OptimizelyVariables
 * creates the handles and supplies raw values through rawValue; for handles with a callback it
 * keeps lastValue to detect changes.
 */
package com.optimizely.Variable;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A value the running experiments can set by key. {@link #get()} reads it at call time: the value of
 * the user's variation that sets the key, else the default.
 */
public class LiveVariable<T> {

    /**
     * Told when a new data file changes the variable's value.
     */
    public interface Callback<T> {
        void onValueChanged(String key, T value);
    }

    enum Type { STRING, BOOLEAN, INTEGER, FLOAT, COLOR, POINT, RECT }

    final String key;
    final T defaultValue;
    final Type type;
    @Nullable final Callback<T> callback;
    private final OptimizelyVariables variables;
    /**
     * The last value reported to the callback; only OptimizelyVariables reads and writes it.
     */
    T lastValue;

    LiveVariable(OptimizelyVariables variables, String key, T defaultValue, Type type, @Nullable Callback<T> callback) {
        this.variables = variables;
        this.key = key;
        this.defaultValue = defaultValue;
        this.type = type;
        this.callback = callback;
    }

    public T get() {
        Object raw = variables.rawValue(key);
        if (raw == null) {
            return defaultValue;
        }
        try {
            return convert(raw);
        } catch (RuntimeException | JSONException e) {
            return defaultValue;
        }
    }

    @SuppressWarnings("unchecked")
    private T convert(Object raw) throws JSONException {
        switch (type) {
            case STRING:
                return (T) raw.toString();
            case BOOLEAN:
                // Non-Boolean values go through Boolean.valueOf, which is true only for "true" in
                // any letter case, so "yes" or 1 become false.
                return (T) (raw instanceof Boolean ? raw : Boolean.valueOf(raw.toString()));
            case INTEGER:
                // Numbers are truncated, so 2.9 becomes 2; strings are parsed, so "12" becomes 12,
                // while "1.5" fails and gives the default.
                return (T) Integer.valueOf(raw instanceof Number ? ((Number) raw).intValue() : Integer.parseInt(raw.toString()));
            case FLOAT:
                return (T) Float.valueOf(raw instanceof Number ? ((Number) raw).floatValue() : Float.parseFloat(raw.toString()));
            case COLOR:
                // Numbers are taken as packed ARGB ints; strings go through Color.parseColor,
                // which accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws on anything
                // else.
                return (T) Integer.valueOf(raw instanceof Number ? ((Number) raw).intValue() : Color.parseColor(raw.toString()));
            case POINT:
                // A value that is not a JSON object throws ClassCastException, and a missing "x"
                // or "y" throws JSONException; both end in the default.
                JSONObject point = (JSONObject) raw;
                return (T) new Point(point.getInt("x"), point.getInt("y"));
            // Only RECT reaches this branch, since it is the last type in the enum.
            default:
                JSONObject rect = (JSONObject) raw;
                return (T) new Rect(rect.getInt("left"), rect.getInt("top"), rect.getInt("right"), rect.getInt("bottom"));
        }
    }
}
