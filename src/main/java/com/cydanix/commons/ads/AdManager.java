/*
 * A lazily created, process-wide instance that holds the listeners screens register and remove for
 * full-screen ad display. The list allows duplicates, so a listener registered twice needs two
 * removals.
 */
package com.cydanix.commons.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the screens that want to know when a full-screen ad opens and closes.
 */
public class AdManager {

    public interface AdDisplayListener {
        void onAdOpened();

        void onAdClosed();
    }

    private static AdManager instance;

    private final List<AdDisplayListener> listeners = new ArrayList<>();

    private AdManager() {
    }

    /**
     * Synchronized so that two threads calling get at once cannot create two instances; the
     * context argument is not read.
     */
    public static synchronized AdManager get(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void registerAdDisplayListener(AdDisplayListener listener) {
        listeners.add(listener);
    }

    public void removeAdDisplayListener(AdDisplayListener listener) {
        listeners.remove(listener);
    }
}
