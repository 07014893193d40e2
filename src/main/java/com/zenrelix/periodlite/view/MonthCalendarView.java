/*
 * Draws one month as a seven-column grid of day circles and hosts the inflated calendar_actions
 * layout as its first child, which slides open beneath a tapped row. The displayed month and the
 * marked-day arrays feed buildDayCells, which caches one DayCell per day, and onDraw paints from
 * that cache plus the optional dailyRecords map. Taps are mapped to a day in onTouchEvent and
 * handled in GestureListener, which animates animationStep. Each change to animationStep calls
 * requestLayout, and onMeasure, onLayout and onDraw all use it to open a gap of that many pixels.
 * After changing the month or marks, buildDayCells must run again before the next draw.
 */
package com.zenrelix.periodlite.view;

import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.GestureDetectorCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.daimajia.easing.Glider;
import com.daimajia.easing.Skill;
import com.zenrelix.periodlite.R;
import com.zenrelix.periodlite.utils.DayRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import app.period.CalendarUtils;
import app.period.CycleInfo;
import app.period.DimensionUtils;
import period.ThemeManager;

/**
 * The grid uses square cells of cellSize pixels separated by one-pixel lines, so the cell in row
 * r, column c starts (cellSize + 1) * r below and (cellSize + 1) * c right of the padded origin
 * plus one.
 */
public class MonthCalendarView extends ViewGroup {
    /**
     * Cached drawing state for one day. buildDayCells creates one per day of the displayed month
     * and stores it under its day number.
     */
    private class DayCell {
        public String label = "";
        public boolean hasPeriod;
        public boolean hasSpotting;
        public boolean hasSymptoms = false;
        public boolean inMonth;
        public boolean isDisabled;

        public boolean isToday;
        public int day;
        public int month;
        public int year;

        /**
         * The label is the decimal day only for in-month cells; other cells keep an empty label so
         * nothing visible is drawn for them.
         */
        public DayCell(int day, boolean inMonth, boolean isRed, boolean isToday, boolean isDisabled, boolean hasSpotting, int month, int year)
        {
            this.day = day;
            this.month = month;
            this.year = year;
            this.inMonth = inMonth;
            this.hasPeriod = isRed;
            this.isToday = isToday;
            this.isDisabled = isDisabled;
            this.hasSpotting = hasSpotting;

            if (inMonth) {
                label = String.format("%d", day);
            } else {
                label = "";
            }
        }
    }

    private Rect bounds;
    private GestureDetectorCompat gestureDetector = null;
    /**
     * Day number under the finger, used to paint the blue press overlay; -1 when no day is
     * pressed. It can hold values outside 1..daysInMonth, which match no cell.
     */
    private int pressedDay = -1;
    /**
     * Day captured on ACTION_DOWN and read by GestureListener when the tap completes; -1 when
     * cleared.
     */
    private int tappedDay = -1;
    private OnDayTapListener tapListener = null;
    private Paint dayTextPaint;
    private Paint gridPaint;
    private Paint ringPaint;
    private Paint selectedFillPaint;
    private Paint selectedStrokePaint;
    private Paint defaultStrokePaint;
    private Paint todayFillPaint;
    private Paint spottingPaint;
    private Paint focusPaint;
    private Paint symptomPaint;
    private Paint temperatureBgPaint;
    private boolean showBorders = false;
    /**
     * Fraction of cellSize used to derive the day text size when no explicit size was set.
     */
    private float textFactor = .5f;
    private int backgroundColor = Color.TRANSPARENT;
    private int gridColor = 0xFFBABABA;
    private int textColor = Color.BLACK;
    private int dayTextPadding = 0;
    private Rect textBounds = new Rect();
    private int displayYear = 0;
    private int displayMonth = 0;
    private int daysInMonth = 0;
    /**
     * Calendar.DAY_OF_WEEK constant of the first grid column.
     */
    private int firstDayOfWeek = 0;
    /**
     * Calendar.DAY_OF_WEEK of the 1st of the displayed month.
     */
    private int weekdayOfFirst = 0;
    /**
     * Number of empty columns before day 1 in the first row, always 0..6.
     */
    private int firstDayOffset = 0;
    /**
     * Side of one square cell in pixels, set in onMeasure; 0 until the first measure pass.
     */
    private int cellSize;
    /**
     * Gap in pixels between a cell edge and its circle, 3dp after initPaints.
     */
    int circleInset = 0;
    boolean expanded = false;
    private int strokeWidth = 3;
    /**
     * Current height in pixels of the gap opened for the commands view; 0 when closed.
     */
    int animationStep = 0;
    int alpha = 255;
    /**
     * One-based row of the tapped day, which equals the zero-based index of the first row pushed
     * down by the gap.
     */
    int expandedRow = -1;

    /**
     * Keyed by day of month. A value above zero marks the day; setMarkedDays stores the day itself
     * as the value.
     */
    private SparseIntArray periodDays;
    private SparseIntArray spottingDays;
    private SparseIntArray symptomDays;

    /**
     * Per-day DayRecord objects keyed by day of month, read on every draw and tap; null means no
     * records are shown.
     */
    private SparseArray dailyRecords;

    CalendarCommandsHolder commandsHolder;
    private boolean showTemperature = false;


    private Paint temperatureTextPaint;
    private Paint redFillPaint;
    private Paint notePaint;
    Drawable heartIcon;
    Drawable headacheIcon;
    private Paint periodTextPaint;
    private Paint highlightTextPaint;


    private float textSize = 0;
    private float tempTextSize = 0;


    /**
     * DayCell objects keyed by day of month 1..daysInMonth.
     */
    private SparseArray dayCells;

    public MonthCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        periodDays = new SparseIntArray(4);
        spottingDays = new SparseIntArray(1);
        symptomDays = new SparseIntArray(7);
        dayCells = new SparseArray(42);
        initPaints();
    }

    /**
     * Runs from the constructor, so the commands child, all paints and the initial cells for the
     * current month exist before the first measure or draw.
     */
    private void initPaints() {
        int fadedColor;
        int blueFadedColor;

        bounds = new Rect(0, 0, 0, 0);
        setWillNotDraw(false);
        // Inflating here makes the commands layout child 0, the child that onMeasure and onLayout
        // size.
        inflateCommandsView();
        Resources res = getResources();
        dayTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dayTextPaint.setAntiAlias(true);
        dayTextPaint.setColor(textColor);
        dayTextPaint.setTextSize(12f);
        dayTextPaint.setSubpixelText(true);
        dayTextPaint.setTextAlign(Paint.Align.CENTER);

        periodTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        periodTextPaint.setAntiAlias(true);
        periodTextPaint.setColor(res.getColor(R.color.holo_red_light));
        periodTextPaint.setSubpixelText(true);
        periodTextPaint.setTextAlign(Paint.Align.RIGHT);

        highlightTextPaint = new Paint(dayTextPaint);
        highlightTextPaint.setColor(Color.WHITE);

        gridPaint = new Paint();
        gridPaint.setColor(gridColor);
        int fillColor = ThemeManager.getPrimaryColor(getContext());
        selectedFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedFillPaint.setAntiAlias(true);
        selectedFillPaint.setColor(fillColor);


        int factorA = res.getInteger(R.integer.calendar_stroke_factor_1);
        int factorB = res.getInteger(R.integer.calendar_stroke_factor_2);
        // Stroke width is 1dp scaled by the ratio of two integer resources and truncated to whole
        // pixels.
        strokeWidth = (int) (factorA * DimensionUtils.dpToPx(res, 1) / factorB);
        circleInset = (int) DimensionUtils.dpToPx(res, 3);


        selectedStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedStrokePaint.setAntiAlias(true);
        selectedStrokePaint.setColor(fillColor);
        selectedStrokePaint.setStyle(Paint.Style.STROKE);
        selectedStrokePaint.setStrokeWidth(strokeWidth);


        defaultStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        defaultStrokePaint.setAntiAlias(true);
        int defaultStrokeColor = res.getColor(R.color.grey_400);
        defaultStrokePaint.setColor(defaultStrokeColor);
        defaultStrokePaint.setStyle(Paint.Style.STROKE);
        defaultStrokePaint.setStrokeWidth(1);

        todayFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        todayFillPaint.setAntiAlias(true);
        // Alpha 22 of 255 gives the faint primary fill used for disabled period days.
        fadedColor = ColorUtils.setAlphaComponent(fillColor, 22);
        todayFillPaint.setColor(fadedColor);


        spottingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        spottingPaint.setAntiAlias(true);
        spottingPaint.setColor(res.getColor(R.color.amber_800));


        focusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        focusPaint.setAntiAlias(true);
        // Alpha 153 of 255 makes the press overlay translucent so the day below stays visible.
        blueFadedColor = ColorUtils.setAlphaComponent(res.getColor(R.color.blue_800), 153);
        focusPaint.setColor(blueFadedColor);

        symptomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        symptomPaint.setAntiAlias(true);
        symptomPaint.setColor(res.getColor(R.color.amber_800));
        symptomPaint.setStyle(Paint.Style.STROKE);
        symptomPaint.setStrokeWidth(strokeWidth);

        temperatureBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        temperatureBgPaint.setAntiAlias(true);
        temperatureBgPaint.setColor(res.getColor(R.color.blue_grey_400));

        dayTextPadding = res.getDimensionPixelOffset(R.dimen.day_txt_padding);
        Calendar today = Calendar.getInstance();
        displayYear = today.get(Calendar.YEAR);
        displayMonth = today.get(Calendar.MONTH);

        // Order matters: computeMonthLayout sets daysInMonth, which buildDayCells loops over.
        computeMonthLayout();
        buildDayCells();


        redFillPaint = new Paint();
        redFillPaint.setAntiAlias(true);
        redFillPaint.setColor(res.getColor(R.color.holo_red_light));

        temperatureTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        temperatureTextPaint.setAntiAlias(true);
        temperatureTextPaint.setColor(Color.WHITE);
        temperatureTextPaint.setSubpixelText(true);
        temperatureTextPaint.setTextAlign(Paint.Align.RIGHT);

        notePaint = new Paint();
        notePaint.setAntiAlias(true);
        notePaint.setColor(res.getColor(R.color.holo_orange_light));

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(res.getColor(R.color.grey_900));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);

        heartIcon = VectorDrawableCompat.create(res, R.drawable.ic_heart24, null);
        heartIcon.setColorFilter(res.getColor(R.color.red_500), PorterDuff.Mode.SRC_IN);
        headacheIcon = AppCompatDrawableManager.get().getDrawable(getContext(), R.drawable.ic_headache24);
        headacheIcon.setColorFilter(res.getColor(R.color.red_500), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Rebuilds the whole cache from the current month and the marked-day arrays; nothing is
     * redrawn until the next invalidation.
     */
    private void buildDayCells() {
        dayCells.clear();

        GregorianCalendar thiscal = new GregorianCalendar(displayYear, displayMonth, 1);
        CalendarUtils.setStartOfDay(thiscal);
        Calendar today = Calendar.getInstance();
        CalendarUtils.setStartOfDay(today);
        DayCell cell;
        int currentMonth = thiscal.get(Calendar.MONTH);
        int currentYear = thiscal.get(Calendar.YEAR);
        CycleInfo ci = CycleInfo.getInstance(getContext());
        for (int i = 1; i <= daysInMonth; i++) {
            // Both sides are at start of day, so 0 means today, and today comparing as earlier
            // means this date lies in the future.
            int dayComparison = today.compareTo(thiscal);
            int endComparison = thiscal.compareTo(ci.getPeriodEnd());
            // A day is disabled when it is in the future or after the end date reported by
            // CycleInfo; disabled period days get a lighter style in onDraw.
            boolean disabled = (dayComparison == -1) || (endComparison == 1);
            boolean todayFlag = false;
            if (dayComparison == 0) {
                todayFlag = true;
            }

            boolean period = false;
            if (periodDays != null) {
                if (periodDays.get(i) > 0) {
                    period = true;
                }
            }
            boolean spotting = false;
            if (spottingDays != null) {
                if (spottingDays.get(i) > 0) {
                    spotting = true;
                }
            }
            // Cells built here are always in-month, so every cell gets a numeric label.
            cell = new DayCell(i, true, period, todayFlag, disabled, spotting, currentMonth, currentYear);
            if(symptomDays != null) {
                if (symptomDays.get(i) > 0) {
                    cell.hasSymptoms = true;
                }
            }
            dayCells.put(i, cell);
            // thiscal advances one day per iteration, staying in step with the loop index i.
            thiscal.add(Calendar.DATE, 1);
        }
    }

    /**
     * Recomputes the column offset and month length for displayYear and displayMonth. It must run
     * before buildDayCells.
     */
    private void computeMonthLayout() {
        Calendar today = new GregorianCalendar(displayYear, displayMonth, 1);
        CycleInfo cInfo = CycleInfo.getInstance(getContext());
        // A value of 0 means no first day of week was chosen, so the locale default applies
        if(cInfo.extraValue != 0) {
            firstDayOfWeek = cInfo.extraValue;
        } else {
            firstDayOfWeek = today.getFirstDayOfWeek();
        }
        weekdayOfFirst = today.get(Calendar.DAY_OF_WEEK);
        daysInMonth = CalendarUtils.daysInMonth(displayMonth, displayYear);
        // Offset counts columns from the chosen first weekday to the 1st, wrapping past the week
        // end. Example: the 1st is a Sunday (1) and the week starts Monday (2); since 1 < 2 the
        // offset is 1 + 7 - 2 = 6, so day 1 sits in the last column.
        firstDayOffset = (weekdayOfFirst < firstDayOfWeek ? (weekdayOfFirst + 7) : weekdayOfFirst) - firstDayOfWeek;
    }

    /**
     * Collapses the commands gap from its full height to 0 over 200 ms and clears the pressed and
     * tapped days at once, without waiting for the animation.
     */
    public void hideCommands() {
        expanded = false;
        int commandsHeight = getResources().getDimensionPixelOffset(R.dimen.calendar_commands_height);
        int[] values = {commandsHeight, 0};
        AnimatorSet enterAnimatorSet =  new AnimatorSet();
        ValueAnimator arrayAnimator1 = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofInt("animationStep", values),
                PropertyValuesHolder.ofInt("alpha", 130, 255));
        arrayAnimator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the new gap height and requests layout, so onMeasure grows the
                // view and onLayout resizes the child by the same amount.
                animationStep = (Integer) animation.getAnimatedValue("animationStep");
                requestLayout();

            }
        });
        enterAnimatorSet.playTogether(Glider.glide(Skill.CubicEaseOut, 200f, arrayAnimator1));
        enterAnimatorSet.setDuration(200);
        enterAnimatorSet.start();
        pressedDay = -1;
        tappedDay  = -1;
    }

    /**
     * With a non-null root the inflater attaches the layout to this view and returns the root, so
     * this view itself is handed to the commands holder.
     */
    public void inflateCommandsView() {
        View actionsView = LayoutInflater.from(getContext()).inflate(R.layout.calendar_actions,
                this);

        setCommandsView(actionsView);
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Switches the grid to another month. The caller must also supply that month's marks and
     * records, since the sparse arrays are keyed only by day of month.
     */
    public void setDisplayedMonth(int year, int month) {
        displayYear = year;
        displayMonth = month;
        computeMonthLayout();
        buildDayCells();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left, top;
        int right, bottom;
        int cellCenterX, cellCenterY;
        int textX, textY;
        int r, c;

        if (backgroundColor != Color.TRANSPARENT) {
            canvas.drawColor(backgroundColor);
        }

        // Content edges inside padding; the grid lines and cells are laid out from these.
        left = bounds.left + getPaddingLeft();
        right = bounds.right - getPaddingRight();
        top = bounds.top + getPaddingTop();
        bottom = bounds.bottom - getPaddingBottom();
        int tempTop = top;

        // Draw cell grid lines
        if (showBorders) {
            // vertical grid lines
            for (c = 0; c < 8; ++c) {
                // Eight vertical and seven horizontal one-pixel lines frame the seven columns and
                // six rows, matching the extra 8 and 7 pixels added in onMeasure.
                canvas.drawLine(left, top, left, bottom, gridPaint);
                left += cellSize + 1;
            }

            // horizontal grid lines
            for (r = 0; r < 7; ++r) {
                canvas.drawLine(bounds.left + getPaddingLeft(), tempTop, right, tempTop, gridPaint);
                tempTop += cellSize + 1;
            }
        }

        int f1 = getResources().getInteger(R.integer.calendar_text_factor_1);
        int f2 = getResources().getInteger(R.integer.calendar_text_factor_2);
        int f3 = getResources().getInteger(R.integer.calendar_temp_text_factor);
        // A size of 0 means no explicit size was set, so the size is derived once from the first
        // measured cellSize and then kept.
        if (textSize == 0) {
            textSize = ((float)cellSize * textFactor - dayTextPadding) * f1 / f2;
        }

        if (tempTextSize == 0) {
            tempTextSize = ((float)cellSize * textFactor - dayTextPadding) * f1 / f2 / 100f * f3;
        }
        dayTextPaint.setTextSize(textSize);
        highlightTextPaint.setTextSize(textSize);
        temperatureTextPaint.setTextSize(tempTextSize);

        int halfCellSize = cellSize / 2;
        Paint currentTextPaint;
        // Only days of the month are drawn; the leading offset columns and trailing cells stay
        // empty.
        for (int cell = 1; cell <= daysInMonth; cell++) {
            DayCell dayCell = (DayCell) dayCells.get(cell);
            // A missing cell stops the whole loop, so later days are not drawn in this pass.
            if (dayCell == null) {
                return;
            }

            // Vertical text centering
            currentTextPaint = dayTextPaint;
            String dayCellLabel = dayCell.label;
            dayTextPaint.getTextBounds(dayCellLabel, 0, dayCellLabel.length(), textBounds);
            left = bounds.left + getPaddingLeft() + 1;
            top = bounds.top + getPaddingTop() + 1;
            // Column and row of the day. Example: with offset 2, day 10 maps to index 11, column 4
            // and row 1.
            c = (cell + firstDayOffset - 1) % 7;
            left += c * (cellSize + 1);
            cellCenterX = left + halfCellSize;
            textX = cellCenterX;
            r = (cell + firstDayOffset - 1) / 7;

            // dli is the one-based row, the same as r + 1, so tempYpos is the top of the day's row
            // before the gap shift.
            int dli = (firstDayOffset + cell + 6) / 7;
            int tempYpos = top + (dli - 1) * (cellSize + 1);
            // Rows from the expanded one downwards make room for the commands view
            if(animationStep > 0 && r >= expandedRow) {
                // Rows below the tapped row move down by the gap height, which leaves room for the
                // commands child placed there in onLayout.
                tempYpos += animationStep;
            }
            cellCenterY = tempYpos + halfCellSize;
            // Adding half the glyph height to the centre puts the baseline so the digits are
            // vertically centred in the circle.
            textY = cellCenterY + (textBounds.bottom - textBounds.top) / 2;


            // Marker precedence: period beats spotting, which beats symptoms; other days get a
            // thin grey ring. Only one circle style is drawn per day.
            if (dayCell.inMonth) {
                if (dayCell.hasPeriod) {
                    if (!dayCell.isDisabled) {
                        canvas.drawCircle(cellCenterX, cellCenterY, halfCellSize - circleInset, selectedFillPaint);
                    }
                    else
                    {
                        canvas.drawCircle(cellCenterX, cellCenterY, halfCellSize - circleInset, todayFillPaint);
                        canvas.drawCircle(cellCenterX, cellCenterY, halfCellSize - strokeWidth/2 - circleInset, selectedStrokePaint);
                    }
                } else {
                    if (dayCell.hasSpotting) {
                        canvas.drawCircle(cellCenterX, cellCenterY, halfCellSize - circleInset, spottingPaint);
                    } else {
                        if(dayCell.hasSymptoms) {
                            canvas.drawCircle(cellCenterX, cellCenterY, halfCellSize - strokeWidth/2 - circleInset, symptomPaint);
                        } else {
                            canvas.drawCircle(cellCenterX, cellCenterY, halfCellSize - strokeWidth/2 - circleInset, defaultStrokePaint);
                        }
                    }
                }

                // White text is used exactly on the filled circles, meaning an enabled period day
                // or a spotting-only day, so the label stays readable.
                if ((dayCell.hasPeriod && !dayCell.isDisabled) || (dayCell.hasSpotting && !dayCell.hasPeriod)) {
                    currentTextPaint = highlightTextPaint;
                    canvas.drawText(dayCell.label, textX, textY, currentTextPaint);
                } else {
                    canvas.drawText(dayCell.label, textX, textY, dayTextPaint);
                }
                if (dayCell.isToday) {
                    // The radius equals halfCellSize - circleInset + strokeWidth, so the today
                    // ring sits outside the day's own marker.
                    canvas.drawCircle(cellCenterX, cellCenterY, halfCellSize - (circleInset - strokeWidth), ringPaint);
                }

                // Draw heart and headache
                if (dailyRecords != null) {
                    DayRecord dayRecord = null;
                    dayRecord = (DayRecord) dailyRecords.get(dayCell.day);
                    if (dayRecord != null && showTemperature == false) {
                        if (dayRecord.intercourse == 1) {
                            // Icons take a third of the cell: the heart in the top-left corner and
                            // the headache in the bottom-right.
                            heartIcon.setBounds(left, tempYpos, left + cellSize / 3, tempYpos + cellSize / 3);
                            heartIcon.draw(canvas);
                        }
                        if (dayRecord.headache == 1) {
                            headacheIcon.setBounds(left + cellSize * 2 / 3, tempYpos + cellSize * 2 / 3, left + cellSize, tempYpos + cellSize);
                            headacheIcon.draw(canvas);
                        }

                        // Draw 'p' if necessary
                        if (dayRecord.pms == 1) {
                            // The p is a third of the cell high and right-aligned against the
                            // cell's right edge, with its baseline one glyph height below the cell
                            // top.
                            periodTextPaint.setTextSize(halfCellSize * 2/ 3);
                            String puffer = "p";
                            currentTextPaint = periodTextPaint;
                            currentTextPaint.getTextBounds(puffer, 0, puffer.length(), textBounds);

                            canvas.drawText(puffer, left + cellSize, tempYpos + (textBounds.bottom - textBounds.top), currentTextPaint);
                        }

                        // Draw note icon if necessery
                        String note = dayRecord.note;
                        // Any non-empty note adds a small orange dot in the bottom-left corner.
                        if (note != null && note.length() != 0) {
                            int offset = halfCellSize / 3;
                            canvas.drawCircle(left + offset, tempYpos + cellSize - offset, halfCellSize / 5, notePaint);
                        }
                    }
                }

                // The press overlay is drawn after the markers and icons, so it tints them as
                // well.
                if (pressedDay == cell) {
                    canvas.drawCircle(cellCenterX, cellCenterY, halfCellSize - circleInset + 1, focusPaint);
                }

                // Draw temperature
                if (dailyRecords != null) {
                    DayRecord dayRecord = null;
                    dayRecord = (DayRecord) dailyRecords.get(dayCell.day);
                    if (dayRecord != null && showTemperature == true) {
                        // Temperature mode replaces the icons with a badge; records with a
                        // temperature of 0 or less get no badge.
                        if (dayRecord.temperature > 0) {
                            String temperatureValue = String.valueOf(dayRecord.temperature);
                            temperatureTextPaint.getTextBounds(temperatureValue, 0, temperatureValue.length(), textBounds);
                            Resources res = getResources();
                            int textMarginEnd = (int) DimensionUtils.dpToPx(res, 4);
                            int textMarginTop = (int) DimensionUtils.dpToPx(res, 3);
                            int marginRight = (int) DimensionUtils.dpToPx(res, 1);
                            int left13 = left + cellSize;
                            int tempBottom = tempYpos + (textBounds.bottom - textBounds.top) + textMarginTop * 2;
                            // The badge hugs the right edge of the cell. Its width is the text
                            // width plus twice the end margin and 1dp, and its height is the text
                            // height plus twice the top margin.
                            RectF temperatureRect = new RectF(left13 - textBounds.right + textBounds.left - textMarginEnd * 2 - marginRight,
                                    tempYpos, left13, tempBottom);

                            float bgCornerRadius = (int)DimensionUtils.dpToPx(res, 7);
                            canvas.drawRoundRect(temperatureRect, bgCornerRadius, bgCornerRadius, temperatureBgPaint);

                            // The text is right-aligned, so x is the cell's right edge minus the
                            // end margin, centring it in the badge.
                            textX = left + cellSize - textMarginEnd;
                            canvas.drawText(temperatureValue, textX, tempYpos + (textBounds.bottom - textBounds.top) + textMarginTop, temperatureTextPaint);
                        }
                    }
                }
            }
        }
    }

    /**
     * Places the commands child directly under the tapped row with the current gap height, or at
     * zero height while the gap is closed.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        if (childCount > 0) {
            View child = getChildAt(0);
            int viewRight;
            int viewLeft;
            viewLeft = getPaddingLeft();
            viewRight = getMeasuredWidth() - getPaddingRight();
            // With expandedRow as a zero-based index, this is the top of the first row pushed
            // down, so the child fills the gap drawn in onDraw.
            int viewTop = bounds.top + getPaddingTop() + 1 + expandedRow * (cellSize + 1);
            if(animationStep > 0) {
                child.layout(viewLeft, viewTop, viewRight, viewTop + animationStep);
            } else {
                child.layout(viewLeft, 0, viewRight, 0);

            }
        }
    }

    /**
     * Width fixes the cell size; height is always six rows plus the current commands gap.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int desiredWidth;
        int desiredHeight;
        int padding = getPaddingLeft() + getPaddingRight();
        desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Eight one-pixel grid lines are taken off before dividing. Example: width 1080 and no
        // padding gives cellSize (1080 - 8) / 7 = 153, and a measured width of 7 * 153 + 8 = 1079.
        cellSize = (desiredWidth - padding - 8) / 7;
        desiredWidth = 7 * cellSize + 8 + padding;
        // Six rows fit any month, since the offset is at most 6 and a month has at most 31 days,
        // which gives at most 37 cells.
        desiredHeight = 6 * cellSize + 7 + getPaddingTop() + getPaddingBottom();
        int animHeight = 0;
        if (animationStep > 0) {
            animHeight = animationStep;
            desiredHeight = desiredHeight +  animationStep;
        }

        if (getChildCount() > 0) {
            View child = getChildAt(0);
            child.measure(MeasureSpec.getSize(widthMeasureSpec) - padding, animHeight);
        }
        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // bounds is the origin for grid lines, cell positions and the child's top.
        bounds = new Rect(0, 0, w, h);
    }

    /**
     * Touches are handled only after setTapListener has created the detector; until then they go
     * to the default ViewGroup handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(gestureDetector != null) {
            // The detector runs first, so on ACTION_UP GestureListener still sees the tappedDay
            // set on ACTION_DOWN before it is cleared below.
            gestureDetector.onTouchEvent(event);

            Point touchCoords = new Point();
            touchCoords.x = (int) event.getX();
            touchCoords.y = (int) event.getY();

            // While expanded, touches are not mapped to new days, so a tap completed here reuses
            // the stored tappedDay, and GestureListener toggles the row closed.
            if(expanded) {
                return true;
            }
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                // Without a measured cell size the division below would fail.
                if (cellSize <= 0) return true;

                // Map the touch point to a day of the month
                pressedDay = (touchCoords.y - getPaddingTop() - 1) / (cellSize + 1) * 7
                        + (touchCoords.x - getPaddingLeft() - 1) / (cellSize + 1) - firstDayOffset + 1;
                // The formula ignores the open gap and the grid bounds, so it can give values with
                // no matching DayCell, which GestureListener then ignores. Example: cellSize 153,
                // offset 2 and a touch at (400, 200) give row 1, column 2 and day 7 + 2 - 2 + 1 =
                // 8.
                tappedDay = pressedDay;
            } else if(pressedDay > -1 && (event.getAction() == MotionEvent.ACTION_UP ||
                    event.getAction() == MotionEvent.ACTION_CANCEL)) {
                // Release or cancel clears the press so the overlay disappears on the next draw.
                pressedDay = -1;
                tappedDay = -1;
            } else {
                return true;
            }
            postInvalidate();
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Each list holds Integer days of the month; null clears that kind of mark. Duplicate days
     * overwrite one entry. The cells are rebuilt, but the view is not invalidated here.
     */
    public void setMarkedDays(ArrayList periodDayList, ArrayList spottingDayList,
                              ArrayList symptomDayList) {

        periodDays.clear();
        if (periodDayList != null) {
            for (int i = 0; i < periodDayList.size(); i++) {
                int day = (Integer) periodDayList.get(i);
                // append takes the fast path when days arrive in ascending order and otherwise
                // behaves like put.
                periodDays.append(day, day);
            }
        }

        spottingDays.clear();
        if (spottingDayList != null) {
            for (int i = 0; i < spottingDayList.size(); i++) {
                int pDay = (Integer) spottingDayList.get(i);
                spottingDays.append(pDay, pDay);
            }
        }

        symptomDays.clear();
        if(symptomDayList != null) {
            for (int i = 0; i < symptomDayList.size(); i++) {
                int pDay = (Integer) symptomDayList.get(i);
                symptomDays.append(pDay, pDay);
            }
        }

        buildDayCells();
    }

    /**
     * Completes a tap using the day captured on ACTION_DOWN.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Log.d("TapGestureListener", "onSingleTapUp: " + e.toString());
            DayCell dayCell =  (DayCell) dayCells.get(tappedDay);
            // In temperature mode a tap only reports the day; the commands row is not opened.
            if(showTemperature) {
                if (tapListener != null && dayCell != null && dayCell.inMonth) {
                    if (dayCell.day > 0 || dayCell.day < 32) {
                        tapListener.onDayTapped(displayYear, displayMonth, dayCell.day);
                    }
                }
            } else {
                // Each valid tap toggles expanded, so a tap while open closes the row that is
                // open.
                if (tappedDay > 0 && dayCell != null && dayCell.inMonth) {
                    animationStep = 0;
                    expanded = !expanded;
                    // One-based row of the tapped day. Example: offset 2 and day 10 give 11 / 7 +
                    // 1 = 2, so rows from index 2 move down.
                    expandedRow = (tappedDay + firstDayOffset - 1) / 7 + 1;
                    Resources res = getResources();
                    int commandsHeight = res.getDimensionPixelOffset(R.dimen.calendar_commands_height);
                    AnimatorSet enterAnimatorSet = new AnimatorSet();
                    // Opening grows the gap linearly from 0 to the dimen height in 200 ms; closing
                    // shrinks it with cubic ease-out.
                    if (expanded) {
                        ValueAnimator arrayAnimator1 = ValueAnimator.ofPropertyValuesHolder(
                                PropertyValuesHolder.ofInt("animationStep", 0, commandsHeight),
                                PropertyValuesHolder.ofInt("alpha", 255, 130));
                        arrayAnimator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                animationStep = (Integer) animation.getAnimatedValue("animationStep");
                                alpha = (Integer) animation.getAnimatedValue("alpha");
                                requestLayout();
                            }
                        });

                        enterAnimatorSet.playTogether(Glider.glide(Skill.Linear, 200f, arrayAnimator1));

                    } else {
                        ValueAnimator arrayAnimator2 = ValueAnimator.ofPropertyValuesHolder(
                                PropertyValuesHolder.ofInt("animationStep", commandsHeight, 0),
                                PropertyValuesHolder.ofInt("alpha", 130, 255));
                        arrayAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            public void onAnimationUpdate(ValueAnimator animation) {
                                animationStep = (Integer) animation.getAnimatedValue("animationStep");
                                alpha = (Integer) animation.getAnimatedValue("alpha");
                                requestLayout();

                            }
                        });
                        enterAnimatorSet.playTogether(Glider.glide(Skill.CubicEaseOut, 200f, arrayAnimator2));
                    }
                    enterAnimatorSet.setDuration(200);
                    enterAnimatorSet.start();

                    if (dayCell.inMonth) {
                        if (dayCell.day > 0 || dayCell.day < 32) {
                            DayRecord dayRecord = null;
                            if (dailyRecords != null) {
                                dayRecord = (DayRecord) dailyRecords.get(dayCell.day);
                            }
                            if (dayRecord == null) {
                                dayRecord = new DayRecord(displayYear, displayMonth, dayCell.day);
                            }
                            // The holder gets a record for the day, a new empty one when none is
                            // stored, before the listener is told about the tap. tapListener is
                            // set whenever this listener exists, since setTapListener creates
                            // both.
                            commandsHolder.setDayValue(dayRecord, dayCell.hasPeriod, tappedDay);

                            tapListener.onDayTapped(displayYear, displayMonth, dayCell.day);
                        }
                    }
                }
            }
            return super.onSingleTapUp(e);
        }
    }

    /**
     * Receives the displayed year, the zero-based Calendar month and the day of month.
     */
    public interface OnDayTapListener {
        void onDayTapped(int year, int month, int date);
    }

    /**
     * Passes an intent to the commands holder so it can update its controls.
     */
    public void forwardIntent(Intent intent) {
        if(commandsHolder != null) {
            commandsHolder.loadFromIntent(intent);
        }
    }

    /**
     * Reuses one holder and re-initialises it for the given view.
     */
    public void setCommandsView(View view) {
        if (commandsHolder == null) {
            commandsHolder = new CalendarCommandsHolder();
        }
        commandsHolder.init(view, getContext());
    }

    /**
     * Also creates the gesture detector, so touch handling and taps start only after this call.
     */
    public void setTapListener(OnDayTapListener listener) {
        tapListener = listener;
        gestureDetector = new GestureDetectorCompat(getContext(), new GestureListener());
    }

    /**
     * Sets the badge text size from a dimension resource, scaled by the text factors and then by
     * the temperature percentage; the integer division by f2 truncates before the percentage step.
     */
    public void setTempTextSize(int res) {
        int f1 = getResources().getInteger(R.integer.calendar_text_factor_1);
        int f2 = getResources().getInteger(R.integer.calendar_text_factor_2);
        int f3 = getResources().getInteger(R.integer.calendar_temp_text_factor);
        int textSize = getResources().getDimensionPixelSize(res);
        tempTextSize = textSize * f1 / f2 / 100f * f3;
    }

    /**
     * Sets the day text size from a dimension resource. The integer result stops onDraw from
     * deriving the size from cellSize. Example: with 40 px, f1 = 3 and f2 = 4 the size is 30.
     */
    public void setTextSize(int res) {
        int f1 = getResources().getInteger(R.integer.calendar_text_factor_1);
        int f2 = getResources().getInteger(R.integer.calendar_text_factor_2);
        int fontSize = getResources().getDimensionPixelSize(res);
        this.textSize = fontSize * f1 / f2;
    }

    public SparseArray<DayRecord> getDailyRecords() {
        return dailyRecords;
    }

    public void setBorders(boolean isEnabled) {
        showBorders = isEnabled;
    }

    /**
     * The map is kept by reference and read on every draw and tap; the caller must invalidate the
     * view to show the changes.
     */
    public void setDailyRecords(SparseArray<DayRecord> dailyRecords) {
        this.dailyRecords = dailyRecords;
    }

    /**
     * Switches the cells between icon mode and temperature-badge mode, and changes taps from
     * opening commands to only notifying the listener.
     */
    public void setShowTemperature(boolean showTemperature) {
        this.showTemperature = showTemperature;
    }

    /**
     * Only takes effect while no explicit text size is set and before onDraw first caches a
     * derived size.
     */
    public void setTextFactor(float textFactor) {
        this.textFactor = textFactor;
    }
}
