/*
 * Looks up a wiki domain's discussions site id, which may be null.
 */
package com.cydanix.library.ui.homefeed;

import org.jetbrains.annotations.Nullable;

public interface ModuleDataProvider {
    @Nullable
    String getDiscussionsSiteId(String wikiDomain);
}
