/*
 * Works out when the next contraception reminder is due, then sets the alarms and the notification
 * that depend on it. scheduleAlarm cancels the pending reminder alarm and asks nextReminderTime
 * for a time based on the stored method (pill, patch or ring). It then registers a broadcast to
 * AlarmReceiverPill for that time. showNotification posts the reminder, queues a removal alarm
 * just before midnight, and reschedules the next reminder whether or not posting worked. Each
 * next*Time method finds today's place in the active-plus-break cycle counted from the start date,
 * tries today's slot through fillNextTime, and otherwise jumps ahead to the next due day. The
 * get*DayInfo methods use the same cycle arithmetic to build a PatchStatus for display.
 */
package app.data;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.zenrelix.periodlite.AlarmReceiverPill;
import com.zenrelix.periodlite.PeriodApp;
import com.zenrelix.periodlite.R;
import com.zenrelix.periodlite.pill.PillConfirmActivity;
import com.zenrelix.periodlite.pill.PillSnoozeActivity;
import com.zenrelix.periodlite.pill.PillWizardData;

import java.util.Calendar;
import java.util.GregorianCalendar;

import app.period.CalendarUtils;

/**
 * Holds only static helpers. The reminder alarm and its notification share id 1101, and the
 * end-of-day removal alarm uses id 1102.
 */
public class PillAlarms
{
    // Fills in the next reminder hour and minute; the hour may pass 23 when the next
    // repetition falls on the following day
    public static void fillNextTime(PillWizardData wizardData, Calendar nowC,
                                    boolean laterToday, int notificationHour, int notificationMin, WizardCounters nextTimeCounters) {
        // Without same-day repeats (the reminder was already confirmed today and the caller has
        // moved nowC to tomorrow), the plain reminder time is used unchanged.
        if(!laterToday) {
            nextTimeCounters.primaryCount = notificationHour;
            nextTimeCounters.secondaryCount = notificationMin;
        } else {
            // Both times are compared as minutes since midnight, so 8:00 becomes 480 and 9:10
            // becomes 550.
            int remMins = notificationHour * 60 + notificationMin;
            int nowHour = nowC.get(Calendar.HOUR_OF_DAY);
            int nowMin = nowC.get(Calendar.MINUTE);
            int nowMins = nowHour * 60 + nowMin;
            int repeatInterval = wizardData.getRepeatInterval();
            // The reminder time has already passed today, so the next repetition after now is
            // found by stepping in repeatInterval minutes from the reminder time.
            if(remMins < nowMins) {
                int remDiff = nowMins - remMins;
                // repeatInterval must be non-zero on this path, otherwise the modulo throws
                // ArithmeticException.
                int diffRem = remDiff % repeatInterval;
                // nowMin is added instead of nowMins so the sum counts from the start of the
                // current hour, and hour becomes nowHour plus whole hours. For example, reminder
                // 8:00, now 9:10, interval 30: remDiff 70, diffRem 10, sum 20+10=30, giving 9:30.
                remDiff = (repeatInterval - diffRem) + nowMin;
                // Near midnight the hour can reach 24 or more. For example, now 23:50, reminder
                // 8:00, interval 60 gives 24:00, which every caller reads as no slot left today.
                int hour = nowHour + remDiff / 60;
                int min = remDiff % 60;
                nextTimeCounters.primaryCount = hour;
                nextTimeCounters.secondaryCount = min;
            } else {
                nextTimeCounters.primaryCount = notificationHour;
                nextTimeCounters.secondaryCount = notificationMin;
            }
            // A slot that equals the current minute is pushed one interval later so the alarm is
            // not set for a moment already under way. For example, now and slot both 9:30 with
            // interval 30 gives 10:00.
            if(nextTimeCounters.primaryCount == nowHour && nextTimeCounters.secondaryCount == nowMin) {
                int minutesLeft = nextTimeCounters.secondaryCount + repeatInterval;
                nextTimeCounters.secondaryCount = minutesLeft;
                nextTimeCounters.primaryCount += minutesLeft / 60;
                nextTimeCounters.secondaryCount = minutesLeft % 60;
            }
        }
    }

    /**
     * Rebuilds the same PendingIntent that scheduleAlarm registers. AlarmManager matches on
     * request code and on the Intent's component and data URI, not on extras, so these must stay
     * identical to scheduleAlarm's values or the cancel finds nothing.
     */
    public static void cancelPillAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent prevIntent = new Intent(context, AlarmReceiverPill.class);
        int prevId = 1101;
        prevIntent.putExtra("pill_alarm_id_key", prevId);
        prevIntent.setData(Uri.withAppendedPath(Uri.parse("com.example.periodlite.alarm.pill://alarm/id/"),
                String.valueOf(prevId)));
        PendingIntent prevSender;
        // FLAG_IMMUTABLE exists only from API 23, so older releases get FLAG_UPDATE_CURRENT alone.
        // The same split is used for every PendingIntent built in this class.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            prevSender = PendingIntent.getBroadcast(context, prevId, prevIntent,  PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            prevSender = PendingIntent.getBroadcast(context, prevId, prevIntent,  PendingIntent.FLAG_UPDATE_CURRENT);
        }
        am.cancel(prevSender);
    }

    // Patch reminders are due on the first day of each 7-day period of the cycle
    private static long nextPatchTime(PillWizardData wizardData, ContraceptionMethod currentMethod) {
        // We need the time right now to get the time to next notification
        Calendar nowC = Calendar.getInstance();
        // laterToday tells fillNextTime whether repeats after the reminder time are still possible
        // today. Once today is confirmed, only tomorrow's base time counts.
        boolean laterToday = true;
        if(CalendarUtils.isSameDay(nowC, wizardData.getLastConfirmedCalendar())) {
            // last confirmed today - should start from tomorrow
            nowC.add(Calendar.DATE, 1);
            laterToday = false;
        }

        // Days between the start day and now
        GregorianCalendar fc = new GregorianCalendar(wizardData.getStartYear(),
                wizardData.getStartMonth(),
                wizardData.getStartDay());

        int daysDiff = CalendarUtils.daysBetween(fc, nowC);

        // Length of the active and break periods
        int activeDays = wizardData.getActiveDays(currentMethod);
        int breakDays = wizardData.getBreakDays(currentMethod);

        // Day of the current cycle, then day of the current week
        int dayMainCount = 0;
        // Only a negative daysDiff gives a cycle position, and zero or positive leaves day 0. For
        // example, daysDiff -30 in a 21+7 cycle: -30 % 28 = -2, abs gives 2, the third cycle day.
        if(daysDiff != 0 && daysDiff <= 0) {
            dayMainCount = Math.abs(daysDiff % (activeDays + breakDays));
        }
        // Turns the cycle day into a position inside its 7-day block, where 0 marks a due day. For
        // example, cycle day 14 gives 0 and cycle day 16 gives 2.
        dayMainCount = dayMainCount % 7;

        // Notification time
        int notificationHour = wizardData.getReminderHour();
        int notificationMin = wizardData.getReminderMinute();

        // Find out if we can schedule the notification for this day
        WizardCounters counters = new WizardCounters();
        if(dayMainCount == 0) {
            fillNextTime(wizardData, nowC, laterToday, notificationHour, notificationMin, counters);
            // If no slot is left today, the date moves to tomorrow and the position becomes 1. The
            // block below then adds six more days to reach the next due day and resets the time to
            // the base reminder.
            if(counters.primaryCount >= 24) {
                // too late for today - add just one to main count
                dayMainCount += 1;
                nowC.add(Calendar.DATE, 1);
            }
        }

        // Check if we have to add days to nowC
        if(dayMainCount > 0) {
            // Jumps to the next position-0 day at the base reminder time. For example, position 3
            // adds 4 days.
            nowC.add(Calendar.DATE, 7 - dayMainCount);
            counters.primaryCount = notificationHour;
            counters.secondaryCount = notificationMin;
        }

        // Seconds and milliseconds are zeroed so the alarm lands on the start of the chosen
        // minute.
        nowC.set(Calendar.HOUR_OF_DAY, counters.primaryCount);
        nowC.set(Calendar.MINUTE, counters.secondaryCount);
        nowC.set(Calendar.SECOND, 0);
        nowC.set(Calendar.MILLISECOND, 0);
        Log.d("NextPatchReminderTime", nowC.toString());
        return nowC.getTimeInMillis();
    }

    // Pills are taken on active days; break days are skipped unless placebo pills are taken
    private static long nextPillTime(PillWizardData wizardData, ContraceptionMethod currentMethod) {
        // We need the time right now to get the time to next notification
        Calendar nowC = Calendar.getInstance();
        boolean laterToday = true;
        if(CalendarUtils.isSameDay(nowC, wizardData.getLastConfirmedCalendar())) {
            // last confirmed today - should start from tomorrow
            nowC.add(Calendar.DATE, 1);
            laterToday = false;
        }

        // Days between the start day and now
        GregorianCalendar fc = new GregorianCalendar(wizardData.getStartYear(),
                wizardData.getStartMonth(),
                wizardData.getStartDay());

        int daysDiff = CalendarUtils.daysBetween(fc, nowC);

        // Length of the active and break periods
        int activeDays = wizardData.getActiveDays(currentMethod);
        int breakDays = wizardData.getBreakDays(currentMethod);

        // Day of the current cycle
        int dayMainCount = 0;
        if(daysDiff != 0 && daysDiff <= 0) {
            dayMainCount = Math.abs(daysDiff % (activeDays + breakDays));
        }

        WizardCounters counters = new WizardCounters();

        // Notification time
        int notificationHour = wizardData.getReminderHour();
        int notificationMin = wizardData.getReminderMinute();

        // Find out if we can schedule the notification for this day
        if((dayMainCount < activeDays) || wizardData.isTakePlacebo()) {
            fillNextTime(wizardData, nowC, laterToday, notificationHour, notificationMin, counters);
            // With no slot left today, the reminder moves to tomorrow at the base time.
            // dayMainCount is raised by one so the break check below sees whether tomorrow falls
            // in the break.
            if(counters.primaryCount >= 24) {
                // too late for today - add just one to main count
                dayMainCount += 1;
                nowC.add(Calendar.DATE, 1);
                counters.primaryCount = notificationHour;
                counters.secondaryCount = notificationMin;
            }
        }

        // Need to calculate how many days to add to the counter
        if(dayMainCount >= activeDays && !wizardData.isTakePlacebo()) {
            int daysToAdd = breakDays - (dayMainCount - activeDays);
            nowC.add(Calendar.DATE, daysToAdd);
            counters.primaryCount = notificationHour;
            counters.secondaryCount = notificationMin;
        }

        nowC.set(Calendar.HOUR_OF_DAY, counters.primaryCount);
        nowC.set(Calendar.MINUTE, counters.secondaryCount);
        nowC.set(Calendar.SECOND, 0);
        nowC.set(Calendar.MILLISECOND, 0);
        Log.d("NextPillReminderTime", nowC.toString());
        return nowC.getTimeInMillis();
    }

    /**
     * Dispatches on the stored method value. Any value other than pill, patch or ring falls
     * through and returns 0.
     */
    private static long nextReminderTime(PillWizardData wizardData) {
        ContraceptionMethod currentMethod = ContraceptionMethod.fromValue(wizardData.getContraceptionMethod());
        switch(currentMethod) {
            case PILL:
                return nextPillTime(wizardData, currentMethod);
            case PATCH:
                return nextPatchTime(wizardData, currentMethod);
            case RING:
                return nextRingTime(wizardData, currentMethod);
        }
        return 0;
    }

    // Ring reminders are due on the first day of the active and of the break period
    private static long nextRingTime(PillWizardData wizardData, ContraceptionMethod currentMethod) {
        // We need the time right now to get the time to next notification
        Calendar nowC = Calendar.getInstance();
        boolean laterToday = true;
        if(CalendarUtils.isSameDay(nowC, wizardData.getLastConfirmedCalendar())) {
            // last confirmed today - should start from tomorrow
            nowC.add(Calendar.DATE, 1);
            laterToday = false;
        }

        // Days between the start day and now
        GregorianCalendar fc = new GregorianCalendar(wizardData.getStartYear(),
                wizardData.getStartMonth(),
                wizardData.getStartDay());

        int daysDiff = CalendarUtils.daysBetween(fc, nowC);

        int activeDays = wizardData.getActiveDays(currentMethod);
        int breakDays = wizardData.getBreakDays(currentMethod);
        int cycleDays = activeDays + breakDays;

        int dayMainCount = 0;
        if(daysDiff != 0 && daysDiff <= 0) {
            dayMainCount = Math.abs(daysDiff % cycleDays);
        }

        int notificationHour = wizardData.getReminderHour();
        int notificationMin = wizardData.getReminderMinute();

        WizardCounters counters = new WizardCounters();

        // Only the two due days try today's slot. An overflow past midnight makes the count 1 or
        // activeDays+1, and the branches below then move it to the next due day.
        if(dayMainCount == 0 || dayMainCount == activeDays) {
            fillNextTime(wizardData, nowC, laterToday, notificationHour, notificationMin, counters);
            if(counters.primaryCount >= 24) {
                // too late for today - add just one to main count
                dayMainCount += 1;
                nowC.add(Calendar.DATE, 1);
            }
        }

        // Check if we have to add days to nowC
        if(dayMainCount != 0 && dayMainCount < activeDays) {
            nowC.add(Calendar.DATE, activeDays - dayMainCount);
            counters.primaryCount = notificationHour;
            counters.secondaryCount = notificationMin;
        } else if(dayMainCount > activeDays) {
            nowC.add(Calendar.DATE, cycleDays - dayMainCount);
            counters.primaryCount = notificationHour;
            counters.secondaryCount = notificationMin;
        }

        nowC.set(Calendar.HOUR_OF_DAY, counters.primaryCount);
        nowC.set(Calendar.MINUTE, counters.secondaryCount);
        nowC.set(Calendar.SECOND, 0);
        nowC.set(Calendar.MILLISECOND, 0);
        Log.d("NextRingReminderTime", nowC.toString());
        return nowC.getTimeInMillis();
    }

    /**
     * Describes today rather than the next reminder. confirmedToday is true when the last
     * confirmation fell on the current date.
     */
    public static PatchStatus getPatchDayInfo(PillWizardData wizardData) {
        PatchStatus patchStatus = new PatchStatus();

        // Current calendar
        Calendar currentC = Calendar.getInstance();

        // We have start calendar
        GregorianCalendar startC = new GregorianCalendar(wizardData.getStartYear(),
                wizardData.getStartMonth(),
                wizardData.getStartDay());

        // Confirmed status for today
        patchStatus.setConfirmedToday(CalendarUtils.isSameDay(currentC, wizardData.getLastConfirmedCalendar()));

        // Contraception method
        int prescriptionTime = wizardData.getContraceptionMethod();
        ContraceptionMethod whichPrescription = ContraceptionMethod.fromValue(prescriptionTime);

        // Days between the start day and now
        int daysDiff = CalendarUtils.daysBetween(startC, currentC);

        // Length of the active and break periods
        int activeDays = wizardData.getActiveDays(whichPrescription);
        int breakDays = wizardData.getBreakDays(whichPrescription);

        // Day of the current cycle
        int dayMainCount = 0;
        if(daysDiff != 0 && daysDiff <= 0) {
            dayMainCount = Math.abs(daysDiff % (activeDays + breakDays));
        }
        // Week and day are reported 1-based, and days left counts today. For example, cycle day 9
        // gives week 2, day 3, 5 days left.
        int currentWeekNumber = (dayMainCount / 7);
        int currentWeekDayCount = dayMainCount % 7;

        patchStatus.setDayNumber(currentWeekDayCount + 1);
        patchStatus.setDaysLeft(7 - currentWeekDayCount);

        patchStatus.setWeekNumber(currentWeekNumber + 1);

        return patchStatus;
    }

    public static PatchStatus getPillDayInfo(PillWizardData wizardData) {
        PatchStatus patchStatus = new PatchStatus();

        // Current calendar
        Calendar currentC = Calendar.getInstance();

        // We have start calendar
        GregorianCalendar startC = new GregorianCalendar(wizardData.getStartYear(),
                wizardData.getStartMonth(),
                wizardData.getStartDay());

        // Confirmed status for today
        patchStatus.setConfirmedToday(CalendarUtils.isSameDay(currentC, wizardData.getLastConfirmedCalendar()));

        // Contraception method
        int prescriptionTime = wizardData.getContraceptionMethod();
        ContraceptionMethod whichPrescription = ContraceptionMethod.fromValue(prescriptionTime);

        // Days between the start day and now
        int daysDiff = CalendarUtils.daysBetween(startC, currentC);

        // Length of the active and break periods
        int activeDays = wizardData.getActiveDays(whichPrescription);
        int breakDays = wizardData.getBreakDays(whichPrescription);
        int cycleDays = activeDays + breakDays;

        int dayMainCount = 0;
        if(daysDiff != 0 && daysDiff <= 0) {
            dayMainCount = Math.abs(daysDiff % cycleDays);
        }

        // If taking placebo, every day of the cycle counts
        if(wizardData.isTakePlacebo()) {
            int currentCycleDay = dayMainCount + 1;
            patchStatus.setDayNumber(currentCycleDay);
            patchStatus.setDaysLeft(cycleDays - currentCycleDay);
        } else if(dayMainCount < activeDays) {
            int currentCycleDay = dayMainCount + 1;
            patchStatus.setDayNumber(currentCycleDay);
            patchStatus.setDaysLeft(activeDays - currentCycleDay);
        } else {
            // -1 marks a break day, and days left runs to the next cycle start. For example, 21+7
            // at cycle day 23 gives 5.
            patchStatus.setDayNumber(-1);
            int daysLeft = cycleDays - dayMainCount;
            patchStatus.setDaysLeft(daysLeft);
        }

        return patchStatus;
    }

    public static PatchStatus getRingDayInfo(PillWizardData wizardData) {
        PatchStatus patchStatus = new PatchStatus();

        // Current calendar
        Calendar currentC = Calendar.getInstance();

        // We have start calendar
        GregorianCalendar startC = new GregorianCalendar(wizardData.getStartYear(),
                wizardData.getStartMonth(),
                wizardData.getStartDay());

        // Confirmed status for today
        patchStatus.setConfirmedToday(CalendarUtils.isSameDay(currentC, wizardData.getLastConfirmedCalendar()));

        // Contraception method
        int prescriptionTime = wizardData.getContraceptionMethod();
        ContraceptionMethod whichPrescription = ContraceptionMethod.fromValue(prescriptionTime);

        // Days between the start day and now
        int daysDiff = CalendarUtils.daysBetween(startC, currentC);

        // Length of the active and break periods
        int activeDays = wizardData.getActiveDays(whichPrescription);
        int breakDays = wizardData.getBreakDays(whichPrescription);
        int cycleDays = activeDays + breakDays;

        int dayMainCount = 0;
        // Week number is 1 when today is the start day and dayMainCount / cycleDays when daysDiff
        // is negative. A positive daysDiff leaves it unset.
        if(daysDiff == 0) {
            patchStatus.setWeekNumber(1);
        } else if(daysDiff < 0) {
            dayMainCount = Math.abs(daysDiff % cycleDays);
            patchStatus.setWeekNumber((dayMainCount / cycleDays));
        }
        if(dayMainCount < activeDays) {
            int currentCycleDay = dayMainCount + 1;
            patchStatus.setDayNumber(currentCycleDay);
            // Unlike getPillDayInfo, days left here includes today. For example, cycle day 0 with
            // 21 active days gives 21.
            patchStatus.setDaysLeft(activeDays - dayMainCount);
        } else {
            patchStatus.setDayNumber(-1);
            int daysLeft = cycleDays - dayMainCount;
            patchStatus.setDaysLeft(daysLeft);
        }

        return patchStatus;
    }

    /**
     * Falls back to the localized default label when no ringtone title is stored.
     */
    static String getRingtoneName(PillWizardData wizardData, Context context) {
        String result = wizardData.getRingtoneTitle();
        if (result == null) {
            result = context.getString(R.string.ringtone_default);
        }
        return result;
    }

    /**
     * Reads the sound of notification channel "channel_03", which controls reminder sound from API
     * 26 on. Returns null if the channel does not exist or its ringtone cannot be loaded.
     */
    @TargetApi(26)
    static String getChannelRingtoneName(Context context) {
        String result = null;
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = nm.getNotificationChannel("channel_03");
        if(channel != null) {
            Uri currentRingtoneUri = channel.getSound();
            // A channel with no sound URI is shown with the "none" label.
            if(currentRingtoneUri == null) {
                result = context.getString(R.string.ringtone_none);
            } else if(currentRingtoneUri.equals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))) {
                result = context.getString(R.string.ringtone_default);
            } else {
                Ringtone currentRingtone = RingtoneManager.getRingtone(context, currentRingtoneUri);
                if(currentRingtone != null) {
                    result = currentRingtone.getTitle(context);
                }
            }
        }
        return result;
    }

    /**
     * An empty or null stored value maps to the default notification sound. A parse failure is
     * logged and yields null.
     */
    static Uri getSoundUri(PillWizardData wizardData) {
        Uri result = null;
        String ringtoneUri = wizardData.getRingtone();
        try {
            if(TextUtils.isEmpty(ringtoneUri)) {
                result = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            } else {
                result = Uri.parse(ringtoneUri);
            }
        } catch(Exception err) {
            Log.e("PillNotificationManager", "getSoundUri", err);
        }

        return result;
    }

    /**
     * Removes the posted reminder; 1101 is the id that showNotification posts under.
     */
    public static void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) PeriodApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1101);
    }

    /**
     * Returns true only if posting finished without an exception. The finally block schedules the
     * next reminder in every case, so one failed notification does not end the reminder chain.
     */
    public static boolean showNotification(Intent intent) {
        boolean result = false;
        PillWizardData wizardData = new PillWizardData();
        Context context = PeriodApp.getInstance();
        try {
            int buttonLabel = wizardData.getTakenLabelResId();

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Uri soundUri = null;
            // Before API 26 the sound is set on the notification itself. From API 26 the channel's
            // sound applies, so soundUri stays null and setSound is skipped.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                soundUri = PillAlarms.getSoundUri(wizardData);
                if(soundUri == null) {
                    soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                }
            }
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "channel_03");

            // The content tap and both actions carry id 1101, which ties them to this
            // notification.
            PendingIntent snoozeIntent = PillSnoozeActivity.createNotificationIntent(1101, context);
            PendingIntent confirmIntent = PillConfirmActivity.createNotificationIntent(1101, context);
            int resIcon = wizardData.getReminderIconResId();

            notificationBuilder.setContentIntent(confirmIntent)
                    .setSmallIcon(resIcon)
                    .setTicker(wizardData.getTitle())
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(false)
                    .setShowWhen(true)
                    .setColor(context.getResources().getColor(R.color.facebook_red))
                    .setPriority(2)
                    .setContentTitle(wizardData.getTitle())
                    .addAction(R.drawable.ic_clear, context.getString(R.string.snooze_label), snoozeIntent)
                    .addAction(R.drawable.ic_done, context.getString(buttonLabel), confirmIntent)
                    .setContentText(wizardData.getSubTitle());

            // A stored marker value of "NoRingtoneURI" skips setSound.
            if(soundUri != null && !soundUri.toString().equals("NoRingtoneURI")) {
                notificationBuilder.setSound(soundUri);
            }
            notificationManager.notify(1101, notificationBuilder.build());

            // Queues the 23:59:58 alarm that clears this reminder at the end of the day.
            PillAlarms.scheduleRemovalAlarm(context);

            result = true;
        } catch(Exception err) {
            Log.e("PillNotificationManager", "setNotification", err);
        } finally {
            PillAlarms.scheduleAlarm(wizardData);
        }

        return result;
    }

    /**
     * Schedules from a newly constructed PillWizardData rather than one passed in by the caller.
     */
    public static boolean scheduleSavedAlarm() {
        PillWizardData wizardData = new PillWizardData();
        return scheduleAlarm(wizardData);
    }

    /**
     * Cancels any pending reminder first, so at most one is queued under id 1101. A disabled
     * reminder still returns true after that cancel. The method returns false only when computing
     * or registering the alarm throws.
     */
    public static boolean scheduleAlarm(PillWizardData wizardData) {
        boolean result = false;
        Context context = PeriodApp.getInstance();
        PillAlarms.cancelPillAlarm(context);
        if(wizardData.isReminderEnabled()) {
            try {
                long timeLeft = PillAlarms.nextReminderTime(wizardData);
                Intent nextIntent = new Intent(context, AlarmReceiverPill.class);
                int nextId = 1101;
                // The data URI and request code must match cancelPillAlarm so later cancels can
                // find this alarm.
                nextIntent.setData(Uri.withAppendedPath(Uri.parse("com.example.periodlite.alarm.pill://alarm/id/"),
                        String.valueOf(nextId)));
                nextIntent.putExtra("pill_alarm_id_key", nextId);
                PendingIntent sender;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    sender = PendingIntent.getBroadcast(context, nextId, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    sender = PendingIntent.getBroadcast(context, nextId, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // Below API 23 setExact is used. From API 23 the AllowWhileIdle variant can fire
                // during Doze. From API 31 exact alarms need permission, and without it an inexact
                // while-idle alarm is used, which the system may deliver late.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    am.setExact(AlarmManager.RTC_WAKEUP, timeLeft, sender);
                } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeLeft, sender);
                } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if(am.canScheduleExactAlarms()) {
                        am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeLeft, sender);
                    } else {
                        am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeLeft, sender);
                    }
                }

                result = true;
            } catch(Exception err) {
                Log.e("PillNotificationManager", "scheduleAlarm", err);
            }
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Sets the alarm for 23:59:58 of the current day in the device's time zone.
     */
    public static boolean scheduleRemovalAlarm(Context context) {
        boolean result = false;
        // start a timed alarm shortly before midnight to remove the current alert
        try {
            Calendar startTimeC = Calendar.getInstance();
            startTimeC.set(Calendar.HOUR_OF_DAY, 23);
            startTimeC.set(Calendar.MINUTE, 59);
            startTimeC.set(Calendar.SECOND, 58);
            startTimeC.set(Calendar.MILLISECOND, 0);
            long timeLeft = startTimeC.getTimeInMillis();

            Intent nextIntent = new Intent(context, AlarmReceiverPill.class);
            int nextId = 1102; // alarm id for removal
            // A different URI scheme and request code 1102 keep this PendingIntent apart from the
            // reminder alarm, so neither replaces or cancels the other.
            nextIntent.setData(Uri.withAppendedPath(Uri.parse("com.example.periodlite.alarm.notifremove://alarm/id/"),
                    String.valueOf(nextId)));
            nextIntent.putExtra("pill_alarm_id_key", nextId);

            PendingIntent sender;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                sender = PendingIntent.getBroadcast(context, nextId, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                sender = PendingIntent.getBroadcast(context, nextId, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                am.setExact(AlarmManager.RTC_WAKEUP, timeLeft, sender);
            } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeLeft, sender);
            } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if(am.canScheduleExactAlarms()) {
                    am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeLeft, sender);
                } else {
                    am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeLeft, sender);
                }
            }

            result = true;
        } catch(Exception err) {
            Log.e("PillNotificationManager", "startRemovalAlarm", err);
        }

        return result;
    }
}
