/*
 * Fills a grid or list with three fixed emoji icons and routes every tap to the compose screen's
 * listener.
 */
package app.feed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.zenrelix.community.CreatePostActivity;
import com.zenrelix.periodlite.R;

/**
 * The emoji panel of the compose screen: one icon each, tagged with its EmojiItem, and a tap goes
 * to the screen's emojiClickListener.
 */
public class EmojiAdapter extends ArrayAdapter<EmojiItem> {
    private final CreatePostActivity activity;

    public EmojiAdapter(Context context, int resource, CreatePostActivity activity) {
        // The layout resource is passed on, but getView builds plain ImageViews and never inflates
        // it.
        super(context, resource);
        this.activity = activity;
        add(new EmojiItem(":)", R.drawable.ic_stat_babyface));
        add(new EmojiItem("<3", R.drawable.ic_stat_heart));
        add(new EmojiItem("*", R.drawable.ic_stat_flower));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is already an ImageView.
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
        view.setImageResource(getItem(position).iconRes);
        // The tag is how the shared click listener finds which EmojiItem was tapped.
        view.setTag(getItem(position));
        view.setOnClickListener(activity.emojiClickListener);
        return view;
    }
}
