/*
 * Registers three notification channels at maximum importance, each with its own fixed ID, a name
 * from string resources and its own light color. Callers get an instance from create and call
 * createChannels. That method does nothing below Android 8.0; otherwise it builds each channel
 * through ChannelFactory and hands it to the system NotificationManager. Any failure is logged and
 * passed to CrashLogger instead of being thrown, so channels after the one that failed are not
 * registered.
 */
package app.period;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import app.ui.CrashLogger;
import com.zenrelix.periodlite.R;
import compat.ChannelFactory;

public class NotificationHelper {

    /**
     * Used both to reach the notification service and to resolve the channel names and
     * description.
     */
    final Context context;

    NotificationHelper(Context context) {
        this.context = context;
    }

    public static NotificationHelper create(Context context) {
        return new NotificationHelper(context);
    }

    NotificationManager getNotificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    NotificationChannel createForumChannel() {
        final String channelId = "channel_01";
        final String channelName = context.getString(R.string.forum_name);
        NotificationChannel channel = ChannelFactory.create(channelId, channelName, NotificationManager.IMPORTANCE_MAX);
        channel.setDescription("");
        channel.enableLights(true);
        channel.setLightColor(Color.RED);
        return channel;
    }

    /**
     * ReminderScheduler.showNotification posts its reminders on this "channel_02" channel, so from
     * Android 8.0 on, this channel's settings govern those alerts.
     */
    NotificationChannel createSettingsChannel() {
        final String channelId = "channel_02";
        final String channelName = context.getString(R.string.period_and_ovulation_settings);
        NotificationChannel channel = ChannelFactory.create(channelId, channelName, NotificationManager.IMPORTANCE_MAX);
        channel.setDescription("");
        channel.enableLights(true);
        channel.setLightColor(Color.MAGENTA);
        return channel;
    }

    NotificationChannel createBirthControlChannel() {
        final String channelName = context.getString(R.string.birth_control);
        // This is the only channel given a real description; the other two get an empty string.
        final String channelDescription = context.getString(R.string.birth_control_help);
        final String channelId = "channel_03";
        NotificationChannel channel = ChannelFactory.create(channelId, channelName, NotificationManager.IMPORTANCE_MAX);
        channel.setDescription(channelDescription);
        channel.enableLights(true);
        channel.setLightColor(Color.CYAN);
        return channel;
    }

    public void createChannels() {
        // NotificationChannel and createNotificationChannel exist only from API 26, so older
        // devices skip all of this.
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                NotificationManager notificationManager = getNotificationManager();
                // Registering an ID that already exists does not create a duplicate; the platform
                // updates only some fields, such as the name and description.
                notificationManager.createNotificationChannel(createForumChannel());
                notificationManager.createNotificationChannel(createSettingsChannel());
                notificationManager.createNotificationChannel(createBirthControlChannel());
            }
            catch (Exception e) {
                Log.e("NotificationHelper","setupChannels", e);
                CrashLogger.logException(e);
            }
        }
    }
}
