/*
 * Drives the period list screen and the cycle data dialog under Robolectric, against a database
 * that setUp seeds with three records in 2026. The first test waits for the list to load and
 * checks a row's texts. It then checks that a row tap and the add button each start
 * SettingsDialogActivity with the matching fragment key, and that a confirmed delete shrinks both
 * the list and the database and makes finish() report RESULT_OK. The second test checks that a
 * visit without changes reports RESULT_CANCELED. The third starts from home, fills in the dialog
 * home launches, hands its result back to home by hand and checks home's texts and the stored
 * cycle.
 */
package com.zenrelix.periodlite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.format.DateUtils;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zenrelix.periodlite.utils.PeriodRecord;
import com.zenrelix.periodlite.view.DatePicker;

import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.period.CalendarUtils;
import app.period.CycleInfo;
import app.period.MasterDataManager;
import app.period.PeriodDatabase;
import app.period.TestState;

@RunWith(RobolectricTestRunner.class)
public class PeriodsFlowTest {
    private PeriodDatabase db;

    /**
     * Gives asynchronous work up to 200 rounds of idling the main looper and sleeping 20 ms, about
     * 4 seconds, and stops as soon as done holds. If it still does not hold, the final assertion
     * fails the test here instead of later asserts failing on half-loaded views. SettingsFlowTest
     * uses it as well.
     */
    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // An interrupt ends the test with an AssertionError rather than being swallowed.
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Every record is in 2026 and differs only in month, day, period length and cycle length. The
     * assertion makes a failed insert fail here rather than show up later as a wrong count.
     */
    public static void addPeriod(PeriodDatabase db, int month, int day, int periodLength, int cycleLength) {
        assertTrue(db.addPeriodRecord(new PeriodRecord(0, 2026, month, day, 0, 0, 0, 0, 0, 0,
                periodLength, cycleLength, 14, "", 0, 0, 0, 0)));
    }

    @Before
    public void setUp() {
        TestState.reset();
        db = new PeriodDatabase(RuntimeEnvironment.getApplication());
        // Months are zero-based Calendar constants, so the records start on 3 Jan (5 days, cycle
        // 28), 31 Jan (4, 30) and 2 Mar (6, 29).
        addPeriod(db, Calendar.JANUARY, 3, 5, 28);
        addPeriod(db, Calendar.JANUARY, 31, 4, 30);
        addPeriod(db, Calendar.MARCH, 2, 6, 29);
    }

    @Test
    public void listsEditsDeletesAndReportsTheChange() {
        PeriodsActivity activity = Robolectric.buildActivity(PeriodsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        // the stored periods, then the current cycle
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertTrue(HomeScreenTest.onScreen(list) && HomeScreenTest.onScreen(activity.findViewById(R.id.fab)));
        // Row 1 is the 31 Jan record, shown with cycle 30 and period 4, so stored rows run oldest
        // first: 3 Jan, 31 Jan, 2 Mar, then the current cycle.
        android.view.View row = list.getAdapter().getView(1, null, list);
        assertEquals(": 30", ((TextView) row.findViewById(R.id.cycle)).getText().toString());
        assertEquals(": 4", ((TextView) row.findViewById(R.id.period)).getText().toString());

        // Tapping the row starts the dialog activity on the edit fragment with the row's record;
        // startDay 31 shows it is the 31 Jan one.
        list.performItemClick(row, 1, 1);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals("CycleDataFragment", edit.getStringExtra("fragment_key"));
        assertEquals(31, ((PeriodRecord) edit.getParcelableExtra("period_record_key")).startDay);
        activity.findViewById(R.id.fab).performClick();
        assertEquals("PeriodStartedFragment", shadowOf(activity).getNextStartedActivity().getStringExtra("fragment_key"));

        // Clicks the delete button of the row view built above; idling commits the confirm dialog
        // fragment so it can be found by its tag.
        row.findViewById(R.id.delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("todo!");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The list drops to three rows (two records plus the current cycle) while the database
        // keeps two records, and the 2 Mar record, month index 2, moves up to position 1.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals(2, db.getPeriodCursor(false).getCount());
        assertEquals(2, ((PeriodRecord) list.getAdapter().getItem(1)).startMonth);

        // After a delete, finishing reports RESULT_OK with destination {0}, unlike the unchanged
        // visit in the next test.
        activity.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertArrayEquals(new int[] {0}, shadowOf(activity).getResultIntent().getIntArrayExtra("destination_fragment_key"));
    }

    @Test
    public void leavingWithoutChangesIsCanceled() {
        PeriodsActivity activity = Robolectric.buildActivity(PeriodsActivity.class).setup().get();
        activity.finish();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    /**
     * Calls the picker's date callback directly with a null dialog instead of driving the picker
     * UI; the month passed is Calendar's zero-based one.
     */
    private static void setDate(Activity activity, int picker, int daysAgo) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -daysAgo);
        ((DatePicker) activity.findViewById(picker)).onDateSet(null, day.get(Calendar.YEAR),
                day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void cycleDataOfTheCurrentPeriodAreStoredAndHomeShowsThem() {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        // A cycle that began 3 days ago is saved before home is built, so home's action button
        // offers to end the period.
        MasterDataManager.save(ctx, TestState.cycleStartedDaysAgo(ctx, 3));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView action = home.findViewById(R.id.card_action_button_txt);
        assertEquals(home.getString(R.string.period_end_button), action.getText().toString());
        home.findViewById(R.id.period_options).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Picks the cycle data entry from home's popup menu. The started intent is then built into
        // the dialog activity by hand, since Robolectric only records it.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.cycle_data).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        Activity dialog = Robolectric.buildActivity(SettingsDialogActivity.class, started).setup().get();
        setDate(dialog, R.id.period_start_date, 4);
        // A start 4 days ago and an end 2 days ago give 3 period days, counting both ends.
        setDate(dialog, R.id.period_end_date, 2);
        dialog.findViewById(R.id.ok_button).performClick();
        // Waits until OK has finished the dialog, then hands its result code and intent to home.
        waitFor(dialog::isFinishing);
        shadowOf(home).receiveResult(started, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        // home: the period has ended (3 days), and the circle's info gives the new start
        assertEquals(home.getString(R.string.cycle_data_btn), action.getText().toString());
        // Clicking the circle shows the start date, formatted with weekday, date and year to match
        // the expected string.
        home.findViewById(R.id.circle_holder).performClick();
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, -4);
        assertEquals(home.getString(R.string.period_started_on, DateUtils.formatDateTime(home, start.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR)),
                ((TextView) home.findViewById(R.id.period_start)).getText().toString());
        // stored as the current period, with no period added
        TestState.reset();
        // Reading after TestState.reset(), as SettingsFlowTest does for a simulated restart,
        // checks what was stored and not only what home shows.
        CycleInfo stored = CycleInfo.getInstance(ctx);
        // Zero days between means the stored start is the day 4 days ago that was set in the
        // dialog.
        assertEquals(0, CalendarUtils.daysBetween(start, stored.getStartDate()));
        assertEquals(3, stored.getPeriodDays());
        assertEquals(3, db.getPeriodCursor(false).getCount());
    }
}
