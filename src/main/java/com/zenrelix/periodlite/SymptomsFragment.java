/*
 * Fragment form of the symptom and mood editor: newInstance stores a DayRecord in the arguments,
 * onCreate reads it back, and onCreateView builds two HashtagViews whose tags show a white icon
 * before their label, are preselected when all their mask bits are set in the record, and set or
 * clear those bits when toggled. Nothing is saved here; matches, from DayRecordFilter, copies the
 * edited symptoms and mood onto the record passed in and always returns true.
 */
package com.zenrelix.periodlite;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.greenfrvr.hashtagview.HashtagView;
import com.zenrelix.periodlite.utils.DayRecord;

import app.period.DimensionUtils;
import app.period.EmptyArrays;
import app.period.LabeledValue;
import app.period.SymptomConstants;
import app.ui.DayRecordFilter;

import java.util.ArrayList;
import java.util.List;

public class SymptomsFragment extends Fragment implements DayRecordFilter {

    @BindView(R.id.symptoms)
    protected HashtagView symptomsView;
    @BindView(R.id.moods)
    protected HashtagView moodsView;

    private DayRecord dayRecord = null;

    /**
     * The record travels in the arguments bundle under "day_record_key", so it is restored from
     * there when the system recreates the fragment.
     */
    public static SymptomsFragment newInstance(DayRecord dayRecord) {
        Bundle b = new Bundle();
        b.putParcelable("day_record_key", dayRecord);

        SymptomsFragment cf = new SymptomsFragment();
        cf.setArguments(b);

        return cf;
    }

    @Override
    public boolean matches(DayRecord record) {
        // Overwrites the caller's symptoms and mood with this fragment's edits and accepts every
        // record; dayRecord must be non-null by this point.
        record.symptoms = dayRecord.symptoms;
        record.mood = dayRecord.mood;
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle data = getArguments();
        // Without arguments dayRecord stays null: no tag is preselected and toggles change
        // nothing.
        if(data != null) {
            dayRecord = data.getParcelable("day_record_key");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.symptoms_fragment_layout,
                container,
                false);

        // Binds the annotated fields to views inside v, so it must follow the inflate and precede
        // any use of symptomsView or moodsView.
        ButterKnife.bind(this, v);
        final int symptomSize = SymptomConstants.symptomLabels.length;
        List<LabeledValue> items = new ArrayList<LabeledValue>(symptomSize);
        // Each index i reads a label resource, a mask and an icon resource from the three
        // SymptomConstants arrays, which must be at least as long as symptomLabels.
        for (int i = 0; i < symptomSize; i++) {
            items.add(new LabeledValue(
                    getString(
                            SymptomConstants.symptomLabels[i]),
                    SymptomConstants.symptomFlags[i],
                    SymptomConstants.symptomResIds[i]));
        }

        // setData takes the items with a DataTransform that turns each into its displayed text and
        // a DataSelector that decides which tags start selected.
        symptomsView.setData(items, new HashtagView.DataTransform() {
                    @Override
                    public CharSequence prepare(Object item) {
                        LabeledValue labelItem = (LabeledValue) item;
                        return buildLabel(labelItem);
                    }

                    public CharSequence buildLabel(LabeledValue labelItem) {
                        SpannableStringBuilder builder = new SpannableStringBuilder();

                        // white icon shown as an image span in front of the label
                        Drawable drawable = AppCompatDrawableManager.get().getDrawable(getContext(), labelItem.getCount());
                        Resources r = getResources();
                        // SRC_IN tints the icon white while keeping its transparent areas.
                        drawable.setColorFilter(
                                r.getColor(R.color.white),
                                PorterDuff.Mode.SRC_IN);

                        // An ImageSpan draws its drawable within these bounds, so they are set to
                        // a 24 dp square via DimensionUtils.dpToPx.
                        drawable.setBounds(
                                0,
                                0,
                                (int) DimensionUtils.dpToPx(r, 24),
                                (int) DimensionUtils.dpToPx(r, 24));

                        int pos = builder.length();
                        // The span covers these five placeholder spaces, so the icon is drawn in
                        // their place, followed by two spaces and the label.
                        builder.append("     ");
                        builder.setSpan(
                                new ImageSpan(drawable),
                                pos,
                                builder.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        builder.append("  " + labelItem.toString());
                        return builder;
                    }
                }, new HashtagView.DataSelector() {
                    @Override
                    public boolean preselect(Object item) {
                        LabeledValue labelItem = (LabeledValue) item;
                        return matchesFilter(labelItem);
                    }

                    public boolean matchesFilter(LabeledValue labelItem) {
                        if(dayRecord == null) {
                            return false;
                        }

                        // All-bits test: mask 0b1000 with symptoms 0b1010 gives 0b1000, equal to
                        // the mask, so the tag starts selected; with symptoms 0b0010 it gives 0
                        // and does not.
                        return (labelItem.getTimeMillis() & dayRecord.symptoms)
                                == labelItem.getTimeMillis();
                    }
                });



        symptomsView.addOnTagSelectListener(new HashtagView.TagsSelectListener() {
            @Override
            public void onItemSelected(Object item, boolean selected) {
                LabeledValue h = (LabeledValue) item;
                if(dayRecord == null) {
                    return;
                }
                long symptomBits = dayRecord.symptoms;
                // OR adds the tag's bits; AND with the complement removes only them, e.g. symptoms
                // 0b1010 minus mask 0b1000 leaves 0b0010.
                if(selected) {
                    symptomBits = symptomBits | h.getTimeMillis();
                } else {
                    symptomBits = symptomBits & (~h.getTimeMillis());
                }
                // The change lands on this fragment's own record and reaches the caller only
                // through matches.
                dayRecord.symptoms = symptomBits;
            }
        });

        // Mood items come from three parallel EmptyArrays arrays, so each must be at least as long
        // as intValues.
        final int moodSize = EmptyArrays.intValues.length;
        List<LabeledValue> moodItems = new ArrayList<LabeledValue>(moodSize);
        for (int i = 0; i < moodSize; i++) {
            moodItems.add(new LabeledValue(
                    getString(EmptyArrays.intValues[i]),
                    EmptyArrays.longValues[i],
                    EmptyArrays.otherIntValues[i]));
        }

        // Mood tags use the same icon-and-label drawing as the symptom tags, with their bits kept
        // in dayRecord.mood.
        moodsView.setData(moodItems, new HashtagView.DataTransform() {
            @Override
            public CharSequence prepare(Object item) {
                LabeledValue mood = (LabeledValue) item;
                return buildLabel(mood);
            }

            public CharSequence buildLabel(LabeledValue mood) {
                SpannableStringBuilder builder = new SpannableStringBuilder();

                // white icon shown as an image span in front of the label
                Drawable drawable = AppCompatDrawableManager.get().getDrawable(getContext(), mood.getCount());
                Resources r = getResources();
                drawable.setColorFilter(
                        r.getColor(R.color.white),
                        PorterDuff.Mode.SRC_IN);

                drawable.setBounds(
                        0,
                        0,
                        (int) DimensionUtils.dpToPx(r, 24),
                        (int) DimensionUtils.dpToPx(r, 24));

                int pos = builder.length();
                builder.append("     ");
                builder.setSpan(
                        new ImageSpan(drawable),
                        pos,
                        builder.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                builder.append("  " + mood.toString());
                return builder;
            }
        }, new HashtagView.DataSelector() {
                    @Override
                    public boolean preselect(Object item) {
                        LabeledValue moodItem = (LabeledValue) item;
                        return matchesFilter(moodItem);
                    }

                    public boolean matchesFilter(LabeledValue moodItem) {
                        if(dayRecord == null) {
                            return false;
                        }
                        // Same all-bits rule as for symptoms, checked against dayRecord.mood.
                        return (moodItem.getTimeMillis() & dayRecord.mood)
                                == moodItem.getTimeMillis();
                    }
                });



        moodsView.addOnTagSelectListener(new HashtagView.TagsSelectListener() {
            @Override
            public void onItemSelected(Object item, boolean selected) {
                LabeledValue h = (LabeledValue) item;
                if(dayRecord == null) {
                    return;
                }
                long moodBits = dayRecord.mood;
                // Same toggle as for symptoms, applied to the mood mask.
                if(selected) {
                    moodBits = moodBits | h.getTimeMillis();
                } else {
                    moodBits = moodBits & (~h.getTimeMillis());
                }
                dayRecord.mood = moodBits;
            }
        });

        return v;
    }

}
