/*
 * Lets the user pick the average period length from a wheel of the numbers 1 to 10 and writes it
 * into the stored master data. The starting length comes from saved instance state when the
 * fragment is recreated, and from PeriodMasterData otherwise. The wheel opens at that value, and
 * each change updates periodLength through the scroll listener. onSaveInstanceState keeps the
 * choice across recreation, and isReady stores it when the host confirms.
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

import adapters.NumberWheelAdapter;
import kankan.wheel.widget.WheelView;
import listeners.WheelChangeListener;
import period.MasterDataManager;
import period.PeriodMasterData;
import period.ThemeManager;

public class PeriodLengthSettingsFragment extends Fragment implements ResultHandler {

    /**
     * The chosen length as the number shown on the wheel, not its zero-based index.
     */
    int periodLength;

    NumberWheelAdapter wheelAdapter;

    WheelView wheelView;

    public static PeriodLengthSettingsFragment newInstance() {
        PeriodLengthSettingsFragment fragment = new PeriodLengthSettingsFragment();
        return fragment;
    }

    public PeriodLengthSettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void handleResult(Intent data) {

    }

    /**
     * Wheel index 0 is the number 1, so index 4 gives a length of 5; the value is read from the
     * wheel rather than from newValue.
     */
    WheelChangeListener scrollListener = new WheelChangeListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            periodLength = wheelView.getCurrentItem() + 1;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View retView = inflater.inflate(R.layout.period_layout, container, false);

        TextView titleView = retView.findViewById(android.R.id.title);
        titleView.setText(R.string.avg_period_len);
        // A recreated fragment keeps the unsaved wheel choice instead of reloading the stored
        // value.
        if(savedInstanceState != null) {
            periodLength = savedInstanceState.getInt("period_len_key");
        } else {
            PeriodMasterData data = PeriodMasterData.get(getActivity());
            periodLength = data.periodLength;
        }
        setupWheel(retView);
        return retView;
    }

    /**
     * Copies the length into master data, and into calcPeriodLength as well when auto calculation
     * is on, so both match. Returns the result of MasterDataManager.save to the host.
     */
    @Override
    public boolean isReady() {
        boolean retVal = true;
        PeriodMasterData data = PeriodMasterData.get(getActivity());
        data.periodLength = periodLength;
        if(data.autoCalculation){
            data.calcPeriodLength = periodLength;
        }

        retVal = MasterDataManager.save(getActivity(), data);

        return retVal;
    }

    @Override
    public int[] getIds() {
        int[] ids = {1, 0};
        return ids;
    }

    @Override
    public String getKey() {
        // A fixed string that does not match this class's name.
        String key = "SettingsBasicFragment";
        return key;
    }


    /**
     * If the layout has no wheel, wheelView stays null and neither the adapter nor the listener is
     * set.
     */
    public void setupWheel(View rootView) {
        wheelView = rootView.findViewById(R.id.wheel_period);

        if(wheelView != null) {

            int min = 1;
            int max = 10;

            wheelAdapter = new NumberWheelAdapter(getActivity(), min, max);

            wheelAdapter.setItemResource(R.layout.wheel_text_item);
            wheelAdapter.setItemTextResource(R.id.text);
            wheelView.setTintColor(ThemeManager.getAccentColor(getActivity()));

            wheelView.setViewAdapter(wheelAdapter);
            wheelView.setVisibleItems(3);
            // The index is the length minus one, so a stored length of 5 selects index 4 in the 1
            // to 10 adapter.
            wheelView.setCurrentItem(periodLength - 1);
            // The listener is added after the starting item is set, so that first selection does
            // not pass through it.
            wheelView.addChangingListener(scrollListener);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {

        super.onSaveInstanceState(outState);


        // Saved under the key onCreateView reads back on recreation.
        outState.putInt("period_len_key", periodLength);
    }
}
