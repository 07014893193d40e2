/*
 * Edits one DayRecord's note and three on/off flags: headache, intercourse and PMS. The record
 * arrives as a parcelable argument, and each tap flips its flag between 0 and 1, recolours the
 * button with the active or inactive colour and animates it when it turns on. The host collects
 * the edits through matches, which copies the trimmed note and the flags into the record it passes
 * in and returns true. ButterKnife binds the views in onCreateView.
 */
package com.zenrelix.periodlite;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.zenrelix.periodlite.utils.DayRecord;

import app.ui.DayRecordFilter;

public class BasicSymptomsFragment extends Fragment implements DayRecordFilter {

    /**
     * Read from the arguments in onCreate and changed by the taps; it stays null when no record
     * was passed, and every tap then does nothing.
     */
    private DayRecord dayRecord = null;

    /**
     * Placeholders until onCreate loads designer_red and blue_400 from the resources.
     */
    int activeColor = Color.RED;
    int inactiveColor = Color.BLACK;

    @BindView(R.id.headache)
    ImageButton headache;

    @BindView(R.id.intercourse)
    ImageButton intercourse;

    @BindView(R.id.pms)
    ImageButton pms;

    @BindView(R.id.note_text)
    EditText noteText;

    public static BasicSymptomsFragment newInstance(DayRecord day) {

        Bundle args = new Bundle();
        args.putParcelable("day_record_key", day);
        BasicSymptomsFragment fragment = new BasicSymptomsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Requires dayRecord to be non-null, since the flags are copied without a check. The note is
     * copied only while the view is bound, and it is trimmed, so "  tired " becomes "tired" and a
     * blank field becomes an empty string.
     */
    @Override
    public boolean matches(DayRecord updatedRecord) {
        if (null != noteText) {
            String note = noteText.getText().toString();
            if (null != note) {
                note = note.trim();
            }
            updatedRecord.setNote(note);
        }
        updatedRecord.intercourse = dayRecord.intercourse;
        updatedRecord.pms = dayRecord.pms;
        updatedRecord.headache = dayRecord.headache;
        return true;
    }

    @OnClick(R.id.headache)
    public void headache(View view) {

        if (dayRecord == null) {
            return;
        }

        // Any value above 0 counts as on, so a stored 2 turns off to 0 and 0 turns on to 1.
        if (dayRecord.headache > 0) {
            dayRecord.headache = 0;
        } else {
            dayRecord.headache = 1;
        }

        // SRC_ATOP tints only the icon's drawn pixels and keeps its transparent areas.
        headache.setColorFilter(dayRecord.headache > 0 ? activeColor : inactiveColor,
                PorterDuff.Mode.SRC_ATOP);

        // The animation plays only when the flag turns on.
        if (dayRecord.headache > 0) {
            YoYo.with(Techniques.RotateIn)
                    .duration(600)
                    .playOn(headache);
        }
    }

    @OnClick(R.id.intercourse)
    public void intercourse(View view) {

        if (dayRecord == null) {
            return;
        }

        // Same rule as headache: above 0 turns off to 0, otherwise on to 1, and RubberBand plays
        // only when it turns on.
        if (dayRecord.intercourse > 0) {
            dayRecord.intercourse = 0;
        } else {
            dayRecord.intercourse = 1;
        }

        intercourse.setColorFilter(dayRecord.intercourse > 0 ? activeColor : inactiveColor,
                PorterDuff.Mode.SRC_ATOP);

        if (dayRecord.intercourse > 0) {
            YoYo.with(Techniques.RubberBand)
                    .duration(600)
                    .playOn(intercourse);
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            dayRecord = args.getParcelable("day_record_key");
        }

        // Needs the fragment attached to an activity, which holds during onCreate.
        activeColor = getActivity().getResources().getColor(R.color.designer_red);
        inactiveColor = getActivity().getResources().getColor(R.color.blue_400);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.basic_symptoms_layout, container, false);
        ButterKnife.bind(this, view);

        if (dayRecord != null) {
            // The note is filled only on a fresh view creation; after re-creation the EditText
            // restores its own text, which may hold edits not yet saved to the record.
            if (savedInstanceState == null && null != noteText
                    && !TextUtils.isEmpty(dayRecord.note)) {
                noteText.setText(dayRecord.note);
                noteText.setSelection(noteText.length());
            }

            // Each button starts with the colour of the stored flag, using the same above-0 rule
            // as the taps.
            if (null != intercourse) {
                intercourse.setColorFilter(dayRecord.intercourse > 0 ? activeColor : inactiveColor,
                        PorterDuff.Mode.SRC_ATOP);
            }

            if (null != pms) {
                pms.setColorFilter(dayRecord.pms > 0 ? activeColor : inactiveColor,
                        PorterDuff.Mode.SRC_ATOP);
            }

            if (null != headache) {
                headache.setColorFilter(dayRecord.headache > 0 ? activeColor : inactiveColor,
                        PorterDuff.Mode.SRC_ATOP);
            }
        }

        // Keeps the soft keyboard hidden when the window gains focus, even with the note field on
        // screen.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @OnClick(R.id.pms)
    public void pms(View view) {

        if (dayRecord == null) {
            return;
        }

        // Same toggle rule as the other flags; Wave plays only when PMS turns on.
        if (dayRecord.pms > 0) {
            dayRecord.pms = 0;
        } else {
            dayRecord.pms = 1;
        }

        pms.setColorFilter(dayRecord.pms > 0 ? activeColor : inactiveColor,
                PorterDuff.Mode.SRC_ATOP);

        if (dayRecord.pms > 0) {
            YoYo.with(Techniques.Wave)
                    .duration(600)
                    .playOn(pms);
        }

    }
}
