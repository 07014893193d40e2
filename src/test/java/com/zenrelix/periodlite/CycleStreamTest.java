package com.zenrelix.periodlite;

import static com.zenrelix.periodlite.PeriodsFlowTest.addPeriod;
import static com.zenrelix.periodlite.PeriodsFlowTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ShareCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrelix.periodlite.utils.DayRecord;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.period.CalendarUtils;
import app.period.DateFormatUtils;
import app.period.PeriodDatabase;
import app.period.TestState;

@RunWith(RobolectricTestRunner.class)
public class CycleStreamTest {
    private final Calendar first = Calendar.getInstance();

    @Before
    public void setUp() {
        TestState.reset();
        CycleStreamActivity.cycleData = null;
        PeriodDatabase db = new PeriodDatabase(RuntimeEnvironment.getApplication());
        first.add(Calendar.MONTH, -2);
        first.set(Calendar.DATE, 5);
        addPeriod(db, first.get(Calendar.MONTH), 5, 5, 28);
        db.getPeriodCursor(false).close();
        assertTrue(db.addDayRecord(new DayRecord(first.get(Calendar.YEAR), first.get(Calendar.MONTH), 6,
                "cramps today", 1, 36.6, 0, 0, 1, 0, 1)));
    }

    @Test
    public void showsTheDaysFollowsScrollingEditsADayAndSharesAMonth() {
        CycleStreamActivity activity = Robolectric.buildActivity(CycleStreamActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        waitFor(() -> CycleStreamActivity.cycleData != null);
        Calendar today = Calendar.getInstance();
        assertEquals(CalendarUtils.daysBetween(today, first) + 1, list.getAdapter().getItemCount());
        Spinner spinner = activity.findViewById(R.id.spinner_nav);
        assertEquals(3, spinner.getCount());
        assertTrue(HomeScreenTest.onScreen(list) && HomeScreenTest.onScreen(activity.findViewById(R.id.floating_menu)));

        // a month shows from its 1st day on: the 1st of the second month, first in the list
        Calendar second = (Calendar) first.clone();
        second.add(Calendar.MONTH, 1);
        second.set(Calendar.DATE, 1);
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(CalendarUtils.daysBetween(second, first), 0);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        activity.scrollListener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(1, spinner.getSelectedItemPosition());

        // the list's first rows belong to the first month
        list.scrollToPosition(0);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        activity.scrollListener.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(0, spinner.getSelectedItemPosition());

        // a finger on a day's number opens that day (its row shows the PMS day's icon)
        HomeScreenTest.tap(list, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.day_number));
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals("MoreSymptomsFragment", edit.getStringExtra("fragment_key"));
        assertEquals("cramps today", ((DayRecord) edit.getParcelableExtra("day_record_key")).note);

        spinner.setSelection(0);
        activity.shareTextListener.onClick(null);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        String html = share.getStringExtra(androidx.core.content.IntentCompat.EXTRA_HTML_TEXT);
        // the day's texts, its PMS icon left out
        assertTrue(html, html.contains("cramps today") && html.contains(activity.getString(R.string.pms)) && !html.contains("<img"));
        java.text.DateFormat format = DateFormatUtils.getDateFormat(activity.getResources());
        Calendar day = (Calendar) first.clone();
        day.set(Calendar.DATE, day.getActualMaximum(Calendar.DATE));
        assertTrue(html.contains(format.format(day.getTime())));
        day.add(Calendar.DATE, 1);
        assertTrue(!html.contains(format.format(day.getTime())));
    }

    // The PDF itself is written by android.graphics.pdf.PdfDocument, which Robolectric does not
    // implement (a new document reports "document is closed"): a month's pages run here up to the
    // point where the app starts writing them.
    @Test
    public void aMonthsPdfFillsFewPages() {
        Robolectric.buildActivity(CycleStreamActivity.class).setup();
        waitFor(() -> CycleStreamActivity.cycleData != null);

        // A month's PDF: one header, then each day once, in order, on pages as wide as the PDF page
        // (612 px) and at most 792 px high that each take rows until the next would not fit.
        ActivityController<CycleStreamPdfActivity> export = Robolectric.buildActivity(
                CycleStreamPdfActivity.class, new Intent().putExtra("exportPosition", 0));
        try {
            export.setup();
        } catch (IllegalStateException documentIsClosed) {
            // the pages are laid out; the host can't write them
        }
        ViewGroup pages = export.get().findViewById(R.id.root);
        int day = 0;
        for (int i = 0; i < pages.getChildCount(); i++) {
            ViewGroup page = (ViewGroup) ((ViewGroup) pages.getChildAt(i)).getChildAt(0);
            assertTrue(page.getHeight() <= 792);
            assertEquals(612, page.getWidth());
            assertEquals(i == 0, page.findViewById(R.id.link) != null);
            for (int j = 0; j < page.getChildCount(); j++) {
                TextView number = page.getChildAt(j).findViewById(R.id.day_number);
                if (number != null) {
                    assertEquals(String.valueOf(++day), number.getText().toString());
                }
            }
            if (i + 1 < pages.getChildCount()) {
                View next = ((ViewGroup) ((ViewGroup) pages.getChildAt(i + 1)).getChildAt(0)).getChildAt(1);
                assertTrue(page.getHeight() + next.getHeight() > 792);
            }
        }
        assertEquals(first.getActualMaximum(Calendar.DATE), day);
    }
}
