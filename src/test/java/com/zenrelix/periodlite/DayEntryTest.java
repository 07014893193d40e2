/*
 * Drives the day-entry pages that SettingsDialogActivity hosts, and SymptomsActivity, under
 * Robolectric: each test opens a page by name with extras, presses OK or back, and then reads what
 * was saved through PeriodDatabase, CycleInfo or MasterDataManager. setUp resets TestState before
 * every test and makes background saves run on the calling thread. After a click, only the main
 * looper must be idled before results are checked. The period test chains two pages, so the end
 * page works on the cycle that the start page just saved.
 */
package com.zenrelix.periodlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zenrelix.periodlite.utils.DayRecord;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import app.period.CalendarAdapter;
import app.period.CalendarUtils;
import app.period.CycleInfo;
import app.period.MasterDataManager;
import app.period.PeriodDatabase;
import app.period.TestState;

/**
 * Day entry from home: the pages that SettingsDialogActivity hosts for a period start, its end, a
 * note and a temperature, and the symptoms screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DayEntryTest {
    private Context ctx;
    /**
     * JUnit builds a new instance for each test, so this holds the moment that test began; every
     * page is expected to file its entry under this same day.
     */
    private final Calendar today = Calendar.getInstance();

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        TestState.reset();
        // Saves run at once; their results still arrive through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * The extras are copied first and the page key is put after them, so a "fragment_key" in
     * extras can never override the page asked for; setup() runs the activity through create,
     * start and resume before it is returned.
     */
    private Activity open(String page, Intent extras) {
        Intent intent = new Intent(ctx, SettingsDialogActivity.class).putExtras(extras)
                .putExtra("fragment_key", page);
        return Robolectric.buildActivity(SettingsDialogActivity.class, intent).setup().get();
    }

    /**
     * Idling the main looper after the click delivers the save's posted result, so finishing and
     * the result code are set before any assertion reads them.
     */
    private void ok(Activity activity) {
        activity.findViewById(R.id.ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Calendar.MONTH is zero-based and is passed unchanged, the same month convention the symptoms
     * test uses with Calendar.MAY.
     */
    private DayRecord storedToday() {
        return new PeriodDatabase(ctx).getDayRecord(today.get(Calendar.YEAR),
                today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void periodStartedTodayIsStoredAndItsEndLogged() {
        // A running cycle is saved before the page opens so that starting a period has a cycle to
        // close; its start date is kept to check that the cycle was archived.
        CycleInfo info = TestState.cycleStartedDaysAgo(ctx, 30);
        Calendar old = info.getStartDate();
        MasterDataManager.save(ctx, info);

        Activity start = open("PeriodStartedFragment", new Intent());
        ok(start);
        assertTrue(start.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(start).getResultCode());
        // The cycle that ended is stored, and home's summary now counts from today.
        assertTrue(new PeriodDatabase(ctx).periodExists(old.get(Calendar.YEAR),
                old.get(Calendar.MONTH), old.get(Calendar.DAY_OF_MONTH)));
        assertTrue(CalendarUtils.isSameDay(today, CycleInfo.getInstance(ctx).getStartDate()));

        // Built after the first page finished, so it sees the cycle that now starts today.
        Activity end = open("PeriodEndFragment", new Intent());
        ok(end);
        assertEquals(Activity.RESULT_OK, shadowOf(end).getResultCode());
        assertTrue(CycleInfo.getInstance(ctx).isPeriodLogged());
        assertTrue(CalendarUtils.isSameDay(today, MasterDataManager.load(ctx).getPeriodEnd()));
    }

    @Test
    public void backFromSymptomsSavesAndReturnsTheDay() {
        // symptoms and mood act as bit sets: 5 is bits 0 and 2, hence "true false true" for the
        // first three chips, and 2 is bit 1, the second mood; clicking chip 0 clears bit 0 (5 to
        // 4) and clicking mood 0 sets bit 0 (2 to 3), the values asserted below.
        DayRecord day = new DayRecord(2024, Calendar.MAY, 2);
        day.symptoms = 5;
        day.mood = 2;
        Activity symptoms = Robolectric.buildActivity(SymptomsActivity.class,
                new Intent(ctx, SymptomsActivity.class).putExtra("day_record_key", day)).setup().get();
        // Cramps and bloating, and calm, show selected; cramps is dropped and happy added.
        ViewGroup chips = symptoms.findViewById(R.id.symptoms), moods = symptoms.findViewById(R.id.moods);
        assertEquals("true false true", chips.getChildAt(0).isSelected() + " "
                + chips.getChildAt(1).isSelected() + " " + chips.getChildAt(2).isSelected());
        assertTrue(moods.getChildAt(1).isSelected());
        chips.getChildAt(0).performClick();
        moods.getChildAt(0).performClick();
        // Back, not OK, is what saves here and sets the result; the looper idle lets the save
        // finish.
        symptoms.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(symptoms).getResultCode());
        DayRecord returned = shadowOf(symptoms).getResultIntent().getParcelableExtra("day_record_key");
        assertEquals(4, returned.symptoms);
        DayRecord stored = new PeriodDatabase(ctx).getDayRecord(2024, Calendar.MAY, 2);
        assertEquals(4, stored.symptoms);
        assertEquals(3, stored.mood);
        // The expected text lists happy before calm, joined by ", ", which is bit order.
        String text = CalendarAdapter.buildIconText(ctx, stored, true).toString();
        assertTrue(text, text.contains(ctx.getString(R.string.symptom_bloating))
                && text.contains(ctx.getString(R.string.mood_happy) + ", " + ctx.getString(R.string.mood_calm))
                && !text.contains(ctx.getString(R.string.symptom_cramps)));
    }

    @Test
    public void noteIsStoredAndShownAgain() {
        // The note page reuses the day_temperature id for its text field, as the lookups below
        // rely on.
        Activity first = open("EnterNoteFragment", new Intent().putExtra("note_value_key", ""));
        ((EditText) first.findViewById(R.id.day_temperature)).setText("  cramps after lunch ");
        ok(first);
        // Leading and trailing spaces are dropped both in the returned extra and in the stored
        // note.
        assertEquals("cramps after lunch",
                shadowOf(first).getResultIntent().getStringExtra("note_value_key"));
        assertEquals("cramps after lunch", storedToday().note);

        // Reopening with the stored note checks the round trip from database back into the field.
        Activity again = open("EnterNoteFragment",
                new Intent().putExtra("note_value_key", storedToday().note));
        assertEquals("cramps after lunch",
                ((EditText) again.findViewById(R.id.day_temperature)).getText().toString());
    }

    @Test
    public void temperatureOutOfRangeIsRefusedAndValidOneStored() {
        // The temperature page gets its day as three separate extras, with the month zero-based.
        Intent day = new Intent().putExtra("temperature_day_key", today.get(Calendar.DAY_OF_MONTH))
                .putExtra("temperature_month_key", today.get(Calendar.MONTH))
                .putExtra("temperature_year_key", today.get(Calendar.YEAR));
        Activity page = open("EnterTempFragment", day);
        EditText input = page.findViewById(R.id.day_temperature);
        input.setText("45");
        ok(page);
        // 45 is refused: the page stays open and only the out-of-range toast appears, so nothing
        // is saved for today yet.
        assertFalse(page.isFinishing());
        assertEquals(ctx.getString(R.string.basal_temperature_out_of_range),
                ShadowToast.getTextOfLatestToast());

        input.setText("36.64");
        ok(page);
        assertTrue(page.isFinishing());
        // 36.64 is accepted and stored; the 0.001 tolerance absorbs floating-point conversion.
        assertEquals(36.64, storedToday().temperature, 0.001);
    }
}
