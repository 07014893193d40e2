/*
 * Draws a column chart of cycle lengths, one column per loaded record, followed by one stacked
 * column for the current cycle. onResume starts loader 104, whose PeriodStatisticLoader delivers a
 * PeriodRecordList to onLoadFinished. There the records are drawn in reverse list order and padded
 * to at least four slots with empty columns on the left, and bars for long cycles are compressed.
 * The current cycle comes from PeriodMasterData, split into days elapsed and days remaining. The
 * chart is created hidden in onCreateView and shown only once data is set, with its viewport fixed
 * to the rightmost five units.
 */
package app.period.ui;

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

import com.zenrelix.periodlite.R;
import com.zenrelix.periodlite.utils.PeriodRecord;

import period.PeriodMasterData;
import period.PeriodRecordList;
import period.PeriodStatisticLoader;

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
import lecho.lib.hellocharts.view.ColumnChartView;

public class PeriodLengthFragment extends Fragment implements ChartHost, LoaderManager.LoaderCallbacks<PeriodRecordList> {

    public static PeriodLengthFragment newInstance() {
        PeriodLengthFragment fragment = new PeriodLengthFragment();
        return fragment;
    }

    /**
     * Found in onCreateView and kept hidden until onLoadFinished has filled it.
     */
    private ColumnChartView chart;
    TextView description;

    /**
     * Returns a lighter color with the same alpha: saturation is halved and value is multiplied by
     * 1.5. For example, saturation 0.8 and value 0.6 become 0.4 and 0.9. Alpha is reapplied
     * because HSVToColor returns an opaque color.
     */
    private int lighterShade(int color) {
        float hsv[] = new float[3];
        int alpha = Color.alpha(color);
        Color.colorToHSV(color, hsv);
        hsv[1] = Math.min(0.5f * hsv[1], 1f);
        hsv[2] *= 1.5f;
        int returnColor = Color.HSVToColor(hsv);
        return Color.argb(alpha, Color.red(returnColor), Color.green(returnColor), Color.blue(returnColor));
    }

    // Compresses lengths above 55 into the range between 55 and 70
    private float scaleToRange(int out, int max) {
        // It is only called when max exceeds 70, so max - 55 is above 15 and never zero. Example
        // with max 100: out 85 gives 30 * 15 / 45 + 55 = 65, and out 100 gives 70.
        return (out - 55) * 15f / (max - 55) + 55f;
    }


    @Override
    public Loader<PeriodRecordList> onCreateLoader(int id, Bundle args) {
        return new PeriodStatisticLoader(getActivity(), false);
    }

    @Override
    public void onLoadFinished(Loader<PeriodRecordList> loader, PeriodRecordList data) {
        Log.d("PeriodLengthFragment", "onLoadFinished: " + data);
        // A single bottom axis configuration; its labels are set from axisValues after all the
        // columns are built.
        Axis axisConfig = new Axis().setTextColor(getResources().getColor(R.color.main_text_color)).setMaxLabelChars(10).setTextSize(7);
        List<Column> columns = new ArrayList<Column>();
        List<AxisValue> axisValues = new ArrayList<AxisValue>();

        int columnCount = 0;
        if (data != null && data.getRecords() != null) {
            ArrayList<PeriodRecord> records = data.getRecords();
            columnCount = records.size();
            // The longest recorded cycle decides whether any bars are compressed; it stays 0 when
            // the list is empty.
            int maxUnscaled = 0;
            if(columnCount != 0) {
                for (int i = 0; i < columnCount; i++) {
                    PeriodRecord temp = records.get(i);
                    if (temp.cycleLength > maxUnscaled) {
                        maxUnscaled = temp.cycleLength;
                    }
                }
            }

            // Compression applies only when some cycle is longer than 70 days; then only bars over
            // 55 are rescaled, and the others keep their true height.
            boolean scaleNeeded = maxUnscaled > 70f ? true : false;

            // Fewer than four records get empty, unlabeled columns on the left. For example, with
            // 2 records the blanks sit at x 0 and 1, and the records at x 2 and 3.
            if (columnCount < 4) {
                for (int i = 0; i < 4 - columnCount; i++) {
                    List<SubcolumnValue> tempValues = new ArrayList<SubcolumnValue>();
                    SubcolumnValue firstValue = new SubcolumnValue(0f);
                    tempValues.add(firstValue);
                    columns.add(new Column(tempValues));
                    axisValues.add(new AxisValue(i).setLabel(""));
                }
                if (columnCount != 0) {
                    for (int i = 0; i < columnCount; i++) {
                        // The last element of the list is drawn first, so it becomes the leftmost
                        // record column.
                        int reverseIndex = columnCount - i - 1;
                        PeriodRecord temp = records.get(reverseIndex);
                        int length = temp.cycleLength;
                        List<SubcolumnValue> tempValues = new ArrayList<SubcolumnValue>();
                        if(scaleNeeded && length > 55) {
                            // The bar height is the compressed value, but its label shows the real
                            // length, so the reader still sees the true day count.
                            SubcolumnValue firstValue = new SubcolumnValue(scaleToRange(length, maxUnscaled), lecho.lib.hellocharts.util.ChartUtils.pickColor()).setLabel(String.valueOf(length));
                            tempValues.add(firstValue);
                        } else {
                            SubcolumnValue firstValue = new SubcolumnValue(length, lecho.lib.hellocharts.util.ChartUtils.pickColor());
                            tempValues.add(firstValue);
                        }
                        Column tempColumn = new Column(tempValues).setHasLabels(true);
                        columns.add(tempColumn);
                        // GregorianCalendar takes a 0-based month, and startMonth is passed to it
                        // unchanged.
                        Calendar targetcal = new GregorianCalendar(temp.startYear, temp.startMonth, temp.startDay);
                        axisValues.add(new AxisValue(4 - columnCount + i).setLabel(DateUtils.formatDateTime(getActivity(),
                                targetcal.getTimeInMillis(), DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_YEAR)));
                    }
                }
            } else {
                // With four or more records there is no padding, and each record's x position
                // equals its drawing index.
                for (int i = 0; i < columnCount; i++) {
                    int reverseIndex = columnCount - i - 1;
                    PeriodRecord temp = records.get(reverseIndex);
                    int length = temp.cycleLength;
                    List<SubcolumnValue> tempValues = new ArrayList<SubcolumnValue>();
                    if(scaleNeeded && length > 55) {
                        SubcolumnValue firstValue = new SubcolumnValue(scaleToRange(length, maxUnscaled), lecho.lib.hellocharts.util.ChartUtils.pickColor()).setLabel(String.valueOf(length));
                        tempValues.add(firstValue);
                    } else {
                        SubcolumnValue firstValue = new SubcolumnValue(length, lecho.lib.hellocharts.util.ChartUtils.pickColor());
                        tempValues.add(firstValue);
                    }
                    Column tempColumn = new Column(tempValues).setHasLabels(true);
                    columns.add(tempColumn);
                    Calendar targetcal = new GregorianCalendar(temp.startYear, temp.startMonth, temp.startDay);
                    axisValues.add(new AxisValue(i).setLabel(DateUtils.formatDateTime(getActivity(),
                            targetcal.getTimeInMillis(), DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_YEAR)));
                }
            }

        }

        // The current cycle is a dark segment of daysSinceStart + 1 days. A light segment of
        // daysUntilNextPeriod - 1 days is stacked on it only while that count is below
        // cycleLength. Example: cycleLength 28, daysSinceStart 9 and daysUntilNextPeriod 19 give
        // 10 dark and 18 light, and the light segment is labeled 28.
        PeriodMasterData s = PeriodMasterData.get(getContext());
        int cycleLength = s.cycleLength;
        int daysInThisCycle = s.daysSinceStart() + 1; //this cycle
        int daysToNext = s.daysUntilNextPeriod() - 1; //days to next

        List<SubcolumnValue> tempValues = new ArrayList<SubcolumnValue>();
        int darkColor = lecho.lib.hellocharts.util.ChartUtils.pickColor();
        SubcolumnValue firstValue = new SubcolumnValue(daysInThisCycle, darkColor);
        tempValues.add(firstValue);

        if(daysInThisCycle < cycleLength) {
            int lightColor = lighterShade(darkColor);
            SubcolumnValue secondValue = new SubcolumnValue(daysToNext, lightColor).setLabel(String.valueOf(cycleLength));
            tempValues.add(secondValue);
        }

        Column tempColumn = new Column(tempValues).setHasLabels(true);
        columns.add(tempColumn);

        Calendar targetcal = new GregorianCalendar(s.year, s.month, s.day);
        // When data is null, no padding is added, so the current column is the only one and its
        // index is 0. With fewer than four records the padding makes it index 4, and otherwise it
        // sits at columnCount.
        int index = columnCount;
        if(columnCount<4) {
            index = columns.size() - 1;
        }
        axisValues.add(new AxisValue(index).setLabel(DateUtils.formatDateTime(getActivity(),
                targetcal.getTimeInMillis(), DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_YEAR)));

        ColumnChartData columnChartData = new ColumnChartData(columns);
        axisConfig.setValues(axisValues);
        columnChartData.setAxisXBottom(axisConfig);
        // Stacking draws the two segments of the current cycle as one bar; every other column has
        // a single segment.
        columnChartData.setStacked(true);
        chart.setColumnChartData(columnChartData);

        // Only the rightmost five x units of the full range are shown, and zoom is disabled in
        // onCreateView; with four or fewer records the whole chart fits in view.
        Viewport tempViewport = new Viewport(chart.getMaximumViewport());
        tempViewport.set(tempViewport.right - 5f, tempViewport.top, tempViewport.right, tempViewport.bottom);
        chart.setCurrentViewport(tempViewport);
        chart.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoaderReset(Loader<PeriodRecordList> loader) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                      Bundle savedInstanceState) {
        // The title is fixed text, and the chart starts hidden so it does not appear empty before
        // the loader delivers data.
        View rootView = inflater.inflate(R.layout.barchart_layout, container,false);

        ((TextView)rootView.findViewById(android.R.id.title)).setText(R.string.avg_cycle_len);

        description = rootView.findViewById(R.id.description);
        chart = rootView.findViewById(R.id.column_chart);
        chart.setVisibility(View.GONE);
        chart.setZoomEnabled(false);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outBundle)
    {
        super.onSaveInstanceState(outBundle);
    }

    @Override
    public void onResume(){
        super.onResume();
        // initLoader reuses loader 104 if it already exists, so resuming delivers its existing
        // result again rather than starting a new load.
        getLoaderManager().initLoader(104, null, this);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
    }
}
