/*
 * Draws body-temperature readings from a loader either as a line chart or as a combined
 * column-and-line chart, with a dashed reference line at 98 °F or 36.7 °C and a text label placed
 * beside it. Loaded entries reach onLoadFinished, and renderData passes them to renderLineChart or
 * renderComboChart according to useLineChart. Each render recomputes the value range, the axes and
 * the viewports, and stores the Y bounds in fields that the limit-label and month-caption methods
 * read later. The toggle button swaps the chart view and calls initLoader again with the same id,
 * so the loaded entries are drawn into the new view; the 15/30/45-day buttons change how many days
 * fit in the visible window. Touch, layout and delayed-runnable callbacks keep the month caption
 * and the limit label in step with scrolling and layout, and the chart type and scale survive
 * recreation through the saved-state bundle.
 */
package app.period.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.DashPathEffect;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.zenrelix.periodlite.R;
import com.zenrelix.periodlite.view.MaxLinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.ComboLineColumnChartView;
import lecho.lib.hellocharts.view.LineChartView;

import period.DatedValue;
import period.DimensionUtils;
import period.EntryList;
import period.ThemeManager;
import period.TemperaturePeriodLoader;
import chart.AxisConfig;
import chart.AxisValue;
import chart.Column;
import chart.ColumnChartData;
import chart.ColumnValue;
import chart.ComboChartData;
import chart.LineChartData;
import chart.LineData;
import chart.PointValue;
import chartutil.ChartColors;

/**
 * Most fields carry state from one load to the next: the Y bounds from the last render drive the
 * limit-label pixel math, and dateLabels is built on the first load and reused afterwards.
 */
public class TemperatureDetailFragment extends Fragment implements ChartHost,
        LoaderManager.LoaderCallbacks<EntryList> {
    private static final String TAG = "TempDetailFragment";
    /**
     * Reads the same key that newInstance writes as a literal, so arguments and saved state share
     * one name.
     */
    private static final String CHART_KEY = "chart_key";
    private static final String SCALE_KEY = "scale_key";
    /**
     * Each label string must match its float below, because the label text is shown at the height
     * computed from the float.
     */
    private static final String LIMIT_98F_STR = "98.00";
    private static final String LIMIT_36F_STR = "36.70";
    private static final float LIMIT_98F = 98f;
    private static final float LIMIT_36F = 36.7f;

    private MaxLinearLayout graphParent;
    private LineChartView lineChart;
    private ComboLineColumnChartView comboChart;
    private ImageButton toggleButton;
    private TextView unitText;
    private TextView monthText;
    private TextView limitText;
    private TextView day15Button;
    private TextView day30Button;
    private TextView day45Button;
    /**
     * Each runnable reposts itself every 300 ms while its chart's viewport keeps moving after a
     * finger lift, so the caption follows a fling.
     */
    private Runnable lineScrollRunnable;
    private Runnable comboScrollRunnable;
    /**
     * One month-and-year caption per loaded entry, indexed by the entry's X position.
     */
    private List<String> dateLabels;
    private Drawable scaleBackground;
    private Drawable scaleBackgroundSelected;

    /**
     * Entry count of the last load; it stays 0 until the first load, and the scale listener uses
     * that to skip reloading.
     */
    private int pointCount = 0;
    /**
     * Left viewport edge seen at the previous poll; the scroll runnables compare it with the
     * current edge to decide whether to poll again.
     */
    private float lineViewportX;
    private float comboViewportX;
    /**
     * Width of the visible window in X units (one unit per entry). It is restored from saved state
     * and changed only by the day buttons.
     */
    private int scaleDays = 15;
    private boolean useLineChart = false;
    /**
     * After the first render this stays true, so later renders reuse the captions from the first
     * load instead of rebuilding them.
     */
    private boolean labelsLoaded = false;
    /**
     * Sentinel start values: any real reading is below 1000 and any positive reading is above 0.
     * Each render resets both before scanning.
     */
    private float minTemperature = 1000f;
    private float maxTemperature = 0f;
    /**
     * Y bounds of the last render. The limit-label methods treat 0 as not rendered yet and return
     * early.
     */
    private float lineMinY = 0;
    private float lineMaxY = 0;
    private float comboMinY = 0f;
    private float comboMaxY = 0f;
    /**
     * Mirrors the visibility of limitText; the global-layout listeners stop retrying once this is
     * true.
     */
    private boolean limitVisible = false;
    /**
     * Starts true and is cleared by any entry with a non-negative amount, so it stays true before
     * the first load and for loads where every amount is negative.
     */
    private boolean noData = true;

    public TemperatureDetailFragment() {
    }

    /**
     * The choice is stored under "chart_key", the same string as CHART_KEY, so onCreate reads it
     * back when there is no saved state.
     */
    public static TemperatureDetailFragment newInstance(boolean useLineChart) {
        TemperatureDetailFragment fragment = new TemperatureDetailFragment();
        Bundle args = new Bundle();
        args.putBoolean("chart_key", useLineChart);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The value given to setMaxLabelChars is 1 at the 15-day scale and 2 at the 30- and 45-day
     * scales.
     */
    private AxisConfig createXAxis() {
        AxisConfig axisX = new AxisConfig().setHasLines(true);
        axisX.setTextColor(getResources().getColor(R.color.main_text_color));
        axisX.setTextSize(10);
        int labelsPerPage = 1;
        if (scaleDays != 15) {
            labelsPerPage = 2;
        }
        axisX.setMaxLabelChars(labelsPerPage);
        return axisX;
    }

    /**
     * The combo chart gets no separation line; the line chart keeps the AxisConfig default.
     */
    private AxisConfig createYAxis() {
        AxisConfig axisY = new AxisConfig().setHasLines(true);
        axisY.setTextColor(getResources().getColor(R.color.main_text_color));
        axisY.setTextSize(10);
        if (!useLineChart) {
            axisY.setHasSeparationLine(false);
        }

        return axisY;
    }

    /**
     * Must run after the render loop has set maxTemperature and pointCount. For example, a maximum
     * of 98.6 selects 98 and a maximum of 37.1 selects 36.7. The two points span index 0 to
     * pointCount - 1, so the dashed line (10 px on, 10 px off) runs under every entry.
     */
    private LineData createLimitLine() {
        float limit;

        // values above 42 can only be Fahrenheit
        if (maxTemperature > 42) {
            limit = LIMIT_98F;
        } else {
            limit = LIMIT_36F;
        }

        List<PointValue> values = new ArrayList<PointValue>();
        values.add(new PointValue(0, limit));
        values.add(new PointValue(pointCount - 1, limit));

        LineData line = new LineData(values);
        line.setColor(getResources().getColor(R.color.temperature_chart_red_line));
        line.setStrokeWidth(2);
        line.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
        line.setHasPoints(false);

        return line;
    }

    /**
     * Used only when there is no data: a zero-height line from index 0 to pointCount - 1 still
     * gives the line chart an X extent, so the axis and viewport cover every day.
     */
    private LineData createTransparentLine() {
        List<PointValue> values = new ArrayList<PointValue>();
        // transparent
        values.add(new PointValue(0, 0));
        values.add(new PointValue(pointCount - 1, 0));

        LineData line = new LineData(values);
        line.setColor(getResources().getColor(R.color.transparent));

        return line;
    }

    /**
     * The flag is read at load time, so after a toggle the same loaded entries go to whichever
     * chart is current.
     */
    private void renderData(ArrayList<DatedValue> items) {
        if (useLineChart) {
            renderLineChart(items);
        } else {
            renderComboChart(items);
        }
    }

    /**
     * Plots only positive readings as points. A negative amount marks a missing day: it becomes 0
     * and does not clear noData. An amount of exactly 0 clears noData but still adds no point.
     */
    private void renderLineChart(ArrayList<DatedValue> items) {
        pointCount = items.size();
        minTemperature = 1000f;
        maxTemperature = 0f;
        boolean celciusToFahrenheit = false;
        boolean minMaxDiffSmall = false;
        noData = true;
        float value;

        AxisConfig axisX = createXAxis();
        AxisConfig axisY = null;
        List<PointValue> values = new ArrayList<PointValue>();
        List<AxisValue> axisXValues = new ArrayList<AxisValue>();

        if (!labelsLoaded) {
            dateLabels = new ArrayList<String>();
        }

        // One pass gathers the points, the min/max, the day-of-month X labels and, on the first
        // load only, the month captions.
        for (int i = 0; i < pointCount; i++) {
            DatedValue item = items.get(i);
            double amount = item.amount;

            if (amount < 0) {
                value = 0;
            } else {
                value = (float) amount;
                noData = false;
            }

            // Skipping non-positive values leaves gaps for missing days instead of drawing a drop
            // to zero.
            if (value > 0) {
                values.add(new PointValue(i, value));
            }

            // Zeros are excluded from the minimum so missing days do not pull the Y range down to
            // 0.
            if (minTemperature > value) {
                if (value != 0f) {
                    minTemperature = value;
                }
            }

            if (maxTemperature < value) {
                maxTemperature = value;
            }

            // The X coordinate is the entry index, and the label is its day of the month.
            axisXValues.add(new AxisValue(i).setLabel("" + item.date.get(Calendar.DAY_OF_MONTH)));

            if (!labelsLoaded) {
                // Month and year only, with no day, used as the caption for whichever entry sits
                // at the left of the window.
                String label = DateUtils.formatDateTime(getActivity(),
                        item.date.getTimeInMillis(),
                        DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY);
                dateLabels.add(label);
            }
        }

        labelsLoaded = true;

        if (!noData) {
            // Uses the same 42 threshold as createLimitLine and the limit-label methods, so the
            // unit text and the limit line agree. With no data the unit text is left as it was.
            if (maxTemperature > 42) {
                celciusToFahrenheit = true;
                unitText.setText("°F");
            } else {
                unitText.setText("°C");
            }
        }

        // Half a degree of padding, then the clamps below only ever widen the range. For example,
        // Celsius readings of 36.2 to 37.0 give 35.7 to 37.5, which is widened to 34.7 to 38.7;
        // Fahrenheit readings of 97.5 to 98.9 give 97.0 to 99.4, widened to 96 to 100.
        lineMinY = minTemperature - 0.5f;
        lineMaxY = maxTemperature + 0.5f;

        if (!noData && celciusToFahrenheit) {
            // in Fahrenheit
            if (lineMinY > 96) {
                lineMinY = 96f;
            }

            if (lineMaxY < 100) {
                lineMaxY = 100f;
            }
        } else if (!noData) {
            // in Celsius
            if (lineMinY > 34.7f) {
                lineMinY = 34.7f;
            }

            if (lineMaxY < 38.7f) {
                lineMaxY = 38.7f;
            }
        }

        Resources resources = getResources();

        List<LineData> lines = new ArrayList<LineData>();

        // In the no-data case axisY stays null, so no left axis is attached further down.
        if (noData) {
            LineData line = createTransparentLine();
            lines.add(line);
        } else {
            LineData line = new LineData(values);
            line.setColor(resources.getColor(R.color.main_text_color));
            line.setStrokeWidth(1);
            line.setPointRadius(3);
            lines.add(line);
            axisY = createYAxis();
        }

        if (!noData) {
            // Casting truncates, so 34.7 gives 34 and 38.7 gives 38. The loop below labels every
            // whole degree from minInt to maxInt inclusive.
            int minInt = (int) lineMinY;
            int maxInt = (int) lineMaxY;

            // When the whole-degree span is below the resource factor, half-degree ticks are added
            // too. For example, 34 to 38 with a larger factor gives 34.0, 34.5, and so on up to
            // 38.0 and 38.5.
            if (maxInt - minInt >= resources.getInteger(R.integer.temperature_line_chart_factor)) {
                minMaxDiffSmall = false;
            } else {
                minMaxDiffSmall = true;
            }

            List<AxisValue> axisYValues = new ArrayList<AxisValue>();

            for (int i = minInt; i <= maxInt; i++) {
                value = (float) i;
                AxisValue ayv = new AxisValue(value).setLabel(i + ".0");
                axisYValues.add(ayv);

                if (minMaxDiffSmall) {
                    ayv = new AxisValue(value + 0.5f).setLabel(i + ".5");
                    axisYValues.add(ayv);
                }
            }

            axisY.setValues(axisYValues);
            LineData limitLine = createLimitLine();
            lines.add(limitLine);
        }

        LineChartData lineData = new LineChartData(lines);
        axisX.setValues(axisXValues);
        lineData.setAxisXBottom(axisX);

        if (axisY != null) {
            lineData.setAxisYLeft(axisY);
        }

        lineChart.setLineChartData(lineData);
        // The data must be set first, because the X extent of this copied maximum viewport comes
        // from it; only the top (lineMaxY) and bottom (lineMinY) are replaced.
        Viewport maxViewport = new Viewport(lineChart.getMaximumViewport());
        maxViewport.set(maxViewport.left, lineMaxY, maxViewport.right, lineMinY);
        lineChart.setMaximumViewport(maxViewport);

        // curViewport refers to the same object as maxViewport; it is narrowed only after the
        // maximum viewport has been applied.
        Viewport curViewport = maxViewport;
        float curViewportXOffset = 0.5f;
        // The window ends at the last entry and is scaleDays minus half a unit wide. For example,
        // a right edge of 59 at the 15-day scale gives a left edge of 44.5.
        curViewport.set(curViewport.right - scaleDays + curViewportXOffset, maxViewport.top, curViewport.right, maxViewport.bottom);
        lineChart.setCurrentViewport(curViewport);

        if (!dateLabels.isEmpty()) {
            // Adding 0.6 and truncating picks the first whole index inside the window: 44.5 gives
            // 45 here, and a combo left edge of 44.0 gives 44.
            int i = (int) (curViewport.left + 0.6f);
            String dateLabel = dateLabels.get(i);
            monthText.setText(dateLabel);
        }

        // With data, the chart is shown only if the label can be placed now (the chart needs a
        // height); otherwise the layout listener retries. Without data, the label is hidden and
        // the chart is shown straight away.
        if (!noData) {
            updateLineLimitLabel();
        } else {
            setLimitLabelVisible(false);
            lineChart.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Differs from renderLineChart in four ways: every entry becomes a column, the range is padded
     * by 2 below and 1 above, the window is exactly scaleDays wide, and the limit line is the only
     * line.
     */
    private void renderComboChart(ArrayList<DatedValue> items) {
        pointCount = items.size();
        minTemperature = 1000f;
        maxTemperature = 0f;
        boolean celciusToFahrenheit = false;
        boolean minMaxDiffSmall = false;
        noData = true;
        float value;

        AxisConfig axisX = createXAxis();
        AxisConfig axisY = null;
        List<Column> columns = new ArrayList<Column>();
        List<AxisValue> axisXValues = new ArrayList<AxisValue>();

        if (!labelsLoaded) {
            dateLabels = new ArrayList<String>();
        }

        for (int i = 0; i < pointCount; i++) {
            DatedValue item = items.get(i);
            double amount = item.amount;

            if (amount < 0) {
                value = 0;
            } else {
                value = (float) amount;
                noData = false;
            }

            // Each entry, missing ones included, gets one single-value column (missing days get a
            // zero-height column), so the column index always equals the entry index.
            List<ColumnValue> columnValues = new ArrayList<ColumnValue>();
            ColumnValue columnValue = new ColumnValue(value, ChartColors.getNextColor());
            columnValues.add(columnValue);
            Column columnData = new Column(columnValues);
            columns.add(columnData);

            if (minTemperature > value) {
                if (value != 0f) {
                    minTemperature = value;
                }
            }

            if (maxTemperature < value) {
                maxTemperature = value;
            }

            axisXValues.add(new AxisValue((i)).setLabel("" + item.date.get(Calendar.DAY_OF_MONTH)));

            if (!labelsLoaded) {
                String label = DateUtils.formatDateTime(getActivity(),
                        item.date.getTimeInMillis(),
                        DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY);
                dateLabels.add(label);
            }
        }

        labelsLoaded = true;

        if (!noData) {
            if (maxTemperature > 42) {
                celciusToFahrenheit = true;
                unitText.setText("°F");
            } else {
                unitText.setText("°C");
            }
        }

        // For example, readings of 36.2 to 37.0 give 34.2 to 38.0; the maximum is then raised to
        // 38.7, and 34.2 stays because it is already below 34.7.
        comboMinY = minTemperature - 2;
        comboMaxY = maxTemperature + 1;

        if (!noData && celciusToFahrenheit) {
            // in Fahrenheit
            if (comboMinY > 96) {
                comboMinY = 96f;
            }

            if (comboMaxY < 100) {
                comboMaxY = 100f;
            }
        } else if (!noData) {
            // in Celsius
            if (comboMinY > 34.7f) {
                comboMinY = 34.7f;
            }

            if (comboMaxY < 38.7f) {
                comboMaxY = 38.7f;
            }
        }

        ColumnChartData columnChartData = new ColumnChartData(columns);

        ComboChartData data = new ComboChartData();
        data.setColumnChartData(columnChartData);

        axisX.setValues(axisXValues);
        data.setAxisXBottom(axisX);

        // Without data only the zero-height columns and the X axis are drawn; there is no Y axis
        // and no limit line.
        if (!noData) {
            axisY = createYAxis();
            int minInt = (int) comboMinY;
            int maxInt = (int) comboMaxY;

            if (maxInt - minInt >= getResources().getInteger(R.integer.temperature_column_chart_factor)) {
                minMaxDiffSmall = false;
            } else {
                minMaxDiffSmall = true;
            }

            List<AxisValue> axisYValues = new ArrayList<AxisValue>();

            // The loop stops before maxInt, and the top tick is added below only when maxInt is
            // below comboMaxY. With 34.2 to 38.7 the ticks end at 38.0 (and 38.5 when half ticks
            // are on); with a Fahrenheit top of exactly 100, no 100.0 tick is added.
            for (int i = minInt; i < maxInt; i++) {
                value = (float) i;
                AxisValue ayv = new AxisValue(value).setLabel(i + ".0");
                axisYValues.add(ayv);

                if (minMaxDiffSmall) {
                    ayv = new AxisValue(value + 0.5f).setLabel(i + ".5");
                    axisYValues.add(ayv);
                }
            }

            value = (float) maxInt;

            if (value < comboMaxY) {
                AxisValue ayv = new AxisValue(value).setLabel((int) value + ".0");
                axisYValues.add(ayv);

                if (minMaxDiffSmall) {
                    ayv = new AxisValue(value + 0.5f).setLabel((int) value + ".5");
                    axisYValues.add(ayv);
                }
            }

            axisY.setValues(axisYValues);
            data.setAxisYLeft(axisY);
            List<LineData> lines = new ArrayList<LineData>();
            LineData limitLine = createLimitLine();
            lines.add(limitLine);

            LineChartData lineChartData = new LineChartData(lines);
            data.setLineChartData(lineChartData);
        }

        comboChart.setComboLineColumnChartData(data);
        Viewport maxViewport = new Viewport(comboChart.getMaximumViewport());
        maxViewport.set(maxViewport.left, comboMaxY, maxViewport.right, comboMinY);
        comboChart.setMaximumViewport(maxViewport);

        Viewport curViewport = maxViewport;
        // Unlike the line chart there is no half-unit offset: a right edge of 59 at 30 days gives
        // a left edge of 29.
        curViewport.set(curViewport.right - scaleDays, maxViewport.top, curViewport.right, maxViewport.bottom);
        comboChart.setCurrentViewport(curViewport);

        if (!dateLabels.isEmpty()) {
            int i = (int) (curViewport.left + 0.6f);
            String dateLabel = dateLabels.get(i);
            monthText.setText(dateLabel);
        }

        if (!noData) {
            updateComboLimitLabel();
        } else {
            setLimitLabelVisible(false);
            comboChart.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Throws away the current chart view, builds the other type, and calls initLoader again with
     * the same id so the already-loaded entries are rendered into the new view. Hiding the label
     * first resets limitVisible, which lets the new chart's layout listener place the label again.
     */
    View.OnClickListener toggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            graphParent.removeAllViews();

            useLineChart = !useLineChart;

            setLimitLabelVisible(false);

            if (useLineChart) {
                setupLineChart(graphParent);

                // The layout may not contain a toggle button, hence the null check; the icon
                // matches the one onCreateView sets for the same state.
                if (toggleButton != null) {
                    AppCompatDrawableManager imageManager = AppCompatDrawableManager.get();
                    Drawable drawable = imageManager.getDrawable(getContext(), R.drawable.ic_bar_24);
                    toggleButton.setImageDrawable(drawable);
                }
            } else {
                setupComboChart(graphParent);

                if (toggleButton != null) {
                    toggleButton.setImageResource(R.drawable.ic_line_graph);
                }
            }

            LoaderManager manager = getLoaderManager();
            manager.initLoader(103, null, TemperatureDetailFragment.this);
        }
    };

    /**
     * removeOnGlobalLayoutListener exists only from API 16, which the annotation records.
     */
    @TargetApi(16)
    public static void removeLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener c) {
        v.getViewTreeObserver().removeOnGlobalLayoutListener(c);
    }

    /**
     * Returns early until the chart has a height and a render has set non-zero Y bounds. The
     * bottom of the content rect is treated as the pixel height of the value range. For example,
     * 400 px for 34.7 to 38.7 puts 36.7 at 400 / 4 * 2 = 200 px; 14, converted by
     * DimensionUtils.toPixels, is then subtracted to lift the text above the line.
     */
    private void updateLineLimitLabel() {
        if (lineChart.getHeight() == 0 || lineMaxY == 0 || lineMinY == 0) {
            return;
        }

        float limit;
        String limitLabel;

        if (maxTemperature > 42) {
            limit = LIMIT_98F;
            limitLabel = LIMIT_98F_STR;
        } else {
            limit = LIMIT_36F;
            limitLabel = LIMIT_36F_STR;
        }

        float chartBottom = lineChart.getChartComputator().getContentRectMinusAllMargins().bottom;
        float limitPxlY = chartBottom / (lineMaxY - lineMinY) * (lineMaxY - limit);
        float limitPadding = DimensionUtils.toPixels(getResources(), 14);
        limitPxlY -= limitPadding;
        limitText.setPadding(0, Math.round(limitPxlY), 0, 0);
        limitText.setText(limitLabel);
        setLimitLabelVisible(true);
        lineChart.setVisibility(View.VISIBLE);
    }

    /**
     * Same placement math as updateLineLimitLabel, but using the combo chart's Y bounds and an
     * offset of 18 instead of 14.
     */
    private void updateComboLimitLabel() {
        if (comboChart.getHeight() == 0 || comboMaxY == 0 || comboMinY == 0) {
            return;
        }

        float limit;
        String limitLabel;

        if (maxTemperature > 42) {
            limit = LIMIT_98F;
            limitLabel = LIMIT_98F_STR;
        } else {
            limit = LIMIT_36F;
            limitLabel = LIMIT_36F_STR;
        }

        float chartBottom = comboChart.getChartComputator().getContentRectMinusAllMargins().bottom;
        float limitPxlY = chartBottom / (comboMaxY - comboMinY) * (comboMaxY - limit);
        float limitPadding = DimensionUtils.toPixels(getResources(), 18);
        limitPxlY -= limitPadding;
        limitText.setPadding(0, Math.round(limitPxlY), 0, 0);
        limitText.setText(limitLabel);
        setLimitLabelVisible(true);
        comboChart.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the caption for the first whole index in the active chart's window. -1 means the
     * active chart view has not been created, and then the caption is set to an empty string.
     */
    private void updateMonthText() {
        String realMonth = "";
        float curViewportX = -1f;

        if (dateLabels == null || dateLabels.isEmpty()) {
            return;
        }

        if (useLineChart) {
            if (lineChart != null) {
                Viewport curViewport = lineChart.getCurrentViewport();
                curViewportX = curViewport.left;
            }
        } else {
            if (comboChart != null) {
                Viewport curViewport = comboChart.getCurrentViewport();
                curViewportX = curViewport.left;
            }
        }

        int i = (int) (curViewportX + 0.6f);

        if (curViewportX == -1f) {
            realMonth = "";
        } else {
            realMonth = dateLabels.get(i);
        }

        // This compares object identity, so setText runs unless this same String instance is
        // already the displayed text.
        if (monthText.getText() != realMonth) {
            monthText.setText(realMonth);
        }
    }

    /**
     * The chart starts INVISIBLE and becomes visible only when the limit label is placed or the
     * render finds no data, so the label and the line appear together. Zoom is off, so the window
     * keeps the scaleDays width set at render time.
     */
    private void setupLineChart(MaxLinearLayout parent) {
        lineChart = new LineChartView(getActivity());
        lineChart.setVisibility(View.INVISIBLE);
        Resources resources = getResources();
        int padding = resources.getDimensionPixelSize(R.dimen.temperature_detail_chart_padding_horizontal);
        lineChart.setPadding(padding, 0, padding, 0);
        parent.addView(lineChart);
        lineChart.setZoomEnabled(false);
        // Returning false leaves the gesture to the chart. The caption updates on every touch
        // event, and on finger lift the delayed polling starts so it keeps following a fling.
        lineChart.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                updateMonthText();

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    recordLineViewport();
                }

                return false;
            }
        });
        final ViewTreeObserver observer = lineChart.getViewTreeObserver();
        // Retries label placement on each layout pass until the label is visible, then
        // unregisters. noData starts true, so a layout pass before the first load unregisters the
        // listener right away.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!noData && !limitVisible) {
                    updateLineLimitLabel();
                } else {
                    removeLayoutListener(lineChart, this);
                }
            }
        });
    }

    /**
     * Same setup as setupLineChart, for the combo chart, with the combo-specific scroll recorder
     * and label method.
     */
    private void setupComboChart(MaxLinearLayout parent) {
        comboChart = new ComboLineColumnChartView(getActivity());
        comboChart.setVisibility(View.INVISIBLE);
        Resources resources = getResources();
        int padding = resources.getDimensionPixelSize(R.dimen.temperature_detail_chart_padding_horizontal);
        comboChart.setPadding(padding, 0, padding, 0);
        parent.addView(comboChart);
        comboChart.setZoomEnabled(false);
        comboChart.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                updateMonthText();

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    recordComboViewport();
                }

                return false;
            }
        });
        final ViewTreeObserver observer = comboChart.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!noData && !limitVisible) {
                    updateComboLimitLabel();
                } else {
                    removeLayoutListener(comboChart, this);
                }
            }
        });
    }

    /**
     * Restyles the buttons on every tap, but reloads only once a load has produced entries; the
     * loader then re-delivers them and the render uses the new width.
     */
    View.OnClickListener scaleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.day15) {
                if (scaleDays != 15) {
                    scaleDays = 15;
                }
            } else if (view.getId() == R.id.day30) {
                if (scaleDays != 30) {
                    scaleDays = 30;
                }
            } else if (view.getId() == R.id.day45) {
                if (scaleDays != 45) {
                    scaleDays = 45;
                }
            }

            updateScaleButtons();

            if (pointCount != 0) {
                LoaderManager manager = getLoaderManager();
                manager.initLoader(103, null, TemperatureDetailFragment.this);
            }
        }
    };

    /**
     * Both shared drawables are tinted with the accent color using SRC_IN. The selected button
     * gets the selected background with white text, and the other two share the plain background
     * with accent-colored text. A scaleDays value other than 15, 30 or 45 leaves the buttons
     * unchanged.
     */
    private void updateScaleButtons() {
        int accentColor = ThemeManager.getAccentColor(getContext());
        scaleBackground.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        scaleBackgroundSelected.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);

        switch (scaleDays) {
            case 45:
                day45Button.setBackgroundDrawable(scaleBackgroundSelected);
                day45Button.setTextColor(getResources().getColor(R.color.white));

                day15Button.setBackgroundDrawable(scaleBackground);
                day15Button.setTextColor(ThemeManager.getAccentColor(getContext()));

                day30Button.setBackgroundDrawable(scaleBackground);
                day30Button.setTextColor(ThemeManager.getAccentColor(getContext()));
                break;

            case 30:
                day30Button.setBackgroundDrawable(scaleBackgroundSelected);
                day30Button.setTextColor(getResources().getColor(R.color.white));

                day15Button.setBackgroundDrawable(scaleBackground);
                day15Button.setTextColor(ThemeManager.getAccentColor(getContext()));

                day45Button.setBackgroundDrawable(scaleBackground);
                day45Button.setTextColor(ThemeManager.getAccentColor(getContext()));
                break;

            case 15:
                day15Button.setBackgroundDrawable(scaleBackgroundSelected);
                day15Button.setTextColor(getResources().getColor(R.color.white));

                day30Button.setBackgroundDrawable(scaleBackground);
                day30Button.setTextColor(ThemeManager.getAccentColor(getContext()));

                day45Button.setBackgroundDrawable(scaleBackground);
                day45Button.setTextColor(ThemeManager.getAccentColor(getContext()));
                break;
        }
    }

    /**
     * GONE rather than INVISIBLE; limitVisible is kept in step because the layout listeners read
     * it.
     */
    private void setLimitLabelVisible(boolean visible) {
        if (visible) {
            limitText.setVisibility(View.VISIBLE);
            limitVisible = true;
        } else {
            limitText.setVisibility(View.GONE);
            limitVisible = false;
        }
    }

    /**
     * Records the current left edge, then polls after 300 ms; lineScrollRunnable compares against
     * this value.
     */
    private void recordLineViewport() {
        if (lineChart != null) {
            Viewport curViewport = lineChart.getCurrentViewport();
            lineViewportX = curViewport.left;
            int delay = 300;
            lineChart.postDelayed(lineScrollRunnable, delay);
        }
    }

    private void recordComboViewport() {
        if (comboChart != null) {
            Viewport curViewport = comboChart.getCurrentViewport();
            comboViewportX = curViewport.left;
            int delay = 300;
            comboChart.postDelayed(comboScrollRunnable, delay);
        }
    }

    /**
     * A null result or a null entry list only hides the label; the chart keeps whatever it last
     * drew.
     */
    @Override
    public void onLoadFinished(Loader<EntryList> loader, EntryList data) {
        Log.d(TAG, "onLoadFinished: " + data);

        if (data != null) {
            ArrayList<DatedValue> items = data.getEntries();

            if (items != null) {
                renderData(items);
            } else {
                setLimitLabelVisible(false);
            }
        } else {
            setLimitLabelVisible(false);
        }
    }

    @Override
    public void onLoaderReset(Loader<EntryList> loader) {
    }

    /**
     * The id and arguments are ignored; every id gets a TemperaturePeriodLoader.
     */
    @Override
    public Loader<EntryList> onCreateLoader(int id, Bundle args) {
        return new TemperaturePeriodLoader(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Loading starts here, after onCreateView has created the chart view that renderData draws
        // into.
        super.onActivityCreated(savedInstanceState);

        // Initialize a Loader with id '103'. If the loader with this id
        // already
        // exists and its data should be reused; otherwise a new
        // Loader is created
        LoaderManager lm = getLoaderManager();
        lm.initLoader(103, null, this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Saved state takes priority over arguments. scaleDays can come only from saved state, so a
     * fresh instance starts at 15 days.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            useLineChart = savedInstanceState.getBoolean(CHART_KEY, false);
            scaleDays = savedInstanceState.getInt(SCALE_KEY, 15);
        } else {
            Bundle args = getArguments();

            if (args != null) {
                useLineChart = args.getBoolean(CHART_KEY, false);
            }
        }

        // After a finger lift, re-checks the left edge every 300 ms and stops at the first poll
        // that finds it unchanged. For example, edges of 10, 20, 24 and 24 stop polling at the
        // fourth check, and the caption is refreshed on each check.
        lineScrollRunnable = new Runnable() {
            @Override
            public void run() {
                if (lineChart != null) {
                    updateMonthText();
                    Viewport curViewport = lineChart.getCurrentViewport();
                    float curViewportX = curViewport.left;
                    if (lineViewportX - curViewportX != 0) {
                        lineViewportX = curViewportX;
                        int delay = 300;
                        lineChart.postDelayed(lineScrollRunnable, delay);
                    }
                }
            }
        };

        // Same polling loop as lineScrollRunnable, for the combo chart.
        comboScrollRunnable = new Runnable() {
            @Override
            public void run() {
                if (comboChart != null) {
                    updateMonthText();
                    Viewport curViewport = comboChart.getCurrentViewport();
                    float curViewportX = curViewport.left;
                    if (comboViewportX - curViewportX != 0) {
                        comboViewportX = curViewportX;
                        int delay = 300;
                        comboChart.postDelayed(comboScrollRunnable, delay);
                    }
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the chart type selected by useLineChart is created here; the other is created only
        // when the toggle is used.
        View view = inflater.inflate(R.layout.temerature_detail_layout, container, false);

        TextView header = view.findViewById(android.R.id.title);
        header.setText(R.string.body_temperature);

        graphParent = view.findViewById(R.id.graph_parent);
        unitText = view.findViewById(R.id.unit);
        monthText = view.findViewById(R.id.month);
        limitText = view.findViewById(R.id.limit_text);

        toggleButton = view.findViewById(R.id.graph_toggle);

        if (toggleButton != null) {
            toggleButton.setOnClickListener(toggleListener);
        }

        if (useLineChart) {
            if (toggleButton != null) {
                AppCompatDrawableManager imageManager = AppCompatDrawableManager.get();
                Drawable drawable = imageManager.getDrawable(getContext(), R.drawable.ic_bar_24);
                toggleButton.setImageDrawable(drawable);
            }

            setupLineChart(graphParent);
        } else {
            if (toggleButton != null) {
                toggleButton.setImageResource(R.drawable.ic_line_graph);
            }

            setupComboChart(graphParent);
        }

        day15Button = view.findViewById(R.id.day15);
        day15Button.setText("15 " + getString(R.string.day_plural));
        day15Button.setOnClickListener(scaleListener);

        day30Button = view.findViewById(R.id.day30);
        day30Button.setText("30 " + getString(R.string.day_plural));
        day30Button.setOnClickListener(scaleListener);

        day45Button = view.findViewById(R.id.day45);
        day45Button.setText("45 " + getString(R.string.day_plural));
        day45Button.setOnClickListener(scaleListener);
        // The scale drawables must exist before updateScaleButtons runs, because it tints them.
        AppCompatDrawableManager imageManager = AppCompatDrawableManager.get();
        scaleBackground = imageManager.getDrawable(getContext(), R.drawable.scale_x_factor_bg);
        scaleBackgroundSelected = imageManager.getDrawable(getContext(), R.drawable.scale_x_factor_bg_selected);
        updateScaleButtons();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * An exception thrown by the superclass call is logged and swallowed, so the two keys below
     * are still written.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);  // BUG here
        } catch (Exception ex) {
            Log.e(TAG, "v4 Support Library BUG - Invalid state");
        }

        // These are the keys onCreate reads back, restoring the chart type and the scale.
        outState.putBoolean(CHART_KEY, useLineChart);
        outState.putInt(SCALE_KEY, scaleDays);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }
}
