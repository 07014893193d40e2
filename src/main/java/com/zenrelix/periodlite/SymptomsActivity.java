/*
 * Screen that edits one day's symptoms and moods as bit masks on a DayRecord received through the
 * "day_record_key" intent extra. Each of the two HashtagViews lists tags built from parallel
 * constant arrays, draws each with a white 24 dp icon before its text, preselects tags whose mask
 * bits are all set in the record, and sets or clears those bits as tags are toggled. The edits
 * stay in memory until back is pressed, when the record is saved with SaveRecordTask and returned
 * as the result.
 */
package com.zenrelix.periodlite;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatDrawableManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.greenfrvr.hashtagview.HashtagView;
import com.zenrelix.periodlite.utils.DayRecord;

import app.period.DimensionUtils;
import app.period.EmptyArrays;
import app.period.LabeledValue;
import app.period.PinLockManager;
import app.period.SaveRecordTask;
import app.period.SymptomConstants;
import period.ThemeManager;
import backup.ActivityTracker;

import java.util.ArrayList;
import java.util.List;

public class SymptomsActivity extends AppCompatActivity {

    @BindView(R.id.symptoms)
    protected HashtagView symptomsView;
    @BindView(R.id.moods)
    protected HashtagView moodsView;

    private DayRecord dayRecord = null;

    @Override
    public void onBackPressed() {
        // With no record nothing is saved and no result is set, so the caller gets the default
        // canceled result.
        if(dayRecord != null) {
            SaveRecordTask saveRecord = new SaveRecordTask(dayRecord);
            saveRecord.execute();
            Intent data = new Intent();
            data.putExtra("day_record_key", dayRecord);
            setResult(Activity.RESULT_OK, data);
        }

        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not receive the edited record.
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before setContentView so the inflated views pick it up.
        ThemeManager.applyHomeTheme(this);

        setContentView(R.layout.symptoms_layout);

        // Binding must follow setContentView because it looks the annotated views up in the
        // inflated layout.
        ButterKnife.bind(this);
        Intent data = getIntent();
        // May be null; then no tag is preselected and toggles are ignored.
        dayRecord = data.getParcelableExtra("day_record_key");
        final int symptomSize = SymptomConstants.symptomLabels.length;
        List<LabeledValue> items = new ArrayList<LabeledValue>(symptomSize);
        // The three SymptomConstants arrays are read at the same index i (label string resource,
        // mask bits, icon drawable resource), so the flags and icon arrays must be at least as
        // long as the labels.
        for (int i = 0; i < symptomSize; i++) {
            items.add(new LabeledValue(
                    getString(
                            SymptomConstants.symptomLabels[i]),
                    SymptomConstants.symptomFlags[i],
                    SymptomConstants.symptomResIds[i]));
        }

        symptomsView.setData(items, new HashtagView.DataTransform() {
            @Override
            public CharSequence prepare(Object item) {
                LabeledValue labelItem = (LabeledValue) item;
                return buildLabel(labelItem);
            }
            public CharSequence buildLabel(LabeledValue labelItem) {
                SpannableStringBuilder builder = new SpannableStringBuilder();

                // white icon shown as an image span in front of the label
                Drawable drawable = AppCompatDrawableManager.get().getDrawable(SymptomsActivity.this, labelItem.getCount());
                Resources r = getResources();
                // SRC_IN keeps the icon's shape from its alpha but paints it entirely white.
                drawable.setColorFilter(
                        r.getColor(R.color.white),
                        PorterDuff.Mode.SRC_IN);

                // An ImageSpan draws its drawable within these bounds, so they are set explicitly
                // to 24 dp on each side as converted by DimensionUtils.dpToPx.
                drawable.setBounds(
                        0,
                        0,
                        (int) DimensionUtils.dpToPx(r, 24),
                        (int) DimensionUtils.dpToPx(r, 24));

                int pos = builder.length();
                // The five spaces are a placeholder the ImageSpan covers, so the icon is drawn in
                // their place; two more spaces then separate icon and label.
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

                // A tag is preselected only when every bit of its mask is set: mask 0b0100 against
                // symptoms 0b0110 gives 0b0100, a match, while against 0b0010 it gives 0, no
                // match.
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
                if(selected) {
                    // Selecting ORs the tag's bits in; deselecting clears only those bits, e.g.
                    // symptoms 0b0110 with mask 0b0100 removed becomes 0b0010, leaving other tags'
                    // bits unchanged.
                    symptomBits = symptomBits | h.getTimeMillis();
                } else {
                    symptomBits = symptomBits & (~h.getTimeMillis());
                }
                // Only the in-memory record changes here; it is saved on back press.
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

        // Mood tags are built and drawn exactly like symptom tags, but their mask bits are kept in
        // dayRecord.mood.
        moodsView.setData(moodItems, new HashtagView.DataTransform() {
            @Override
            public CharSequence prepare(Object item) {
                LabeledValue mood = (LabeledValue) item;
                return buildLabel(mood);
            }

            public CharSequence buildLabel(LabeledValue mood) {
                SpannableStringBuilder builder = new SpannableStringBuilder();

                // white icon shown as an image span in front of the label
                Drawable drawable = AppCompatDrawableManager.get().getDrawable(SymptomsActivity.this, mood.getCount());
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
                if(selected) {
                    // Same set or clear toggle as for symptoms, applied to dayRecord.mood.
                    moodBits = moodBits | h.getTimeMillis();
                } else {
                    moodBits = moodBits & (~h.getTimeMillis());
                }
                dayRecord.mood = moodBits;
            }
        });
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume: the pause is reported to ActivityTracker and
        // PinLockManager.markActive, and every resume reports back and calls showLockIfNeeded.
        ActivityTracker.activityPaused();
        PinLockManager.getInstance().markActive();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.activityResumed();
        PinLockManager.getInstance().showLockIfNeeded(this);
    }
}
