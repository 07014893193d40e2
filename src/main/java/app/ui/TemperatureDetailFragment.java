/*
 * Draws a scrollable chart of daily temperature readings, either as a line chart or as a column
 * chart with a line overlay, plus a dashed reference line and a text label showing its value. A
 * loader supplies a RecordListHolder. onLoadFinished passes it through deliverReadings to
 * bindData, which picks the line or column binder from isLineChart. The binders write the shared
 * fields (pointCount, minValue/maxValue, the y ranges, noData, dateLabels). The limit positioners
 * and the month label updater then read those fields, so a bind must come first. The chart toggle
 * and the day-range buttons change settings and call initLoader again, so the loaded data is bound
 * again with the new settings.
 */
package app.ui;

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

import app.period.DateValue;
import app.period.DimensionUtils;
import app.period.RecordListHolder;
import app.period.TemperatureLoader;
import period.ThemeManager;

import com.zenrelix.periodlite.R;
import com.zenrelix.periodlite.view.MaxLinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.ComboLineColumnChartData;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.ComboLineColumnChartView;
import lecho.lib.hellocharts.view.LineChartView;

public class TemperatureDetailFragment extends Fragment
		implements ReadingsLoaderCallbacks, LoaderManager.LoaderCallbacks {

	/**
	 * Only the chart that matches isLineChart sits in graphParent. The other field keeps the last
	 * view made for it, or null.
	 */
	private LineChartView lineChart;
	private ComboLineColumnChartView comboChart;
	private TextView day15Button;
	private TextView day30Button;
	private TextView day45Button;
	private ImageButton graphToggle;
	private TextView unitLabel;
	private TextView monthLabel;
	private TextView limitText;
	/**
	 * Holds the single chart view. The toggle empties it before adding the other chart.
	 */
	private MaxLinearLayout graphParent;
	private Drawable normalBackground;
	private Drawable selectedBackground;
	/**
	 * One formatted month-and-year string per point index. It is filled only on the first bind and
	 * then reused, and it is indexed by the viewport's left edge.
	 */
	private List dateLabels;
	/**
	 * Re-posted every 300 ms while the chart's left edge keeps moving after a touch ends, so the
	 * month label follows a fling.
	 */
	private Runnable lineScrollChecker;
	private Runnable columnScrollChecker;
	/**
	 * Left edge seen at the last check. The scroll checkers compare against it to tell whether the
	 * chart is still moving.
	 */
	private float lineViewportLeft;
	private float columnViewportLeft;

	/**
	 * Number of days in the last bind. It stays zero until data arrives, and the day buttons skip
	 * reloading while it is zero.
	 */
	private int pointCount = 0;
	/**
	 * Visible width in days. The buttons set it to 15, 30 or 45.
	 */
	private int dayScale = 15;
	private boolean isLineChart = false;
	private boolean labelsInitialized = false;
	/**
	 * Starts high so the first positive reading replaces it. If nothing is read it stays 1000 and
	 * maxValue stays 0.
	 */
	private float minValue = 1000;
	private float maxValue = 0;
	/**
	 * Y ranges from the last bind. The limit positioners treat 0 as not yet bound.
	 */
	private float lineYMin = 0;
	private float lineYMax = 0;
	private float columnYMin = 0;
	private float columnYMax = 0;
	/**
	 * Kept in step with limitText by setLimitTextVisible. The layout listeners stop retrying once
	 * it is true.
	 */
	private boolean limitVisible = false;
	/**
	 * True when no reading in the last bind was zero or above.
	 */
	private boolean noData = true;
    private static final int LOADER_ID = 103;

	/**
	 * Replaces the current chart with the other kind. It hides the limit text until the new chart
	 * places it and sets the icon for the opposite mode. It then calls initLoader again; for a
	 * loader that already has data, this delivers that data again, so the new chart gets bound.
	 */
	View.OnClickListener toggleClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			graphParent.removeAllViews();
			isLineChart = !isLineChart;
			setLimitTextVisible(false);
			if (isLineChart) {
				createLineChart(graphParent);
				if (graphToggle != null) {
					Drawable graphIcon = AppCompatDrawableManager.get().getDrawable(
							getContext(), R.drawable.ic_bar_24);
					graphToggle.setImageDrawable(graphIcon);
				}
			} else {
				createColumnChart(graphParent);
				if (graphToggle != null) {
					graphToggle.setImageResource(R.drawable.ic_line_graph);
				}
			}
			getLoaderManager().initLoader(LOADER_ID, null,
					TemperatureDetailFragment.this);

		}
	};

	/**
	 * Only the three day-button ids change dayScale. Any other view leaves it unchanged but still
	 * repaints the buttons.
	 */
	View.OnClickListener dayClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.day15) {
				if (dayScale != 15) {
					dayScale = 15;
				}
			} else if (v.getId() == R.id.day30) {
				if (dayScale != 30) {
					dayScale = 30;
				}
			} else if (v.getId() == R.id.day45) {
				if (dayScale != 45) {
					dayScale = 45;
				}
			}
			applyButtonColors();
			// No reload before the first bind, so a click during loading only changes the scale
			// used by the pending bind.
			if (pointCount != 0) {
				getLoaderManager().initLoader(LOADER_ID, null,
						TemperatureDetailFragment.this);
			}
		}
	};

	/**
	 * Stores the mode under the same "chart_key" that onSaveInstanceState writes, so onCreate can
	 * read it from either bundle.
	 */
	public static TemperatureDetailFragment newInstance(boolean isLine) {
		Bundle args = new Bundle();
		args.putBoolean("chart_key", isLine);
		TemperatureDetailFragment fragment = new TemperatureDetailFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Builds the x axis for both charts. The label width hint is one character at the 15-day scale
	 * and two otherwise.
	 */
	private Axis createLineXAxis() {
		return new Axis().setHasLines(true).setTextColor(
				getResources().getColor(R.color.main_text_color)).setTextSize(10)
				.setMaxLabelChars(dayScale == 15 ? 1 : 2);
	}

	/**
	 * Used by both binders to build the y axis. The separation line is turned off only while the
	 * column chart is showing.
	 */
	private Axis createColumnXAxis() {
		Axis axis = new Axis().setHasLines(true).setTextColor(
				getResources().getColor(R.color.main_text_color)).setTextSize(10);
		if (!isLineChart) {
			axis.setHasSeparationLine(false);
		}

		return axis;
	}

	/**
	 * Dashed red horizontal line from x = 0 to x = pointCount - 1. It sits at 36.7, or at 98 when
	 * the highest reading is above 42, which is the same test that switches the unit to °F. It
	 * reads maxValue, so it must be called after the bind loop.
	 */
	private Line createTemperatureLine() {
		float limit = 36.7f;
		if (maxValue > 42) {
			limit = 98;
		}
		List lineValues = new ArrayList<>();
		lineValues.add(new PointValue(0, limit));
		lineValues.add(new PointValue(pointCount - 1, limit));
		Line highLine = new Line(lineValues);
		highLine.setColor(
				getResources().getColor(R.color.temperature_chart_red_line));
		highLine.setStrokeWidth(2);
		highLine.setPathEffect(new DashPathEffect(new float[] { 10, 10 }, 0));
		highLine.setHasPoints(false);
		return highLine;
	}

	/**
	 * Flat line at y = 0 in a transparent colour. When there is no data it still spans x = 0 to
	 * pointCount - 1, so the chart gets a full-width x range.
	 */
	private Line createTransparentLine() {
		List highValues = new ArrayList<>();
		highValues.add(new PointValue(0, 0));
		highValues.add(new PointValue(pointCount - 1, 0));
		Line highLine = new Line(highValues);
		highLine.setColor(getResources().getColor(R.color.transparent));
		return highLine;
	}

	private void bindData(ArrayList dayValues) {
		if (isLineChart) {
			bindLineData(dayValues);
		} else {
			bindColumnData(dayValues);
		}
	}

	/**
	 * Rebuilds the whole line chart from the day list. Only days with a positive reading become
	 * points. The y range is padded and widened to a minimum span, and the viewport shows the last
	 * dayScale days.
	 */
	private void bindLineData(ArrayList dayValues) {
		// The shared fields are reset here because both the limit positioners and
		// createTemperatureLine read them after this pass.
		pointCount = dayValues.size();
		minValue = 1000;
		maxValue = 0;
		noData = true;
		Axis xAxis = createLineXAxis();

		List chartPoints = new ArrayList<>();
		List axisVal = new ArrayList<>();
		if (!labelsInitialized) {
			dateLabels = new ArrayList<>();
		}
		for (int i = 0; i < pointCount; i++) {
			float axisValue = i;
			DateValue curElem = (DateValue) dayValues.get(i);
			float chartValue = 0;
			// A negative value marks a day with no reading. It is treated as 0 and does not clear
			// noData.
			if (curElem.value < 0) {
				chartValue = 0;
			} else {
				chartValue = (float) curElem.value;
				noData = false;
			}

			// Zero and missing days get no point, so nothing is drawn on those days.
			if (chartValue > 0) {
				PointValue chartPoint = new PointValue(axisValue, chartValue);
				chartPoints.add(chartPoint);
			}

			// Zeros are left out of the minimum, so a missing day does not drag the y range down
			// to 0.
			if (minValue > chartValue && chartValue != 0) {
				minValue = chartValue;
			}
			if (maxValue < chartValue) {
				maxValue = chartValue;
			}
			// X labels show the day of the month at each index.
			AxisValue axisLabel = new AxisValue(axisValue)
					.setLabel(curElem.date.get(Calendar.DAY_OF_MONTH) + "");

			axisVal.add(axisLabel);
			// Later binds reuse the list built from the first data set.
			if (!labelsInitialized) {
				String dateString = DateUtils.formatDateTime(getActivity(),
						curElem.date.getTimeInMillis(),
						DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY
								| DateUtils.FORMAT_SHOW_YEAR);
				dateLabels.add(dateString);
			}
		}
		labelsInitialized = true;
		boolean fahrenheit = false;
		// With no data, the unit label keeps whatever text it had.
		if (!noData) {
			if (maxValue > 42) {
				unitLabel.setText("\u00b0F");
				fahrenheit = true;
			} else {
				unitLabel.setText("\u00b0C");
			}
		}

		// Pads by half a degree, then widens to at least 34.7–38.7 °C or 96–100 °F. Example:
		// readings 36.2–36.9 give 35.7–37.4, which widens to 34.7–38.7; a reading of 39.5 gives a
		// top of 40.0.
		lineYMin = minValue - 0.5f;
		lineYMax = maxValue + 0.5f;
		if (!noData) {
			if (fahrenheit) {
				if (lineYMin > 96) {
					lineYMin = 96f;
				}
				if (lineYMax < 100) {
					lineYMax = 100f;
				}
			} else {
				if (lineYMin > 34.7f) {
					lineYMin = 34.7f;
				}
				if (lineYMax < 38.7f) {
					lineYMax = 38.7f;
				}
			}
		}

		Resources resources = getResources();
		List lineVals = new ArrayList<>();
		if (noData) {
			Line weightLine = createTransparentLine();
			lineVals.add(weightLine);
		} else {
			Line weightLine = new Line(chartPoints);
			weightLine.setColor(resources
					.getColor(R.color.main_text_color));
			weightLine.setStrokeWidth(1);
			weightLine.setPointRadius(3);
			lineVals.add(weightLine);
		}



        // With data, labels go on each whole degree from (int)lineYMin to (int)lineYMax inclusive.
        // Half-degree labels are added when that span is below the resource factor. Example:
        // 34.7–38.7 gives 34 to 38, a span of 4; if the factor is above 4, the labels are 34.0,
        // 34.5 … 38.0, 38.5.
        Axis yAxis = null;
		if (!noData) {
			yAxis = createColumnXAxis();
			int yMin = (int) lineYMin;
			int yMax = (int) lineYMax;

			int scaleDelta = yMax - yMin;
			int yMargin = resources
					.getInteger(R.integer.temperature_line_chart_factor);
			boolean useHalfMarks = scaleDelta < yMargin;

			List labels = new ArrayList<>();
			float curVal;
			for (int i = yMin; i <= yMax; i++) {
				curVal = i;
				String intString = i + ".0";
				AxisValue axisLabel = new AxisValue(curVal).setLabel(intString);
				labels.add(axisLabel);
				if (useHalfMarks) {
					AxisValue axisLabelHalf = new AxisValue(curVal + 0.5f)
							.setLabel(i + ".5");
					labels.add(axisLabelHalf);
				}
			}

			yAxis.setValues(labels);
			Line idealLine = createTemperatureLine();
			lineVals.add(idealLine);
		}

		LineChartData linesData = new LineChartData(lineVals);
		xAxis.setValues(axisVal);
		linesData.setAxisXBottom(xAxis);
        if (yAxis != null) {
		    linesData.setAxisYLeft(yAxis);
        }
		lineChart.setLineChartData(linesData);

		// Keeps the computed x extent and replaces top and bottom with the padded y range. The
		// reference line, or the transparent line, spans every index, so the x extent covers all
		// days even when the end days have no reading.
		Viewport v = new Viewport(lineChart.getMaximumViewport());
		v.set(v.left, lineYMax, v.right, lineYMin);
		lineChart.setMaximumViewport(v);

		// Shows the last dayScale days. Example: 30 points with right = 29 at the 15-day scale
		// gives left = 14.5.
		v.set(v.right - dayScale + 0.5f, v.top, v.right, v.bottom);
		lineChart.setCurrentViewport(v);

		if (!dateLabels.isEmpty()) {
			// Same rounding as updateMonthLabel: left 14.5 gives index 15.
			int labelIndex = (int) (v.left + 0.6f);
			monthLabel.setText((String) dateLabels.get(labelIndex));
		}

		// The chart is created invisible. With no data it is shown here; otherwise
		// positionLineLimit shows it once it can place the label.
		if (noData) {
			setLimitTextVisible(false);
			lineChart.setVisibility(View.VISIBLE);
		} else {
			positionLineLimit();
		}
	}

	/**
	 * Column version of the bind. Every day gets a column, with missing days at height 0, and each
	 * column gets a colour from ChartUtils.pickColor.
	 */
	private void bindColumnData(ArrayList dayValues) {
		pointCount = dayValues.size();
		minValue = 1000;
		maxValue = 0;
		noData = true;
		Axis xAxis = createLineXAxis();
		List chartPoints = new ArrayList<>();
		List axisVal = new ArrayList<>();
		if (!labelsInitialized) {
			dateLabels = new ArrayList<>();
		}
		for (int i = 0; i < pointCount; i++) {
			float axisValue = i;
			DateValue curElem = (DateValue) dayValues.get(i);
			float chartValue = 0;
			if (curElem.value < 0) {
				chartValue = 0;
			} else {
				chartValue = (float) curElem.value;
				noData = false;
			}
			ArrayList pointValues = new ArrayList<>();
			pointValues.add(new SubcolumnValue(chartValue, ChartUtils.pickColor()));
			Column chartColumn = new Column(pointValues);
			chartPoints.add(chartColumn);
			if (minValue > chartValue && chartValue != 0) {
				minValue = chartValue;
			}
			if (maxValue < chartValue) {
				maxValue = chartValue;
			}
			AxisValue axisLabel = new AxisValue(axisValue)
					.setLabel(curElem.date.get(Calendar.DAY_OF_MONTH) + "");
			axisVal.add(axisLabel);
			if (!labelsInitialized) {
				String dateString = DateUtils.formatDateTime(getActivity(),
						curElem.date.getTimeInMillis(),
						DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY
								| DateUtils.FORMAT_SHOW_YEAR);
				dateLabels.add(dateString);
			}
		}
		labelsInitialized = true;
		boolean fahrenheit = false;
		if (!noData) {
			if (maxValue > 42) {
				unitLabel.setText("\u00b0F");
				fahrenheit = true;
			} else {
				unitLabel.setText("\u00b0C");
			}
		}

		// Pads 2 below and 1 above, then widens to the same minimum span as the line chart.
		// Example: 36.2–36.9 gives 34.2–37.9, which widens to 34.2–38.7.
		columnYMin = minValue - 2.0f;
		columnYMax = maxValue + 1.0f;
		if (!noData) {
			if (fahrenheit) {
				if (columnYMin > 96) {
					columnYMin = 96f;
				}
				if (columnYMax < 100) {
					columnYMax = 100f;
				}
			} else {
				if (columnYMin > 34.7f) {
					columnYMin = 34.7f;
				}
				if (columnYMax < 38.7f) {
					columnYMax = 38.7f;
				}
			}
		}

		ColumnChartData columnData = new ColumnChartData(chartPoints);

		ComboLineColumnChartData comboData = new ComboLineColumnChartData();
		comboData.setColumnChartData(columnData);
		xAxis.setValues(axisVal);
		comboData.setAxisXBottom(xAxis);

        // The y axis and the reference-line overlay are added only when at least one reading
        // exists.
        if (!noData) {
            Axis yAxis = createColumnXAxis();
            int yMin = (int) columnYMin;
            int yMax = (int) columnYMax;

            int scaleDelta = yMax - yMin;
            int yMargin = getResources().getInteger(R.integer.temperature_column_chart_factor);
            boolean useHalfMarks = scaleDelta < yMargin;

            List labels = new ArrayList<>();

            float curVal;
            // The top whole degree is left out of this loop and handled below.
            for (int i = yMin; i < yMax; i++) {
                curVal = i;
                String intString = i + ".0";
                AxisValue axisLabel = new AxisValue(curVal).setLabel(intString);
                labels.add(axisLabel);
                if (useHalfMarks) {
                    float labelVal = curVal + 0.5f;
                    AxisValue axisLabelHalf = new AxisValue(labelVal).setLabel(i + ".5");
                    labels.add(axisLabelHalf);
                }
            }

            // Adds the top whole degree only when the range ends above it. Example: 34.7–38.7
            // labels 34–37 in the loop, then 38 here; a top of exactly 100 gets no label of its
            // own.
            if ((float) yMax < columnYMax) {
                curVal = yMax;
                AxisValue axisLabel = new AxisValue(curVal).setLabel(yMax + ".0");
                labels.add(axisLabel);
                if (useHalfMarks) {
                    float labelVal = curVal + 0.5f;
                    AxisValue axisLabelHalf = new AxisValue(labelVal).setLabel(yMax + ".5");
                    labels.add(axisLabelHalf);
                }

            }

            yAxis.setValues(labels);
            comboData.setAxisYLeft(yAxis);

            Line idealLine = createTemperatureLine();
            List lineValues = new ArrayList<>();
            lineValues.add(idealLine);
            LineChartData lineChartData = new LineChartData(lineValues);
            comboData.setLineChartData(lineChartData);
        }
		comboChart.setComboLineColumnChartData(comboData);

		Viewport v = new Viewport(comboChart.getMaximumViewport());
		v.set(v.left, columnYMax, v.right, columnYMin);
		comboChart.setMaximumViewport(v);

		// Unlike the line chart, there is no half-day offset on the left edge.
		v.set(v.right - dayScale, v.top, v.right, v.bottom);
		comboChart.setCurrentViewport(v);

		if (!dateLabels.isEmpty()) {
			int labelIndex = (int) (v.left + 0.6f);
			monthLabel.setText((String) dateLabels.get(labelIndex));
		}

		if (noData) {
			setLimitTextVisible(false);
			comboChart.setVisibility(View.VISIBLE);
		} else {
			positionColumnLimit();
		}

	}

	/**
	 * Lets a layout listener unregister itself once its work is done.
	 */
	public static void removeLayoutListener(View v,
			ViewTreeObserver.OnGlobalLayoutListener listener) {
		ViewTreeObserver observer = v.getViewTreeObserver();
		observer.removeOnGlobalLayoutListener(listener);
	}

	/**
	 * Returns early until the chart has a height and a bind has set the y range; the layout
	 * listener keeps calling it until then. The y position is mapped linearly from the top.
	 * Example: content bottom 400 px, range 34.7–38.7, limit 36.7 gives 400 / 4 * 2 = 200 px. It
	 * then subtracts 14 dp so the text sits above the dashed line.
	 */
	private void positionLineLimit() {
		if (lineChart.getHeight() == 0 || lineYMax == 0 || lineYMin == 0) {
			return;
		}
		float limit = 36.70f;
		if (maxValue > 42) {
			limit = 98.0f;
		}

		float yPosition = lineChart.getChartComputator().getContentRectMinusAllMargins().bottom;
		float textPosition = (yPosition / (lineYMax - lineYMin))
				* (lineYMax - limit);
		int pixelsPosition = Math.round(textPosition - DimensionUtils.dpToPx(
				getResources(), 14));

		limitText.setPadding(0, pixelsPosition, 0, 0);
		// Text and threshold must match createTemperatureLine so the label shows the value the
		// dashed line is drawn at.
		String limitString = limit == 98.0f ? "98.00" : "36.70";
		limitText.setText(limitString);
		setLimitTextVisible(true);
		lineChart.setVisibility(View.VISIBLE);
	}

	/**
	 * Same placement as positionLineLimit for the column chart, using its y range and an 18 dp
	 * offset.
	 */
	private void positionColumnLimit() {

		if (comboChart.getHeight() == 0 || columnYMax == 0 || columnYMin == 0) {
			return;
		}
		float limit = 36.70f;
		if (maxValue > 42) {
			limit = 98.0f;
		}

		float yPosition = comboChart.getChartComputator().getContentRectMinusAllMargins().bottom;
		float textPosition = (yPosition / (columnYMax - columnYMin))
				* (columnYMax - limit);
		int pixelsPosition = Math.round(textPosition - DimensionUtils.dpToPx(
				getResources(), 18));

		limitText.setPadding(0, pixelsPosition, 0, 0);
		String limitString = limit == 98.0f ? "98.00" : "36.70";
		limitText.setText(limitString);
		setLimitTextVisible(true);
		comboChart.setVisibility(View.VISIBLE);
	}

	private void updateMonthLabel() {
		if (dateLabels == null || dateLabels.isEmpty()) {
			return;
		}

		// -1 means the current chart field is null, which gives an empty label.
		float currentOriginX = -1;
		if (isLineChart) {
			if (lineChart != null) {
				currentOriginX = lineChart.getCurrentViewport().left;
			}

		} else {
			if (comboChart != null) {
				currentOriginX = comboChart.getCurrentViewport().left;
			}
		}

		// Round the left edge of the viewport up to the next label once it
		// is past 0.4 of a day
		int labelIndex = (int) (currentOriginX + 0.6f);

		// Example: a left edge of 14.5 gives index 15, while 14.3 gives index 14.
		String currentViewLabel = currentOriginX == -1 ? ""
				: (String) dateLabels.get(labelIndex);

        if (monthLabel.getText() != currentViewLabel) {
            monthLabel.setText(currentViewLabel);
        }
	}

	/**
	 * Builds the line chart hidden, until the bind or positionLineLimit shows it. Zoom is off, so
	 * touches only scroll.
	 */
	private void createLineChart(MaxLinearLayout containerView) {
		lineChart = new LineChartView(getActivity());
		lineChart.setVisibility(View.INVISIBLE);
		int padding = getResources().getDimensionPixelSize(
				R.dimen.temperature_detail_chart_padding_horizontal);
		lineChart.setPadding(padding, 0, padding, 0);

		containerView.addView(lineChart);
		lineChart.setZoomEnabled(false);
		lineChart.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Returns false so the chart still handles the gesture. On release, watching
				// starts so the label keeps following a fling.
				updateMonthLabel();

				int action = event.getAction();
				if (action == MotionEvent.ACTION_UP) {
					watchLineViewport();
				}
				return false;
			}
		});

		// The first bind can run before the chart has a height. This listener retries placing the
		// limit label on each layout until it is shown or there is no data, then removes itself.
		lineChart.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (noData || limitVisible) {
							removeLayoutListener(lineChart, this);
						} else {
							positionLineLimit();
						}
					}
				});

	}

	/**
	 * Column counterpart of createLineChart, with the same hidden start, scroll watching and
	 * layout retry.
	 */
	private void createColumnChart(MaxLinearLayout containerView) {
		comboChart = new ComboLineColumnChartView(getActivity());
		comboChart.setVisibility(View.INVISIBLE);

		int padding = getResources().getDimensionPixelSize(
				R.dimen.temperature_detail_chart_padding_horizontal);
		comboChart.setPadding(padding, 0, padding, 0);
		containerView.addView(comboChart);
		comboChart.setZoomEnabled(false);
		comboChart.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// After the finger is lifted, keep updating the label until
				// the viewport stops moving

				updateMonthLabel();

				int action = event.getAction();
				if (action == MotionEvent.ACTION_UP) {
					watchColumnViewport();
				}

				return false;
			}
		});

		comboChart.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (noData || limitVisible) {
							removeLayoutListener(comboChart, this);
						} else {
							positionColumnLimit();
						}
					}
				});
	}

	/**
	 * Both backgrounds are single Drawable instances shared by the buttons and tinted with the
	 * theme colour. The selected button gets white text and the others get the theme colour. A
	 * dayScale outside 15, 30 and 45 changes nothing. It must be called after onCreateView loads
	 * the drawables.
	 */
	private void applyButtonColors() {
		int buttonColor = ThemeManager.getPrimaryColor(getContext());

		normalBackground.setColorFilter(buttonColor, PorterDuff.Mode.SRC_IN);
		selectedBackground.setColorFilter(buttonColor, PorterDuff.Mode.SRC_IN);

		switch (dayScale) {
		case 15:
			day15Button.setBackgroundDrawable(selectedBackground);
			day15Button.setTextColor(getResources().getColor(R.color.white));

			day30Button.setBackgroundDrawable(normalBackground);
			day30Button.setTextColor(ThemeManager.getPrimaryColor(getContext()));

			day45Button.setBackgroundDrawable(normalBackground);
			day45Button.setTextColor(ThemeManager.getPrimaryColor(getContext()));

			break;
		case 30:
			day30Button.setBackgroundDrawable(selectedBackground);
			day30Button.setTextColor(getResources().getColor(R.color.white));

			day15Button.setBackgroundDrawable(normalBackground);
			day15Button.setTextColor(ThemeManager.getPrimaryColor(getContext()));

			day45Button.setBackgroundDrawable(normalBackground);
			day45Button.setTextColor(ThemeManager.getPrimaryColor(getContext()));

			break;
		case 45:
			day45Button.setBackgroundDrawable(selectedBackground);
			day45Button.setTextColor(getResources().getColor(R.color.white));

			day15Button.setBackgroundDrawable(normalBackground);
			day15Button.setTextColor(ThemeManager.getPrimaryColor(getContext()));

			day30Button.setBackgroundDrawable(normalBackground);
			day30Button.setTextColor(ThemeManager.getPrimaryColor(getContext()));

			break;
		}

	}

	/**
	 * Uses GONE rather than INVISIBLE, so the hidden label takes no space. The flag is what stops
	 * the layout listeners from retrying.
	 */
	private void setLimitTextVisible(boolean visible) {
		if (visible) {
			limitText.setVisibility(View.VISIBLE);
			limitVisible = true;
		} else {
			limitText.setVisibility(View.GONE);
			limitVisible = false;
		}
	}

	/**
	 * Records the left edge and checks again after 300 ms. lineScrollChecker keeps re-posting
	 * while the edge moves.
	 */
	private void watchLineViewport() {
		if (lineChart != null) {
			lineViewportLeft = lineChart.getCurrentViewport().left;
			lineChart.postDelayed(lineScrollChecker, 300);
		}
	}

	private void watchColumnViewport() {
		if (comboChart != null) {
			columnViewportLeft = comboChart.getCurrentViewport().left;
			comboChart.postDelayed(columnScrollChecker, 300);
		}
	}

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * A null holder or a null list only hides the limit label. The previous chart stays as it was.
     */
    public void deliverReadings(Loader dataLoader, RecordListHolder recordListHolder) {
        Log.d("TempDetailFragment", "onLoadFinished: " + recordListHolder);

        ArrayList dayValues = null;

        if (recordListHolder != null) {
            dayValues = recordListHolder.getRecords();
            if (dayValues != null) {
                bindData(dayValues);
            } else {
                setLimitTextVisible(false);
            }
        } else {
            setLimitTextVisible(false);
        }
    }

    /**
     * Returns a TemperatureLoader for any id or args.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Loader temperatureLoader = null;
        temperatureLoader = new TemperatureLoader(getActivity());
        return temperatureLoader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The cast assumes the loader made in onCreateLoader delivers a RecordListHolder.
        deliverReadings(loader, (RecordListHolder) data);
    }

    /**
     * The loader is started after the views exist, because the bind writes to the chart and the
     * labels.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(LOADER_ID, null, this);
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Saved state wins over arguments. dayScale is restored only from saved state, since
	 * newInstance does not store it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			isLineChart = savedInstanceState.getBoolean("chart_key", false);
			dayScale = savedInstanceState.getInt("scale_key", 15);

		} else {
			Bundle args = getArguments();
			if (args != null) {
				isLineChart = args.getBoolean("chart_key", false);
			}
		}

		// Each pass refreshes the label and re-posts itself only while the left edge has moved
		// since the last check. It stops once two checks 300 ms apart see the same position.
		lineScrollChecker = new Runnable() {
			@Override
			public void run() {
				if (lineChart != null) {
					updateMonthLabel();
					Viewport currentVeiwport = lineChart.getCurrentViewport();
					float delta = lineViewportLeft - currentVeiwport.left;
					if (delta != 0) {
						lineViewportLeft = currentVeiwport.left;
						lineChart.postDelayed(lineScrollChecker, 300);
					}
				}
			}
		};

		// Column counterpart of lineScrollChecker, using columnViewportLeft.
		columnScrollChecker = new Runnable() {
			@Override
			public void run() {
				if (comboChart != null) {
					updateMonthLabel();
					Viewport comboViewport = comboChart.getCurrentViewport();
					float delta = columnViewportLeft - comboViewport.left;
					if (delta != 0) {
						columnViewportLeft = comboViewport.left;
						comboChart.postDelayed(columnScrollChecker, 300);
					}
				}
			}
		};
	}

	/**
	 * Builds the chart for the current mode before the buttons are wired. The drawables are loaded
	 * before applyButtonColors, which tints them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.temerature_detail_layout,
				container, false);

		TextView title = v.findViewById(android.R.id.title);
		title.setText(R.string.body_temperature);

		graphParent = v.findViewById(R.id.graph_parent);
		unitLabel = v.findViewById(R.id.unit);
		monthLabel = v.findViewById(R.id.month);
		limitText = v.findViewById(R.id.limit_text);

		graphToggle = v.findViewById(R.id.graph_toggle);
		if (graphToggle != null) {
			graphToggle.setOnClickListener(toggleClickListener);
		}

		if (isLineChart) {

			if (graphToggle != null) {
				Drawable graphIcon = AppCompatDrawableManager.get().getDrawable(
						getContext(), R.drawable.ic_bar_24);
				graphToggle.setImageDrawable(graphIcon);
			}
			createLineChart(graphParent);
		} else {
			if (graphToggle != null) {
				graphToggle.setImageResource(R.drawable.ic_line_graph);
			}
			createColumnChart(graphParent);
		}

		day15Button = v.findViewById(R.id.day15);
		day15Button.setText("15" + " " + getString(R.string.day_plural));
		day15Button.setOnClickListener(dayClickListener);

		day30Button = v.findViewById(R.id.day30);
		day30Button.setText("30" + " " + getString(R.string.day_plural));
		day30Button.setOnClickListener(dayClickListener);

		day45Button = v.findViewById(R.id.day45);
		day45Button.setText("45" + " " + getString(R.string.day_plural));
		day45Button.setOnClickListener(dayClickListener);

		normalBackground = AppCompatDrawableManager.get().getDrawable(
				getContext(), R.drawable.scale_x_factor_bg);

		selectedBackground = AppCompatDrawableManager.get().getDrawable(
				getContext(), R.drawable.scale_x_factor_bg_selected);
		applyButtonColors();

		return v;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * An exception from the superclass is caught and logged, so the mode and scale keys are still
	 * written.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		try {
			super.onSaveInstanceState(outState);
		} catch (Exception e) {
			Log.e("TempDetailFragment",
					"v4 Support Library BUG - Invalid state");
		}
		outState.putBoolean("chart_key", isLineChart);
		outState.putInt("scale_key", dayScale);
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
