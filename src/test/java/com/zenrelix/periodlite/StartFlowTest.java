/*
 * Robolectric tests that drive the app from its launcher: a first start runs the setup wizard to
 * the home screen, and a stored PIN brings up the PIN dialog. The helpers stand in for a user:
 * start, click, drag and enter each act on a view, and most of them then idle the main looper for
 * a second of simulated time so that posted work runs before the next assertion. Each test begins
 * from reset state, so saved cycle data, PINs and the lock flag from one test do not reach the
 * next.
 */
package com.zenrelix.periodlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Calendar;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import app.period.CycleInfo;
import app.period.MasterDataManager;
import app.period.PinLockManager;
import app.period.TestState;
import period.ThemeManager;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // Clears state that an earlier test saved, so that start() sees a first start unless the
        // test stores data itself.
        TestState.reset();
        // The suppressed flag is static and set back to false here, so no test begins with the PIN
        // lock in whatever state the last test left.
        PinLockManager.setSuppressed(false);
    }

    /** Starts the launcher and returns the screen it opens. */
    private Intent start() {
        // setup() creates, starts and resumes the activity, and settle() then lets its posted
        // handler work run; the screen it opens is read from the shadow application's record of
        // started activities, which is null if none was started.
        Robolectric.buildActivity(StartActivity.class).setup();
        settle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void settle() {
        // Runs the main-looper tasks that fall due within one second of simulated time; anything
        // posted with a longer delay is still pending afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /** Drags a wheel by rows, as a finger would: down the wheel goes back, up it goes on. */
    private static void drag(Activity activity, int id, int rows) {
        WheelView wheel = activity.findViewById(id);
        // A row is taken as a third of the wheel's height. With a height of 300: row = 100, so
        // rows = 1 gives end = 100 + 100 + 1 = 201 (a drag down of 101 px), and rows = -2 gives
        // end = 100 - 200 - 1 = -101.
        float row = wheel.getHeight() / 3f;
        float end = row + rows * row + Math.signum(rows);
        long t = SystemClock.uptimeMillis();
        // The gesture starts one row down from the top; all three events carry the same timestamp.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, end, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, end, 0));
        settle();
    }

    private SetupActivity openDatePage() {
        Intent next = start();
        assertEquals(SetupActivity.class.getName(), next.getComponent().getClassName());
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class, next).setup().get();
        settle();
        // Two taps bring the wizard to page 2, which the index assertion below checks, and the
        // callers then use that page as the date page.
        click(setup, R.id.text_button);
        click(setup, R.id.skip_button);
        assertEquals(2, setup.getCurrentPageIndex());
        return setup;
    }

    @Test
    public void firstStartRunsTheWizardStoresItAndTheNextStartOpensHome() {
        SetupActivity setup = openDatePage();
        // One month back (and a year back from January): a period date within the last weeks.
        Calendar expected = Calendar.getInstance();
        boolean january = expected.get(Calendar.MONTH) == Calendar.JANUARY;
        expected.set(Calendar.DAY_OF_MONTH, 1);
        expected.add(Calendar.MONTH, -1);
        int day = Math.min(Calendar.getInstance().get(Calendar.DAY_OF_MONTH),
                expected.getActualMaximum(Calendar.DAY_OF_MONTH));
        drag(setup, R.id.wheel_month, 1);
        // In January the month wheel steps back to December, so the year wheel has to go back one
        // year as well, matching the year that add(MONTH, -1) gave.
        if (january) {
            drag(setup, R.id.wheel_year, 1);
        }
        assertEquals(View.VISIBLE, setup.findViewById(R.id.next_button).getVisibility());
        click(setup, R.id.next_button);
        // The cycle and period wheels are moved from their defaults to the values asserted below,
        // 30 and 5.
        drag(setup, R.id.wheel_cycle, -2);
        click(setup, R.id.next_button);
        drag(setup, R.id.wheel_period, -1);
        click(setup, R.id.next_button);
        GridView themes = setup.findViewById(R.id.grid_view);
        // Picks the grid item at position 2, which getThemeIndex() must report as 2 afterwards.
        themes.performItemClick(themes.getChildAt(2), 2, 2);
        click(setup, R.id.text_button);

        assertEquals(HomeActivity.class.getName(),
                shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
        assertTrue(setup.isFinishing());
        TestState.reset();
        CycleInfo stored = CycleInfo.getInstance(context);
        assertTrue(stored.isDerived);
        assertEquals(expected.get(Calendar.YEAR), stored.startYear);
        assertEquals(expected.get(Calendar.MONTH), stored.startMonth);
        assertEquals(day, stored.startDay);
        assertEquals(30, stored.cycleLength);
        assertEquals(5, stored.periodLength);
        assertEquals(30, stored.cycleLengthSetting);
        assertEquals(5, stored.periodLengthSetting);
        assertEquals(14, stored.lutealLength);
        assertEquals(2, ThemeManager.getThemeIndex());

        // After a reset, a second launch skips the wizard and goes straight to home.
        assertEquals(HomeActivity.class.getName(), start().getComponent().getClassName());
    }

    @Test
    public void aFutureDateKeepsTheUserOnTheDatePage() {
        SetupActivity setup = openDatePage();
        Calendar now = Calendar.getInstance();
        // Before December, dragging the month wheel up moves it on to next month. In December the
        // day wheel is moved on one day instead, and the test is skipped on the 31st, which has no
        // later day in that month.
        if (now.get(Calendar.MONTH) < Calendar.DECEMBER) {
            drag(setup, R.id.wheel_month, -1);
        } else {
            assumeTrue(now.get(Calendar.DAY_OF_MONTH) < 31);
            drag(setup, R.id.wheel_day, -1);
        }
        // A future date hides the next button and shows a toast, and the wizard stays on the date
        // page.
        assertEquals(View.GONE, setup.findViewById(R.id.next_button).getVisibility());
        assertEquals(setup.getString(R.string.period_date_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals(2, setup.getCurrentPageIndex());
    }

    private static void enter(Activity dialog, String digits) {
        int[] buttons = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
                R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};
        for (char c : digits.toCharArray()) {
            // Each character is mapped to its button by c - '0', so digits must be '0' to '9'; any
            // other character indexes outside the array.
            dialog.findViewById(buttons[c - '0']).performClick();
        }
    }

    @Test
    public void aStoredPinIsAskedForAndAWrongOneLocksAndClearsTheKeypad() {
        CycleInfo info = CycleInfo.getInstance(context);
        info.isDerived = true;
        MasterDataManager.save(context, info);
        // Stores the PIN "1234" together with the cycle data above, which is flagged isDerived,
        // the same flag the wizard test finds set after the wizard.
        PinLockManager.savePin(context, true, "1234");
        // Set false again after savePin, so the PIN is asked for however savePin leaves the flag.
        PinLockManager.setSuppressed(false);

        Intent next = start();
        assertEquals(PinEntryDialog.class.getName(), next.getComponent().getClassName());
        PinEntryDialog dialog = Robolectric.buildActivity(PinEntryDialog.class, next).setup().get();
        TextView status = dialog.findViewById(R.id.statusMessage);
        TextView lastBox = dialog.findViewById(R.id.pinBox3);
        assertTrue(HomeScreenTest.onScreen(dialog.findViewById(R.id.button9)));

        // AsyncTask work now runs at once on the calling thread, so each PIN check completes
        // inside performClick.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        enter(dialog, "1235");
        assertEquals(dialog.getString(R.string.pin_wrong), status.getText().toString());
        assertEquals("*", lastBox.getText().toString());
        // While the wrong-PIN state lasts, a fifth digit is ignored and enteredPin keeps "1235";
        // settling for a second then clears the message and the boxes.
        enter(dialog, "1");
        assertEquals("1235", dialog.enteredPin);
        settle();
        assertEquals("", status.getText().toString());
        assertEquals("", lastBox.getText().toString());

        enter(dialog, "1234");
        assertEquals(HomeActivity.class.getName(),
                shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dialog.isFinishing());
    }
}
