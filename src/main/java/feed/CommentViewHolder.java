package feed;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/** The views of one comment row of the article detail, kept as the row's tag. */
public class CommentViewHolder {
    public ImageView authorPicture;
    public TextView date;
    public TextView author;
    public TextView comment;
    public TextView likeCount;
    public ImageButton likeButton;
    public View verticalLine;
}
