/*
 * Reads attribute and dimension definitions from sections of the data file in effect, and keeps
 * the user's value for each attribute under a prefixed key per attribute id. Reads and writes by
 * API name first resolve the id by scanning the "attributes" section, then follow the same path as
 * by id. Each getter and setter comes in two forms: one uses the storage given at construction,
 * the other opens the storage of a passed context.
 */
package com.optimizely.Audiences;

import android.content.Context;
import android.support.annotation.Nullable;

import com.optimizely.Core.OptimizelySegmentsManager;
import com.optimizely.Core.OptimizelyStorage;
import com.optimizely.Core.OptimizelyStorageFactory;
import com.optimizely.Optimizely;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The user's attribute values, kept in the SDK's storage by attribute id. Attributes are defined by
 * the data file ("attributes": id and "api_name"); a value can be set by id at any time, by API name
 * once a data file defines that name.
 */
public class OptimizelyAttributesManager {

    /**
     * The prefix keeps attribute values apart from other keys in the same storage. For example,
     * attribute id "42" is stored under "OptimizelyAttribute_42".
     */
    private static final String VALUE_KEY_PREFIX = "OptimizelyAttribute_";

    private final Optimizely optimizely;
    private final OptimizelyStorage storage;
    private final OptimizelySegmentsManager segmentsManager;

    public OptimizelyAttributesManager(Optimizely optimizely, OptimizelyStorage storage, OptimizelySegmentsManager segmentsManager) {
        this.optimizely = optimizely;
        this.storage = storage;
        this.segmentsManager = segmentsManager;
    }

    /**
     * The list is rebuilt from the data file on every call. An entry without "id" or "name" gets
     * an empty string from optString.
     */
    public ArrayList<OptimizelyDimension> getDimensions() {
        ArrayList<OptimizelyDimension> dimensions = new ArrayList<>();
        JSONArray entries = optimizely.getOptimizelyData().getSection("dimensions");
        for (int i = 0; i < entries.length(); i++) {
            dimensions.add(new OptimizelyDimension(entries.optJSONObject(i).optString("id"), entries.optJSONObject(i).optString("name")));
        }
        return dimensions;
    }

    public ArrayList<OptimizelyAttribute> getAttributes() {
        ArrayList<OptimizelyAttribute> attributes = new ArrayList<>();
        JSONArray entries = optimizely.getOptimizelyData().getSection("attributes");
        for (int i = 0; i < entries.length(); i++) {
            String id = entries.optJSONObject(i).optString("id");
            // Each attribute carries the value stored for its id at the moment of the call, or
            // null when none was set.
            attributes.add(new OptimizelyAttribute(id, entries.optJSONObject(i).optString("api_name"), getValueForAttributeId(id)));
        }
        return attributes;
    }

    @Nullable
    public String getValueForAttributeId(String attributeId) {
        return storage.getString(VALUE_KEY_PREFIX + attributeId, null);
    }

    /**
     * Reads through a storage opened from the given context instead of the one held by this
     * manager.
     */
    @Nullable
    public String getValueForAttributeId(String attributeId, Context context) {
        return OptimizelyStorageFactory.getStorageInstance(context).getString(VALUE_KEY_PREFIX + attributeId, null);
    }

    @Nullable
    public String getValueForAttributeApiName(String apiName) {
        // An API name the data file does not define gives null, the same result as an unset value.
        String id = idForApiName(apiName);
        return id != null ? getValueForAttributeId(id) : null;
    }

    @Nullable
    public String getValueForAttributeApiName(String apiName, Context context) {
        String id = idForApiName(apiName);
        return id != null ? getValueForAttributeId(id, context) : null;
    }

    /**
     * Returns false only for a null id. Any other id is written without checking that the data
     * file defines it.
     */
    public boolean setValueForAttributeId(@Nullable String attributeId, String value) {
        return setValue(storage, attributeId, value);
    }

    public boolean setValueForAttributeId(@Nullable String attributeId, String value, Context context) {
        return setValue(OptimizelyStorageFactory.getStorageInstance(context), attributeId, value);
    }

    /**
     * Returns false, and stores nothing, when the name is null or no attribute in the data file in
     * effect has that API name.
     */
    public boolean setValueForAttributeApiName(@Nullable String apiName, String value) {
        return setValue(storage, idForApiName(apiName), value);
    }

    public boolean setValueForAttributeApiName(@Nullable String apiName, String value, Context context) {
        return setValue(OptimizelyStorageFactory.getStorageInstance(context), idForApiName(apiName), value);
    }

    private static boolean setValue(OptimizelyStorage target, @Nullable String attributeId, String value) {
        if (attributeId == null) {
            return false;
        }
        target.putString(VALUE_KEY_PREFIX + attributeId, value);
        return true;
    }

    @Nullable
    private String idForApiName(@Nullable String apiName) {
        JSONArray entries = optimizely.getOptimizelyData().getSection("attributes");
        // The null check sits in the loop condition, so a null name skips the scan and returns
        // null. When API names repeat, the first match wins.
        for (int i = 0; apiName != null && i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            if (apiName.equals(entry.optString("api_name"))) {
                return entry.optString("id");
            }
        }
        return null;
    }
}
