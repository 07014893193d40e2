/*
 * Checks the alarms behind reminders. A period reminder is set one day before the predicted period
 * at the chosen time and, when replayed through its receiver and service, posts a notification
 * with the day count and the chosen text. Boot and package upgrade each queue a job whose work
 * re-arms the period, pill and forum alarms after every alarm was cancelled. setUp stores a cycle
 * 10 days in with 28-day cycles, and alarm() is shared with PillReminderTest.
 */
package com.zenrelix.periodlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenrelix.periodlite.pill.PillWizardData;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import app.period.CycleInfo;
import app.period.DayLabels;
import app.period.MasterDataManager;
import app.period.NotificationSettings;
import app.period.TestState;
import period.NotificationSettingsStore;

@RunWith(RobolectricTestRunner.class)
public class ReminderAlarmsTest {
    private Context context;
    private AlarmManager alarmManager;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        TestState.reset();
        context = RuntimeEnvironment.getApplication();
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms = shadowOf(alarmManager);
        // The last period started 10 days ago, so with 28-day cycles the next one is 18 days away.
        CycleInfo info = TestState.cycleStartedDaysAgo(context, 10);
        info.cycleLength = 28;
        MasterDataManager.save(context, info);
    }

    /**
     * Returns the first scheduled alarm whose saved intent holds the id under the key, or null. A
     * missing extra reads as 0, so an id of 0 would also match alarms without the key.
     */
    static ScheduledAlarm alarm(ShadowAlarmManager alarms, String key, int id) {
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra(key, 0) == id) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void aPeriodReminderFiresADayAheadWithTheChosenText() {
        // Only the settings are saved here; the alarm is expected to be in place once they are.
        NotificationSettings settings = NotificationSettingsStore.load(context);
        settings.periodHour = 20;
        settings.periodMinute = 15;
        settings.periodLabel = "Pack the pads";
        NotificationSettingsStore.save(context, settings);

        Calendar expected = Calendar.getInstance();
        // The period is 18 days away and the reminder fires a day ahead, so it is due in 17 days
        // at 20:15:00.000.
        expected.add(Calendar.DATE, 17);
        expected.set(Calendar.HOUR_OF_DAY, 20);
        expected.set(Calendar.MINUTE, 15);
        expected.set(Calendar.SECOND, 0);
        expected.set(Calendar.MILLISECOND, 0);
        ScheduledAlarm alarm = alarm(alarms, "period_alarm_id_key", 11);
        assertEquals(expected.getTimeInMillis(), alarm.triggerAtTime);

        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // The receiver is called, then the service's work method directly with the same intent,
        // and the notification under id 11 is read back.
        new AlarmReceiver().onReceive(context, fired);
        Robolectric.buildService(AlarmReceiverService.class).create().get().onHandleWork(fired);
        Notification shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(11);
        // The text starts with 1 and the one-day label, since the reminder fires one day ahead.
        assertEquals("1 " + DayLabels.getDayLabel(1, context) + " Pack the pads",
                shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /**
     * Cancels every alarm first, so the later lookups prove that the job's work set them again.
     * The receiver must leave the job pending, and work then runs that job's handler directly.
     */
    private void rearm(BroadcastReceiver receiver, String action, int jobId, Runnable work) {
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            alarmManager.cancel(alarm.operation);
        }
        receiver.onReceive(context, new Intent(action));
        JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertNotNull(jobs.getPendingJob(jobId));
        work.run();
        assertNotNull(alarm(alarms, "period_alarm_id_key", 11));
        assertNotNull(alarm(alarms, "pill_alarm_id_key", 1101));
        assertNotNull(alarm(alarms, "forum_alarm_id_key", 1199));
    }

    @Test
    public void bootAndUpgradeRearmTheReminderPillAndForumAlarms() {
        // An active saved pill setting is needed for a pill alarm to be among those re-armed.
        PillWizardData pill = new PillWizardData();
        pill.setContraceptionMethod(1);
        pill.setActive(true);
        pill.saveToPreferences(false);
        // Boot queues job 2001 and a package upgrade queues job 2004; both must restore all three
        // alarms.
        rearm(new BootReceiver(), Intent.ACTION_BOOT_COMPLETED, 2001, () ->
                Robolectric.buildService(BootReceiverService.class).create().get().onHandleWork(new Intent()));
        rearm(new UpgradeReceiver(), Intent.ACTION_MY_PACKAGE_REPLACED, 2004, () ->
                Robolectric.buildService(UpgradeReceiverService.class).create().get().onHandleWork(new Intent()));
    }
}
