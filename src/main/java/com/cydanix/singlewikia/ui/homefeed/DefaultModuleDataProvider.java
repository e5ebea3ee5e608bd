/*
 * Answers which discussions site id belongs to a wiki domain by looking up that domain's forum
 * payload through ModulesHelper.
 */
package com.cydanix.singlewikia.ui.homefeed;

import com.google.common.base.Preconditions;
import com.cydanix.api.model.config.WikiConfigurationResponse;
import com.cydanix.library.ui.homefeed.ModuleDataProvider;
import com.cydanix.singlewikia.module.ModulesHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DefaultModuleDataProvider implements ModuleDataProvider {
    @NotNull
    private final ModulesHelper modulesHelper;

    public DefaultModuleDataProvider(@NotNull ModulesHelper modulesHelper) {
        // A null helper fails here, at construction, instead of on the first lookup.
        this.modulesHelper = Preconditions.checkNotNull(modulesHelper);
    }

    @Override
    @Nullable
    public String getDiscussionsSiteId(String domain) {
        WikiConfigurationResponse.ForumPayload forumPayloadForDomain = modulesHelper.getForumPayloadForDomain(domain);
        // A domain with no forum payload yields null rather than an exception.
        return forumPayloadForDomain != null ? forumPayloadForDomain.getSiteId() : null;
    }
}
