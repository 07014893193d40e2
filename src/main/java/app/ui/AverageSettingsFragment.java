/*
 * Builds a card from the shared CycleInfo instance and, on save, writes its pending lengths back
 * through MasterDataManager. onCreateView inflates averages_layout, sets its title and
 * description, and fills settings_holder through addAverageRows, which reads CycleInfo once per
 * view build. save reaches the same singleton through the application object, so it needs no view
 * and works whether or not the page is showing.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.period.CycleInfo;
import period.OrdinalFormatter;
import app.period.MasterDataManager;

import com.zenrelix.periodlite.PeriodApp;
import com.zenrelix.periodlite.R;

/**
 * Read-only summary of the pending *Setting values. Its rows have no click handlers. save
 * makes those values the active ones.
 */
public class AverageSettingsFragment extends Fragment implements SettingsPage {


    /**
     * Rows show the *Setting fields, not the active cycleLength, periodLength and lutealLength.
     * They can therefore differ from what SettingsBasicFragment shows until save runs.
     */
    private void addAverageRows(LayoutInflater inflater, LinearLayout holder) {

        // The shared instance is read once, so the rows hold a snapshot; nothing in this class
        // rewrites them if CycleInfo changes later.
        CycleInfo cycleInfo = CycleInfo.getInstance(getActivity());

        // Each row is inflated with attachToRoot false, so the holder's layout params apply, and
        // is then added explicitly; rows appear in the order they are added.
        View row = inflater.inflate(R.layout.two_column_row, holder, false);
        ((TextView) row.findViewById(R.id.decription)).setText(R.string.number_cycles);
        ((TextView) row.findViewById(R.id.value)).setText(Integer.toString(cycleInfo.ovulationOffset));
        ((TextView) row.findViewById(R.id.unit)).setText("");
        holder.addView(row);

        row = inflater.inflate(R.layout.two_column_row, holder, false);
        ((TextView) row.findViewById(R.id.decription)).setText(R.string.avg_cycle_len);
        ((TextView) row.findViewById(R.id.value)).setText(Integer.toString(cycleInfo.cycleLengthSetting));
        ((TextView) row.findViewById(R.id.unit)).setText(OrdinalFormatter.dayUnitRes(cycleInfo.cycleLengthSetting));
        holder.addView(row);

        row = inflater.inflate(R.layout.two_column_row, holder, false);
        ((TextView) row.findViewById(R.id.decription)).setText(R.string.avg_period_len);
        ((TextView) row.findViewById(R.id.value)).setText(Integer.toString(cycleInfo.periodLengthSetting));
        ((TextView) row.findViewById(R.id.unit)).setText(OrdinalFormatter.dayUnitRes(cycleInfo.periodLengthSetting));
        holder.addView(row);

        row = inflater.inflate(R.layout.two_column_row, holder, false);
        ((TextView) row.findViewById(R.id.decription)).setText(R.string.avg_luteal_len);
        ((TextView) row.findViewById(R.id.value)).setText(Integer.toString(cycleInfo.lutealLengthSetting));
        ((TextView) row.findViewById(R.id.unit)).setText(OrdinalFormatter.dayUnitRes(cycleInfo.lutealLengthSetting));
        holder.addView(row);

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment AverageSettingsFragment.
     */
    public static AverageSettingsFragment newInstance() {
        AverageSettingsFragment fragment = new AverageSettingsFragment();
        return fragment;
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    @Override
    public int[] getRequestCodes() {
        return new int[] {1, 0};
    }

    @Override
    public String getFragmentTag() {
        return "SettingsBasicFragment";
    }

    @Override
    public boolean save() {

        // Uses the application object rather than getActivity, so the save does not depend on the
        // fragment being attached.
        PeriodApp app = PeriodApp.getInstance();
        CycleInfo cycleInfo = CycleInfo.getInstance(app);
        // With useCustomLengths true, SettingsBasicFragment answers later row taps with an info
        // dialog instead of opening an editor, until its switch clears the flag again.
        cycleInfo.useCustomLengths = true;
        // The active lengths are copied from the pending fields before MasterDataManager.save
        // runs, so the persisted record carries them; if save returns false, the in-memory
        // CycleInfo still holds the new values.
        cycleInfo.periodLength = cycleInfo.periodLengthSetting;
        cycleInfo.cycleLength = cycleInfo.cycleLengthSetting;
        cycleInfo.lutealLength = cycleInfo.lutealLengthSetting;

        return MasterDataManager.save(app, cycleInfo);

    }

    /**
     * Puts nothing in the result Intent; SettingsBasicFragment instead rereads the values from
     * CycleInfo in onDataChanged.
     */
    @Override
    public void saveToIntent(Intent data) {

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
        final int CARD_LAYOUT = R.layout.averages_layout;
        View rootView = inflater.inflate(CARD_LAYOUT, container, false);
        TextView titleView = rootView.findViewById(android.R.id.title);
        // Each lookup is null-checked, so a layout without a title, description or holder still
        // inflates; without the holder no rows are added.
        if (titleView != null) {
            titleView.setText(R.string.average_values);
        }

        TextView descriptionView = rootView.findViewById(R.id.description);
        if (descriptionView != null) {
            descriptionView.setText(R.string.average_values_description);
        }

        LinearLayout holder = rootView.findViewById(R.id.settings_holder);
        if (holder != null) {
            addAverageRows(inflater, holder);
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}
