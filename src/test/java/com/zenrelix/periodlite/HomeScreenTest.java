/*
 * Opens home the way the app does, through StartActivity and then the HomeActivity intent it
 * started, over the periods setUp stores, and checks the summary, month calendar, cards, drawer,
 * update prompt, forum badge and back. Delayed work is driven by idling the main looper in
 * one-second steps, and network calls go to servers on loopback whose URLs are passed in system
 * properties and cleared afterwards. tap, swipe and draw feed touch events and a drawing canvas to
 * views the way the window would.
 */
package com.zenrelix.periodlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.zenrelix.periodlite.utils.DayRecord;
import com.zenrelix.periodlite.utils.PeriodRecord;
import com.zenrelix.periodlite.view.MonthCalendarView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

import app.period.CycleInfo;
import app.period.MasterDataManager;
import app.period.PeriodDatabase;
import app.period.TestState;
import app.ui.MonthFragment;
import standin.server.StandInServer;
import standin.server.VersionHandler;

/**
 * Home as StartActivity opens it, over stored periods: two past cycles of 32 and 30 days (the
 * second with its period on the 3rd to 7th two months back and ovulation on the 17th) average to
 * 31 days, and the current cycle began 20 days ago.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * After setUp this holds the first of the month two months back, the month of the second
     * stored record; the calendar test uses it to find that month's page.
     */
    private final Calendar past = Calendar.getInstance();

    @Before
    public void setUp() {
        TestState.reset();
        // Day 1 pins past to the first of its month, so month steps and getActualMaximum later
        // refer to whole months.
        past.set(Calendar.DAY_OF_MONTH, 1);
        past.add(Calendar.MONTH, -3);
        PeriodDatabase db = new PeriodDatabase(ctx);
        int y = past.get(Calendar.YEAR), m = past.get(Calendar.MONTH);
        db.addPeriodRecord(new PeriodRecord(0, y, m, 1, y, m, 4, 0, 0, 0, 4, 32, 14, "", 0, 0, 0, 0));
        past.add(Calendar.MONTH, 1);
        y = past.get(Calendar.YEAR);
        m = past.get(Calendar.MONTH);
        db.addPeriodRecord(new PeriodRecord(0, y, m, 3, y, m, 7, y, m, 17, 5, 30, 14, "", 0, 0, 0, 0));
        CycleInfo info = TestState.cycleStartedDaysAgo(ctx, 20);
        info.useCustomLengths = true;
        // The assertion makes sure the averages were computed before the cycle is saved for home
        // to read.
        assertTrue(db.computeAveragePeriods(info));
        MasterDataManager.save(ctx, info);
    }

    private static void settle() {
        // Runs every main-looper task due within the next second of fake time, including delayed
        // posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Starts the launcher and opens the screen it starts. */
    private HomeActivity openHome() {
        // The launcher is only built for the intent it fires; home is then built from that same
        // intent, so it gets whatever extras the launcher gives it.
        Robolectric.buildActivity(StartActivity.class).setup();
        settle();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        settle();
        return home;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static FragmentManager cards(HomeActivity home) {
        // The cards are child fragments of HomeFragment, so lookups by tag go through its child
        // manager.
        return home.getSupportFragmentManager().findFragmentByTag("HomeFragment").getChildFragmentManager();
    }

    private static String started(Activity activity) {
        // Each call consumes one started intent, so repeated calls see successive starts.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void summaryShowsTheCycleDayDaysLeftAndPhaseFromTheStoredPeriods() {
        HomeActivity home = openHome();
        assertEquals("11", text(home, R.id.period_days));
        assertEquals("11th", text(home, R.id.days_label));
        assertEquals(home.getString(R.string.days_until_period), text(home, R.id.days_desc));
        // Day 21 of 31 lies after ovulation: the button offers to log the next period.
        assertEquals(home.getString(R.string.period_started_button), text(home, R.id.card_action_button_txt));
        assertTrue(onScreen(home.findViewById(R.id.period_options)));
        // Tapping the circle switches the title to the "day X of Y" form, here 21 of 31.
        home.findViewById(R.id.circle_holder).performClick();
        settle();
        assertEquals(String.format(home.getString(R.string.day_number_total_label), 21, 31), text(home, R.id.title));
    }

    @Test
    public void calendarMarksTheStoredCycleChangesMonthAndOpensATappedDay() throws Exception {
        HomeActivity home = openHome();
        Fragment card = cards(home).findFragmentByTag("MonthPagerFragment");
        ViewPager pager = card.getView().findViewById(R.id.month_calendar_pager);
        // Pager positions are months; one step lower is one month earlier.
        int now = pager.getCurrentItem();
        swipe(pager);
        assertEquals(now - 1, pager.getCurrentItem());
        card.getView().findViewById(R.id.next_action).performClick();
        settle();
        assertEquals(now, pager.getCurrentItem());
        card.getView().findViewById(R.id.prev_action).performClick();
        settle();
        card.getView().findViewById(R.id.prev_action).performClick();
        settle();
        // Two steps back is the month held in past, whose page is searched for next.
        assertEquals(now - 2, pager.getCurrentItem());

        Fragment monthPage = null;
        for (Fragment page : card.getChildFragmentManager().getFragments()) {
            // The loop keeps the last page whose month_key matches that month.
            if (page instanceof MonthFragment && page.getArguments().getInt("month_key") == past.get(Calendar.MONTH)) {
                monthPage = page;
            }
        }
        // The month's periods come from a loader on another thread.
        for (int i = 0; i < 300 && androidx.loader.app.LoaderManager.getInstance(monthPage).hasRunningLoaders(); i++) {
            Thread.sleep(10);
            settle();
        }
        MonthCalendarView month = monthPage.getView().findViewById(R.id.month_view);
        // One circle a day: P period, O ovulation, F fertile, . none.
        ShadowCanvas drawn = draw(month);
        StringBuilder marks = new StringBuilder();
        int amber = ContextCompat.getColor(ctx, R.color.amber_800);
        for (int i = 0; i < drawn.getCirclePaintHistoryCount(); i++) {
            Paint paint = drawn.getDrawnCircle(i).paint;
            boolean fill = paint.getStyle() == Paint.Style.FILL;
            // Amber marks ovulation when filled and fertile days when stroked; any other colour is
            // a period day when filled and a plain day when stroked.
            marks.append(paint.getColor() == amber ? (fill ? 'O' : 'F') : fill ? 'P' : '.');
        }
        // Days 3 to 7 are period, 12 to 16 fertile, 17 ovulation, 18 fertile, and the month's
        // remaining days plain; for a 30-day month the tail is 12 dots.
        assertEquals("..PPPPP....FFFFFOF" + ".".repeat(past.getActualMaximum(Calendar.DAY_OF_MONTH) - 18),
                marks.toString());

        // Tapping the 3rd opens its commands; "more" opens that day's details.
        ShadowCanvas.CirclePaintHistoryEvent third = drawn.getDrawnCircle(2);
        long t = SystemClock.uptimeMillis();
        month.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, third.centerX, third.centerY, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, third.centerX, third.centerY, 0));
        settle();
        assertTrue(month.isExpanded());
        month.findViewById(R.id.more).performClick();
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(SymptomsActivity.class.getName(), details.getComponent().getClassName());
        DayRecord day = details.getParcelableExtra("day_record_key");
        assertEquals(past.get(Calendar.MONTH), day.month);
        assertEquals(3, day.day);

        // A second tap closes the commands; a tap in the right part of the 3rd's cell opens the 3rd again.
        float right = third.centerX + ((month.getWidth() - 8) / 7) / 2 - 1;
        // The first tap, at the centre, closes the commands opened above; the second, at the
        // cell's right part, opens them again on the 3rd.
        for (float x : new float[] {third.centerX, right}) {
            t = SystemClock.uptimeMillis();
            month.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, third.centerY, 0));
            month.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, third.centerY, 0));
            settle();
        }
        assertTrue(month.isExpanded());
        month.findViewById(R.id.more).performClick();
        day = shadowOf(home).getNextStartedActivity().getParcelableExtra("day_record_key");
        assertEquals(3, day.day);
    }

    @Test
    public void cardSettingsChooseTheCardsAndEachShowsItsData() {
        HomeActivity home = openHome();
        // shownCards leaves out DelimiterFragment, so only the cards and their settings entry are
        // listed.
        assertEquals("[MonthPagerFragment, OvulationCardFragment, TemperatureCardFragment, PillCardFragment, "
                + "CardSettingsFragment]", shownCards(home));
        // A tap on yesterday's temperature opens its entry.
        View temperature = cards(home).findFragmentByTag("TemperatureCardFragment").getView();
        // The tap goes through the card's root, so the card's own touch handling picks the day
        // cell.
        tap(temperature, temperature.findViewById(R.id.day4_temp));
        Intent entry = shadowOf(home).getNextStartedActivity();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        assertEquals(yesterday.get(Calendar.DATE), entry.getIntExtra("temperature_day_key", 0));
        home.findViewById(R.id.more_settings).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(CardSettingsActivity.class.getName(), open.getComponent().getClassName());
        CardSettingsActivity settings = Robolectric.buildActivity(CardSettingsActivity.class, open).setup().get();
        ListView list = settings.findViewById(R.id.list);
        ((CompoundButton) list.getAdapter().getView(2, null, list).findViewById(R.id.active)).setChecked(false);
        settings.finish();
        // The result of one built activity is not routed to another by itself, so it is handed to
        // home here, and the looper is idled for home to rebuild its cards.
        shadowOf(home).receiveResult(open, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        settle();

        assertEquals("[MonthPagerFragment, OvulationCardFragment, PillCardFragment, CardSettingsFragment]", shownCards(home));
        // Ovulation, on day 18 of 31, was three days ago; the fertile window has passed.
        View ovulation = cards(home).findFragmentByTag("OvulationCardFragment").getView();
        // Today is cycle day 21 and ovulation is day 18, so 21 - 18 = 3 days after ovulation.
        assertTrue(((TextView) ovulation.findViewById(R.id.card_title)).getText().toString().matches(
                "3 .* " + home.getString(R.string.days_after_ovulation)));
        assertEquals(home.getString(R.string.not_fertile_days), ((TextView) ovulation.findViewById(R.id.fertile_title)).getText());
    }

    @Test
    public void calculatingOvulationAgainRefreshesTheCard() {
        // A logged ovulation five days back is saved before home opens, so the card first shows 5;
        // calculating again discards it for the computed day.
        CycleInfo info = CycleInfo.getInstance(ctx);
        Calendar logged = Calendar.getInstance();
        logged.add(Calendar.DATE, -5);
        info.loggedOvulationYear = logged.get(Calendar.YEAR);
        info.loggedOvulationMonth = logged.get(Calendar.MONTH);
        info.loggedOvulationDay = logged.get(Calendar.DAY_OF_MONTH);
        MasterDataManager.save(ctx, info);
        HomeActivity home = openHome();
        View card = cards(home).findFragmentByTag("OvulationCardFragment").getView();
        TextView title = card.findViewById(R.id.card_title);
        assertTrue(title.getText().toString().startsWith("5 "));
        card.findViewById(R.id.card_settings_button).performClick();
        View calculate = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ovulation_calculate);
        // The looper is idled so the popup is laid out before its height and position are checked.
        settle();
        assertTrue(onScreen(calculate));
        calculate.performClick();
        settle();
        // The computed day 18 of 31 was three days ago.
        assertTrue(title.getText().toString().startsWith("3 "));
    }

    private static String shownCards(HomeActivity home) {
        List<String> shown = new ArrayList<>();
        for (Fragment card : cards(home).getFragments()) {
            if (!card.getTag().equals("DelimiterFragment")) {
                shown.add(card.getTag());
            }
        }
        return shown.toString();
    }

    @Test
    public void drawerOpensEachScreenItLists() {
        HomeActivity home = openHome();
        // The button and screen arrays are paired by index; each start is consumed by started
        // before the next click.
        int[] buttons = {R.id.cycles, R.id.cycle_stream, R.id.news, R.id.forum, R.id.backup_action};
        Class<?>[] screens = {PeriodsActivity.class, CycleStreamActivity.class, NewsActivity.class,
                MainCommunityActivity.class, com.zenrelix.periodlite.backup.PrivacyActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            settle();
            assertEquals(screens[i].getName(), started(home));
        }
        home.findViewById(R.id.settings_action).performClick();
        settle();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("SettingsFragment"));
        home.onBackPressed();
        // Back on home pops the settings fragment before anything else.
        assertNull(home.getSupportFragmentManager().findFragmentByTag("SettingsFragment"));
    }

    @Test
    public void updateIsOfferedWhenTheServerHasANewerVersion() throws Exception {
        // Each test owns its server and stops it, and clears the property, in finally so later
        // tests never reach it.
        StandInServer server = new StandInServer(0);
        VersionHandler versions = new VersionHandler();
        server.add("/version.json", versions);
        System.setProperty("update.url", server.url() + "/version.json");
        try {
            // The manifest's version is 1.0.
            versions.publish("{\"latestVersion\": \"1.1\", \"url\": \"http://127.0.0.1/app\"}");
            HomeActivity home = openHome();
            // Home asks 3.2 s after it opens.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2300));
            // The reply arrives off the main thread, so waitFor polls until the snackbar exists.
            PeriodsFlowTest.waitFor(() -> snackbar(home) != null);
            assertEquals(home.getString(R.string.appupdater_update_available), snackbar(home));
            home.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
            // The snackbar action opens the market details page for this package.
            assertEquals(Uri.parse("market://details?id=" + ctx.getPackageName()),
                    shadowOf(home).getNextStartedActivity().getData());
        } finally {
            server.stop();
            System.clearProperty("update.url");
        }
    }

    @Test
    public void forumBadgeCountsThePostsTheForumHasSinceTheLastVisit() throws Exception {
        StandInServer server = new StandInServer(0);
        standin.server.ForumHandler forum = new standin.server.ForumHandler();
        forum.load(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/standin/server/forum-posts.json")), "UTF-8"));
        server.add("/forum", forum);
        System.setProperty("forum.url", server.url() + "/forum");
        try {
            // Of the forum's four posts, two are newer than the last visit.
            app.feed.AppPrefs.initContext(ctx);
            // The last visit is stored as a string of milliseconds; only posts after it are
            // counted.
            app.feed.AppPrefs.getInstance().setLastCommunityTimestamp("1700150000000");
            HomeActivity home = openHome();
            // Home asks 1.4 s after it opens.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            PeriodsFlowTest.waitFor(() -> text(home, R.id.forum_count_text).equals("2"));
            assertEquals("2", text(home, R.id.forum_count_text));
        } finally {
            server.stop();
            System.clearProperty("forum.url");
        }
    }

    private static String snackbar(Activity activity) {
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        // Null when no snackbar is shown, which waitFor above treats as not yet.
        return text == null ? null : text.getText().toString();
    }

    private static ShadowCanvas draw(View view) {
        // The bitmap takes the view's laid-out size, so the view must already be measured; the
        // shadow canvas records each circle's paint and centre for the calendar check.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas);
    }

    /** Whether the view is shown with a height, inside the window. */
    public static boolean onScreen(View view) {
        // getGlobalVisibleRect is false when the view is wholly clipped out of the window.
        return view.isShown() && view.getHeight() > 0 && view.getGlobalVisibleRect(new android.graphics.Rect());
    }

    /** A finger's tap on the middle of target, given to root as the window would. */
    static void tap(View root, View target) {
        int[] r = new int[2], at = new int[2];
        root.getLocationInWindow(r);
        target.getLocationInWindow(at);
        // Both positions are window coordinates, so subtracting the root's gives the target's
        // centre in the root's own coordinates.
        float x = at[0] - r[0] + target.getWidth() / 2f, y = at[1] - r[1] + target.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** Drags the pager a finger's width to the right: back one month. */
    private static void swipe(View view) {
        long t = SystemClock.uptimeMillis();
        // The finger goes from 20% to 80% of the width in five moves 20 ms apart, lifting at 120
        // ms; a rightward drag shows the earlier page.
        float y = view.getHeight() / 2f, from = view.getWidth() * 0.2f, to = view.getWidth() * 0.8f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, from + (to - from) * i / 5, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, to, y, 0));
        settle();
    }

    @Test
    public void backOnHomeOpensTheExitDialog() {
        HomeActivity home = openHome();
        // The ad settings' default exit question (1) asks before leaving.
        home.onBackPressed();
        Intent next = shadowOf(home).getNextStartedActivity();
        // The exit dialog is started rather than home finishing at once.
        assertEquals(ExitDialogActivity.class.getName(), next.getComponent().getClassName());
    }
}
