/*
 * Lists four averages from PeriodMasterData as rows: the cycle count and the calculated cycle,
 * period and luteal lengths. When isReady is called, it makes those calculated values the active
 * settings and saves them. onCreateView inflates averages_layout, fills the optional title and
 * description, then builds the rows in the settings holder. handleResult does nothing, and getIds
 * and getKey return fixed values.
 */
package app.period.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenrelix.periodlite.PeriodApp;
import com.zenrelix.periodlite.R;

import period.MasterDataManager;
import period.OrdinalFormatter;
import period.PeriodMasterData;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link AveragesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AveragesFragment extends Fragment implements ResultHandler
{
    /**
     * Builds each row from the shared two_column_row layout with a label, a number and a unit.
     * OrdinalFormatter.dayUnitRes takes the same number shown in the value column, so the unit
     * wording is picked from that count. Inflating with holder as parent but attachToRoot false
     * gives the row the holder's layout params. Each row is then attached explicitly, in display
     * order.
     */
    private void addStatRows(LayoutInflater  inflater, LinearLayout holder)
    {
        PeriodMasterData masterData = PeriodMasterData.get(getActivity());

        // Cycle number
        View row1 = inflater.inflate(R.layout.two_column_row, holder, false);
        ((TextView) row1.findViewById(R.id.decription)).setText(R.string.number_cycles);
        ((TextView) row1.findViewById(R.id.value)).setText(Integer.toString(masterData.numberOfCycles));
        ((TextView) row1.findViewById(R.id.unit)).setText("");
        holder.addView(row1);

        // Cycle length
        View row2 = inflater.inflate(R.layout.two_column_row, holder, false);
        ((TextView) row2.findViewById(R.id.decription)).setText(R.string.avg_cycle_len);
        ((TextView) row2.findViewById(R.id.value)).setText(Integer.toString(masterData.calcCycleLength));
        ((TextView) row2.findViewById(R.id.unit)).setText(OrdinalFormatter.dayUnitRes(masterData.calcCycleLength));
        holder.addView(row2);

        // Period length
        View row3 = inflater.inflate(R.layout.two_column_row, holder, false);
        ((TextView) row3.findViewById(R.id.decription)).setText(R.string.avg_period_len);
        ((TextView) row3.findViewById(R.id.value)).setText(Integer.toString(masterData.calcPeriodLength));
        ((TextView) row3.findViewById(R.id.unit)).setText(OrdinalFormatter.dayUnitRes(masterData.calcPeriodLength));
        holder.addView(row3);

        // Luteal length
        View row4 = inflater.inflate(R.layout.two_column_row, holder, false);
        ((TextView) row4.findViewById(R.id.decription)).setText(R.string.avg_luteal_len);
        ((TextView) row4.findViewById(R.id.value)).setText(Integer.toString(masterData.calcLutealLength));
        ((TextView) row4.findViewById(R.id.unit)).setText(OrdinalFormatter.dayUnitRes(masterData.calcLutealLength));
        holder.addView(row4);

    }

    public AveragesFragment()
    {
        // Required empty public constructor
    }

    public static AveragesFragment newInstance()
    {
        AveragesFragment fragment = new AveragesFragment();

        return fragment;
    }

    @Override
    public int[] getIds()
    {
        // A fixed two-element id array is handed to the ResultHandler caller. Nothing else in this
        // class reads these values.
        return new int[] {1, 0};
    }

    @Override
    public void handleResult(Intent intent)
    {
    }

    @Override
    public String getKey()
    {
        return "SettingsBasicFragment";
    }

    /**
     * Copies each calculated average into its matching active field and sets useAverages. Returns
     * whatever MasterDataManager.save returns, so a failed save reports not ready. It works from
     * the application instance, so it does not depend on getActivity.
     */
    @Override
    public boolean isReady()
    {
        PeriodApp periodApp = PeriodApp.getInstance();
        PeriodMasterData masterData = PeriodMasterData.get(periodApp);
        // All four assignments happen before the save call, so the saved data already holds the
        // averages as the active lengths.
        masterData.useAverages = true;
        masterData.periodLength = masterData.calcPeriodLength;
        masterData.cycleLength = masterData.calcCycleLength;
        masterData.lutealLength = masterData.calcLutealLength;
        return MasterDataManager.save(periodApp, masterData);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view is inflated without attaching; the fragment machinery adds the returned view to
        // the container.
        View contentView = inflater.inflate(R.layout.averages_layout, container, false);

        TextView titleView = contentView.findViewById(android.R.id.title);
        // Each lookup is null-checked, so the layout may leave out the title, description or
        // holder and the rest still fills in.
        if(titleView != null)
        {
            titleView.setText(R.string.average_values);
        }

        TextView descriptionView = contentView.findViewById(R.id.description);
        if(descriptionView != null)
        {
            descriptionView.setText(R.string.average_values_description);
        }

        // Rows are added only when the holder exists; without it the screen shows just the title
        // and description.
        LinearLayout settingsHolder = contentView.findViewById(R.id.settings_holder);
        if(settingsHolder != null)
        {
           addStatRows(inflater, settingsHolder);

        }

        return contentView;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setMenuVisibility(final boolean visible)
    {
        super.setMenuVisibility(visible);
    }
}
