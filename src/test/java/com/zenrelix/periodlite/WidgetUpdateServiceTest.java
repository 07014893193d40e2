/*
 * Robolectric tests of the small home-screen widget. Each test binds a new widget, runs
 * WidgetUpdateService's work handler directly and reads back the number and label texts the widget
 * then shows. A cycle that started 10 days ago with length 28 gives "18" plus the day label and
 * the "left" word, and the update also schedules an alarm that PeriodWidget receives; with no
 * cycle data, the widget shows "?" and an empty label.
 */
package com.zenrelix.periodlite;

import static org.junit.Assert.assertEquals;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import app.period.CycleInfo;
import app.period.DayLabels;
import app.period.MasterDataManager;
import app.period.TestState;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetUpdateServiceTest {
    private Context context;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        TestState.reset();
        context = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(context));
    }

    private String[] update() {
        // onHandleWork is called straight on the created service, so the update runs synchronously
        // before getViewFor reads the view built from what the service pushed to the widget.
        int id = widgets.createWidget(PeriodWidget.class, R.layout.small_widget);
        Robolectric.buildService(WidgetUpdateService.class).create().get().onHandleWork(new Intent());
        View view = widgets.getViewFor(id);
        return new String[]{((TextView) view.findViewById(R.id.days_number)).getText().toString(),
                ((TextView) view.findViewById(R.id.days_label)).getText().toString()};
    }

    @Test
    public void showsTheDaysUntilTheNextPeriod() {
        CycleInfo info = TestState.cycleStartedDaysAgo(context, 10);
        info.cycleLength = 28;
        MasterDataManager.save(context, info);

        String[] shown = update();
        // Days left is the cycle length minus the days since the start: 28 - 10 = 18.
        assertEquals("18", shown[0]);
        assertEquals(DayLabels.getDayLabel(18, context) + " " + context.getString(R.string.left_label), shown[1]);
        // The daily refresh alarm reaches the widget.
        Intent fired = shadowOf(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm().operation).getSavedIntent();
        // Only the first receiver that matches the alarm's saved intent is checked.
        assertEquals(PeriodWidget.class.getName(),
                context.getPackageManager().queryBroadcastReceivers(fired, 0).get(0).activityInfo.name);
    }

    @Test
    public void showsAQuestionMarkWithoutCycleData() {
        // After TestState.reset() no cycle data is saved, so this is the no-data case.
        String[] shown = update();
        assertEquals("?", shown[0]);
        assertEquals("", shown[1]);
    }
}
