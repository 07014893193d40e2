package app.common;

/**
 * Hands back a memoized value as it was cached, null included.
 */
abstract class Unwrapper {
    static Object unwrap(Object value) {
        return value;
    }
}
