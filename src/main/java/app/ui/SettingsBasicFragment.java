/*
 * Displays the active cycle, period and luteal lengths from the shared CycleInfo instance, plus a
 * switch bound to its useCustomLengths flag, and sends every edit through SettingsDialogActivity.
 * addSettingsRows builds the rows once in onCreateView; onDataChanged, from CardFragment, rereads
 * CycleInfo and writes the values back into the tagged rows. The refreshing flag links
 * onDataChanged to the switch listener, so updates made by code are not saved as user input. The
 * help button toggles a HelpFragment inside the parent fragment's child fragment manager.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.period.CycleInfo;
import period.OrdinalFormatter;
import app.period.MasterDataManager;

import com.zenrelix.periodlite.PeriodApp;
import com.zenrelix.periodlite.R;
import com.zenrelix.periodlite.SettingsDialogActivity;

/**
 * Card with the three cycle averages and the auto-average switch. Every edit opens
 * SettingsDialogActivity with request code 10001. Its rows are tagged so onDataChanged can find
 * them again.
 */
public class SettingsBasicFragment extends Fragment implements CardFragment {

    private static final String TAG = "SettingsBasicFragment";
    private PillCardHost listener = null;
    /**
     * Read from load_order_key in onCreate; it stays 0 when no arguments are set.
     */
    private int loadOrder = 0;
    /**
     * True only while onDataChanged is writing values into views. The switch listener checks it
     * so that setting the switch from code does not count as a user toggle.
     */
    private boolean refreshing = false;

    /**
     * Tapping the switch row itself, rather than the switch, opens the averages dialog, and the
     * activity receives that result under the same request code as the row edits.
     */
    View.OnClickListener averagesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(SettingsBasicFragment.this.getActivity(), SettingsDialogActivity.class);
            intent.putExtra("fragment_key", "AveragesDialogSettingsFragment");
            SettingsBasicFragment.this.getActivity().startActivityForResult(intent, 10001);
        }
    };

    CompoundButton.OnCheckedChangeListener autoAverageListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Calls that arrive while onDataChanged writes the saved value are ignored, so a
            // refresh never saves anything or opens a dialog.
            if (refreshing) {
                Log.d(TAG, "switch toggle - data refreshing");
                return;
            }
            Log.d(TAG, "switch toggle");
            if (isChecked) {
                try {
                    // With refreshing false, this call runs the listener again with isChecked
                    // false. That clears useCustomLengths and saves before the dialog opens. The
                    // switch only shows as on once onDataChanged reads a saved true value.
                    buttonView.setChecked(false);
                    Intent intent = new Intent(SettingsBasicFragment.this.getActivity(), SettingsDialogActivity.class);
                    intent.putExtra("fragment_key", "AveragesDialogSettingsFragment");
                    SettingsBasicFragment.this.getActivity().startActivityForResult(intent, 10001);
                } catch (Exception e) {
                    Log.e(TAG, "Failed to start settings dialog", e);
                }

            } else {
                // Turning the switch off clears useCustomLengths and persists it at once; from
                // then on rowClickListener opens the editors instead of the warning dialog.
                PeriodApp myApp = PeriodApp.getInstance();
                CycleInfo cycleInfo = CycleInfo.getInstance(myApp);
                cycleInfo.useCustomLengths = false;
                MasterDataManager.save(myApp, cycleInfo);
            }
        }
    };

    View.OnClickListener helpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The help page lives in the parent fragment's child fragment manager and goes into
            // R.id.help_placeholder, so this card must sit inside a parent fragment.
            FragmentManager fm = getParentFragment().getChildFragmentManager();
            final String FRAGMENT_TAG = "PeriodHelpFragment";
            Fragment fragment = fm.findFragmentByTag(FRAGMENT_TAG);
            // A visible help page is always popped first. If it was this card's page, the tap just
            // closes it; a page from another card is replaced by this one. Tapping twice therefore
            // opens the help and then closes it.
            if (fragment != null && fragment instanceof HelpFragment && fragment.isVisible()) {
                fm.popBackStack();
                // If same layout - close the help
                HelpFragment helpFragment = (HelpFragment) fragment;
                if (helpFragment.getLayoutRes() == R.layout.period_settings_help_page) {
                    return;
                }
            }

            FragmentTransaction ft = fm.beginTransaction();
            // The same animation serves for enter and pop-enter, and the exit animations are 0,
            // which means none.
            ft.setCustomAnimations(R.anim.push_down_in, 0, R.anim.push_down_in, 0);
            ft.replace(R.id.help_placeholder, HelpFragment.newInstance(R.layout.period_settings_help_page), FRAGMENT_TAG);
            ft.addToBackStack("help");
            ft.commit();
        }
    };

    View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A row opens its editor only while useCustomLengths is false; otherwise an info
            // dialog with the auto_average_warning text appears. Nothing happens if CycleInfo or
            // the activity is null.
            PeriodApp app = PeriodApp.getInstance();
            CycleInfo cycleInfo = CycleInfo.getInstance(app);
            ComponentActivity activity = getActivity();
            if (cycleInfo != null && activity != null) {
                if (!cycleInfo.useCustomLengths) {
                    Intent intent = new Intent(activity, SettingsDialogActivity.class);
                    // The String tag set in addSettingsRows names the settings fragment that the
                    // dialog activity is asked to show.
                    String className = (String) v.getTag();
                    intent.putExtra("fragment_key", className);
                    activity.startActivityForResult(intent, 10001);
                } else {
                    try {
                        InfoDialogFragment info = InfoDialogFragment.newInstance(R.string.period_and_ovulation_settings, R.string.auto_average_warning, 0);
                        // Any exception while showing the dialog is logged and the tap is dropped.
                        info.show(getFragmentManager(), "InfoDialogFragment");
                    } catch (Exception e) {
                        Log.e(TAG, "rowClicked", e);
                    }
                }
            }
        }
    };

    /**
     * Adds four rows in a fixed order: cycle, period and luteal length, then the auto-average
     * switch. The tags set here must match the lookups in onDataChanged.
     */
    private void addSettingsRows(LayoutInflater inflater, LinearLayout holder) {
        // These rows show the active fields, not the *Setting fields shown by
        // AverageSettingsFragment.
        PeriodApp app = PeriodApp.getInstance();
        CycleInfo cycleInfo = CycleInfo.getInstance(app);

        View row = inflater.inflate(R.layout.settings_row, holder, false);
        ((TextView) row.findViewById(R.id.decription)).setText(R.string.avg_cycle_len);
        ((TextView) row.findViewById(R.id.value)).setText(Integer.toString(cycleInfo.cycleLength));
        ((TextView) row.findViewById(R.id.unit)).setText(OrdinalFormatter.dayUnitRes(cycleInfo.cycleLength));
        // Only the first row hides its R.id.line view; the other rows keep it.
        row.findViewById(R.id.line).setVisibility(View.GONE);
        View actionView = row.findViewById(R.id.row);
        actionView.setOnClickListener(rowClickListener);
        // This tag is both the fragment_key sent on click and the key onDataChanged searches
        // for. Change both together.
        actionView.setTag("CycleLengthSettingsFragment");
        holder.addView(row);

        row = inflater.inflate(R.layout.settings_row, holder, false);
        ((TextView) row.findViewById(R.id.decription)).setText(R.string.avg_period_len);
        ((TextView) row.findViewById(R.id.value)).setText(Integer.toString(cycleInfo.periodLength));
        ((TextView) row.findViewById(R.id.unit)).setText(OrdinalFormatter.dayUnitRes(cycleInfo.periodLength));
        actionView = row.findViewById(R.id.row);
        actionView.setOnClickListener(rowClickListener);
        actionView.setTag("PeriodLengthSettingsFragment");
        holder.addView(row);

        row = inflater.inflate(R.layout.settings_row, holder, false);
        ((TextView) row.findViewById(R.id.decription)).setText(R.string.avg_luteal_len);
        ((TextView) row.findViewById(R.id.value)).setText(Integer.toString(cycleInfo.lutealLength));
        ((TextView) row.findViewById(R.id.unit)).setText(OrdinalFormatter.dayUnitRes(cycleInfo.lutealLength));
        actionView = row.findViewById(R.id.row);
        actionView.setOnClickListener(rowClickListener);
        actionView.setTag("LutealLengthSettingsFragment");
        holder.addView(row);

        row = inflater.inflate(R.layout.notification_row, holder, false);
        ((TextView) row.findViewById(R.id.decription)).setText(R.string.auto_average);
        SwitchCompat swBox = row.findViewById(R.id.value);
        // The switch is set to the saved value before its listener is attached, so this initial
        // setChecked triggers no save and no dialog.
        swBox.setChecked(cycleInfo.useCustomLengths);
        swBox.setOnCheckedChangeListener(autoAverageListener);
        // Adding 400000 moves the switch off R.id.value, the id the value text views of the other
        // rows use, so onDataChanged finds it by its tag instead.
        swBox.setId(swBox.getId() + 400000);
        // Integer tag 1 is what onDataChanged looks up with findViewWithTag(1). It matches by
        // equals, so it must stay an Integer.
        swBox.setTag(1);
        actionView = row.findViewById(R.id.row);
        actionView.setOnClickListener(averagesClickListener);
        holder.addView(row);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment SettingsBasicFragment.
     */
    public static SettingsBasicFragment newInstance(int loadOrder) {
        Bundle args = new Bundle();
        // The load order travels in the arguments so it survives recreation through the empty
        // constructor.
        args.putInt("load_order_key", loadOrder);
        SettingsBasicFragment fragment = new SettingsBasicFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public SettingsBasicFragment() {
        // Required empty public constructor
    }


    @Override
    public void onDataChanged(Intent data) {
        try {
            // refreshing is set before the null check, and the finally block clears it on every
            // exit, including the early return when no view exists yet.
            refreshing = true;
            View rootView = getView();
            if (rootView == null) {
                return;
            }
            // Values are reread from the shared CycleInfo on every call, so the rows show whatever
            // it holds at that moment.
            CycleInfo cycleInfo = CycleInfo.getInstance(getActivity());
            LinearLayout holder = rootView.findViewById(R.id.settings_holder);
            if (holder != null) {
                // findViewWithTag searches the holder's subtree for the tags set in
                // addSettingsRows; any row that is not found is skipped.
                View rowView = holder.findViewWithTag("CycleLengthSettingsFragment");
                if (rowView != null) {
                    TextView valueView = rowView.findViewById(R.id.value);
                    valueView.setText(Integer.toString(cycleInfo.cycleLength));
                }
                rowView = holder.findViewWithTag("PeriodLengthSettingsFragment");
                if (rowView != null) {
                    TextView valueView = rowView.findViewById(R.id.value);
                    valueView.setText(Integer.toString(cycleInfo.periodLength));
                }
                rowView = holder.findViewWithTag("LutealLengthSettingsFragment");
                if (rowView != null) {
                    TextView valueView = rowView.findViewById(R.id.value);
                    valueView.setText(Integer.toString(cycleInfo.lutealLength));
                }

                // Because refreshing is true here, this setChecked reaches neither the save branch
                // nor the dialog branch of autoAverageListener.
                SwitchCompat swBox = (SwitchCompat) holder.findViewWithTag(1);
                if (swBox != null) {
                    swBox.setChecked(cycleInfo.useCustomLengths);
                }
            }
        } finally {
            refreshing = false;
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // listener stays null when the activity is not a PillCardHost.
        if (activity instanceof PillCardHost) {
            listener = (PillCardHost) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            loadOrder = bundle.getInt("load_order_key", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.settings_basic_card, container, false);
        TextView titleView = rootView.findViewById(R.id.card_title);
        if (titleView != null) {
            titleView.setText(getActivity().getString(R.string.period_and_ovulation_settings));
        }

        ImageButton button = rootView.findViewById(R.id.card_help);
        if (button != null) {
            button.setOnClickListener(helpClickListener);
        }

        LinearLayout holder = rootView.findViewById(R.id.settings_holder);
        if (holder != null) {
            addSettingsRows(inflater, holder);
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
