/*
 * Lets the user pick an average cycle length between 10 and 55 days on a wheel, and stores it in
 * the shared period master data when asked. onCreateView takes the starting value from saved state
 * or from the stored master data. setupWheel maps that value to a wheel index by subtracting 10,
 * and the change listener maps it back by adding 10. isReady, from ResultHandler, writes the
 * chosen value and returns whether the save succeeded.
 */
package app.period.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenrelix.periodlite.R;

import kankan.wheel.widget.WheelView;
import period.MasterDataManager;
import period.PeriodMasterData;
import period.ThemeManager;
import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class CycleLengthFragment extends Fragment implements ResultHandler {

    WheelView cycleWheel;
    NumericWheelAdapter cycleAdapter;
    /**
     * Chosen length in days, kept in step with the wheel by scrollListener and saved under
     * "cycle_len_key".
     */
    int cycleLength;

    public static CycleLengthFragment newInstance() {
        CycleLengthFragment fragment = new CycleLengthFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cycle_layout, container, false);
        TextView textView = view.findViewById(android.R.id.title);
        textView.setText(R.string.avg_cycle_len);

        // Saved state wins over stored data, so a rebuilt view keeps a value the user scrolled to
        // but has not yet saved.
        if (savedInstanceState != null) {
            cycleLength = savedInstanceState.getInt("cycle_len_key");
        } else {
            cycleLength = PeriodMasterData.get(getActivity()).cycleLength;
        }

        setupWheel(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("cycle_len_key", cycleLength);
    }

    @Override
    public boolean isReady() {
        PeriodMasterData masterData = PeriodMasterData.get(getActivity());
        // With auto calculation on, the calculated length is overwritten too, so both fields hold
        // the user's choice.
        masterData.cycleLength = cycleLength;
        if (masterData.autoCalculation) {
            masterData.calcCycleLength = cycleLength;
        }
        boolean saveResult = MasterDataManager.save(getActivity(), masterData);
        return saveResult;
    }

    @Override
    public int[] getIds() {
        // Always the pair {1, 0}, whatever the state, unlike PeriodEndFragment, whose array
        // depends on autoCalculation.
        int[] ids = new int[2];
        ids[0] = 1;
        ids[1] = 0;
        return ids;
    }

    @Override
    public void handleResult(Intent data) {

    }

    @Override
    public String getKey() {
        return "SettingsBasicFragment";
    }

    OnWheelChangedListener scrollListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // Reads the wheel itself rather than newValue; index 0 stands for 10 days.
            cycleLength = cycleWheel.getCurrentItem() + 10;
        }
    };

    public void setupWheel(View rootView) {
        cycleWheel = rootView.findViewById(R.id.wheel_cycle);
        // Without the wheel in the layout, nothing is wired and cycleLength keeps its loaded
        // value.
        if (cycleWheel != null) {
            cycleAdapter = new NumericWheelAdapter(getActivity(), 10, 55);
            cycleAdapter.setItemResource(R.layout.wheel_text_item);
            cycleAdapter.setItemTextResource(butterknife.R.id.text);
            cycleWheel.setTintColor(ThemeManager.getAccentColor(getActivity()));
            cycleWheel.setViewAdapter(cycleAdapter);
            cycleWheel.setVisibleItems(3);
            // A stored length of 28 selects index 18; the listener is added after this call, so
            // positioning does not run it.
            cycleWheel.setCurrentItem(cycleLength - 10);
            cycleWheel.addChangingListener(scrollListener);
        }
    }
}
