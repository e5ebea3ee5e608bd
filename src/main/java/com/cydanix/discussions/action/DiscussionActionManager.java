/*
 * Holds one process-wide manager wrapping a DiscussionActionHandler. init must run exactly once,
 * before any get call. Both methods synchronize on the class, so concurrent callers see a
 * consistent instance.
 */
package com.cydanix.discussions.action;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;

public class DiscussionActionManager {

	private static DiscussionActionManager instance;

	private final DiscussionActionHandler actionHandler;

	private DiscussionActionManager(DiscussionActionHandler actionHandler) {
		this.actionHandler = actionHandler;
	}

	public static synchronized void init(@NonNull DiscussionActionHandler actionHandler) {
		if (instance == null) {
			// A null handler fails here with a NullPointerException. Any second call, even with
			// the same handler, throws IllegalStateException.
			instance = new DiscussionActionManager(Preconditions.checkNotNull(actionHandler));
		} else {
			throw new IllegalStateException("init() method should be called only once.");
		}
	}

	public static synchronized DiscussionActionManager get() {
		if (instance == null) {
			throw new IllegalStateException("Call DiscussionActionHandler.init() first");
		}

		return instance;
	}

	public DiscussionActionHandler getActionHandler() {
		return actionHandler;
	}
}
