package app.news;

public final class AttrIds {
    /**
     * The like animation (0x7f010027 in the first build; aapt v1 keeps type 0x7f01 for attrs).
     */
    public static final int themeAttr = R.anim.like_bounce;
}
