/*
 * Drives the settings pages from a live home activity: lengths set on wheels, averages taken over
 * from stored periods, the period reminder and ringtone picker, a PIN asked for at the next start,
 * a theme that recreates home, reordered and hidden cards, and deleting the current cycle or all
 * data. Robolectric only records the activities home starts. dialog() therefore builds
 * SettingsDialogActivity from home's started intent, lets the test edit it, presses OK and hands
 * the result back. card() opens the settings fragment from the drawer once and finds its child
 * cards by tag.
 */
package com.zenrelix.periodlite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.mobeta.android.dslv.DragSortListView;
import com.zenrelix.periodlite.utils.PeriodRecord;
import com.zenrelix.periodlite.view.TimePicker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.Consumer;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.period.CalendarUtils;
import app.period.CycleInfo;
import app.period.MasterDataManager;
import app.period.NotificationSettings;
import app.period.PeriodDatabase;
import app.period.PinLockManager;
import app.period.TestState;
import app.ui.CardFragment;
import app.ui.ThemeFragment;
import period.NotificationSettingsStore;
import period.ThemeManager;

/** The settings screen's jobs, from home through the pages that SettingsDialogActivity hosts. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFlowTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Kept so the theme test can fetch the activity after home is recreated.
     */
    private ActivityController<HomeActivity> homeController;
    private HomeActivity home;

    @Before
    public void setUp() {
        TestState.reset();
        // AsyncTask work runs on the calling thread, so a main looper idle is enough to see its
        // results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A cycle 10 days old with a 4-day period is stored before home is built, so home starts
        // with it.
        startCycle(10, 4);
        homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        home = homeController.get();
        idle();
    }

    /** Stores a cycle that started the given days ago. */
    private void startCycle(int daysAgo, int periodLength) {
        // Only the period length is changed on the cycle from TestState before it is saved.
        CycleInfo info = TestState.cycleStartedDaysAgo(ctx, daysAgo);
        info.periodLength = periodLength;
        MasterDataManager.save(ctx, info);
    }

    private static Calendar daysAgo(int days) {
        // Keeps the current time of day; only the date moves.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -days);
        return day;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the settings screen from the drawer and returns its card with the tag. */
    private Fragment card(String tag) {
        // The drawer is opened only when the settings fragment is absent, so repeated calls reuse
        // it.
        if (home.getSupportFragmentManager().findFragmentByTag("SettingsFragment") == null) {
            home.findViewById(R.id.settings_action).performClick();
            idle();
        }
        return home.getSupportFragmentManager().findFragmentByTag("SettingsFragment")
                .getChildFragmentManager().findFragmentByTag(tag);
    }

    private View settingsRow(String tag) {
        // Rows of the basic settings card are found by view tags that equal fragment names.
        return card("SettingsBasicFragment").getView().findViewWithTag(tag);
    }

    /** Runs the dialog that home just started, presses OK and hands its result to home. */
    private Activity dialog(Consumer<Activity> edit) {
        // Requires that home has just started an activity, or started is null. The idle after OK
        // lets the dialog finish and set its result before it is read.
        Intent started = shadowOf(home).getNextStartedActivity();
        Activity dialog = Robolectric.buildActivity(SettingsDialogActivity.class, started).setup().get();
        idle();
        edit.accept(dialog);
        dialog.findViewById(R.id.ok_button).performClick();
        idle();
        shadowOf(home).receiveResult(started, shadowOf(dialog).getResultCode(),
                shadowOf(dialog).getResultIntent());
        idle();
        return dialog;
    }

    /** Sets a settings row's wheel and returns the value the row then shows. */
    private String setLength(String row, int wheel, int index) {
        settingsRow(row).performClick();
        // Wheel items start at each wheel's minimum, so index = value - minimum: 26 - 10, 6 - 1
        // and 12 - 5 in the test below.
        dialog(d -> ((WheelView) d.findViewById(wheel)).setCurrentItem(index));
        return ((TextView) settingsRow(row).findViewById(R.id.value)).getText().toString();
    }

    @Test
    public void lengthsAreStoredShownAndPredictionsFollow() {
        assertEquals("26", setLength("CycleLengthSettingsFragment", R.id.wheel_cycle, 26 - 10));
        assertEquals("6", setLength("PeriodLengthSettingsFragment", R.id.wheel_period, 6 - 1));
        assertEquals("12", setLength("LutealLengthSettingsFragment", R.id.wheel_period, 12 - 5));

        TestState.reset();
        // Read after reset, so the values checked are the stored ones.
        CycleInfo info = CycleInfo.getInstance(ctx);
        assertEquals(26, info.cycleLength);
        assertEquals(6, info.periodLength);
        assertEquals(12, info.lutealLength);
        Calendar start = info.getStartDate();
        // With cycle 26 and luteal 12, the next period is 26 days after the start, ovulation is 26
        // - 12 = 14 days after it, and the period's last day is 6 - 1 = 5 days after it.
        assertEquals(26, CalendarUtils.daysBetween(info.getNextPeriodStart(), start));
        assertEquals(14, CalendarUtils.daysBetween(info.getOvulationDate(), start));
        assertEquals(5, CalendarUtils.daysBetween(info.getPeriodEnd(), start));
    }

    private static void addPeriod(PeriodDatabase db, Calendar start, int periodLength, int cycleLength) {
        // Unlike PeriodsFlowTest.addPeriod, dates come from a Calendar, so records sit a fixed
        // number of days before today.
        assertTrue(db.addPeriodRecord(new PeriodRecord(0, start.get(Calendar.YEAR), start.get(Calendar.MONTH),
                start.get(Calendar.DAY_OF_MONTH), 0, 0, 0, 0, 0, 0, periodLength, cycleLength, 14, "", 0, 0, 0, 0)));
    }

    @Test
    public void averagesShownMatchTheStoredPeriodsAndCanBeTakenOver() {
        PeriodDatabase db = new PeriodDatabase(ctx);
        // The records start 88 and 60 days ago with cycles of 28 and 30, and the current cycle
        // started 30 days ago with 5 period days.
        addPeriod(db, daysAgo(88), 4, 28);
        addPeriod(db, daysAgo(60), 6, 30);
        startCycle(30, 5);
        // the period that starts today closes a cycle of 30 days with 5 period days
        home.startActivityForResult(new Intent(home, SettingsDialogActivity.class)
                .putExtra("fragment_key", "PeriodStartedFragment"), 10001);
        dialog(d -> { });

        // The view tagged 1 on the basic card is the averages switch; its parent row opens the
        // averages dialog.
        View averagesSwitch = card("SettingsBasicFragment").getView().findViewWithTag(1);
        ((View) averagesSwitch.getParent()).performClick();
        dialog(d -> {
            ViewGroup rows = d.findViewById(R.id.settings_holder);
            String[] shown = new String[4];
            for (int i = 0; i < 4; i++) {
                shown[i] = ((TextView) rows.getChildAt(i).findViewById(R.id.value)).getText().toString();
            }
            // cycles, (28 + 30 + 30) / 3, (4 + 6 + 5) / 3, luteal
            assertArrayEquals(new String[] {"3", "29", "5", "14"}, shown);
            // 88 / 3 = 29.33 is shown as 29 and 15 / 3 as 5, and the fourth row's value must also
            // be on screen.
            assertTrue(HomeScreenTest.onScreen(rows.getChildAt(3).findViewById(R.id.value)));
        });
        // Once OK is pressed the switch is on, and both the cycle length row and the stored cycle
        // length take the average, 29.
        assertTrue(((CompoundButton) averagesSwitch).isChecked());
        assertEquals("29", ((TextView) settingsRow("CycleLengthSettingsFragment").findViewById(R.id.value)).getText().toString());
        assertEquals(29, CycleInfo.getInstance(ctx).cycleLength);
    }

    @Test
    public void periodReminderIsSetWithTimeAndTextAndARingtoneIsPicked() {
        View notifications = card("NotificationSettingsFrg").getView();
        // The period reminder row opens its dialog, where the time is set through the picker
        // callback and the option tagged 2 is clicked.
        notifications.findViewWithTag("period_notif_key").performClick();
        dialog(d -> {
            ((TimePicker) d.findViewById(R.id.reminder_time)).onTimeSet(null, 7, 45);
            ((EditText) d.findViewById(R.id.notification_text)).setText("Soon");
            d.findViewById(R.id.settings_day_holder).findViewWithTag(2).performClick();
        });
        NotificationSettings stored = NotificationSettingsStore.load(ctx);
        // After that click, options one and two are on and three is off, and saving has scheduled
        // at least one alarm.
        assertTrue(stored.periodEnabled && stored.periodFirstOption && stored.periodSecondOption);
        assertFalse(stored.periodThirdOption);
        assertEquals(7, stored.periodHour);
        assertEquals(45, stored.periodMinute);
        assertEquals("Soon", stored.getPeriodLabel());
        assertTrue(shadowOf(ctx.getSystemService(AlarmManager.class)).getScheduledAlarms().size() > 0);

        // the picker as the pill reminder opens it below Android 8 (from 8 on it opens the channel's settings)
        Activity picker = Robolectric.buildActivity(RingtonePickerActivity.class, new Intent(ctx, RingtonePickerActivity.class)
                .putExtra("RingtoneExistingURI", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString()))
                .setup().get();
        ListView list = picker.findViewById(R.id.ringtone_list);
        // The ringtone list fills asynchronously, so the test waits until it holds at least two
        // entries.
        PeriodsFlowTest.waitFor(() -> list.getAdapter().getCount() >= 2);
        assertTrue(HomeScreenTest.onScreen(list) && HomeScreenTest.onScreen(picker.findViewById(R.id.ok_button)));
        // Position 1 is the no-ringtone entry, so OK returns RESULT_OK with its title and the
        // NoRingtoneURI marker.
        list.performItemClick(null, 1, 1);
        picker.findViewById(R.id.ok_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent picked = shadowOf(picker).getResultIntent();
        assertEquals(picker.getString(R.string.ringtone_none), picked.getStringExtra("RingtonePickedTitle"));
        assertEquals("NoRingtoneURI", picked.getStringExtra("RingtonePickedURI"));
    }

    /** Starts the app anew, as after a restart, and returns the name of the screen it opens. */
    private String restart() {
        // Drains the activities already recorded as started, so the one read at the end is the one
        // this start opens.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
        TestState.reset();
        // With the PIN lock not suppressed, a stored PIN must route the start to PinEntryDialog.
        PinLockManager.setSuppressed(false);
        Robolectric.buildActivity(StartActivity.class).setup();
        // Advances the main looper one second so a start posted with a delay runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void aPinSetIsAskedForAtTheNextStart() {
        CompoundButton pinSwitch = card("DataSettingsFragment").getView().findViewWithTag(1);
        // Clicking the switch only opens the PIN dialog; the switch stays off until a matching PIN
        // and confirmation are accepted.
        pinSwitch.performClick();
        assertFalse(pinSwitch.isChecked());
        dialog(d -> {
            ((EditText) d.findViewById(R.id.pin)).setText("2468");
            ((EditText) d.findViewById(R.id.pin_confirmation)).setText("2468");
        });
        assertTrue(pinSwitch.isChecked());
        assertEquals("2468", PinLockManager.getPin(ctx));
        assertEquals(PinEntryDialog.class.getName(), restart());
    }

    @Test
    public void aNewThemeIsStoredAndHomeTakesItsColours() {
        home.findViewById(R.id.themes).performClick();
        idle();
        View themes = home.getSupportFragmentManager().findFragmentByTag(ThemeFragment.TAG).getView();
        // Picks the theme tagged 3. Home is recreated, so the controller then holds a new instance
        // coloured with the red theme, and the stored index survives a reset.
        themes.findViewWithTag(3).performClick();
        idle();
        HomeActivity recreated = homeController.get();
        assertTrue(recreated != home);
        assertEquals(ctx.getColor(R.color.red_theme_color), ThemeManager.getPrimaryColor(recreated));
        TestState.reset();
        assertEquals(3, ThemeManager.getThemeIndex());
    }

    /** The tags of home's cards, top to bottom. */
    private List<String> homeCards() {
        List<String> tags = new ArrayList<>();
        for (Fragment card : home.getSupportFragmentManager().findFragmentByTag("HomeFragment")
                .getChildFragmentManager().getFragments()) {
            // Cards are listed in the child FragmentManager's order, leaving out non-card
            // fragments and the delimiter.
            if (card instanceof CardFragment && !card.getTag().equals("DelimiterFragment")) {
                tags.add(card.getTag());
            }
        }
        return tags;
    }

    @Test
    public void cardsReorderedAndHiddenShowSoOnHome() {
        home.findViewById(R.id.more_settings).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        Activity cards = Robolectric.buildActivity(CardSettingsActivity.class, open).setup().get();
        DragSortListView list = cards.findViewById(R.id.list);
        // The item at position 2 is toggled off by its active control, then the first two items
        // are swapped.
        list.getInputAdapter().getView(2, null, list).findViewById(R.id.active).performClick();
        list.moveItem(0, 1);
        // Finishing the card settings reports RESULT_OK. Its result intent is handed to home,
        // which then lists its cards in the new order without the hidden one.
        cards.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(cards).getResultCode());
        shadowOf(home).receiveResult(open, Activity.RESULT_OK, shadowOf(cards).getResultIntent());
        idle();
        assertEquals(Arrays.asList("OvulationCardFragment", "MonthPagerFragment", "PillCardFragment",
                "CardSettingsFragment"), homeCards());
    }

    private static void confirm(FragmentManager fm) {
        idle();
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag("todo!");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void homeDeletesTheCycleAndTheDataPageDeletesAllData() {
        PeriodDatabase db = new PeriodDatabase(ctx);
        // A record 40 days ago precedes the current cycle from setUp, and a PIN is saved so that
        // deleting all data can be seen to remove it.
        addPeriod(db, daysAgo(40), 5, 30);
        PinLockManager.savePin(ctx, true, "1234");
        // home's cycle menu: the current cycle goes and the stored one before it is current again
        home.findViewById(R.id.period_options).performClick();
        idle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.delete_action).performClick();
        confirm(home.getSupportFragmentManager());
        CycleInfo info = CycleInfo.getInstance(ctx);
        // After the current cycle is deleted, the stored record 40 days ago is the current start,
        // getPeriodCursor(true) counts none, and home stays open.
        assertEquals(0, CalendarUtils.daysBetween(daysAgo(40), info.getStartDate()));
        assertEquals(0, db.getPeriodCursor(true).getCount());
        assertFalse(home.isFinishing());

        // the data page deletes all
        Fragment data = card("DataSettingsFragment");
        ViewGroup rows = data.getView().findViewById(R.id.settings_holder);
        // The fifth row of the data page deletes all data, and it must be laid out with a size
        // before it is clicked.
        View deleteRow = rows.getChildAt(4).findViewById(R.id.row);
        assertTrue(deleteRow.isShown() && deleteRow.getWidth() > 0 && deleteRow.getHeight() > 0);
        deleteRow.performClick();
        confirm(data.getChildFragmentManager());
        // Deleting all data sends the app to SetupActivity and finishes home. After a reset the
        // cycle is no longer derived and no PIN lock remains.
        assertEquals(SetupActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        TestState.reset();
        assertFalse(CycleInfo.getInstance(ctx).isDerived);
        assertFalse(PinLockManager.isPinLocked(ctx));
    }
}
