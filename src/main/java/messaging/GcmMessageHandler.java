/*
 * Routes an incoming push message, given as a string map, to alarm and backup scheduling work.
 * handle reads the "type" entry and maps it through MessageType. The forum, notifications and pill
 * handlers then read an "action" entry and map it through their own action enum, while the
 * no-backup handler ignores the payload. Each branch returns true once its work is started, and
 * any missing, empty or unrecognised type or action falls through to false.
 */
package messaging;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import app.backup.BackupScheduler;
import app.data.PillAlarms;

import com.zenrelix.periodlite.ForumAlarmService;
import com.zenrelix.periodlite.PeriodApp;

import app.period.ForumNotifications;
import app.period.ReminderScheduler;

import java.util.Map;

public class GcmMessageHandler {
    public static boolean handle(Map<String, String> data) {
        Log.d("GcmMessageHandler", data.toString());
        String type = data.get("type");
        // A missing key gives null, which isEmpty treats as empty, so fromString is never called
        // with null here.
        if(!TextUtils.isEmpty(type)) {
            MessageType messageType = MessageType.fromString(type);
            // Unknown strings map to UNDEFINDED, which has no case, so the switch falls through to
            // the log and false below; for example type "birthcontrol" reaches PILL, but "pill"
            // does not.
            switch (messageType) {
                case FORUM:
                    return handleForum(data);
                case NOTIFICATIONS:
                    // result is returned as the message's handled state
                    return handleNotifications(data);
                case PILL:
                    return handlePill(data);
                case NO_BACKUP:
                    return handleNoBackup(data);
            }
        }

        Log.d("GcmMessageHandler", "message not handled: " + type);
        return false;
    }

    private static boolean handleForum(Map<String, String> data) {
        String action = data.get("action");
        if(!TextUtils.isEmpty(action)) {
            NotificationAction notificationAction = NotificationAction.fromString(action);
            switch (notificationAction) {
                case NOTIFICATIONS:
                    return startForumService(data);
            }
        }

        return false;
    }

    private static boolean startForumService(Map<String, String> data) {
        // The message payload is not passed on; the work is enqueued on the application instance
        // with an empty intent.
        Intent intent = new Intent();
        ForumAlarmService.enqueueWork(PeriodApp.getInstance(), intent);

        return true;
    }

    private static boolean handleNoBackup(Map<String, String> data) {
        BackupScheduler.schedule(17L);

        return true;
    }

    private static boolean handleRefresh(Map<String, String> data) {
        ReminderScheduler.scheduleAllAlarms();
        return true;
    }

    /**
     * Reschedules cycle, pill and forum alarms together, whereas handleRefresh only touches
     * ReminderScheduler.
     */
    private static boolean handleRefreshAll(Map<String, String> data) {
        ReminderScheduler.scheduleAllAlarms();
        PillAlarms.scheduleSavedAlarm();
        ForumNotifications.scheduleForumAlarm();
        return true;
    }

    private static boolean handleNotifications(Map<String, String> data) {
        String action = data.get("action");
        if(!TextUtils.isEmpty(action)) {
            RefreshAction refreshAction = RefreshAction.fromString(action);
            switch (refreshAction) {
                case REFRESH:
                    return handleRefresh(data);
                case REFRESH_ALL:
                    return handleRefreshAll(data);
            }
        }

        return false;
    }

    private static boolean handlePill(Map<String, String> data) {
        String action = data.get("action");
        if(!TextUtils.isEmpty(action)) {
            PillAction pillAction = PillAction.fromString(action);
            switch (pillAction) {
                case REFRESH:
                    return handlePillRefresh(data);
            }
        }

        return false;
    }

    /**
     * Uses the same PillAlarms.scheduleSavedAlarm call as the refresh-all branch, so a pill
     * refresh redoes only that one alarm.
     */
    private static boolean handlePillRefresh(Map<String, String> data) {
        PillAlarms.scheduleSavedAlarm();
        return true;
    }
}
