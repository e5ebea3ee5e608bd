/*
 * Decides, for each zero-based feed index, whether an ad belongs at that position.
 */
package com.cydanix.library.ui.homefeed;

public abstract class AdStrategy {

    public abstract boolean isAdPosition(int position);
}
