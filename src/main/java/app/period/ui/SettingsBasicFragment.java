/*
 * Shows a settings card with the average cycle, period and luteal lengths and an auto-calculation
 * switch, all read from PeriodMasterData. Tapping a length row opens SettingsDialogActivity on
 * that row's editor, or shows a warning while auto calculation is on. Switching auto calculation
 * on also opens the averages dialog, while switching it off saves the flag at once. onPillResult
 * rereads the master data and rewrites the shown values, and the refreshing flag keeps the switch
 * listener from acting on that change. Each length row's click area is tagged with its editor key,
 * which is both the dialog argument and the lookup key for the refresh.
 */
package app.period.ui;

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

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenrelix.periodlite.PeriodApp;
import com.zenrelix.periodlite.R;
import com.zenrelix.periodlite.SettingsDialogActivity;

import period.MasterDataManager;
import period.OrdinalFormatter;
import period.PeriodMasterData;

public class SettingsBasicFragment extends Fragment implements PillIntentListener {


    /**
     * True only while onPillResult runs, when switch changes come from stored data rather than
     * from the user.
     */
    private boolean refreshing = false;

    /**
     * Stays null when the host activity does not implement MonthListener.
     */
    private MonthListener listener = null;

    /**
     * Read from the arguments in onCreate, and 0 when none were supplied.
     */
    private int loadOrder = 0;

    View.OnClickListener openAveragesSettings = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent launchIntent = new Intent(getActivity(), SettingsDialogActivity.class);
            launchIntent.putExtra("fragment_key", "AveragesDialogSettingsFragment");
            // The same request code 10001 is used by the switch and row launches, so the activity
            // gets one code for all these dialogs.
            getActivity().startActivityForResult(launchIntent, 10001);
        }
    };

    CompoundButton.OnCheckedChangeListener autoAverageListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Ignores the changes onPillResult makes while it syncs the switch with the stored
            // flag.
            if (refreshing) {
                Log.d("SettingsBasicFragment", "switch toggle - data refreshing");
                return;
            }

            Log.d("SettingsBasicFragment", "switch toggle");

            if (b) {
                try {
                    //show the fragment in a dialog
                    compoundButton.setChecked(false);
                    Intent launchIntent = new Intent(getActivity(), SettingsDialogActivity.class);
                    launchIntent.putExtra("fragment_key", "AveragesDialogSettingsFragment");
                    getActivity().startActivityForResult(launchIntent, 10001);
                } catch (Exception e) {
                    Log.e("SettingsBasicFragment", "Failed to start settings dialog", e);
                }
            } else {
                // just store the data in the master
                PeriodApp application = PeriodApp.getInstance();
                PeriodMasterData masterData = PeriodMasterData.get(application);
                masterData.autoCalculation = false;
                MasterDataManager.save(application, masterData);
            }
        }
    };

    View.OnClickListener helpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // use child fragment manager to correctly backstack
            Fragment parentFragment = getParentFragment();
            // Help pages live in the parent's child fragment manager, so they use the parent's
            // back stack.
            FragmentManager fm = parentFragment.getChildFragmentManager();

            Fragment fragment = fm.findFragmentByTag("PeriodHelpFragment");
            if (null != fragment) {
                // A visible help page is popped first. If it is already this card's page, the tap
                // just closes it; any other page is replaced below.
                if (fragment instanceof HelpFragment && fragment.isVisible()) {
                    fm.popBackStack();
                    if (((HelpFragment)fragment).getLayoutResId() == R.layout.period_settings_help_page) {
                        // this help page was already shown, closing it is enough
                        return;
                    }
                }
            }

            FragmentTransaction ft = fm.beginTransaction();
            // The page slides in on enter and on pop-enter; both exit animations are 0.
            ft.setCustomAnimations(R.anim.push_down_in, 0, R.anim.push_down_in, 0);
            HelpFragment helpFragment = HelpFragment.newInstance(R.layout.period_settings_help_page);
            ft.replace(R.id.help_placeholder, helpFragment, "PeriodHelpFragment");
            // Adding the page to the back stack lets the next tap, or the back key, remove it with
            // popBackStack.
            ft.addToBackStack("help");
            ft.commit();
        }
    };


    /**
     * loadOrder travels in the arguments bundle, so it survives re-creation of the fragment.
     */
    static public SettingsBasicFragment newInstance(int loadOrder) {
        SettingsBasicFragment fragment = new SettingsBasicFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("load_order_key", loadOrder);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MonthListener) {
            this.listener = (MonthListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            loadOrder = args.getInt("load_order_key", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Each lookup below is null-checked, so a layout without the title, help button or holder
        // just skips that part.
        View resultView = inflater.inflate(R.layout.settings_basic_card, container, false);

        TextView title = resultView.findViewById(R.id.card_title);
        if (title != null) {
            title.setText(getActivity().getString(R.string.period_and_ovulation_settings));
        }

        ImageButton button = resultView.findViewById(R.id.card_help);
        if (null != button) {
            button.setOnClickListener(helpClickListener);
        }

        LinearLayout holder = resultView.findViewById(R.id.settings_holder);
        if (null != holder) {
            addSettingsRows(inflater, holder);
        }

        return resultView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final PeriodMasterData masterData = PeriodMasterData.get(PeriodApp.getInstance());
            Activity activity = getActivity();
            if (null != masterData && null != activity) {
                if (!masterData.autoCalculation) {
                    Intent launchIntent = new Intent(activity, SettingsDialogActivity.class);
                    // The tag set in addSettingsRows names the editor fragment that
                    // SettingsDialogActivity should show.
                    launchIntent.putExtra("fragment_key", (String)view.getTag());
                    activity.startActivityForResult(launchIntent, 10001);
                } else {
                    try {
                        // While auto calculation is on, no editor opens and a warning dialog is
                        // shown instead; failures to show it are only logged.
                        MessageDialogFragment f = MessageDialogFragment.newInstance(R.string.period_and_ovulation_settings,
                                R.string.auto_average_warning,0);
                        f.show(getFragmentManager(), "InfoDialogFragment");
                    } catch(Exception e) {
                        Log.e("SettingsBasicFragment", "rowClicked", e);
                    }
                }
            }
        }
    };

    /**
     * Builds three length rows and the switch row from one master-data snapshot. Values shown
     * later change only through onPillResult.
     */
    private void addSettingsRows(LayoutInflater inflater, LinearLayout holder) {
        PeriodApp application = PeriodApp.getInstance();
        PeriodMasterData masterData = PeriodMasterData.get(application);

        View row;
        TextView description;
        TextView value;
        TextView unit;

        // cycle length settings
        row = inflater.inflate(R.layout.settings_row, holder, false);
        description = row.findViewById(R.id.decription);
        description.setText(R.string.avg_cycle_len);

        value = row.findViewById(R.id.value);
        value.setText(Integer.toString(masterData.cycleLength));

        unit = row.findViewById(R.id.unit);
        unit.setText(OrdinalFormatter.dayUnitRes(masterData.cycleLength));

        // hide the line
        View lineView = row.findViewById(R.id.line);
        // Only the first row hides its line view; the other rows keep theirs.
        lineView.setVisibility(View.GONE);

        View buttonArea = row.findViewById(R.id.row);
        buttonArea.setOnClickListener(rowClickListener);
        // The tag is both the dialog key for rowClickListener and the handle that onPillResult
        // uses to find this row.
        buttonArea.setTag("CycleLengthSettingsFragment");
        holder.addView(row);


        // period length settings
        row = inflater.inflate(R.layout.settings_row, holder, false);
        description = row.findViewById(R.id.decription);
        description.setText(R.string.avg_period_len);

        value = row.findViewById(R.id.value);
        value.setText(Integer.toString(masterData.periodLength));

        unit = row.findViewById(R.id.unit);
        unit.setText(OrdinalFormatter.dayUnitRes(masterData.periodLength));

        buttonArea = row.findViewById(R.id.row);
        buttonArea.setOnClickListener(rowClickListener);
        buttonArea.setTag("PeriodLengthSettingsFragment");
        holder.addView(row);


        // luteal length settings
        row = inflater.inflate(R.layout.settings_row, holder, false);
        description = row.findViewById(R.id.decription);
        description.setText(R.string.avg_luteal_len);

        value = row.findViewById(R.id.value);
        value.setText(Integer.toString(masterData.lutealLength));

        unit = row.findViewById(R.id.unit);
        unit.setText(OrdinalFormatter.dayUnitRes(masterData.lutealLength));

        buttonArea = row.findViewById(R.id.row);
        buttonArea.setOnClickListener(rowClickListener);
        buttonArea.setTag("LutealLengthSettingsFragment");
        holder.addView(row);


        // auto calculation
        row = inflater.inflate(R.layout.notification_row, holder, false);
        description = row.findViewById(R.id.decription);
        description.setText(R.string.auto_average);

        // In notification_row the value id refers to a switch rather than a text view.
        SwitchCompat rowSwitch = row.findViewById(R.id.value);
        rowSwitch.setChecked(masterData.autoCalculation);
        rowSwitch.setOnCheckedChangeListener(autoAverageListener);
        // The switch's id is moved away from R.id.value, and the refresh finds the switch by its
        // Integer tag instead.
        final int nextId = rowSwitch.getId() + 400000;
        rowSwitch.setId(nextId);
        // tag used to find the switch again on refresh
        rowSwitch.setTag(Integer.valueOf(1));

        // Tapping anywhere on this row opens the averages dialog directly, whatever the switch
        // state.
        row.findViewById(R.id.row).setOnClickListener(openAveragesSettings);
        holder.addView(row);
    }

    @Override
    public void onPillResult(Intent result) {
        try {
            // Set before any switch update so that autoAverageListener ignores the programmatic
            // setChecked below.
            refreshing = true;
            View root = getView();
            if (null != root) {
                final PeriodMasterData masterData = PeriodMasterData.get(getActivity());
                LinearLayout holder = root.findViewById(R.id.settings_holder);
                if (null != holder) {
                    // findViewWithTag returns the tagged click area, and the value text is looked
                    // up beneath it.
                    View view = holder.findViewWithTag("CycleLengthSettingsFragment");
                    if (null != view) {
                        TextView valueText = view.findViewById(R.id.value);
                        valueText.setText(Integer.toString(masterData.cycleLength));
                    }

                    view = holder.findViewWithTag("PeriodLengthSettingsFragment");
                    if (null != view) {
                        TextView valueText = view.findViewById(R.id.value);
                        valueText.setText(Integer.toString(masterData.periodLength));
                    }

                    view = holder.findViewWithTag("LutealLengthSettingsFragment");
                    if (null != view) {
                        TextView valueText = view.findViewById(R.id.value);
                        valueText.setText(Integer.toString(masterData.lutealLength));
                    }


                    // findViewWithTag compares with equals, so the boxed 1 matches the Integer tag
                    // set on the switch.
                    SwitchCompat calculationSwitch = (SwitchCompat)holder.findViewWithTag(1);
                    if (null != calculationSwitch) {
                        calculationSwitch.setChecked(masterData.autoCalculation);
                    }
                }
            }
        } finally {
            // Reset in finally so that a failure during the refresh cannot leave the switch
            // listener disabled.
            refreshing = false;
        }
    }
}
