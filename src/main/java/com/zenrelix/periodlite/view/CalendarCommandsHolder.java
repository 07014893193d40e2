/*
 * Drives five buttons (intercourse, headache, note, PMS and more) for one selected DayRecord. init
 * must run first to bind the buttons with ButterKnife and load the colours; setDayValue then
 * attaches a record and its position and tints each button. The toggle and note handlers change
 * the record in place, tint the button again and hand the record to a SavePeriodFragment kept
 * under the tag "SaveTaskFragment", while more opens SymptomsActivity with the record. Every
 * handler returns at once until a record and a non-negative position are set.
 */
package com.zenrelix.periodlite.view;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.zenrelix.periodlite.HomeActivity;
import com.zenrelix.periodlite.R;
import com.zenrelix.periodlite.SymptomsActivity;
import com.zenrelix.periodlite.utils.DayRecord;

import app.ui.CommentDialogBuilder;
import app.period.ui.SavePeriodFragment;

import java.util.Calendar;
import java.util.GregorianCalendar;

import period.ThemeManager;

public class CalendarCommandsHolder {

    private DayRecord dayRecord;
    /**
     * A value of -1 means no day is selected. loadFromIntent sets the record but not the position,
     * so clicks stay ignored until setDayValue supplies one.
     */
    private int position = -1;
    private Context context;

    @BindView(R.id.intercourse)
    AppCompatImageButton intercourse;

    @BindView(R.id.headache)
    AppCompatImageButton headache;

    @BindView(R.id.comment)
    AppCompatImageButton note;

    @BindView(R.id.pms)
    AppCompatImageButton pms;

    @BindView(R.id.more)
    AppCompatImageButton more;

    /**
     * Fallback colours, replaced by resource colours in init.
     */
    int activeColor = Color.RED;
    int inactiveColor = Color.BLACK;
    int noteColor = Color.YELLOW;


    public CalendarCommandsHolder() {
    }

    /**
     * Walks the chain of ContextWrapper base contexts, because a view's context may wrap the
     * activity rather than be the activity itself. Returns null when no FragmentActivity is found.
     */
    private FragmentActivity findActivity(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Reuses the fragment already registered under the tag, so repeated clicks do not add
     * duplicates, and commitAllowingStateLoss avoids an exception when the activity has already
     * saved its state. Without an activity the record is not saved.
     */
    private void startSaveTask(View view) {
        FragmentActivity activity = findActivity(view);
        if (activity != null) {
            FragmentManager fm = activity.getSupportFragmentManager();
            SavePeriodFragment fragment = (SavePeriodFragment) fm.findFragmentByTag("SaveTaskFragment");
            if (fragment == null) {
                // ... Create the new task
                fragment = new SavePeriodFragment();
                fm.beginTransaction().add(fragment, "SaveTaskFragment").commitAllowingStateLoss();
            }
            fragment.saveDayRecord(dayRecord);
        }
    }

    /**
     * Opens a note dialog prefilled with the day's note, with the day's weekday, date and year as
     * its message.
     */
    @OnClick({R.id.comment})
    public void comment(final View view) {
        if (dayRecord == null || position < 0) {
            return;
        }
        Calendar calendar = new GregorianCalendar(dayRecord.year, dayRecord.month, dayRecord.day);
        String dateTime = android.text.format.DateUtils.formatDateTime(
                context,
                calendar.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);

        CommentDialogBuilder builder = new CommentDialogBuilder(context, ThemeManager.getAlertDialogTheme());
        builder.setNote(dayRecord.note)
                .setListener(new CommentDialogBuilder.NoteListener() {
                    @Override
                    public void onNoteEntered(String input) {
                        Log.d("CalCMDHolder", "input: " + input);
                        // The field is read when the note is entered, so the note goes to
                        // whichever record is current at that moment.
                        getDayRecord().setNote(input);
                        saveRecord(view);
                        // The icon takes the note colour for a non-empty note and returns to the
                        // inactive colour when the note is cleared; the animation plays only for
                        // non-empty input.
                        note.setColorFilter(TextUtils.isEmpty(getDayRecord().note) ? inactiveColor : noteColor, PorterDuff.Mode.SRC_ATOP);
                        if (!TextUtils.isEmpty(input)) {
                            YoYo.with(Techniques.Landing)
                                    .duration(1200)
                                    .playOn(note);
                        }

                    }
                })
                .setTitle(R.string.daily_note)
                .setMessage(dateTime)
                .show();
    }

    private DayRecord getDayRecord() {
        return dayRecord;
    }

    private void saveRecord(View view) {
        startSaveTask(view);
    }

    /**
     * Requires init to have bound the buttons. Any positive flag counts as active, and the more
     * button is active when mood or symptoms is positive.
     */
    public void setDayValue(DayRecord event, boolean newSelection, int _position) {
        Log.d("CalCMDHolder", "SetDayValue: " + event);
        dayRecord = event;
        position = _position;
        intercourse.setColorFilter(event.intercourse > 0 ? activeColor : inactiveColor, PorterDuff.Mode.SRC_ATOP);
        headache.setColorFilter(event.headache > 0 ? activeColor : inactiveColor, PorterDuff.Mode.SRC_ATOP);
        note.setColorFilter(TextUtils.isEmpty(event.note) ? inactiveColor : noteColor, PorterDuff.Mode.SRC_ATOP);
        pms.setColorFilter(event.pms > 0 ? activeColor : inactiveColor, PorterDuff.Mode.SRC_ATOP);
        more.setColorFilter(event.mood > 0 || event.symptoms > 0 ? activeColor : inactiveColor, PorterDuff.Mode.SRC_ATOP);
    }

    public void init(View view, Context c) {
        context = c;
        activeColor = c.getResources().getColor(R.color.designer_red);
        inactiveColor = c.getResources().getColor(R.color.designer_blue);
        noteColor = c.getResources().getColor(R.color.yellow_600);

        ButterKnife.bind(this, view);
    }

    /**
     * Restores the record from the "day_record_key" extra, the same key more writes, and tints
     * only the more button; position keeps its current value.
     */
    public void loadFromIntent(Intent intent) {
        if (intent != null) {
            dayRecord = intent.getParcelableExtra("day_record_key");
            if (dayRecord != null) {
                more.setColorFilter(dayRecord.mood > 0 || dayRecord.symptoms > 0 ? activeColor : inactiveColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * Toggles the headache flag: any positive value becomes 0 and 0 becomes 1, so a stored 2
     * toggles to 0. The change is saved before the animation, which plays only when the flag turns
     * on.
     */
    @OnClick({R.id.headache})
    public void headache(final View view) {
        if (dayRecord == null || position < 0) {
            return;
        }
        if (dayRecord.headache > 0) {
            dayRecord.headache = 0;
        } else {
            dayRecord.headache = 1;
        }
        headache.setColorFilter(dayRecord.headache > 0 ? activeColor : inactiveColor, PorterDuff.Mode.SRC_ATOP);
        startSaveTask(view);
        if (dayRecord.headache > 0) {
            YoYo.with(Techniques.RotateIn)
                    .duration(600)
                    .playOn(headache);
        }
    }


    /**
     * Same toggle, save and animate sequence as headache, applied to the intercourse flag.
     */
    @OnClick({R.id.intercourse})
    public void intercourse(final View view) {
        if (dayRecord == null || position < 0) {
            return;
        }
        if (dayRecord.intercourse > 0) {
            dayRecord.intercourse = 0;
        } else {
            dayRecord.intercourse = 1;
        }
        intercourse.setColorFilter(dayRecord.intercourse > 0 ? activeColor : inactiveColor, PorterDuff.Mode.SRC_ATOP);
        startSaveTask(view);
        if (dayRecord.intercourse > 0) {
            YoYo.with(Techniques.RubberBand)
                    .duration(600)
                    .playOn(intercourse);
        }
    }

    /**
     * Requires the context passed to init to be a HomeActivity; the result comes back to its
     * onActivityResult with request code 1014.
     */
    @OnClick({R.id.more})
    public void more(View view) {
        if (dayRecord == null || position < 0) {
            return;
        }
        Intent mIntent = new Intent(context, SymptomsActivity.class);
        mIntent.putExtra("day_record_key", dayRecord);
        ((HomeActivity) context).startActivityForResult(mIntent, 1014);
    }

    /**
     * Same toggle, save and animate sequence as headache, applied to the pms flag.
     */
    @OnClick({R.id.pms})
    public void pms(final View view) {
        if (dayRecord == null || position < 0) {
            return;
        }
        if (dayRecord.pms > 0) {
            dayRecord.pms = 0;
        } else {
            dayRecord.pms = 1;
        }
        pms.setColorFilter(dayRecord.pms > 0 ? activeColor : inactiveColor, PorterDuff.Mode.SRC_ATOP);
        startSaveTask(view);
        if (dayRecord.pms > 0) {
            YoYo.with(Techniques.Wave)
                    .duration(600)
                    .playOn(pms);
        }
    }
}
