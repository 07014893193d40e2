/*
 * Robolectric test that stores a cycle started ten days ago and three temperature day records,
 * then opens the chart by clicking the home screen's temperature card. The dialog activity is
 * built from the intent that home started, so it gets the same extras a real click gives. The test
 * then checks the range controls, the fill of the unselected outlines and the values and positions
 * of the plotted points.
 */
package app.ui;

import static com.zenrelix.periodlite.PeriodsFlowTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;

import com.zenrelix.periodlite.DetailsDialogActivity;
import com.zenrelix.periodlite.HomeActivity;
import com.zenrelix.periodlite.R;
import com.zenrelix.periodlite.utils.DayRecord;

import java.util.Calendar;
import java.util.List;

import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.period.MasterDataManager;
import app.period.PeriodDatabase;
import app.period.TestState;

@RunWith(RobolectricTestRunner.class)
public class TemperatureChartTest {
    @Before
    public void setUp() {
        TestState.reset();
        // The cycle is saved before any activity is built, so the home screen reads it when it
        // starts.
        MasterDataManager.save(RuntimeEnvironment.getApplication(), TestState.cycleStartedDaysAgo(RuntimeEnvironment.getApplication(), 10));
        PeriodDatabase db = new PeriodDatabase(RuntimeEnvironment.getApplication());
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -10);
        for (double t : new double[] {36.4, 36.5, 37.1}) {
            // Three days are added before each record, so the readings land 7, 4 and 1 days ago,
            // with 37.1 the newest.
            day.add(Calendar.DATE, 3);
            DayRecord record = new DayRecord(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
            record.setTemperature(t);
            assertTrue(db.addDayRecord(record));
        }
    }

    @Test
    public void plotsTheStoredTemperatures() {
        // home's temperature card opens the chart in its dialog
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The card is reached through both fragments by their tags, and the click goes to its
        // chart view.
        home.getSupportFragmentManager().findFragmentByTag("HomeFragment").getChildFragmentManager()
                .findFragmentByTag("TemperatureCardFragment").getView().findViewById(R.id.linechart).performClick();
        // getNextStartedActivity returns the intent the click started, and that intent builds the
        // dialog.
        Activity activity = Robolectric.buildActivity(DetailsDialogActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        LineChartView chart = (LineChartView) ((ViewGroup) activity.findViewById(R.id.graph_parent)).getChildAt(0);
        // The lines are filled after setup, so the test polls until both exist before reading
        // them.
        waitFor(() -> chart.getLineChartData().getLines().size() == 2);
        // Each control has to be on screen and laid out with a width, not just present in the
        // layout.
        for (int control : new int[] {R.id.day15, R.id.day30, R.id.day45, R.id.graph_toggle, R.id.limit_text}) {
            assertTrue(com.zenrelix.periodlite.HomeScreenTest.onScreen(activity.findViewById(control))
                    && activity.findViewById(control).getWidth() > 0);
        }
        // 15 days is chosen: 30 and 45 are outlines with a transparent fill, so the tint can't hide their words.
        for (int unselected : new int[] {R.id.day30, R.id.day45}) {
            assertEquals(0, Color.alpha(((GradientDrawable) activity.findViewById(unselected).getBackground())
                    .getColor().getDefaultColor()));
        }
        List<PointValue> points = chart.getLineChartData().getLines().get(0).getValues();
        assertEquals(3, points.size());
        // Points come oldest first: 36.4 from seven days ago is at index 0, and 37.1 from
        // yesterday is at index 2.
        assertEquals(36.4f, points.get(0).getY(), 0.001f);
        assertEquals(37.1f, points.get(2).getY(), 0.001f);
        // a point's x is its day among the 91 days shown, today last
        assertEquals(90 - 1, points.get(2).getX(), 0.001f);
    }
}
