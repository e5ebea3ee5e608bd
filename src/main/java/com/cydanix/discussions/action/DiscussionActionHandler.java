package com.cydanix.discussions.action;

/**
 * The app's handling of actions started in the discussions screens, given to
 * {@link DiscussionActionManager#init(DiscussionActionHandler)} by the Application.
 */
public interface DiscussionActionHandler {
}
