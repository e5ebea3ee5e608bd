package com.optimizely.Audiences;

/**
 * Decides whether the user matches a dimension.
 */
public interface DimensionsEvaluator<T> {

    boolean evaluate(T dimension);
}
