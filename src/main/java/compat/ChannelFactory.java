/*
 * Builds a notification channel; callers must run on API 26 or higher, where NotificationChannel
 * exists.
 */
package compat;

import android.annotation.TargetApi;
import android.app.NotificationChannel;

@TargetApi(26)
public class ChannelFactory {
    public static NotificationChannel create(String id, String name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
