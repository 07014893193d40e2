/*
 * Registers the app's three notification channels on Android 8.0 (API 26) and later. Each create
 * method builds one channel with a fixed id, a localized name from resources, maximum importance,
 * lights on and its own light color. createChannels hands all three to the NotificationManager.
 * Below API 26 createChannels does nothing, and any failure is logged and passed to ErrorReporter
 * instead of being thrown.
 */
package period;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import app.period.ui.ErrorReporter;

import com.zenrelix.periodlite.R;

public class NotificationHelper {
    final Context context;

    /**
     * Package-private, so outside code obtains instances through create.
     */
    NotificationHelper(Context context) {
        this.context = context;
    }

    public static NotificationHelper create(Context context) {
        return new NotificationHelper(context);
    }

    NotificationManager getNotificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Uses API 26 classes, so it must run only behind the version check in createChannels.
     */
    @TargetApi(26)
    NotificationChannel createForumChannel() {
        final int R_string_forum_name = R.string.forum_name;
        final String f_name = context.getString(R_string_forum_name);
        // Notifications must be posted with this same id to land in this channel. Re-creating an
        // existing id does not override settings the user has changed.
        NotificationChannel channel = new NotificationChannel("channel_01", f_name, NotificationManager.IMPORTANCE_MAX);
        channel.setDescription("");
        channel.enableLights(true);
        channel.setLightColor(Color.RED);
        return channel;
    }

    @TargetApi(26)
    NotificationChannel createSettingsChannel() {
        int R_string_settings = R.string.period_and_ovulation_settings;
        String name = context.getString(R_string_settings);
        NotificationChannel channel = new NotificationChannel("channel_02", name, NotificationManager.IMPORTANCE_MAX);
        channel.setDescription("");
        channel.enableLights(true);
        channel.setLightColor(Color.MAGENTA);
        return channel;
    }

    @TargetApi(26)
    NotificationChannel createBirthControlChannel() {
        int R_string_birth_control = R.string.birth_control;
        int R_string_birth_control_help = R.string.birth_control_help;
        String name = context.getString(R_string_birth_control);
        String desc = context.getString(R_string_birth_control_help);
        NotificationChannel channel = new NotificationChannel("channel_03", name, NotificationManager.IMPORTANCE_MAX);
        // Unlike the other two channels, this one gets a localized description instead of an empty
        // one.
        channel.setDescription(desc);
        channel.enableLights(true);
        channel.setLightColor(Color.CYAN);
        return channel;
    }

    public void createChannels() {
        // VERSION_CODES.O is API 26, matching the TargetApi annotations on the create methods.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                NotificationManager notificationManager = getNotificationManager();
                NotificationChannel forum = createForumChannel();
                notificationManager.createNotificationChannel(forum);
                NotificationChannel settings = createSettingsChannel();
                notificationManager.createNotificationChannel(settings);
                NotificationChannel birthControl = createBirthControlChannel();
                notificationManager.createNotificationChannel(birthControl);
            } catch (Exception e) {
                final String TAG = "NotificationHelper";
                Log.e(TAG, "setupChannels", e);
                ErrorReporter.report(e);
            }
        }
    }
}
