package app.common;

/**
 * Supplies one value on each call to get.
 */
public interface Supplier {
    Object get();
}
