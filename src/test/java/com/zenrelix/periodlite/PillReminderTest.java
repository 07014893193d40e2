/*
 * Tests the pill reminder from setup to confirmation. The wizard stores the pill settings,
 * schedules the daily alarm and names the card home should show. The fired alarm's notification
 * has a snooze action and a content intent that leads to confirming, and confirming moves the
 * alarm a day on. Day arithmetic skips break days and counts patches in weeks. Alarms are found
 * through ReminderAlarmsTest.alarm by the id in their saved intents, and a fired alarm is replayed
 * by passing that intent to the receiver and then straight to the service's work method, while
 * at2359 gives the expected trigger times.
 */
package com.zenrelix.periodlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.zenrelix.periodlite.pill.PillConfirmActivity;
import com.zenrelix.periodlite.pill.PillSnoozeActivity;
import com.zenrelix.periodlite.pill.PillWizardData;
import com.zenrelix.periodlite.pill.PillWizardDialogActivity;
import com.zenrelix.periodlite.view.TimePicker;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import app.data.PatchStatus;
import app.data.PillAlarms;
import app.data.PillConfirmDialog;
import app.period.CalendarUtils;
import app.period.CycleInfo;
import app.period.TestState;
import app.period.ui.HelpPageListener;

@RunWith(RobolectricTestRunner.class)
public class PillReminderTest {
    private Context context;
    /**
     * Both shadows are taken in setUp after the reset; they read scheduled alarms and posted
     * notifications.
     */
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        TestState.reset();
        context = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** 23:59 so many days from today; "today" once that minute has come is tomorrow. */
    private static long at2359(int days) {
        Calendar expected = Calendar.getInstance();
        // If it is already 23:59, today's 23:59 reminder counts as past, so days 0 moves to
        // tomorrow. At 23:59, at2359(0) and at2359(1) both return tomorrow at 23:59, while at
        // 10:00 at2359(0) is today at 23:59.
        boolean past = expected.get(Calendar.HOUR_OF_DAY) == 23 && expected.get(Calendar.MINUTE) == 59;
        expected.add(Calendar.DATE, days == 0 && past ? 1 : days);
        expected.set(Calendar.HOUR_OF_DAY, 23);
        expected.set(Calendar.MINUTE, 59);
        // Seconds and milliseconds are cleared so the value equals an alarm set on the whole
        // minute.
        expected.set(Calendar.SECOND, 0);
        expected.set(Calendar.MILLISECOND, 0);
        return expected.getTimeInMillis();
    }

    @Test
    public void theWizardStoresThePillSchedulesItsDailyReminderAndReturnsTheCard() {
        PillWizardDialogActivity wizard = Robolectric.buildActivity(PillWizardDialogActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Chooses the pill, later stored as method 1; two pages are then passed, with idles so
        // each page's views exist before the next lookup.
        wizard.findViewById(R.id.pill_button).performClick();
        wizard.findViewById(R.id.next_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        wizard.findViewById(R.id.next_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((TimePicker) wizard.findViewById(R.id.reminder_time)).onTimeSet(null, 23, 59);
        ((EditText) wizard.findViewById(R.id.reminder_title)).setText("Pill time");
        // Time and title are set through the widgets' callback and text, and this last next
        // finishes the wizard.
        wizard.findViewById(R.id.next_button).performClick();

        assertTrue(wizard.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
        assertEquals("PillCardFragment", shadowOf(wizard).getResultIntent().getStringExtra("destination_card_tag_key"));
        // A new instance is expected to carry what the wizard saved.
        PillWizardData stored = new PillWizardData();
        assertTrue(stored.isActive());
        assertEquals(1, stored.getContraceptionMethod());
        assertEquals("Pill time", stored.getTitle());
        // With a 23:59 reminder the first alarm is today at 23:59, or tomorrow if that minute is
        // now.
        assertEquals(at2359(0), ReminderAlarmsTest.alarm(alarms, "pill_alarm_id_key", 1101).triggerAtTime);
    }

    /** Stands in for the home screen, which hosts the confirm dialog. */
    public static class Host extends FragmentActivity implements HelpPageListener {
        /**
         * Empty, because nothing in these tests reacts to page changes or dismissal.
         */
        @Override
        public void onPageSelected(int page) {
        }

        @Override
        public void onDismiss() {
        }
    }

    /**
     * Replays the scheduled pill alarm: its saved intent goes to the receiver, then directly to
     * the service's onHandleWork, and the notification posted under 1101 is returned, or null if
     * none was posted. The pill alarm must be scheduled, or the lookup returns null and this
     * throws.
     */
    private Notification firePillAlarm() {
        Intent fired = shadowOf(ReminderAlarmsTest.alarm(alarms, "pill_alarm_id_key", 1101).operation).getSavedIntent();
        new AlarmReceiverPill().onReceive(context, fired);
        Robolectric.buildService(AlarmReceiverPillService.class).create().get().onHandleWork(fired);
        return notifications.getNotification(1101);
    }

    @Test
    public void theNotificationIsSnoozedOrConfirmsTodaysPill() {
        CycleInfo info = CycleInfo.getInstance(context);
        info.isDerived = true;
        PillWizardData data = new PillWizardData();
        data.setContraceptionMethod(1);
        data.setActive(true);
        data.setTitle("Pill time");
        data.setReminderTime(23, 59);
        data.saveToPreferences(false);
        // Scheduling follows the save, so firePillAlarm below finds the pill alarm.
        PillAlarms.scheduleSavedAlarm();

        Notification shown = firePillAlarm();
        assertEquals("Pill time", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The first action's intent starts the snooze activity, and its creation alone must remove
        // the notification.
        Robolectric.buildActivity(PillSnoozeActivity.class, shadowOf(shown.actions[0].actionIntent).getSavedIntent()).create();
        assertNull(notifications.getNotification(1101));

        // The pill alarm is still found after the snooze, so a second firing posts a new
        // notification whose content intent opens the confirm activity.
        shown = firePillAlarm();
        PillConfirmActivity confirm = Robolectric.buildActivity(PillConfirmActivity.class,
                shadowOf(shown.contentIntent).getSavedIntent()).create().get();
        assertNull(notifications.getNotification(1101));
        // Confirming clears the notification and starts home with pill_reminder_action set.
        Intent home = shadowOf(confirm).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("pill_reminder_action", false));

        // Host supplies a FragmentManager to show the dialog without building home.
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        PillConfirmDialog dialog = PillConfirmDialog.newInstance(R.string.birth_control, R.string.pill_message, 0);
        dialog.show(host.getSupportFragmentManager(), "PillReminderDialog");
        shadowOf(Looper.getMainLooper()).idle();
        // The question names today's date.
        assertTrue(shadowOf((AlertDialog) dialog.getDialog()).getMessage().toString().contains(
                android.text.format.DateUtils.formatDateTime(context, System.currentTimeMillis(),
                        android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_SHOW_YEAR)));
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After OK and an idle, reloading the stored data shows today as the last confirmed day,
        // and the alarm moves to 23:59 tomorrow.
        data.loadFromPreferences();
        assertTrue(CalendarUtils.isSameDay(Calendar.getInstance(), data.getLastConfirmedCalendar()));
        assertEquals(at2359(1), ReminderAlarmsTest.alarm(alarms, "pill_alarm_id_key", 1101).triggerAtTime);
    }

    @Test
    public void breakDaysAreSkippedAndPatchesCountInWeeks() {
        // Day index 23 of a cycle of 21 active and 7 break days.
        Calendar start = Calendar.getInstance();
        // Day index 23, with 21 active days (0 to 20) and 7 break days (21 to 27), falls in the
        // break. With placebo off that gives day number -1 and 5 break days left counting today
        // (23 to 27).
        start.add(Calendar.DATE, -23);
        PillWizardData data = new PillWizardData();
        data.setStartDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        data.setActiveDays(21);
        data.setBreakDays(7);
        data.setTakePlacebo(false);
        data.setActive(true);
        data.setReminderTime(23, 59);
        data.setContraceptionMethod(1);
        PatchStatus pill = PillAlarms.getPillDayInfo(data);
        assertEquals(-1, pill.getDayNumber());
        assertEquals(5, pill.getDayCount());
        // The next pill day is index 28, five days on, so the alarm is set for 23:59 in five days.
        PillAlarms.scheduleAlarm(data);
        assertEquals(at2359(5), ReminderAlarmsTest.alarm(alarms, "pill_alarm_id_key", 1101).triggerAtTime);

        data.setContraceptionMethod(2);
        PatchStatus patch = PillAlarms.getPatchDayInfo(data);
        // For patches the same index counts in weeks: 23 / 7 gives week 4 (1-based) and 23 % 7 + 1
        // gives day 3.
        assertEquals(4, patch.getWeek());
        assertEquals(3, patch.getDayNumber());
    }
}
