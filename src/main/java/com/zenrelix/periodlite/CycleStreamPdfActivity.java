/*
 * Renders one month of cycle data as a multi-page PDF by building real views and drawing them onto
 * PDF pages. onCreate sets a shared Calendar to the first day of the requested month. createPage
 * then adds a page layout whose global-layout listener calls addDayRow one day at a time. Each
 * added row triggers another layout pass, so the page is measured again after every row. The
 * fields calendar, page, row and maxLines are shared by these callbacks and must move in step.
 * Once the month runs out and the last page fits, exportPdf draws every tagged page into a cache
 * file and returns the month title as the result.
 */
package com.zenrelix.periodlite;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrelix.periodlite.utils.DayRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Locale;

import app.period.CalendarAdapter;
import app.period.CycleData;
import app.period.DateFormatUtils;
import period.OrdinalFormatter;
import app.period.LocaleUtils;
import app.period.PeriodDatabase;

public class CycleStreamPdfActivity extends AppCompatActivity {

    private Calendar calendar;
    private LayoutInflater inflater;

    /**
     * Keyed by PeriodDatabase date keys. A value above zero is the ordinal of that day within a
     * period, and it takes priority over the ovulation and fertile maps in addDayRow.
     */
    private SparseIntArray periodDays;
    private SparseBooleanArray ovulationDays;
    private SparseIntArray fertileDays;
    /**
     * Raw SparseArray whose values are cast to DayRecord when read. It may be null, and then no
     * day gets a summary record.
     */
    private SparseArray dayNotes;
    private String monthTitle;
    /**
     * 1-based number of the page being filled. When exportPdf is called it equals the page count.
     */
    private int page = 1;
    /**
     * Number of day rows on the current page. It also builds the tag of the last row, so the
     * listener can find and remove that row when it overflows.
     */
    private int row = 0;
    /**
     * Line limit for the symptom text when one row alone is too tall for a page. Each shrink
     * attempt applies it and then lowers it by one, and every new page resets it to 49.
     */
    private int maxLines = 49;
    private LinearLayout contentLayout;
    private int month;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cycle_stream_pdf);
        contentLayout = findViewById(R.id.root);
        inflater = LayoutInflater.from(this);
        // Cancelled by default, so missing data, a missing position or a back press all report no
        // export.
        setResult(RESULT_CANCELED);
        // Reads data left in a static field of CycleStreamActivity. If that field is null, the
        // activity finishes at once.
        CycleData cycleData = CycleStreamActivity.cycleData;
        Intent intent = getIntent();
        int monthPosition = intent.getIntExtra("exportPosition", -1);

        if (cycleData != null && monthPosition != -1) {
            periodDays = cycleData.getIntCounts();
            ovulationDays = cycleData.getBoolFlags();
            fertileDays = cycleData.getIntValues();
            dayNotes = cycleData.getEntries();
            // Works on a clone, so stepping day by day does not move the end date held by
            // cycleData. Example: an end date of 14 March with exportPosition -2 becomes 1 January
            // after setting the day to 1 and adding -2 months.
            calendar = (Calendar) cycleData.getEndDate().clone();
            calendar.set(Calendar.DATE, 1);
            calendar.add(Calendar.MONTH, monthPosition);
            // The month index the listener compares against to tell when the calendar has stepped
            // past the month's last day.
            month = calendar.get(Calendar.MONTH);
            if (LocaleUtils.isRussian()) {
                monthTitle = DateFormatUtils.formatMonthYear(calendar);
            } else {
                monthTitle = DateFormatUtils.formatLocalizedMonthYear(this, calendar);
            }
            createPage(page);
        } else {
            finish();
        }
    }

    private void createPage(final int pageNumber) {
        final ViewGroup.LayoutParams viewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        final ScrollView scroll = new ScrollView(this);
        scroll.setLayoutParams(viewParams);
        scroll.setTag("ScrollView" + pageNumber);
        final LinearLayout pageLayout = new LinearLayout(this);
        pageLayout.setLayoutParams(viewParams);
        pageLayout.setPadding(10, 10, 16, 14);
        pageLayout.setOrientation(LinearLayout.VERTICAL);
        pageLayout.setTag("LinearLayout" + pageNumber);
        // Rows are added one per layout pass until the page exceeds the PDF page height (792)
        pageLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                    // Inside the month, a page under 792 gets another row. A page over 792 loses
                    // its last row, and the calendar steps back a day so that day is rendered
                    // again; a page of exactly 792 keeps its last row. If removing a row leaves
                    // zero rows, one day alone is too tall, so it is re-added with its symptom
                    // text capped. Otherwise the listener detaches and the next page starts with
                    // that day.
                    if (calendar.get(Calendar.MONTH) == month) {
                        int scrollHeight = pageLayout.getHeight();
                        if (scrollHeight < 792) {
                            addDayRow(pageNumber, false);
                        } else {
                            if (scrollHeight > 792 ) {
                                View linearLayout = contentLayout.findViewWithTag("Page" + page + "Row" + row);
                                pageLayout.removeView(linearLayout);
                                row--;
                                calendar.add(Calendar.DAY_OF_MONTH, -1);
                            }
                            if (row == 0) {
                                addDayRow(pageNumber, true);
                            } else {
                                pageLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                row = 0;
                                maxLines = 49;
                                page++;
                                createPage(page);
                            }
                        }
                    } else {
                        // The calendar has passed the last day, so every day has a row, and this
                        // pass only checks whether the last row fits. Example: if day 31 pushes
                        // page 2 over 792, it is removed, page 3 is created, day 31 is added
                        // there, and the next pass exports 3 pages.
                        int scrollHeight = pageLayout.getHeight();
                        if (scrollHeight > 792 ) {
                            View linearLayout = contentLayout.findViewWithTag("Page" + page + "Row" + row);
                            pageLayout.removeView(linearLayout);
                            row--;
                            calendar.add(Calendar.DAY_OF_MONTH, -1);
                            if (row == 0) {
                                addDayRow(pageNumber, true);
                            } else {
                                pageLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                row = 0;
                                maxLines = 49;
                                page++;
                                createPage(page);
                            }
                        } else {
                            pageLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            // page holds the number of the last page created, so it serves as the
                            // page count.
                            exportPdf(page);
                        }
                    }
            }
        });

        // Only the first page carries the header. The share_signature string must split into at
        // least five newline-separated parts, because elements 2, 3 and 4 are read by index.
        if (pageNumber == 1) {
            LinearLayout dayRowView = (LinearLayout) inflater.inflate(R.layout.stream_pdf_header, null);
            if (dayRowView != null) {
                String signatureText = this.getResources().getString(R.string.share_signature);
                String[] lines = signatureText.split("\\n");
                TextView text1 = dayRowView.findViewById(R.id.text1);
                TextView text2 = dayRowView.findViewById(R.id.text2);
                TextView link = dayRowView.findViewById(R.id.link);
                if (text1 != null) {
                    text1.setText(lines[2]);
                }
                if (text2 != null && link != null) {
                    text2.setText(lines[3]);
                    SpannableString content = new SpannableString(lines[4]);
                    // Underlines the whole fifth element so it is shown as a link.
                    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                    link.setText(content);
                }
                pageLayout.addView(dayRowView);
            }
        }

        // Every page repeats the month title below the optional header.
        TextView month = (TextView) inflater.inflate(R.layout.stream_pdf_month_name, null);
        if (month != null) {
            month.setText(monthTitle);
            pageLayout.addView(month);
        }

        // Attaching the page to the activity's layout is what makes it measured and laid out; the
        // listener registered above fires from those layout passes.
        scroll.addView(pageLayout);
        contentLayout.addView(scroll);
    }

    /**
     * Appends one row for the calendar's current date to the page tagged by parent, then advances
     * the calendar one day. referenceOverflow is true only when a single row did not fit on an
     * otherwise empty page; the symptom text is then limited to maxLines, and maxLines is lowered
     * by one.
     */
    private void addDayRow(int parent, boolean referenceOverflow) {
        row++;
        // row is incremented first, so tags run from Row1 upward and match the tag the listener
        // builds to remove the last row.
        LinearLayout pageLayout = (LinearLayout) contentLayout.findViewWithTag("LinearLayout" + parent);
        View dayRowView = inflater.inflate(R.layout.stream_pdf_row, null);
        dayRowView.setTag("Page" + parent + "Row" + row);
        TextView dayNumberText = dayRowView.findViewById(R.id.day_number);
        TextView dayNameText = dayRowView.findViewById(R.id.day_name);
        TextView infoText = dayRowView.findViewById(R.id.decription);
        TextView symptomText = dayRowView.findViewById(R.id.symptoms);
        if (referenceOverflow) {
            symptomText.setMaxLines(maxLines--);
        }
        LinearLayout mainBg = dayRowView.findViewById(R.id.main_bg);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        Integer date = PeriodDatabase.toDateKey(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), day);
        DayRecord dayRecord;
        if (dayNotes != null) {
            dayRecord = (DayRecord) dayNotes.get(date);
        } else {
            dayRecord = null;
        }
        // A null or empty summary hides the symptom view, so the row reserves no space for it.
        CharSequence dayInfo = CalendarAdapter.buildSummary(CycleStreamPdfActivity.this, dayRecord);
        if (dayInfo != null && dayInfo.length() > 0) {
            symptomText.setText(dayInfo);
            symptomText.setVisibility(View.VISIBLE);
        } else {
            symptomText.setVisibility(View.GONE);
        }

        Resources res = getResources();
        // Missing keys read as 0 or false from the sparse arrays, so a day with no entry falls
        // through to the plain cycle-day style. Example: a value of 3 for this date gives the
        // ordinal of 3, then the period_day string, on a red background.
        int periodDay = periodDays.get(date);
        if (periodDay > 0) {
            infoText.setTextColor(res.getColor(R.color.white));
            infoText.setText(OrdinalFormatter.ordinal(periodDay) + " " + res.getString(R.string.period_day));
            mainBg.setBackgroundResource(R.drawable.period_red_bg_pdf);
        } else {
            infoText.setTextColor(res.getColor(R.color.main_text_color));
            boolean ovulationDay = ovulationDays.get(date);
            if (ovulationDay) {
                infoText.setText(R.string.ovulation_day);
                mainBg.setBackgroundResource(R.drawable.ovulation_bg_pdf);
            } else {
                int fertileDay = fertileDays.get(date);
                if (fertileDay > 0) {
                    infoText.setText(OrdinalFormatter.ordinal(fertileDay) + " " + res.getString(R.string.fertile_day));
                    mainBg.setBackgroundResource(R.drawable.fertile_bg_pdf);
                } else {
                    infoText.setText(R.string.cycle_day);
                    mainBg.setBackgroundResource(R.drawable.cycle_bg_pdf);
                }
            }
        }

        // The weekday name uses the default locale, except on API 24 and up when
        // LocaleUtils.isPortugal holds; then the Brazil locale from LocaleUtils is used.
        Locale locale = Locale.getDefault();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (LocaleUtils.isPortugal()) {
                locale = LocaleUtils.getBrazilLocale();
            }
        }
        String dayName = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, locale);
        dayNameText.setText(dayName);
        dayNumberText.setText(calendar.get(Calendar.DAY_OF_MONTH) + "");
        pageLayout.addView(dayRowView);

        // This advance is what moves the listener toward the month boundary. The listener undoes
        // it with a one-day step back whenever it removes an overflowing row.
        calendar.add(Calendar.DATE, 1);
    }

    /**
     * Creates one 612 by 792 page for each laid-out page, numbered 1 to pages, and draws the
     * matching ScrollView onto it. A page whose view is not found is left blank.
     */
    private void exportPdf(int pages) {
        PdfDocument pdfDocument = new PdfDocument();

        // US Letter page size at 72 dpi
        for (int i = 1; i < pages + 1; i++) {
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(612, 792, i).create();
            PdfDocument.Page page1 = pdfDocument.startPage(pageInfo);
            ScrollView scrollView = (ScrollView) contentLayout.findViewWithTag("ScrollView" + i);
            Canvas paperCanvas = page1.getCanvas();
            if (scrollView != null) {
                scrollView.draw(paperCanvas);
            }

            pdfDocument.finishPage(page1);
        }

        File appDirectory = getCacheDir();
        // The file name is fixed within the cache directory, so each export overwrites the
        // previous file.
        String outPath = appDirectory.getAbsolutePath() + "/BloomExport.pdf";
        File outputFile = new File(outPath);
        try (OutputStream outputStream  = new FileOutputStream(outputFile)) {
            pdfDocument.writeTo(outputStream);
            pdfDocument.close();
            outputStream.flush();
            outputStream.close();
            // On success the caller gets RESULT_OK with the month title under exportMonth. Any
            // exception leaves the result cancelled, and the activity finishes either way.
            Intent exportResult = new Intent();
            exportResult.putExtra("exportMonth", monthTitle);
            setResult(RESULT_OK, exportResult);
        } catch (Exception e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
        } finally {
            pdfDocument.close();
        }
        finish();
    }

}
