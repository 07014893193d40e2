/*
 * Lets the user pick the average cycle length on a wheel from 10 to 55 days and writes it into the
 * shared CycleInfo. The value lives in cycleLength: onCreateView sets it from saved state or from
 * the shared cycle, and the wheel listener updates it. save() then copies it back and persists it
 * through MasterDataManager.save.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenrelix.periodlite.R;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import app.period.CycleInfo;
import app.period.MasterDataManager;
import period.ThemeManager;

public class CycleLengthFragment extends Fragment implements SettingsPage {

    private static final String CYCLE_LEN_KEY = "cycle_len_key";

    WheelView wheel;
    NumericWheelAdapter wheelAdapter;
    /**
     * Length in days; the wheel item index is this value minus 10.
     */
    int cycleLength;

    public CycleLengthFragment() {
        // Required empty public constructor
    }

    public static CycleLengthFragment newInstance() {
        return new CycleLengthFragment();
    }

    @Override
    public void saveToIntent(Intent data) {

    }

    @Override
    public String getFragmentTag() {
        return "SettingsBasicFragment";
    }

    @Override
    public int[] getRequestCodes() {
        // Returns the two codes 1 and 0, in that order.
        return new int[]{1, 0};
    }

    @Override
    public boolean save() {
        CycleInfo data = CycleInfo.getInstance(getActivity());
        data.cycleLength = cycleLength;
        // With custom lengths on, the chosen length is also kept as cycleLengthSetting.
        if(data.useCustomLengths) {
            data.cycleLengthSetting = data.cycleLength;
        }

        // Returns whatever MasterDataManager.save reports for the shared object.
        return MasterDataManager.save(getActivity(), data);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.cycle_layout, container, false);

        TextView title = v.findViewById(android.R.id.title);
        title.setText(R.string.avg_cycle_len);

        // Saved state takes precedence, so a recreated page keeps an unsaved wheel choice instead
        // of the stored length.
        if (savedInstanceState != null) {
            cycleLength = savedInstanceState.getInt(CYCLE_LEN_KEY);
        } else {
            CycleInfo data = CycleInfo.getInstance(getActivity());
            cycleLength = data.cycleLength;
        }

        setupWheel(v);

        return v;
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
        outState.putInt(CYCLE_LEN_KEY, cycleLength);
    }

    public void setupWheel(View view) {
        wheel = view.findViewById(R.id.wheel_cycle);
        if(wheel != null) {

            // Covers 10 to 55 inclusive, 46 items, so index 0 means 10 days.
            wheelAdapter = new NumericWheelAdapter(getActivity(), 10, 55);
            wheelAdapter.setItemResource(R.layout.wheel_text_item);
            wheelAdapter.setItemTextResource(butterknife.R.id.text);

            wheel.setTintColor(ThemeManager.getAccentColor(getActivity()));
            wheel.setViewAdapter(wheelAdapter);
            wheel.setVisibleItems(3);

            // The index is the length minus 10; for example, 28 days selects item 18.
            wheel.setCurrentItem(cycleLength - 10);
            wheel.addChangingListener(wheelChangeListener);
        }
    }

    OnWheelChangedListener wheelChangeListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView view, int oldValue, int newValue) {
            // Reads the wheel's current item rather than newValue and adds 10 back; for example,
            // item 18 gives 28 days.
            cycleLength = wheel.getCurrentItem() + 10;
        }
    };

}
