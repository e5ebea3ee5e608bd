package com.cydanix.api.model.permissions;

import org.jetbrains.annotations.Nullable;

import java.util.Date;

/**
 * Why and until when the user may not post: the body of a refused post (403).
 */
public class UserPermissions {

    @Nullable
    private String blockedBy;
    @Nullable
    private String blockReason;
    @Nullable
    private Date blockExpiry;

    @Nullable
    public String getBlockedBy() {
        return blockedBy;
    }

    @Nullable
    public String getBlockReason() {
        return blockReason;
    }

    @Nullable
    public Date getBlockExpiry() {
        return blockExpiry;
    }
}
