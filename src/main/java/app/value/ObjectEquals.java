package app.value;

import javax.annotation.Nullable;

/**
 * Utilities to easily generate {@link Object#equals} using {@link #equal}
 */
public final class ObjectEquals {
    public static boolean equal(@Nullable Object a, @Nullable Object b) {
        // Two nulls count as equal; a null first argument with a non-null second gives false
        // without calling equals.
        return a == b || (a != null && a.equals(b));
    }
}
