/*
 * RecyclerView adapter that shows one row per day of the current cycle, or a single loading row
 * while no cycle data is set. setCycleData supplies the data and resets the shared calendar to the
 * cycle start date. Each bind moves that calendar forward by the row position, encodes the date as
 * a key into the cycle's lookup tables, fills in the labels, background and day-record text, then
 * moves it back. Two static builders turn a DayRecord into styled text: one for a detail view and
 * one for the row cells, with optional icons.
 */
package period;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.period.EmptyArrays;
import app.period.SymptomConstants;
import app.period.ui.ErrorReporter;

import com.zenrelix.periodlite.R;
import com.zenrelix.periodlite.utils.DayRecord;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Uses two item view types: 10 for the loading row while cycleData is null, and the default type
 * for day rows.
 */
public class CalendarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Date of row 0: the cycle start date once data is set, otherwise today. onBindViewHolder
     * shifts it temporarily, and getCalendar hands out clones.
     */
    private Calendar calendar;
    private View.OnClickListener clickListener;
    /**
     * Null until setCycleData is called. While null the adapter reports one loading row, and
     * onBindViewHolder never reads the tables.
     */
    private CycleData cycleData = null;
    /**
     * Formats month headers and formatDate output in every locale except Russian, which goes
     * through DateFormatUtils.formatCalendar instead.
     */
    private DateFormat dateFormat;
    private Context context;

    public CalendarAdapter(Context context, View.OnClickListener listener) {
        clickListener = listener;
        calendar = Calendar.getInstance();
        this.context = context;
        dateFormat = DateFormatUtils.getDateFormat(context.getResources());
    }

    /**
     * Formats the symptoms, mood and events names of the specified daily record.
     * @param context The application context
     * @param dayRecord The daily record
     * @return Formatted Spannable containing the details of the daily record; null if daily record is null
     */
    public static Spannable buildDetailText(Context context, DayRecord dayRecord) {
        // A missing record gives null, not an empty Spannable, so callers must null-check before
        // measuring the length.
        if(dayRecord==null)
        {
            return null;
        }

        Resources res = context.getResources();
        SpannableStringBuilder sb = new SpannableStringBuilder();

        // Format if intercourse
        if(dayRecord.intercourse>0) {
            // Adds a newline only when something came before; in this first block the builder is
            // still empty, so nothing is added.
            if(sb.length()>0) {
                sb.append("\n");
            }
            int start = sb.length();
            // Five spaces act as the placeholder that the ImageSpan below draws over. The span
            // covers exactly these characters, start to sb.length().
            sb.append("     ");
            // The resource must decode to a bitmap, otherwise the cast throws ClassCastException.
            Drawable icon = (BitmapDrawable) res.getDrawable(R.drawable.ic_heart_small_pdf);
            // Fixed 14x14 pixel bounds; without bounds an ImageSpan drawable has zero size and
            // draws nothing.
            icon.setBounds(0, 0, 14, 14);
            ImageSpan imageSpan = new ImageSpan(icon);
            sb.setSpan(imageSpan, start, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Two spaces on each side of the label keep it clear of the icon and of any text that
            // follows.
            sb.append("  " + context.getString(R.string.intercourse) + "  ");
        }

        // Format if headache
        if(dayRecord.headache>0) {
            if(sb.length()>0) {
                sb.append("\n");
            }

            int start = sb.length();
            sb.append("     ");
            Drawable icon = (BitmapDrawable) res.getDrawable(R.drawable.ic_headache_small_pdf);
            icon.setBounds(0, 0, 14, 14);
            ImageSpan imageSpan = new ImageSpan(icon);
            sb.setSpan(imageSpan, start, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            sb.append("  " + context.getString(R.string.headache) + "  ");
        }

        // Format if PMS
        if(dayRecord.pms>0) {
            if(sb.length()>0) {
                sb.append("\n");
            }

            int start = sb.length();
            sb.append("     ");
            Drawable icon = (BitmapDrawable) res.getDrawable(R.drawable.ic_pms_stream_pdf);
            icon.setBounds(0, 0, 14, 14);
            ImageSpan imageSpan = new ImageSpan(icon);
            sb.setSpan(imageSpan, start, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            sb.append("  " + context.getString(R.string.pms) + "  ");
        }


        // format symptom data
        long symptoms = dayRecord.symptoms;
        // symptoms is a bit mask; zero means no symptoms, so the whole section and its heading are
        // skipped.
        if( symptoms!=0 )
        {
            boolean bSymptomsAdded = false;
            int startMessage = sb.length();
            if(startMessage>0) {
                // Two newlines leave a blank line between the event lines above and the Symptoms
                // heading.
                sb.append("\n\n");
            }
            sb.append(context.getString(R.string.symptoms) + "\n");
            // The colour span starts at startMessage, so it covers the separating newlines, the
            // heading and its trailing newline, but none of the symptom names.
            sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.action_button_black)), startMessage, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int size = SymptomConstants.symptomFlags.length;
            for(int i=0; i<size; i++) {
                long flag = SymptomConstants.symptomFlags[i];
                // A flag is listed only when all of its bits are set in the mask. Example: flag
                // 0b0100 with mask 0b0110 gives 0b0100, which matches; with mask 0b0010 it gives
                // 0, which does not. A zero flag would always match.
                if( (flag & symptoms) == flag)
                {
                    // The first match sets the marker without a comma, and every later match is
                    // prefixed with ", ", giving "A, B, C".
                    if( bSymptomsAdded )
                    {
                        sb.append(", ");
                    }
                    else
                    {
                        bSymptomsAdded = true;
                    }
                    // symptomLabels is indexed in parallel with symptomFlags, so it must be at
                    // least as long and in the same order.
                    int symptomNameRes = SymptomConstants.symptomLabels[i];
                    sb.append(context.getString( symptomNameRes ));
                }
            }
        }

        // format moods data
        long moods = dayRecord.moods;
        if( moods!=0 )
        {
            boolean bMoodsAdded = false;
            int startMessage = sb.length();
            // The Moods heading always starts on a new line. A second newline, making a blank
            // line, is added only when no Symptoms section came before. The symptom list ends
            // without a newline, so one is enough there.
            if(startMessage>0) {
                sb.append("\n");
                if( symptoms==0)
                {
                    sb.append("\n");
                }
            }
            sb.append(context.getString(R.string.moods) + "\n");
            sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.action_button_black)), startMessage, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Mood flags and their string resources come from EmptyArrays.longValues and intValues
            // as parallel arrays, matched with the same all-bits test as symptoms.
            int size = EmptyArrays.longValues.length;
            for(int i=0; i<size; i++) {
                long flag = EmptyArrays.longValues[i];
                if( (flag & moods) == flag)
                {
                    if( bMoodsAdded )
                    {
                        sb.append(", ");
                    }
                    else
                    {
                        bMoodsAdded = true;
                    }
                    int moodNameRes = EmptyArrays.intValues[i];
                    sb.append(context.getString( moodNameRes ));
                }
            }
        }

        // format other events
        double temperature = dayRecord.temperature;
        // Only a positive temperature is shown; zero or a negative value counts as not recorded.
        if( temperature>0)
        {
            int startMessage = sb.length();
            if(startMessage>0) {
                sb.append("\n");
                // Adds the blank line only when neither Symptoms nor Moods came before, because
                // their heading already took care of the spacing.
                if(symptoms==0 && moods==0)
                {
                    sb.append("\n");
                }
            }
            sb.append(context.getString(R.string.body_temperature) + "\n");
            sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.action_button_black)), startMessage, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // String.valueOf prints the double as is, for example 36.6 as "36.6" and 37.0 as
            // "37.0", with no unit.
            sb.append(String.valueOf(temperature));
        }

        // Format notes
        String notes = dayRecord.notes;
        if(!TextUtils.isEmpty(notes))
        {
            int startMessage = sb.length();
            if(startMessage>0) {
                sb.append("\n");
                // Same spacing rule as above, extended to the temperature section: the blank line
                // appears only after the event lines.
                if(symptoms==0 && moods==0 && temperature<=0)
                {
                    sb.append("\n");
                }
            }
            sb.append(context.getString(R.string.cycle_notes) + "\n");
            sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.action_button_black)), startMessage, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append(dayRecord.notes);
        }
        // A record with nothing set returns an empty builder, not null.
        return sb;
    }

    /**
     * Builds the row text. Unlike buildDetailText it puts notes before symptoms, separates every
     * section after the first with a blank line, tints icons red at their own size, and, when
     * showIcons is false, indents each section's content by two spaces instead of drawing icons.
     */
    public static Spannable buildCellText(Context context, DayRecord dayRecord, boolean showIcons) {

        if(dayRecord==null)
        {
            return null;
        }

        Resources res = context.getResources();
        SpannableStringBuilder sb = new SpannableStringBuilder();

        // Format if intercourse
        if(dayRecord.intercourse>0) {
            if(sb.length()>0) {
                sb.append("\n");
            }

            if(showIcons) {
                int start = sb.length();
                sb.append("     ");
                // Loaded through AppCompat's drawable manager, while the PMS icon below comes from
                // Resources and must be a bitmap.
                Drawable icon = androidx.appcompat.widget.AppCompatDrawableManager.get().getDrawable(context, R.drawable.ic_heart24);
                // SRC_IN keeps the icon's shape (its alpha) but replaces its colours with
                // designer_red.
                icon.setColorFilter(res.getColor(R.color.designer_red), PorterDuff.Mode.SRC_IN);
                // Uses the drawable's intrinsic size, so the icon is drawn at the resource's
                // natural dimensions rather than a fixed 14x14.
                icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                ImageSpan imageSpan = new ImageSpan(icon);
                sb.setSpan(imageSpan, start, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            sb.append("  " + context.getString(R.string.intercourse) + "  ");
        }

        // Format if headache
        if(dayRecord.headache>0) {
            if(sb.length()>0) {
                sb.append("\n");
            }

            if(showIcons) {
                int start = sb.length();
                sb.append("     ");
                Drawable icon = androidx.appcompat.widget.AppCompatDrawableManager.get().getDrawable(context, R.drawable.ic_headache24);
                icon.setColorFilter(res.getColor(R.color.designer_red), PorterDuff.Mode.SRC_IN);
                icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                ImageSpan imageSpan = new ImageSpan(icon);
                sb.setSpan(imageSpan, start, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            sb.append("  " + context.getString(R.string.headache) + "  ");
        }

        // Format if PMS
        if(dayRecord.pms>0) {
            if(sb.length()>0) {
                sb.append("\n");
            }

            if(showIcons) {
                int start = sb.length();
                sb.append("     ");
                // Throws ClassCastException if ic_pms_stream is not a bitmap resource.
                BitmapDrawable icon = (BitmapDrawable)res.getDrawable(R.drawable.ic_pms_stream);
                icon.setColorFilter(res.getColor(R.color.designer_red), PorterDuff.Mode.SRC_IN);
                icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                ImageSpan imageSpan = new ImageSpan(icon);
                sb.setSpan(imageSpan, start, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            sb.append("  " + context.getString(R.string.pms) + "  ");
        }

        // Format notes
        String notes = dayRecord.notes;
        if(!TextUtils.isEmpty(notes))
        {
            int startMessage = sb.length();
            if(startMessage>0) {
                // Every section heading after the first is preceded by a blank line, whatever came
                // before, unlike the conditional spacing in buildDetailText.
                sb.append("\n\n");
            }
            sb.append(context.getString(R.string.cycle_notes) + "\n");
            sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.action_button_black)), startMessage, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Without icons the content gets a two-space indent so it lines up with the padded
            // event labels.
            if(!showIcons) {
                sb.append("  ");
            }
            sb.append(notes);
        }

        // format symptom data
        long symptoms = dayRecord.symptoms;
        if( symptoms!=0 )
        {
            boolean bInserted = false;
            int startMessage = sb.length();
            if(startMessage>0) {
                sb.append("\n\n");
            }
            sb.append(context.getString(R.string.symptoms) + "\n");
            sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.action_button_black)), startMessage, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int size = SymptomConstants.symptomFlags.length;
            for(int i=0; i<size; i++) {
                long flag = SymptomConstants.symptomFlags[i];
                if( (flag & symptoms) == flag)
                {
                    if(bInserted)
                    {
                        sb.append(", ");
                    }
                    else {
                        bInserted = true;
                        // The indent goes only before the first matched name; later names follow
                        // ", ".
                        if(!showIcons) {
                            sb.append("  ");
                        }
                    }
                    int symptomNameRes = SymptomConstants.symptomLabels[i];
                    sb.append(context.getString( symptomNameRes ));
                }
            }
        }

        // format moods data
        long moods = dayRecord.moods;
        if( moods!=0 )
        {
            boolean bInserted = false;
            int startMessage = sb.length();
            if(startMessage>0) {
                sb.append("\n\n");
            }
            sb.append(context.getString(R.string.moods) + "\n");
            sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.action_button_black)), startMessage, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int size = EmptyArrays.longValues.length;
            for(int i=0; i<size; i++) {
                long flag = EmptyArrays.longValues[i];
                if( (flag & moods) == flag)
                {
                    if(bInserted)
                    {
                        sb.append(", ");
                    }
                    else {
                        bInserted = true;
                        if(!showIcons) {
                            sb.append("  ");
                        }
                    }
                    int moodNameRes = EmptyArrays.intValues[i];
                    sb.append(context.getString( moodNameRes ));
                }
            }
        }

        // format other events
        double temperature = dayRecord.temperature;
        if( temperature>0 )
        {
            int startMessage = sb.length();
            if(startMessage>0) {
                sb.append("\n\n");
            }
            sb.append(context.getString(R.string.body_temperature) + "\n");
            sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.action_button_black)), startMessage, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if(!showIcons) {
                sb.append("  ");
            }
            sb.append(String.valueOf(temperature));
        }

        // As with buildDetailText, an empty record yields an empty builder, and onBindViewHolder
        // hides the view in that case.
        return sb;
    }

    /**
     * Call this to leave the loading state. It resets row 0's date and triggers a full rebind,
     * because both the item count and the view type change.
     */
    public void setCycleData(CycleData cycleData) {
        this.cycleData = cycleData;
        if(cycleData!=null) {
            // The calendar becomes the object returned by getStartDate, and row dates are computed
            // from it by offset.
            calendar = cycleData.getStartDate();
        } else {
            calendar = Calendar.getInstance();
        }
        // A full refresh is needed because switching between null and non-null data changes both
        // the row count and the row type at once.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One row for the loading state. With data, the count equals the current cycle day; for
        // example, day 5 gives rows 0 to 4, dated start+0 to start+4.
        int size = 1;
        if(cycleData!=null)
        {
            size = cycleData.getCurrentCycleDay();
        }
        return size;
    }

    @Override
    public int getItemViewType(int position) {
        if(cycleData==null) {
            // 10 is the loading-row type that onCreateViewHolder checks for. Day rows use the
            // adapter default of 0.
            return 10;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Loading rows have nothing to bind, so only day rows are filled in.
        if(holder instanceof DayViewHolder)
        {
            DayViewHolder dayViewHolder = (DayViewHolder) holder;

            // All four tables are keyed by the encodeDate value computed below for the row's date.
            SparseIntArray dayIndex = cycleData.getDayIndex();
            SparseBooleanArray days = cycleData.getPeriodDays();
            SparseIntArray cycleDayIndex = cycleData.getCycleDayIndex();
            SparseArray<DayRecord> dayRecords = cycleData.getDayRecords();

            // Moves the shared calendar to this row's date; adding days rolls over month and year
            // ends, so Jan 30 plus 3 gives Feb 2. The opposite add at the end of this branch
            // restores it, and any early return in between would leave later rows misdated.
            calendar.add(Calendar.DAY_OF_MONTH, position);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            // Calendar.MONTH is zero-based (January is 0) and is passed to encodeDate unchanged.
            Integer key = CalendarUtils.encodeDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), day);
            // The date key is stored on the clickable container, so the single shared click
            // listener can tell which day was tapped.
            dayViewHolder.container.setTag(key);
            DayRecord dayRecord;
            if(dayRecords!=null) {
                dayRecord = dayRecords.get(key);
            } else {
                dayRecord = null;
            }

            // Row text is built with icons. A missing record (null) or an empty result hides the
            // symptoms view, so recycled rows don't keep stale text.
            CharSequence dates = buildCellText(context, dayRecord, true);
            if(dates!=null && dates.length()>0) {
                dayViewHolder.symptomsView.setText(dates);
                dayViewHolder.symptomsView.setVisibility(View.VISIBLE);
            } else {
                dayViewHolder.symptomsView.setVisibility(View.GONE);
            }

            // The month header is shown only on the first day of a month; every other row hides
            // it, which clears the header on recycled rows.
            if( day == 1) {
                String date;
                if(LocaleUtils.isRussian()) {
                    date = DateFormatUtils.formatCalendar(calendar);
                } else {
                    date = dateFormat.format(calendar.getTime());
                }
                dayViewHolder.monthName.setText(date);
                dayViewHolder.monthName.setVisibility(View.VISIBLE);
            }
            else 
            {
                dayViewHolder.monthName.setVisibility(View.GONE);
            }

            // SparseIntArray.get returns 0 for missing keys, so any value above 0 marks a period
            // day and is its ordinal. The checks run in order of precedence: period, then
            // ovulation, then fertile, then a plain cycle day.
            int dayNumber = dayIndex.get(key);
            if(dayNumber>0)
            {
                dayViewHolder.description.setTextColor(context.getResources().getColor(R.color.white));
                dayViewHolder.description.setText(NumberUtils.ordinal(dayNumber) + " "+context.getString(R.string.period_day));
                dayViewHolder.container.setBackgroundResource(R.drawable.selectable_period_red_bg);
            }
            else
            {
                dayViewHolder.description.setTextColor(context.getResources().getColor(R.color.main_text_color));
                // SparseBooleanArray.get returns false for missing keys, so a date absent from the
                // period-day table is not treated as ovulation.
                if(days.get(key))
                {
                    dayViewHolder.description.setText(R.string.ovulation_day);
                    dayViewHolder.container.setBackgroundResource(R.drawable.selectable_ovulation_bg);
                }
                else {
                    // dayNumber is reused for the fertile-day index from the cycle table, and 0
                    // again means the date is absent.
                    dayNumber = cycleDayIndex.get(key);
                    if(dayNumber>0)
                    {
                        dayViewHolder.description.setText(NumberUtils.ordinal(dayNumber) + " "+context.getString(R.string.fertile_day));
                        dayViewHolder.container.setBackgroundResource(R.drawable.selectable_fertile_bg);
                    }
                    else {
                        dayViewHolder.description.setText(R.string.cycle_day);
                        dayViewHolder.container.setBackgroundResource(R.drawable.selectable_cycle_bg);
                    }
                }
            }

            Locale locale = Locale.getDefault();
            // On API 24 and later with a Portugal locale, the weekday names come from the locale
            // returned by LocaleUtils.getBrazilLocale; otherwise the default locale is used.
            if(Build.VERSION.SDK_INT >= 24 && LocaleUtils.isPortugal()){
                locale = LocaleUtils.getBrazilLocale();
            }
            dayViewHolder.dayName.setText(calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, locale));
            dayViewHolder.dayNumber.setText(calendar.get(Calendar.DAY_OF_MONTH) + "");
            // Undoes the shift made at the start of this branch, so the next bind starts from row
            // 0's date again.
            calendar.add(Calendar.DAY_OF_MONTH, -position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Loading rows get a plain layout with no click listener.
        if(viewType==10)
        {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.loading_row, parent, false);
            return new LoadingViewHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.stream_row, parent, false);

        DayViewHolder dayViewHolder = new DayViewHolder(view);
        // The listener is attached only if the layout has the main_bg container and a listener was
        // supplied. Each day row then shares that one listener and relies on the container tag to
        // know its date.
        if (dayViewHolder.container != null && clickListener != null) {
            dayViewHolder.container.setOnClickListener(clickListener);
        }

        return dayViewHolder;
    }

    /**
     * Formats a date the same way as the month headers. Returns "" if formatting runs out of
     * memory, after reporting the error.
     */
    public String formatDate(Calendar calendar) {
        String date = "";
        if(LocaleUtils.isRussian()) {
            date = DateFormatUtils.formatCalendar(calendar);
        } else {
            try {
                date = dateFormat.format(calendar.getTime());
            }catch(OutOfMemoryError ex)
            {
                ErrorReporter.report(new Exception("java.text.DateFormat.format OutOfMemoryError"));
            }
        }

        return date;
    }

    public CycleData getCycleData() {
        return cycleData;
    }

    public Calendar getCalendar()
    {
        // Returns a clone, so callers can move their copy without shifting the dates of bound
        // rows.
        return (Calendar)calendar.clone();
    }

    /**
     * Holds the views of one stream_row. Fields are null if the layout lacks the matching id,
     * which is why onCreateViewHolder checks container.
     */
    public static class DayViewHolder extends RecyclerView.ViewHolder {
        public TextView description;
        public TextView dayNumber;
        public TextView dayName;
        public TextView monthName;
        public LinearLayout container;
        public TextView symptomsView;

        public DayViewHolder(View view) {
            super(view);
            description = view.findViewById(R.id.decription);
            dayNumber = view.findViewById(R.id.day_number);
            dayName = view.findViewById(R.id.day_name);
            monthName = view.findViewById(R.id.month_name);
            container = view.findViewById(R.id.main_bg);
            symptomsView = view.findViewById(R.id.symptoms);
        }
    }

    /**
     * Holds no views; it only stands in for the loading_row layout.
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View body) {
            super(body);
        }
    }
}
