/*
 * Holds a single style resource id as a fixed integer constant.
 */
package app.news;

public final class StyleIds {
    public static final int themeStyle = 2131755010;
}
