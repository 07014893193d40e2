/*
 * Lets the setup wizard user pick an average cycle length from a wheel of 10 to 55 days.
 * onCreateView takes the shared CycleInfo from the hosting SetupActivity, seeds cycleLength from
 * it, and then builds the wheel around that value. Each wheel change is written back into the same
 * CycleInfo object, unless that object is flagged to use custom lengths. The title text and backup
 * notice change when the wizard data came from a backup.
 */
package app.setup.wizard;

import android.content.Context;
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

public class CycleLengthFragment extends BaseFragment {
    /**
     * Created in setupWheel and stays null if the inflated layout has no wheel_cycle view.
     */
    WheelView wheelCycle;
    NumericWheelAdapter adapter;
    private CycleInfo periodInfo;
    int cycleLength;
    /**
     * Derives the length from the wheel's current position rather than from newValue. Index 0 maps
     * to 10 days, so index 7 gives 17. The result reaches the shared CycleInfo only while
     * useCustomLengths is false; otherwise only the local field changes.
     */
    OnWheelChangedListener cycleChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            cycleLength = wheelCycle.getCurrentItem() + 10;
            if (!periodInfo.useCustomLengths) {
                periodInfo.cycleLength = cycleLength;
            }
        }
    };

    public CycleLengthFragment(){

    }

    public static CycleLengthFragment newInstance(){
        CycleLengthFragment fragment = new CycleLengthFragment();
        return fragment;
    }



    /**
     * Returns without building anything when the layout lacks the wheel. The adapter range 10..55
     * and the +10 offset in the listener must stay in step. The wheel is positioned before the
     * listener is attached, so the initial setCurrentItem cannot trigger a write back into
     * CycleInfo.
     */
    public void setupWheel(View parentView) {
        wheelCycle = parentView.findViewById(R.id.wheel_cycle);
        if (wheelCycle == null) {
            return;
        }
        adapter = new NumericWheelAdapter(getActivity(), 10, 55);
        adapter.setItemResource(R.layout.wheel_text_item);
        adapter.setItemTextResource(butterknife.R.id.text);
        wheelCycle.setTintColor(ThemeManager.getPrimaryColor(getActivity()));
        wheelCycle.setViewAdapter(adapter);
        wheelCycle.setVisibleItems(3);
        // Expects cycleLength already loaded from CycleInfo and within 10..55. For example, 28
        // becomes index 18.
        wheelCycle.setCurrentItem(cycleLength - 10);
        wheelCycle.addChangingListener(cycleChangedListener);
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.cycle_layout, container, false);

        // Must run before cycleLength is read below. It also re-fetches the data in case onAttach
        // ran against a different activity instance.
        periodInfo = ((SetupActivity) getActivity()).getWizardData();

        TextView titleView = view.findViewById(android.R.id.title);
        if (titleView != null) {
            if (((SetupActivity) getActivity()).isDataFromBackup()) {
                titleView.setText(R.string.avg_cycle_len);
                TextView backupView = view.findViewById(R.id.data_from_backup);
                if (backupView != null) {
                    backupView.setVisibility(View.VISIBLE);
                }
            } else {
                titleView.setText(R.string.wizard_cycle_len_label);
            }
        }
        cycleLength = periodInfo.cycleLength;

        setupWheel(view);

        return view;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Caches the shared wizard data as soon as the fragment is attached, which casts the host
        // to SetupActivity.
        periodInfo = ((SetupActivity) getActivity()).getWizardData();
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
