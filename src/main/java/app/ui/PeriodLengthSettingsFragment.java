/*
 * Lets the user pick the average period length, from 1 to 10 days, on a wheel, and stores it in
 * CycleInfo when the host calls save. onCreateView loads the length from saved instance state or
 * from CycleInfo. setupWheel shows it, and scrollListener keeps it current as the wheel turns. So
 * periodLength is the one value that the view and save share. onSaveInstanceState writes it back
 * under the same key that onCreateView reads.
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

import app.period.CycleInfo;
import app.period.MasterDataManager;
import period.ThemeManager;

import com.zenrelix.periodlite.R;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * Basic settings page for period length settings.
 */
public class PeriodLengthSettingsFragment extends Fragment implements SettingsPage {
    NumericWheelAdapter numberAdapter;
    WheelView wheelView;

    /**
     * Length in days that save stores; onCreateView must have run to load it, as it is 0 before
     * that.
     */
    int periodLength;

    public static PeriodLengthSettingsFragment newInstance()
    {
        return new PeriodLengthSettingsFragment();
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
        View rootView = inflater.inflate(R.layout.period_layout, container, false);
        TextView title = rootView.findViewById(android.R.id.title);
        title.setText(R.string.avg_period_len);

        // Saved state takes priority so that an unsaved wheel choice survives recreation.
        if(savedInstanceState != null){
            periodLength = savedInstanceState.getInt("period_len_key");
        } else {
            CycleInfo cycleInfo = CycleInfo.getInstance(getActivity());
            periodLength = cycleInfo.periodLength;
        }
        setupWheel(rootView);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same key that onCreateView reads, so an unsaved choice survives recreation.
        outState.putInt("period_len_key", periodLength);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setMenuVisibility( boolean menuVisible ) {
        super.setMenuVisibility(menuVisible);
    }

    public void setupWheel(View rootView) {
        wheelView = rootView.findViewById(R.id.wheel_period);

        // Without the wheel, periodLength keeps its loaded value and save stores it unchanged.
        if(wheelView == null) {
            return;
        }
        // The wheel holds ten items, 1 to 10 days. A loaded length outside that range gives
        // setCurrentItem an index off the wheel; for example, 12 gives index 11.
        numberAdapter = new NumericWheelAdapter(getActivity(), 1,
                10);
        numberAdapter.setItemResource(R.layout.wheel_text_item);
        numberAdapter.setItemTextResource(butterknife.R.id.text);
        wheelView.setTintColor(ThemeManager.getAccentColor(getActivity()));
        wheelView.setViewAdapter(numberAdapter);
        wheelView.setVisibleItems(3);

        // The wheel index is the length minus 1, so index 0 means 1 day. The scroll listener
        // applies the inverse.
        wheelView.setCurrentItem(periodLength - 1);
        // The listener is added after setCurrentItem, so setting the start position does not reach
        // scrollListener.
        wheelView.addChangingListener(scrollListener);
    }

    OnWheelChangedListener scrollListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // Reads the wheel's current item rather than newValue, keeping the same minus-1
            // mapping.
            periodLength = wheelView.getCurrentItem() + 1;
        }
    };

    @Override
    public String getFragmentTag() {
        // Same tag that LutealLengthSettingsFragment returns, so both pages name the same card for
        // their result.
        return "SettingsBasicFragment";
    }

    @Override
    public boolean save() {
        CycleInfo cycleInfo = CycleInfo.getInstance(getActivity());
        cycleInfo.periodLength = periodLength;
        // periodLengthSetting is updated only in custom-length mode. Otherwise only periodLength
        // changes.
        if(cycleInfo.useCustomLengths) {
            cycleInfo.periodLengthSetting = cycleInfo.periodLength;
        }
        // The fields of this CycleInfo object are set before this call, whatever it returns.
        return MasterDataManager.save(getActivity(), cycleInfo);
    }

    @Override
    public int[] getRequestCodes() {
        // Request codes 1 and 0 in that order, the same as the luteal page.
        return new int[] {1, 0};
    }

    @Override
    public void saveToIntent(Intent data) {}
}
