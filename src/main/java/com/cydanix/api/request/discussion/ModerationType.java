package com.cydanix.api.request.discussion;

import java.util.Locale;

/**
 * What a moderator (or, for REPORT, any signed-in user) does to a post or thread.
 */
public enum ModerationType {
    REPORT, APPROVE, DELETE, UNDELETE, LOCK, UNLOCK;

    /** The last part of the moderation's path. */
    public String getPath() {
        return name().toLowerCase(Locale.US);
    }
}
