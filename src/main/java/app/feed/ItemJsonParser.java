/*
 * Turns single JSON objects into the app's holders for comments, groups, articles, media,
 * notifications, list rows, poll options and posts. Each parser first creates an empty holder and
 * then fills fields in order, so a thrown exception leaves the fields read so far set, leaves the
 * rest at their defaults, and still returns the holder rather than null. Some parsers read keys
 * strictly with getString and getInt, while others use getStringOrNull and getIntOrZero, which
 * turn a missing or null value into null or 0 and let parsing go on. Timestamps are epoch
 * milliseconds, turned into relative text by DateUtils.
 */
package app.feed;

import android.content.Context;
import android.text.format.DateUtils;

import com.zenrelix.common.CommentItemData;
import com.zenrelix.common.ItemData;
import com.zenrelix.common.ItemMediaData;
import com.zenrelix.community.GroupData;
import com.zenrelix.community.PollData;
import com.zenrelix.community.ListRow;
import com.zenrelix.community.PostItem;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemJsonParser {

    /**
     * Reads every key strictly, so the first missing key stops the filling. A non-numeric
     * datecreated leaves timestamp stored but date unset.
     */
    public static CommentItemData parseCommentItem(JSONObject articleJson, Context context) {
        CommentItemData commentItem = new CommentItemData();
        try {
            commentItem.userName = articleJson.getString("name");
            commentItem.userPictureUrl = articleJson.getString("thumbpath");
            commentItem.title = articleJson.getString("title");
            commentItem.text = articleJson.getString("body");
            commentItem.timestamp = articleJson.getString("datecreated");
            long dateCreated = Long.parseLong(commentItem.timestamp);
            // The result is relative wording followed by a comma and more date or time text.
            // Keeping only what comes before the first comma trims that tail; text with no comma,
            // or with a comma at index 0, is kept whole.
            commentItem.date = (String) DateUtils.getRelativeDateTimeString(context, dateCreated,
                    DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0);
            int delimiterPosition = commentItem.date.indexOf(",");
            if (delimiterPosition > 0) {
                commentItem.date = commentItem.date.substring(0, delimiterPosition);
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        return commentItem;
    }

    /**
     * Works the same way as parseCommentItem, with the text in "comment", the time in "timestamp",
     * the author id in "idusers", the comment's id in "idcomments" and its likes in "likes".
     */
    public static CommentItemData parseComment(JSONObject commentJson, Context context) {
        CommentItemData commentItem = new CommentItemData();
        try {
            commentItem.userId = commentJson.getString("idusers");
            commentItem.userName = commentJson.getString("name");
            commentItem.text = commentJson.getString("comment");
            commentItem.userPictureUrl = commentJson.getString("thumbpath");
            commentItem.timestamp = commentJson.getString("timestamp");
            long commentTimestamp = Long.parseLong(commentItem.timestamp);
            commentItem.date = (String) DateUtils.getRelativeDateTimeString(context, commentTimestamp,
                    DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0);
            int delimiterPosition = commentItem.date.indexOf(",");
            if (delimiterPosition > 0) {
                commentItem.date = commentItem.date.substring(0, delimiterPosition);
            }
            // idcomments is read strictly after the date, so if it is missing the exception also
            // skips likes; likes alone falls back to 0 through getIntOrZero.
            commentItem.commentId = commentJson.getInt("idcomments");
            commentItem.likes = getIntOrZero(commentJson, "likes");
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        return commentItem;
    }

    /**
     * Every field goes through the lenient helpers, so a group object with missing keys still
     * comes back with zeros and a null name instead of stopping early.
     */
    public static GroupData parseGroup(JSONObject groupJson, Context context) {
        GroupData groupItem = new GroupData();
        try {
            groupItem.groupId = getIntOrZero(groupJson, "groupid");
            groupItem.groupName = getStringOrNull(groupJson, "groupname");
            groupItem.createdBy = getIntOrZero(groupJson, "createdby");
            groupItem.type = getIntOrZero(groupJson, "type");
            groupItem.position = getIntOrZero(groupJson, "position");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupItem;
    }

    /**
     * Only articleid is read strictly, and without it the method stops at once. The liked flag
     * comes from AppPrefs, so AppPrefs.initContext must have run. The other fields use the lenient
     * helpers.
     */
    public static ItemData parseArticleItem(JSONObject articleJson, Context context) {
        ItemData articleItem = new ItemData();
        try {
            articleItem.id = articleJson.getInt("articleid");
            articleItem.liked = AppPrefs.getInstance().isArticleChecked(articleItem.id);
            articleItem.title = getStringOrNull(articleJson, "title");
            articleItem.subtitle = getStringOrNull(articleJson, "subtitle");
            articleItem.pinned = getIntOrZero(articleJson, "pinned");
            articleItem.body = getStringOrNull(articleJson, "body");
            articleItem.categoryName = getStringOrNull(articleJson, "categoryname");
            articleItem.dateCreated = getStringOrNull(articleJson, "datecreated");
            articleItem.validFrom = getStringOrNull(articleJson, "validfrom");
            // validFrom, not datecreated, drives relativeDate. A missing, null or non-numeric
            // value leaves relativeDate unset, and the inner catch keeps a bad date from skipping
            // categoryThumb, likes and commentCount.
            if (articleItem.validFrom != null && !articleItem.validFrom.contentEquals("null")) {
                try {
                    long dateCreated = Long.parseLong(articleItem.validFrom);
                    articleItem.relativeDate = (String) DateUtils.getRelativeDateTimeString(context, dateCreated,
                            DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0);
                    int delimiterPosition = articleItem.relativeDate.indexOf(",");
                    if (delimiterPosition > 0) {
                        articleItem.relativeDate = articleItem.relativeDate.substring(0, delimiterPosition);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            articleItem.categoryThumb = getStringOrNull(articleJson, "categorythumb");
            articleItem.likes = getIntOrZero(articleJson, "likes");
            articleItem.commentCount = getIntOrZero(articleJson, "comments");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return articleItem;
    }

    /**
     * Reads all ten keys strictly in order, keeping the widths and heights as strings because
     * getString returns numeric JSON values as text; the first missing key leaves that field and
     * every later one unset.
     */
    public static ItemMediaData parseMedia(JSONObject mediaJson, Context context) {
        ItemMediaData media = new ItemMediaData();
        try {
            media.mediaType = mediaJson.getInt("mediatype");
            media.thumbPath = mediaJson.getString("thumbpath");
            media.thumbWidth = mediaJson.getString("thumbwidth");
            media.thumbHeight = mediaJson.getString("thumbheight");
            media.fullPath = mediaJson.getString("fullpath");
            media.fullWidth = mediaJson.getString("fullwidth");
            media.fullHeight = mediaJson.getString("fullheight");
            media.microThumbPath = mediaJson.getString("microthumbpath");
            media.microThumbWidth = mediaJson.getString("microthumbwidth");
            media.microThumbHeight = mediaJson.getString("microthumbheight");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return media;
    }

    /**
     * Unlike the other date parsers, this one keeps the full relative text, comma and all.
     * relativeTime is set only after every key and the timestamp have been read successfully.
     */
    public static PostItem parseNotification(JSONObject notificationJson, Context context) {
        PostItem postItem = new PostItem();
        try {
            postItem.notificationId = notificationJson.getInt("notificationid");
            postItem.thumbPath = notificationJson.getString("thumbpath");
            postItem.timestamp = notificationJson.getString("timestamp");
            postItem.groupName = notificationJson.getString("groupname");
            postItem.groupId = notificationJson.getInt("groupid");
            postItem.userName = notificationJson.getString("username");
            long notificationTimestamp = Long.parseLong(postItem.timestamp);
            postItem.relativeTime = (String) DateUtils.getRelativeDateTimeString(context, notificationTimestamp,
                    DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0);
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        return postItem;
    }


    /**
     * One notification as a post list row: who answered (title), when (subtitle) and their
     * picture, keyed by the notification id.
     */
    public static ListRow parseRow(JSONObject notificationJson, Context context) {
        PostItem notification = parseNotification(notificationJson, context);
        ListRow row = new ListRow();
        // parseNotification always returns an object, so this row is built even from bad input and
        // then holds whatever defaults PostItem kept.
        row.id = String.valueOf(notification.notificationId);
        row.title = notification.userName;
        row.subtitle = notification.relativeTime;
        row.imageUrl = notification.thumbPath;
        return row;
    }

    /**
     * Reads five option keys strictly in order; the first missing one leaves that field and the
     * later ones unset, and the partly filled option is still returned.
     */
    public static PollData parsePoll(JSONObject notificationJson, Context context) {
        PollData poll = new PollData();
        try {
            poll.id = notificationJson.getInt("id");
            poll.text = notificationJson.getString("option_title");
            poll.imageUrl = notificationJson.getString("option_image");
            poll.votes = notificationJson.getInt("votes");
            poll.postId = notificationJson.getInt("post_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return poll;
    }

    /**
     * posttype and post_id are read strictly, so a post missing either one stops there. liked
     * comes from AppPrefs.isPostChecked, which needs initContext to have run.
     */
    public static ItemData parsePostItem(JSONObject postJson, Context context) {
        ItemData postItem = new ItemData();
        try {
            postItem.type = postJson.getInt("posttype");
            postItem.id = postJson.getInt("post_id");
            postItem.liked = AppPrefs.getInstance().isPostChecked(postItem.id);
            postItem.title = getStringOrNull(postJson, "title");
            postItem.body = getStringOrNull(postJson, "body");
            postItem.links = getStringOrNull(postJson, "links");
            postItem.applicationId = getIntOrZero(postJson, "applicationid");
            postItem.explicit = getIntOrZero(postJson, "explicit");
            postItem.groupId = getIntOrZero(postJson, "groupid");
            postItem.groupName = getStringOrNull(postJson, "groupname");
            postItem.lastActivity = getStringOrNull(postJson, "lastactivity");
            postItem.dateCreated = getStringOrNull(postJson, "datecreated");
            // Posts read no validfrom key: validFrom mirrors datecreated, and the relative date is
            // built from it and cut at the first comma the same way parseArticleItem does.
            postItem.validFrom = postItem.dateCreated;
            if (postItem.validFrom != null && !postItem.validFrom.contentEquals("null")) {
                try {
                    long dateCreated = Long.parseLong(postItem.dateCreated);
                    postItem.relativeDate = (String) DateUtils.getRelativeDateTimeString(context, dateCreated,
                            DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0);
                    int delimiterPosition = postItem.relativeDate.indexOf(",");
                    if (delimiterPosition > 0) {
                        postItem.relativeDate = postItem.relativeDate.substring(0, delimiterPosition);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            postItem.userId = getIntOrZero(postJson, "postedby");
            postItem.userThumb = getStringOrNull(postJson, "thumbpath");
            postItem.userName = getStringOrNull(postJson, "name");
            postItem.likes = getIntOrZero(postJson, "likes");
            // The number under childposts becomes the comment count.
            postItem.commentCount = getIntOrZero(postJson, "childposts");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return postItem;
    }

    /**
     * Returns null both when the key is missing, after printing the exception, and when the value
     * is the text "null", which is how getString hands back a JSON null. Callers therefore cannot
     * tell those two cases apart.
     */
    private static String getStringOrNull(JSONObject json, String fieldName) {
        String fieldValue = null;
        try {
            fieldValue = json.getString(fieldName);
            if (fieldValue.contentEquals("null")) {
                fieldValue = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return fieldValue;
    }

    /**
     * getInt also accepts numeric strings, so "12" gives 12, while a value such as "abc" gives 0,
     * the same as a stored 0.
     */
    private static int getIntOrZero(JSONObject json, String fieldName) {
        int value = 0;
        try {
            value = json.getInt(fieldName);
        } catch (Exception e) {
            // Missing or non-numeric values fall back to 0
        }

        return value;
    }

}
