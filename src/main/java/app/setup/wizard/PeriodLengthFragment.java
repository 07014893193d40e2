/*
 * Lets the setup wizard user pick an average period length from a wheel of 1 to 10 days.
 * onCreateView sets the title and backup notice, takes the shared CycleInfo from the hosting
 * SetupActivity, seeds periodLength from it, and builds the wheel. Each wheel change is written
 * back into CycleInfo unless that object is flagged to use custom lengths.
 */
package app.setup.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenrelix.periodlite.R;
import com.zenrelix.periodlite.SetupActivity;

import kankan.wheel.widget.WheelView;

import app.period.CycleInfo;
import period.ThemeManager;
import base.BaseFragment;
import kankan.wheel.widget.adapters.NumericWheelAdapter;
import kankan.wheel.widget.OnWheelChangedListener;

public class PeriodLengthFragment extends BaseFragment {
    /**
     * Set in setupWheel and stays null if the layout has no wheel_period view.
     */
    WheelView wheelPeriod;
    NumericWheelAdapter adapter;
    int periodLength;
    private CycleInfo periodInfo;
    /**
     * Reads the wheel position rather than newValue. Index 0 means 1 day, so index 4 gives 5 days.
     * The shared CycleInfo is updated only while useCustomLengths is false.
     */
    OnWheelChangedListener periodChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            periodLength = wheelPeriod.getCurrentItem() + 1;
            if (!periodInfo.useCustomLengths) {
                periodInfo.periodLength = periodLength;
            }
        }
    };


    public PeriodLengthFragment(){

    }

    public static PeriodLengthFragment newInstance(){
        PeriodLengthFragment fragment = new PeriodLengthFragment();
        return fragment;
    }

    /**
     * Skips setup when the layout lacks the wheel. The adapter range 1..10 and the +1 offset in
     * the listener must match. The listener is added after positioning, so the initial placement
     * does not write into CycleInfo.
     */
    public void setupWheel(View parentView) {
        wheelPeriod = parentView.findViewById(R.id.wheel_period);
        if (wheelPeriod == null) {
            return;
        }

        adapter = new NumericWheelAdapter(getActivity(), 1, 10);
        adapter.setItemResource(R.layout.wheel_text_item);
        adapter.setItemTextResource(butterknife.R.id.text);
        wheelPeriod.setTintColor(ThemeManager.getPrimaryColor(getActivity()));
        wheelPeriod.setViewAdapter(adapter);
        wheelPeriod.setVisibleItems(3);
        // Expects periodLength already loaded and within 1..10. For example, 5 becomes index 4.
        wheelPeriod.setCurrentItem(periodLength - 1);
        wheelPeriod.addChangingListener(periodChangedListener);
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.period_layout, container, false);

        TextView titleView = view.findViewById(android.R.id.title);
        if (titleView != null) {
            if (((SetupActivity) getActivity()).isDataFromBackup()) {
                titleView.setText(R.string.avg_period_len);
                TextView backupView = view.findViewById(R.id.data_from_backup);
                if (backupView != null) {
                    backupView.setVisibility(View.VISIBLE);
                }
            } else {
                titleView.setText(R.string.wizard_period_len_label);
            }
        }

        // Must run before setupWheel, because both the initial wheel position and the listener's
        // writes depend on periodInfo being set.
        periodInfo = ((SetupActivity) getActivity()).getWizardData();
        periodLength = periodInfo.periodLength;

        setupWheel(view);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setMenuVisibility(final boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }


}
