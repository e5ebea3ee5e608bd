/*
 * Stores the image-upload flag from a wiki configuration response in the default shared
 * preferences and reads it back for the discussion preferences interface.
 */
package com.cydanix.discussions.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cydanix.api.model.config.WikiConfigurationResponse;
import com.cydanix.discussions.java.preferences.DiscussionPreferences;

import org.jetbrains.annotations.Nullable;

public class WikiDiscussionPreferences implements DiscussionPreferences {

    private static final String KEY_IMAGE_UPLOAD_ENABLED = "image_upload_enabled";

    private final SharedPreferences preferences;

    public WikiDiscussionPreferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void savePreferences(@Nullable WikiConfigurationResponse.Variables variables) {
        // A null variables object leaves any stored value as it was; apply writes the change
        // asynchronously.
        if (variables != null) {
            preferences.edit()
                    .putBoolean(KEY_IMAGE_UPLOAD_ENABLED, variables.isImageUploadEnabled())
                    .apply();
        }
    }

    @Override
    public boolean isImageUploadEnabled() {
        // Reports false until savePreferences has stored a flag from a non-null configuration.
        return preferences.getBoolean(KEY_IMAGE_UPLOAD_ENABLED, false);
    }
}
