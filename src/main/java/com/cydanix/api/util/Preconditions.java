/*
 * Checks that throw at once on bad input and otherwise return the value unchanged, so a call can
 * wrap an assignment. Null or empty strings and collections throw IllegalArgumentException with a
 * message. A null reference throws NullPointerException and a false condition throws
 * IllegalStateException, both without a message.
 */
package com.cydanix.api.util;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

public final class Preconditions {

    private Preconditions() {
    }

    public static String checkNotEmpty(@Nullable String value) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("Empty string");
        }
        return value;
    }

    public static <T extends Collection<?>> T checkNotEmpty(@Nullable T collection) {
        if (collection == null || collection.isEmpty()) {
            throw new IllegalArgumentException("Empty collection");
        }
        return collection;
    }

    public static <T> T checkNotNull(@Nullable T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
