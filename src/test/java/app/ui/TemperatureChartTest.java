package app.ui;

import static com.zenrelix.periodlite.PeriodsFlowTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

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

import app.period.PeriodDatabase;
import app.period.TestState;

@RunWith(RobolectricTestRunner.class)
public class TemperatureChartTest {
    @Before
    public void setUp() {
        TestState.reset();
        PeriodDatabase db = new PeriodDatabase(RuntimeEnvironment.getApplication());
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -10);
        for (double t : new double[] {36.4, 36.5, 37.1}) {
            day.add(Calendar.DATE, 3);
            DayRecord record = new DayRecord(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
            record.setTemperature(t);
            assertTrue(db.addDayRecord(record));
        }
    }

    @Test
    public void plotsTheStoredTemperatures() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, TemperatureDetailFragment.newInstance(true)).commitNow();
        LineChartView chart = (LineChartView) ((ViewGroup) activity.findViewById(R.id.graph_parent)).getChildAt(0);
        waitFor(() -> chart.getLineChartData().getLines().size() == 2);
        assertTrue(com.zenrelix.periodlite.HomeScreenTest.onScreen(activity.findViewById(R.id.day45)));
        List<PointValue> points = chart.getLineChartData().getLines().get(0).getValues();
        assertEquals(3, points.size());
        assertEquals(36.4f, points.get(0).getY(), 0.001f);
        assertEquals(37.1f, points.get(2).getY(), 0.001f);
        // a point's x is its day among the 91 days shown, today last
        assertEquals(90 - 1, points.get(2).getX(), 0.001f);
    }
}
