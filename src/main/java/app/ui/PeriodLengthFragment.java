/*
 * Draws a stacked column chart of cycle lengths, one column per history record, padded to four
 * columns when there are fewer, plus a final column for the current cycle. The data come from a
 * PeriodStatisticLoader with id 104, started in onResume. onLoadFinished passes its
 * StatisticsResult to populateChart. The chart stays hidden until populateChart has filled it.
 * Lengths above 55 are squeezed when any length exceeds 70. The viewport then shows only the
 * rightmost five x units.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.period.CycleInfo;
import app.period.PeriodStatisticLoader;
import app.period.StatisticsResult;

import com.zenrelix.periodlite.R;
import com.zenrelix.periodlite.utils.PeriodRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.ColumnChartView;

public class PeriodLengthFragment extends Fragment
        implements ReadingsLoaderCallbacks, LoaderManager.LoaderCallbacks {

    private ColumnChartView chart;
    TextView description;

    // Maps lengths above 55 onto the range 55..70 so that long cycles fit the chart
    private float scaleValue(int oldValue, int maxOldValue) {
        int newMin = 55;
        int newMax = 70;
        int oldMin = 55;
        int oldMax = maxOldValue;
        float translatedValue = newMin + ((oldValue - oldMin) * (float) (newMax - newMin)) /
                (oldMax - oldMin);
        return translatedValue;
    }

    public static PeriodLengthFragment newInstance() {
        return new PeriodLengthFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.barchart_layout, container, false);

        TextView title = rootView.findViewById(android.R.id.title);
        title.setText(R.string.avg_cycle_len);

        description = rootView.findViewById(R.id.description);
        chart = rootView.findViewById(R.id.column_chart);
        // Kept hidden until populateChart makes it visible, so an empty chart never shows.
        chart.setVisibility(View.GONE);
        chart.setZoomEnabled(false);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // initLoader reuses a loader that already has id 104 and delivers its last result again,
        // so populateChart can run on every resume.
        getLoaderManager().initLoader(104, null, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setMenuVisibility( boolean menuVisible ) {
        super.setMenuVisibility(menuVisible);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // barMode is passed to the loader as false.
        boolean barMode = false;
        return new PeriodStatisticLoader(getActivity(), barMode);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The cast assumes the loader built in onCreateLoader returns a StatisticsResult. populateChart then
        // accepts null.
        populateChart(loader, (StatisticsResult) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    public void populateChart(Loader loader, StatisticsResult data) {
        Log.d("PeriodLengthFragment", "onLoadFinished: " + data);

        int axisMargin = 10;
        int labelTextSize = 7;
        int axisColor = getResources().getColor(R.color.main_text_color);
        // Each axis label is given room for 10 characters at text size 7.
        Axis axis = new Axis().setTextColor(axisColor).setMaxLabelChars(axisMargin).setTextSize(labelTextSize);
        List<Column> columns = new ArrayList<Column>();
        List<AxisValue> axisValues = new ArrayList<AxisValue>();
        // Stays 0 when data or its records are null; no padding is added then, and only today's
        // column is drawn, at x = 0.
        int historyCycleCount = 0;
        if(data != null && data.getRecords() != null ) {
            ArrayList<PeriodRecord> records = data.getRecords();
            boolean scaleChart = false;
            // Starting at 0 means negative lengths never become the maximum; scaling turns on only
            // when some length exceeds 70.
            int maxLength = 0;
            historyCycleCount = records.size();
            if (historyCycleCount != 0) {
                // Get the actual max value
                for (int recIndex = 0; recIndex < historyCycleCount; recIndex++) {
                    PeriodRecord rec = records.get(recIndex);
                    int length = rec.cycleLength;
                    if (length > maxLength) {
                        maxLength = length;
                    }
                }
            }

            int chartMaxLength = 70;
            if(maxLength > chartMaxLength) {
                scaleChart = true;
            }

            // With fewer than 4 records, pad the chart with empty columns
            if (historyCycleCount < 4) {
                // Fill up the empty space before the existing records
                for (int i = 0; i < 4 - historyCycleCount; i++) {
                    List<SubcolumnValue> values = new ArrayList<SubcolumnValue>();
                    values.add(new SubcolumnValue(0));
                    Column column = new Column(values);
                    columns.add(column);
                    axisValues.add(new AxisValue(i).setLabel(""));
                }
                if (historyCycleCount != 0) {
                    // The counter walks the list from its end, so x = 4 - n holds the last element
                    // and x = 3 holds the first, next to today's column.
                    int a = 0;
                for (int i = 4 - historyCycleCount; i < 4; i++) {
                    PeriodRecord previousRecord = records.get(historyCycleCount - a - 1);
                    a++;
                    int length = previousRecord.cycleLength;

                    List<SubcolumnValue> values = new ArrayList<SubcolumnValue>();

                    // A scaled bar's height no longer equals its length, so it carries a label
                    // with the real number; an unscaled bar shows its own value.
                    if (scaleChart && length > 55) {
                        float scaledLen = scaleValue(length, maxLength);
                        values.add(new SubcolumnValue(scaledLen,
                                ChartUtils.pickColor()).setLabel(String.valueOf(length)));
                    } else {
                        values.add(new SubcolumnValue(length, ChartUtils.pickColor()));
                    }
                    Column column = new Column(values).setHasLabels(true);
                    columns.add(column);

                    Calendar calendar = new GregorianCalendar(previousRecord.startYear,
                            previousRecord.startMonth, previousRecord.startDay);
                    axisValues.add(new AxisValue(i).setLabel(
                            DateUtils.formatDateTime(getActivity(), calendar.getTimeInMillis(),
                                    DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_YEAR)));
                }
                }

            } else {

                // With four or more records, every record gets a column from x = 0 to n - 1, again
                // with the list's last element on the left.
                for (int i = 0; i < historyCycleCount; i++) {
                    PeriodRecord previousRecord = records.get(historyCycleCount - i - 1);
                    int length = previousRecord.cycleLength;

                    List<SubcolumnValue> values = new ArrayList<SubcolumnValue>();
                    if (scaleChart && length > 55) {
                        float scaledLen = scaleValue(length, maxLength);
                        values.add(new SubcolumnValue(scaledLen,
                                ChartUtils.pickColor()).setLabel(String.valueOf(length)));
                    } else {
                        values.add(new SubcolumnValue(length, ChartUtils.pickColor()));
                    }
                    Column column = new Column(values).setHasLabels(true);
                    columns.add(column);

                    Calendar calendar = new GregorianCalendar(previousRecord.startYear,
                            previousRecord.startMonth, previousRecord.startDay);
                    axisValues.add(new AxisValue(i).setLabel(
                            DateUtils.formatDateTime(getActivity(), calendar.getTimeInMillis(),
                                    DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_YEAR)));
                }
            }
        }

        CycleInfo cycleInfo = CycleInfo.getInstance(getContext());

        int averageCycleLength = cycleInfo.cycleLength;
        // Today's column is stacked. The first segment is daysSinceStart() + 1. The second segment,
        // daysToNextPeriod() - 1 in a lighter shade, is added only while that first value is below
        // the average cycle length.
        int daysDifference = (cycleInfo.daysSinceStart()) + 1;
        // For example, daysSinceStart() 9 and daysToNextPeriod() 19 give segments of 10 and 18.
        int periodDaysLeft = cycleInfo.daysToNextPeriod() - 1;

        List<SubcolumnValue> values = new ArrayList<SubcolumnValue>();
        int color = ChartUtils.pickColor();
        values.add(new SubcolumnValue(daysDifference, color));
        if (daysDifference < averageCycleLength) {
            // The lighter segment is labelled with the average cycle length rather than its own
            // height.
            values.add(new SubcolumnValue(periodDaysLeft,
                    adjustColor(color)).setLabel(String.valueOf(averageCycleLength)));
        }
        Column column = new Column(values).setHasLabels(true);
        columns.add(column);
        Calendar calendar = new GregorianCalendar(cycleInfo.startYear, cycleInfo.startMonth,
                cycleInfo.startDay);

        int todayIndex;
        // Today's column always directly follows the history: x = 4 after padding, x = 0 with null
        // data, and x = n for n of four or more records.
        if(historyCycleCount < 4) {
            todayIndex = columns.size() - 1;
        } else {
            todayIndex = historyCycleCount;
        }
        axisValues.add(new AxisValue(todayIndex).setLabel(
                DateUtils.formatDateTime(getActivity(), calendar.getTimeInMillis(),
                        DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_YEAR)));

        ColumnChartData chartData = new ColumnChartData(columns);
        axis.setValues(axisValues);
        chartData.setAxisXBottom(axis);
        // Stacking places today's two segments one above the other in a single column.
        chartData.setStacked(true);
        chart.setColumnChartData(chartData);

        // The maximum viewport spans every column; moving left to five units before right shows
        // only the latest columns.
        Viewport viewportCur = new Viewport(chart.getMaximumViewport());
        viewportCur.set(viewportCur.right - 5, viewportCur.top, viewportCur.right,
                viewportCur.bottom);
        chart.setCurrentViewport(viewportCur);
        chart.setVisibility(View.VISIBLE);
    }

    /**
     * Makes a lighter shade of the same hue by halving saturation and raising brightness by half.
     * The original alpha is put back because HSVToColor(float[]) returns a fully opaque colour.
     */
    private int adjustColor(int color) {
        float saturationAdjustmentFactor = 0.5f;
        float brightnessAdjustmentFactor = 1.5f;
        float[] mHSV = new float[3];
        int alpha = Color.alpha(color);

        Color.colorToHSV(color, mHSV);
        //adjust saturation
        mHSV[1] = mHSV[1] * saturationAdjustmentFactor;
        if (mHSV[1] > 1) mHSV[1] = 1;
        //adjust value (brightness)
        mHSV[2] = mHSV[2] * brightnessAdjustmentFactor;
        color = Color.HSVToColor(mHSV);

        color = Color.argb(alpha,Color.red(color), Color.green(color), Color.blue(color));

        return color;
    }}
