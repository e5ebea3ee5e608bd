package com.cydanix.discussions.helper;

import android.content.Intent;

import com.cydanix.commons.utils.IntentUtils;

/**
 * Intents about discussions that leave the app.
 */
public class DiscussionsIntentHelper {

    private DiscussionsIntentHelper() {
    }

    /**
     * Shares the thread's link, {@code <scheme>://<domain>/d/p/<thread id>}, in the share text (a format with one
     * place for the link). The domain may come with or without its scheme.
     */
    public static Intent getThreadShareIntent(String shareText, String domain, String threadId) {
        final String base = domain.contains("://") ? domain : "http://" + domain;
        return Intent.createChooser(
                IntentUtils.getShareIntentWithText(String.format(shareText, base + "/d/p/" + threadId)), null);
    }
}
