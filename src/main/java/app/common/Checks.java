/*
 * Two static guards throw NullPointerException for a null argument, one with a fixed message and
 * one with the caller's; the private constructor blocks instantiation.
 */
package app.common;

/**
 * Argument checks that fail fast with a NullPointerException.
 */
public final class Checks {
    private Checks() {
    }

    public static void notNull(Object value) {
        if (value == null) {
            throw new NullPointerException("null reference");
        }
    }

    public static void notNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }
}
