/*
 * Stores the wiki configuration as JSON in its own private preferences and looks up discussion
 * forums in it by domain or by site id. saveConfiguration, called from ConfigHelper's refresh,
 * writes the JSON and passes the configuration's variables to the ad and discussion preference
 * stores. The lookups parse the stored JSON again on every call and return null when nothing has
 * been saved.
 */
package com.cydanix.singlewikia.module;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.cydanix.api.GsonSingleton;
import com.cydanix.api.model.config.WikiConfigurationResponse;
import com.cydanix.commons.ads.AdPreferences;
import com.cydanix.discussions.utils.WikiDiscussionPreferences;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the wiki's configuration and finds its discussion forums.
 */
public class ModulesHelper {

    private static final String PREFERENCES = "wiki_configuration";
    private static final String KEY_CONFIGURATION = "configuration";

    @NotNull
    private final Context context;

    public ModulesHelper(@NotNull Context context) {
        this.context = context.getApplicationContext();
    }

    /** Keeps a successful configuration and applies its ad and discussion settings. */
    public void saveConfiguration(@NotNull WikiConfigurationResponse configuration) {
        // A failed response is dropped whole: the configuration saved before stays, and the ad and
        // discussion settings are left unchanged.
        if (!configuration.isSuccess()) {
            return;
        }
        // apply() writes to disk in the background, but reads through these preferences in this
        // process see the new value at once.
        getPreferences().edit().putString(KEY_CONFIGURATION, GsonSingleton.get().toJson(configuration)).apply();
        new AdPreferences(context).savePreferences(configuration.getVariables());
        new WikiDiscussionPreferences(context).savePreferences(configuration.getVariables());
    }

    @Nullable
    public WikiConfigurationResponse getConfiguration() {
        final String json = getPreferences().getString(KEY_CONFIGURATION, null);
        // The JSON is parsed again on every call, and null means no successful configuration has
        // been saved yet.
        return json == null ? null : GsonSingleton.get().fromJson(json, WikiConfigurationResponse.class);
    }

    /** The domain may come with a scheme, as {@code UrlUtil.getDomainWithSchemeFromUrl} gives it. */
    @Nullable
    public WikiConfigurationResponse.ForumPayload getForumPayloadForDomain(@Nullable String domain) {
        if (domain == null) {
            return null;
        }
        final String authority = domain.contains("://") ? Uri.parse(domain).getEncodedAuthority() : domain;
        final WikiConfigurationResponse configuration = getConfiguration();
        if (configuration != null) {
            for (WikiConfigurationResponse.ForumPayload forum : configuration.getForums()) {
                // The match ignores case, forums without a domain are skipped, and the first match
                // wins.
                if (forum.getDomain() != null && forum.getDomain().equalsIgnoreCase(authority)) {
                    return forum;
                }
            }
        }
        return null;
    }

    @Nullable
    public WikiConfigurationResponse.ForumPayload getForumPayloadForSiteId(@Nullable String siteId) {
        final WikiConfigurationResponse configuration = getConfiguration();
        if (configuration != null && siteId != null) {
            for (WikiConfigurationResponse.ForumPayload forum : configuration.getForums()) {
                // Site ids compare exactly, including case, and the first matching forum is
                // returned.
                if (siteId.equals(forum.getSiteId())) {
                    return forum;
                }
            }
        }
        return null;
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
