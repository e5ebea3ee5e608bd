package com.cydanix.discussions.java.preferences;

/**
 * The wiki's discussion settings the composer follows.
 */
public interface DiscussionPreferences {

    boolean isImageUploadEnabled();
}
