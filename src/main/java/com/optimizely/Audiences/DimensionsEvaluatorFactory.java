package com.optimizely.Audiences;

import com.google.common.base.Objects;
import com.optimizely.Optimizely;

import org.json.JSONObject;

/**
 * Gives the evaluator of a dimension: a plugin's dimension ("plugin_id") goes to its plugin, any
 * other matches when the user's value of its attribute ("attribute_id") equals its "value".
 */
public class DimensionsEvaluatorFactory {

    private final Optimizely optimizely;

    public DimensionsEvaluatorFactory(Optimizely optimizely) {
        this.optimizely = optimizely;
    }

    public DimensionsEvaluator<JSONObject> evaluatorFor(JSONObject dimension) {
        if (dimension.has("plugin_id")) {
            return new ThirdPartyEvaluator(optimizely);
        }
        return new DimensionsEvaluator<JSONObject>() {
            @Override
            public boolean evaluate(JSONObject dimension) {
                String value = optimizely.getOptimizelyAttributesManager(optimizely.getCurrentContext())
                        .getValueForAttributeId(dimension.optString("attribute_id"));
                return Objects.equal(value, dimension.optString("value", null));
            }
        };
    }
}
