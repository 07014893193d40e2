/*
 * Lets the user pick an average luteal phase length between 5 and 28 days on a number wheel and
 * writes it into the shared CycleInfo. onCreateView seeds lutealLength from saved instance state
 * or from CycleInfo, setupWheel positions the wheel on that value, and the wheel's change listener
 * keeps lutealLength in step while the user scrolls. Nothing is persisted until save() is called.
 * Until then onSaveInstanceState carries the pending pick across recreation under
 * "luteal_len_key".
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

import kankan.wheel.widget.WheelView;

import app.period.CycleInfo;
import app.period.MasterDataManager;
import period.ThemeManager;
import period.ToastHelper;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class LutealLengthSettingsFragment extends Fragment implements SettingsPage {

    /**
     * Pending pick in days. Once the wheel has moved it equals the wheel index plus 5, so it stays
     * within 5..28.
     */
    int lutealLength;
    OnWheelChangedListener scrollListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // Reads the wheel's current item rather than newValue and shifts it by the adapter's
            // minimum: index 0 is 5 days, index 9 is 14 days and index 23 is 28 days.
            lutealLength = wheelView.getCurrentItem() + 5;
        }
    };
    WheelView wheelView;
    NumericWheelAdapter wheelAdapter;

    public static LutealLengthSettingsFragment newInstance() {
        LutealLengthSettingsFragment fragment = new LutealLengthSettingsFragment();
        return fragment;
    }

    public LutealLengthSettingsFragment() {
        // Required empty public constructor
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
        int[] displayOrder = new int[]{1,0};
        return displayOrder;
    }

    @Override
    public boolean save() {
        CycleInfo cycleInfo = CycleInfo.getInstance(getActivity());
        // The luteal phase must be strictly shorter than the stored cycle length. With a 28-day
        // cycle, 27 is accepted, while 28 is rejected with a toast and leaves CycleInfo untouched.
        if (lutealLength >= cycleInfo.cycleLength) {
            ToastHelper.showShortToast(getActivity(), R.string.luteal_len_err);
            return false;
        } else {
            cycleInfo.lutealLength = lutealLength;
            // lutealLength is always updated on success, but lutealLengthSetting only when custom
            // lengths are in use.
            if (cycleInfo.useCustomLengths) {
                cycleInfo.lutealLengthSetting = lutealLength;
            }
            // The page's save result is whatever MasterDataManager.save reports.
            return MasterDataManager.save(getActivity(), cycleInfo);
        }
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
        View view = inflater.inflate(R.layout.period_layout, container, false);

        TextView title = view.findViewById(android.R.id.title);
        title.setText(R.string.avg_luteal_len);

        TextView description = view.findViewById(R.id.description);
        description.setText(R.string.luteal_len_desc);

        // Saved state takes precedence, so a value that was scrolled to but not yet saved survives
        // recreation. Otherwise the stored value is shown.
        if (savedInstanceState != null) {
            lutealLength = savedInstanceState.getInt("luteal_len_key");
        } else {
            CycleInfo cycleInfo = CycleInfo.getInstance(getActivity());
            lutealLength = cycleInfo.lutealLength;
        }

        setupWheel(view);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("luteal_len_key", lutealLength);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    public void setupWheel(View v) {
        // wheel offering luteal lengths from 5 to 28 days
        wheelView = v.findViewById(R.id.wheel_period);
        if(wheelView != null) {
            wheelAdapter = new NumericWheelAdapter(getActivity(),  5, 28);
            wheelAdapter.setItemResource(R.layout.wheel_text_item);
            wheelAdapter.setItemTextResource(butterknife.R.id.text);
            wheelView.setTintColor(ThemeManager.getAccentColor(getActivity()));
            wheelView.setViewAdapter(wheelAdapter);
            wheelView.setVisibleItems(3);
            // Inverse of the listener's mapping: a stored 14 selects index 9. The listener is
            // added only after this, so the initial positioning is not reported to it.
            wheelView.setCurrentItem(lutealLength - 5);
            wheelView.addChangingListener(scrollListener);
        }
    }

}
