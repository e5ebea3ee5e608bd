package com.cydanix.api.model.discussion;

import java.io.Serializable;

/**
 * What the requesting user may do with a post, as the server tells it.
 */
public class PostPermissions implements Serializable {

    private boolean canEdit;
    private boolean canDelete;
    private boolean canUndelete;
    private boolean canReport;
    private boolean canModerate;
    private boolean canLock;

    public boolean canEdit() {
        return canEdit;
    }

    public boolean canDelete() {
        return canDelete;
    }

    public boolean canUndelete() {
        return canUndelete;
    }

    public boolean canReport() {
        return canReport;
    }

    /** Approving reported posts. */
    public boolean canModerate() {
        return canModerate;
    }

    public boolean canLock() {
        return canLock;
    }
}
