/*
 * Holds three fixed integer identifiers as public constants for lookup elsewhere.
 */
package app.resources;

public final class ResourceIds {
    public static final int iconFirst = 2131231153;
    public static final int iconSecond = 2131231638;
    public static final int iconThird = 2131231766;
}
