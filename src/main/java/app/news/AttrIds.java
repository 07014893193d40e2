package app.news;

public final class AttrIds {
    /**
     * Must equal the id the app's compiled resources give this attribute.
     */
    public static final int themeAttr = 2130772007;
}
