package app.feed;

/**
 * One emoji of the compose screen's panel: the text it stands for in the post and its icon.
 */
public class EmojiItem {
    public String text;
    public int iconRes;

    public EmojiItem(String text, int iconRes) {
        this.text = text;
        this.iconRes = iconRes;
    }
}
