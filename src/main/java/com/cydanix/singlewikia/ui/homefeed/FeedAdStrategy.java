/*
 * Decides which feed positions hold ads: none before the start position, then the start position
 * and every frequency-th position after it.
 */
package com.cydanix.singlewikia.ui.homefeed;

import com.google.common.base.Preconditions;
import com.cydanix.library.ui.homefeed.AdStrategy;

public class FeedAdStrategy extends AdStrategy {
    private final int startPosition;
    private final int frequency;

    public FeedAdStrategy(int startPosition, int frequency) {
        // checkState throws IllegalStateException on bad input, and a zero frequency would
        // otherwise make the modulo below divide by zero.
        Preconditions.checkState(startPosition >= 0);
        Preconditions.checkState(frequency > 0);

        this.startPosition = startPosition;
        this.frequency = frequency;
    }

    @Override
    public boolean isAdPosition(int itemPosition) {
        if (itemPosition < startPosition) {
            return false;
        } else if (itemPosition == startPosition) {
            return true;
        }

        // e.g. frequency 3 gives ad positions
        // start, start + 3, start + 6 ...
        return ((itemPosition - startPosition) % frequency == 0);
    }
}
