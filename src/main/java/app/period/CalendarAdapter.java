/*
 * Feeds a RecyclerView with one row per day of a cycle, and builds the styled day summaries shown
 * in those rows and elsewhere. Until setData supplies a CycleData, the list holds a single loading
 * row of view type 10. After that, the row count is the data's cycle day, and each row shows the
 * date that lies position days after a base date taken from the data's end date. Binding reads
 * per-day maps keyed by a PeriodDatabase date key to pick the row's label and background, and
 * passes the day's logged record through buildIconText. The shared currentDate calendar is moved
 * forward for each bind and moved back afterwards, so each bind must leave it as it found it.
 */
package app.period;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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

import app.ui.CrashLogger;
import period.OrdinalFormatter;

import com.zenrelix.periodlite.R;
import com.zenrelix.periodlite.utils.DayRecord;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Row views come in two kinds chosen by getItemViewType: a loading row while no data is set, and a
 * day row otherwise. The click listener given to the constructor is attached to each day row's
 * main layout when both exist.
 */
public class CalendarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Null until setData is called with data. While it is null the adapter reports a single
     * loading row, and binding never reaches the day-row branch.
     */
    private CycleData data = null;
    /**
     * Base date for row 0; a row at position p shows the date p days later. It starts as the
     * current moment and is replaced by the data's end date in setData.
     */
    private Calendar currentDate;
    private View.OnClickListener clickListener;
    private Context context;
    /**
     * Chosen from resources once in the constructor and reused for month headers and formatDate
     * whenever the locale is not Russian.
     */
    private DateFormat dateFormat;

    public CalendarAdapter(Context context, View.OnClickListener clickListener)
    {
        super();
        this.clickListener = clickListener;
        currentDate = Calendar.getInstance();
        this.context = context;
        Resources res = context.getResources();
        dateFormat = DateFormatUtils.getDateFormat(res);
    }

    /**
     * Builds a multi-line summary of one day record. Icon lines for intercourse, headache and PMS
     * come first, then headed sections for symptoms, moods, temperature and notes, in that order.
     * It returns null for a null record and empty text when nothing is set, so callers must handle
     * both.
     */
    public static Spannable buildSummary(Context context, DayRecord daySpec)
    {
        if(daySpec == null) {
            return null;
        }

        Resources res = context.getResources();
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if(daySpec.intercourse > 0) {
            // heart icon and intercourse text
            if(ssb.length() > 0) {
                ssb.append("\n");
            }

            // Five spaces act as a placeholder that the ImageSpan below draws over; the label
            // follows after two more spaces.
            int start = ssb.length();
            ssb.append("     ");

            Drawable image = (BitmapDrawable) res.getDrawable(R.drawable.ic_heart_small_pdf);
            // Fixed 14 by 14 pixel bounds keep the small icons the same size whatever the
            // drawable's own size.
            image.setBounds(0, 0, 14, 14);
            ImageSpan imageSpan = new ImageSpan(image);
            ssb.setSpan(imageSpan, start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            ssb.append("  "+ context.getString(R.string.intercourse) +"  ");
        }

        if (daySpec.headache > 0) {
            // headache icon and text
            if(ssb.length() > 0) {
                ssb.append("\n");
            }

            int start = ssb.length();
            ssb.append("     ");

            Drawable image = (BitmapDrawable) res.getDrawable(R.drawable.ic_headache_small_pdf);
            image.setBounds(0, 0, 14, 14);
            ImageSpan imageSpan = new ImageSpan(image);
            ssb.setSpan(imageSpan, start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            ssb.append("  "+ context.getString(R.string.headache) +"  ");
        }

        if (daySpec.pms > 0) {
            // PMS icon and text
            if(ssb.length() > 0) {
                ssb.append("\n");
            }

            int start = ssb.length();
            ssb.append("     ");

            Drawable image = (BitmapDrawable) res.getDrawable(R.drawable.ic_pms_stream_pdf);
            image.setBounds(0, 0, 14, 14);
            ImageSpan imageSpan = new ImageSpan(image);
            ssb.setSpan(imageSpan, start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            ssb.append("  "+ context.getString(R.string.pms) +"  ");
        }

        long symptoms = daySpec.symptoms;
        int len = SymptomConstants.symptomFlags.length;
        boolean started = false;
        // A zero mask skips the whole section, heading included. The heading and any gap before it
        // are tinted by one span that starts at the old end of the text.
        if(symptoms != 0) {
            int start = ssb.length();
            if(start > 0) {
                ssb.append("\n\n");
            }
            ssb.append(context.getString(R.string.symptoms) + "\n");
            ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.action_button_black)),
                    start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            for(int i = 0; i < len; i++)
            {
                long symptom = SymptomConstants.symptomFlags[i];
                // A flag counts only if all its bits are set in the mask. For a mask of 5, the
                // flags at indexes 0 and 2 match and the one at index 1 does not, giving two
                // names.
                if( (symptom & symptoms) == symptom )
                {
                    // Names after the first are preceded by a comma and a space, so the list has
                    // no leading or trailing separator.
                    if(started)
                    {
                        ssb.append(", ");

                    }
                    started = true;
                    String name = context.getString(SymptomConstants.symptomLabels[i]);
                    ssb.append(name);
                }
            }
        }

        // Reset so the mood list gets its own first-item handling.
        started = false;
        long moods = daySpec.mood;
        // Moods are tested against EmptyArrays.longValues and labelled from EmptyArrays.intValues
        // at the same index, so intValues needs at least as many entries as longValues.
        len = EmptyArrays.longValues.length;
        if(moods != 0) {
            int start = ssb.length();
            if(start > 0) {
                ssb.append("\n");

                // A symptom list ends without a line break, so one newline starts the heading on
                // the next line. Without symptoms, only icon lines can precede, and the extra
                // newline leaves a blank line after them.
                if(symptoms == 0)
                {
                    ssb.append("\n");
                }
            }
            ssb.append(context.getString(R.string.moods) + "\n");
            ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.action_button_black)),
                    start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            for(int i = 0; i < len; i++)
            {
                long mood = EmptyArrays.longValues[i];
                if( (mood & moods) == mood )
                {
                    if(started)
                    {
                        ssb.append(", ");
                    }
                    started = true;
                    String name = context.getString(EmptyArrays.intValues[i]);
                    ssb.append(name);
                }
            }
        }

        double temperature = daySpec.temperature;
        if(temperature > 0) {
            int start = ssb.length();
            if(start > 0) {
                ssb.append("\n");

                // The blank line is added only when neither list section was written, meaning only
                // icon lines come before.
                if(symptoms == 0 && moods == 0)
                {
                    ssb.append("\n");
                }
            }

            ssb.append(context.getString(R.string.body_temperature)+"\n");
            ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.action_button_black)),
                    start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Printed with String.valueOf, so 36.6 appears as 36.6 and 37.0 as 37.0, with no unit
            // and no rounding.
            ssb.append(String.valueOf(temperature));
        }

        String notes = daySpec.note;
        // TextUtils.isEmpty treats null and an empty string alike, so either one skips the notes
        // section.
        if(!TextUtils.isEmpty(notes)) {
            int start = ssb.length();
            if(start > 0) {
                ssb.append("\n");

                if(symptoms == 0 && moods == 0 && temperature <= 0)
                {
                    ssb.append("\n");
                }
            }
            ssb.append(context.getString(R.string.cycle_notes) + "\n");
            ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.action_button_black)),
                    start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(notes);
        }
        return ssb;
    }

    /**
     * Builds the text for a day row. Unlike buildSummary, notes come right after the icon lines
     * and before symptoms, moods and temperature. Every headed section is preceded by a blank line
     * when anything came before it. With bigIcons false, no icons are drawn and section values are
     * indented by two spaces.
     */
    public static Spannable buildIconText(Context context, DayRecord daySpec,
                                          boolean bigIcons)
    {
        if(daySpec == null) {
            return null;
        }

        Resources res = context.getResources();
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        if(daySpec.intercourse > 0)
        {
            // heart icon and intercourse text
            if (ssb.length() > 0)
            {
                ssb.append("\n");
            }

            // Without big icons only the label text is appended, so the line still names
            // intercourse, headache or PMS in words.
            if(bigIcons) {
                int start = ssb.length();
                ssb.append("     ");

                Drawable image = androidx.appcompat.widget.AppCompatDrawableManager.get().getDrawable(context, R.drawable.ic_heart24);
                // SRC_IN keeps the icon's shape and replaces its colours with the red tint; the
                // bounds then use the drawable's intrinsic size.
                image.setColorFilter(res.getColor(R.color.designer_red), PorterDuff.Mode.SRC_IN);
                image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
                ImageSpan imageSpan = new ImageSpan(image);
                ssb.setSpan(imageSpan, start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            ssb.append("  " + context.getString(R.string.intercourse) + "  ");
        }

        if (daySpec.headache > 0)
        {
            // headache icon and text
            if (ssb.length() > 0)
            {
                ssb.append("\n");
            }

            if(bigIcons) {
                int start = ssb.length();
                ssb.append("     ");

                final Drawable image = androidx.appcompat.widget.AppCompatDrawableManager.get().getDrawable(context, R.drawable.ic_headache24);
                image.setColorFilter(res.getColor(R.color.designer_red), PorterDuff.Mode.SRC_IN);
                image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
                ImageSpan imageSpan = new ImageSpan(image);
                ssb.setSpan(imageSpan, start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            ssb.append("  " + context.getString(R.string.headache) + "  ");
        }

        if (daySpec.pms > 0)
        {
            // PMS icon and text
            if (ssb.length() > 0)
            {
                ssb.append("\n");
            }

            if(bigIcons) {
                int start = ssb.length();
                ssb.append("     ");

                // PMS uses a bitmap resource loaded through Resources instead of the AppCompat
                // manager, then gets the same tint and intrinsic bounds.
                BitmapDrawable image = (BitmapDrawable) res.getDrawable(R.drawable.ic_pms_stream);
                image.setColorFilter(res.getColor(R.color.designer_red), PorterDuff.Mode.SRC_IN);

                image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
                ImageSpan imageSpan = new ImageSpan(image);
                ssb.setSpan(imageSpan, start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            ssb.append("  " + context.getString(R.string.pms) + "  ");
        }

        String notes = daySpec.note;
        if(!TextUtils.isEmpty(notes)) {
            int start = ssb.length();
            if(start > 0) {
                // Icon lines do not end with a break, so any earlier content is followed by a
                // blank line here.
                ssb.append("\n\n");
            }
            ssb.append(context.getString(R.string.cycle_notes) + "\n");
            ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.action_button_black)),
                    start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The two-space indent lines the value up under its heading in the small-icon form
            // only.
            if(!bigIcons)
            {
                ssb.append("  ");
            }
            ssb.append(notes);
        }

        long symptoms = daySpec.symptoms;
        int len = SymptomConstants.symptomFlags.length;
        boolean started = false;
        if(symptoms != 0) {
            int start = ssb.length();
            if(start > 0) {
                ssb.append("\n\n");
            }
            ssb.append(context.getString(R.string.symptoms) + "\n");
            ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.action_button_black)),
                    start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            for(int i = 0; i < len; i++)
            {
                long symptom = SymptomConstants.symptomFlags[i];
                if( (symptom & symptoms) == symptom )
                {
                    if(started)
                    {
                        ssb.append(", ");

                    } else {
                        // The indent is written once, before the first matching name, so later
                        // names follow a comma without it.
                        if(!bigIcons)
                        {
                            ssb.append("  ");
                        }
                        started = true;
                    }
                    String name = context.getString(SymptomConstants.symptomLabels[i]);
                    ssb.append(name);
                }
            }
        }

        started = false;
        long moods = daySpec.mood;
        len = EmptyArrays.longValues.length;
        if(moods != 0) {
            int start = ssb.length();
            if(start > 0) {
                ssb.append("\n\n");
            }
            ssb.append(context.getString(R.string.moods) + "\n");
            ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.action_button_black)),
                    start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            for(int i = 0; i < len; i++)
            {
                long mood = EmptyArrays.longValues[i];
                if( (mood & moods) == mood )
                {
                    if(started)
                    {
                        ssb.append(", ");
                    } else {
                        if(!bigIcons)
                        {
                            ssb.append("  ");
                        }
                        started = true;
                    }
                    String name = context.getString(EmptyArrays.intValues[i]);
                    ssb.append(name);
                }
            }
        }

        double temperature = daySpec.temperature;
        if(temperature > 0) {
            int start = ssb.length();
            if(start > 0) {
                ssb.append("\n\n");
            }

            ssb.append(context.getString(R.string.body_temperature)+"\n");
            ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.action_button_black)),
                    start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if(!bigIcons)
            {
                ssb.append("  ");
            }
            ssb.append(String.valueOf(temperature));
        }

        return ssb;
    }

    /**
     * Replaces the data and resets the base date: the data's end date when data is present,
     * otherwise now. The full refresh also switches between the loading row and day rows, whose
     * view types differ.
     */
    public void setData(CycleData data) {
        this.data = data;
        if(data != null) {
            currentDate = data.getEndDate();
        } else {
            currentDate = Calendar.getInstance();
        }
        notifyDataSetChanged();
    }

    // Без данных показывается одна строка загрузки
    @Override
    public int getItemCount() {
        if (data == null) {
            return 1;
        }
        // With data, there is one row per day up to the cycle day count; a value of 0 gives an
        // empty list.
        return data.getCycleDay();
    }

    // Пока данные загружаются, возвращается тип строки загрузки
    @Override
    public int getItemViewType(int i) {
        if(data == null)
        {
            return 10;
        }
        // Day rows get RecyclerView's default type, 0, so any type other than 10 inflates a day
        // row.
        return super.getItemViewType(i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only day rows are bound. They exist only at positions of the non-loading type, which
        // requires data to be set.
        if (holder instanceof StreamViewHolder) {
            StreamViewHolder vh = (StreamViewHolder) holder;
            SparseIntArray intCounts = data.getIntCounts();
            SparseBooleanArray boolFlags = data.getBoolFlags();
            SparseIntArray intValues = data.getIntValues();
            SparseArray<DayRecord> entries = data.getEntries();

            // The shared base date moves forward by this row's position and moves back by the same
            // amount at the end; skipping the step back would shift every later row. For example,
            // a base day of 20 at position 3 shows day 23.
            currentDate.add(Calendar.DATE, position);
            int dayOfMonth = currentDate.get(Calendar.DATE);

            // The key built from the year, zero-based month and day looks up every per-day map and
            // this row's day record.
            int key = PeriodDatabase.toDateKey(currentDate.get(Calendar.YEAR),
                    currentDate.get(Calendar.MONTH), dayOfMonth);
            // Storing the key as the tag lets the shared click listener read which day's row was
            // clicked from the view it receives.
            vh.mainLayout.setTag(key);
            DayRecord daySpec = null;
            if(entries != null) {
                daySpec = entries.get(key);
            }

            // A null record gives null and a record with nothing set gives empty text; both hide
            // the symptoms view.
            Spannable spn = CalendarAdapter.buildIconText(context, daySpec, true);
            if(spn == null || spn.length() <= 0) {
                vh.symptomsView.setVisibility(View.GONE);
            } else {
                vh.symptomsView.setText(spn);
                vh.symptomsView.setVisibility(View.VISIBLE);
            }

            // The month header appears only on the first day of each month. It is formatted by
            // DateFormatUtils for Russian and by dateFormat otherwise.
            if (dayOfMonth == 1) {
                String displayName;
                if(LocaleUtils.isRussian()) {
                    displayName = DateFormatUtils.format(currentDate);
                } else {
                    displayName = dateFormat.format(currentDate.getTime());
                }
                vh.monthName.setText(displayName);
                vh.monthName.setVisibility(View.VISIBLE);
            } else {
                vh.monthName.setVisibility(View.GONE);
            }
            // Label priority is period count, then ovulation flag, then fertile number, then a
            // plain cycle day; missing keys read as 0 or false and fall through. For a period
            // count of 2, the text is the ordinal of 2 followed by the period-day string, in white
            // on the red background.
            int numericValue = intCounts.get(key);
            if (numericValue > 0) {
                vh.description.setTextColor(context.getResources().getColor(R.color.white));
                String value = OrdinalFormatter.ordinal(numericValue) + " "+ context.getString(R.string.period_day);
                vh.description.setText(value);
                vh.mainLayout.setBackgroundResource(R.drawable.selectable_period_red_bg);
            } else {
                vh.description.setTextColor(context.getResources().getColor(R.color.main_text_color));
                if (boolFlags.get(key)) {
                    vh.description.setText(R.string.ovulation_day);
                    vh.mainLayout.setBackgroundResource(R.drawable.selectable_ovulation_bg);
                } else {
                    int inum = intValues.get(key);
                    if (inum > 0) {
                        String value = OrdinalFormatter.ordinal(inum) + " "+ context.getString(R.string.fertile_day);
                        vh.description.setText(value);
                        vh.mainLayout.setBackgroundResource(R.drawable.selectable_fertile_bg);
                    } else {
                        vh.description.setText(R.string.cycle_day);
                        vh.mainLayout.setBackgroundResource(R.drawable.selectable_cycle_bg);
                    }
                }
            }

            Locale systemLocale;
            // On API level N and later, a Portuguese locale is replaced by the Brazil locale from
            // LocaleUtils for the weekday name; older levels always use the default locale.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (LocaleUtils.isPortugal()) {
                    systemLocale = LocaleUtils.getBrazilLocale();
                } else {
                    systemLocale = Locale.getDefault();
                }
            } else {
                systemLocale = Locale.getDefault();
            }

            vh.dayName.setText(currentDate.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, systemLocale));
            vh.dayNumber.setText(currentDate.get(Calendar.DATE) + "");

            currentDate.add(Calendar.DATE, -position);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // Type 10 is the loading row from getItemViewType; every other type gets a day row.
        if(viewType == 10)
        {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.loading_row, parent, false);
            return new LoadingViewHolder(v);
        }

        v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.stream_row, parent, false);
        StreamViewHolder vh = new StreamViewHolder(v);

        // The listener is set once per created holder, not on each bind, so recycled rows keep it.
        if(vh.mainLayout != null) {
            if(clickListener != null) {
                vh.mainLayout.setOnClickListener(clickListener);
            }
        }
        return vh;
    }

    // Форматирует дату с учётом локали
    public String formatDate(Calendar cal)
    {
        String formatted;
        if(LocaleUtils.isRussian()) {
            formatted = DateFormatUtils.format(cal);
        } else {
            try
            {
                formatted = dateFormat.format(cal.getTime());
            }
            catch (OutOfMemoryError e)
            {
                // On OutOfMemoryError the failure is logged through CrashLogger as a plain
                // Exception, and an empty string is returned instead of the error propagating.
                Exception ex = new Exception("java.text.DateFormat.format OutOfMemoryError");
                CrashLogger.logException(ex);
                formatted = "";
            }
        }

        return formatted;
    }

    public CycleData getData()
    {
        return data;
    }

    public Calendar getCurrentDate() {
        // A clone is returned so callers cannot move the base date that binding shifts and
        // restores.
        return (Calendar) currentDate.clone();
    }

    /**
     * Holds the inflated loading row; it keeps no view references.
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Caches the day row's child views, found by id once when the holder is created.
     */
    public static class StreamViewHolder extends RecyclerView.ViewHolder {
        public TextView description;
        public TextView dayNumber;
        public TextView dayName;
        public TextView monthName;
        public LinearLayout mainLayout;
        public TextView symptomsView;

        public StreamViewHolder(View view) {
            super(view);
            description = view.findViewById(R.id.decription);
            dayNumber = view.findViewById(R.id.day_number);
            dayName = view.findViewById(R.id.day_name);
            monthName = view.findViewById(R.id.month_name);
            mainLayout = view.findViewById(R.id.main_bg);
            symptomsView = view.findViewById(R.id.symptoms);
        }
    }
}
