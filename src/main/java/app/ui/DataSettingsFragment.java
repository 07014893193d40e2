/*
 * Builds a settings card of five rows and sends each row's tap to a dialog, a popup or an activity
 * that the host activity starts for a result. The shared CycleInfo instance fetched in onCreate
 * supplies the first-day-of-week setting in extraValue, so onCreate must run before onCreateView,
 * because addRows reads that field. saveFirstDayOfWeek writes the setting back through
 * MasterDataManager. When results return, onDataChanged re-reads the account and PIN state into
 * rows it finds by tag, and onSelectedIndex starts the delete task. The refreshing flag makes the
 * PIN switch listener ignore checked changes made by code.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenrelix.periodlite.BackupDialog;
import com.zenrelix.periodlite.DeleteAccountDialog;
import com.zenrelix.periodlite.HomeActivity;
import com.zenrelix.periodlite.PeriodApp;
import com.zenrelix.periodlite.R;
import com.zenrelix.periodlite.SettingsDialogActivity;
import com.zenrelix.periodlite.SettingsFragment;
import com.zenrelix.periodlite.backup.PrivacyActivity;

import app.period.CycleInfo;
import app.period.MasterDataManager;
import app.period.PinLockManager;
import app.period.ui.ChoiceDialogFragment;
import period.ThemeManager;

import backup.AccountPrefs;
import backup.AccountState;

import java.util.Calendar;
import java.util.Locale;

/**
 * Card with the data rows: backup, delete backup account, PIN lock switch, first day of week and
 * delete all data. Dialog and activity results come back through onDataChanged and
 * onSelectedIndex.
 */
public class DataSettingsFragment extends Fragment implements CardFragment, CardCallback {
    private PillCardHost host = null;
    /**
     * Shared CycleInfo instance from onCreate. Its extraValue holds the first day of the week: 0
     * follows the locale, and any other value is a Calendar day constant such as Calendar.MONDAY.
     * It is read when the rows are built and when the popup opens.
     */
    private CycleInfo settings;

    /**
     * Read from the arguments under "load_order_key" in onCreate, and stays 0 when no arguments
     * are set.
     */
    private int loadOrder = 0;

    // set while the rows are refreshed, so that switch changes made by code
    // are not handled as user actions
    private boolean refreshing = false;
    /**
     * The last popup shown, kept so that firstDayItemListener can dismiss it after a choice.
     */
    private PopupMenuHelper firstDayPopup = null;

    View.OnClickListener helpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Help works as a toggle. When the visible help page already uses this card's layout,
            // the click ends after fm.popBackStack(), so a second click does not add the same page again.
            final FragmentManager fm = getParentFragment().getChildFragmentManager();
            Fragment helpFrag = fm.findFragmentByTag("PeriodHelpFragment");
            if (helpFrag != null && helpFrag instanceof HelpFragment) {
                if (helpFrag.isVisible()) {
                    fm.popBackStack();
                    if (((HelpFragment)helpFrag).getLayoutRes() == R.layout.data_help_page) {
                        return;
                    }
                }
            }

            // At this point either no help page was visible or a different card's page was just
            // popped. This card's page replaces whatever is in the placeholder, and the "help"
            // back stack entry lets a later popBackStack close it.
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.push_down_in, 0, R.anim.push_down_in, 0);
            Fragment newHelpFrag = HelpFragment.newInstance(R.layout.data_help_page);
            ft.replace(R.id.data_help_placeholder, newHelpFrag, "PeriodHelpFragment");
            ft.addToBackStack("help");
            // commitAllowingStateLoss does not throw if the activity state is already saved. In
            // that case the transaction may be lost when the state is restored.
            ft.commitAllowingStateLoss();

            // smooth scrolling is not essential for the core
            // functionality, so catch all exceptions in order to avoid crashes
            try {
                final ScrollView sv = getParentFragment().getView().findViewById(R.id.card_scroll);
                // The commit above is applied later on the main thread, so the scroll is posted
                // with a delay instead of running at once. fullScroll then moves to the bottom of
                // the parent's scroll view.
                sv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sv.fullScroll(View.FOCUS_DOWN);
                    }
                }, 410);
            } catch (Exception e) {
                Log.e("DataSettingsFragment", "smooth scrolling failed", e);
            }

        }
    };

    /**
     * Only shows a confirmation dialog (title delete_all_data, warning text). No data is removed
     * here; removal starts in startDeleteTask, which onSelectedIndex calls.
     */
    View.OnClickListener deleteDataListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // The catch logs errors instead of crashing, for example the IllegalStateException
                // that showing a dialog after the state is saved can throw.
                ChoiceDialogFragment newFragment = ChoiceDialogFragment
                        .newInstance(R.string.delete_all_data, R.string.delete_data_warning,
                                0);
                // show it on this fragment's child manager
                // and not on getActivity().getSupportFragmentManager()
                newFragment.show(getChildFragmentManager(), "todo!");
            } catch (Exception e) {
                Log.e("DataSettingsFragment", "deleteDataClicked - alert", e);
            }
        }
    };

    /**
     * Opens SettingsDialogActivity with the password dialog key. The activity is started on the
     * host activity with request code 10001, so the result goes to the activity, not to this
     * fragment.
     */
    View.OnClickListener passwordListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(),
                    SettingsDialogActivity.class);
            intent.putExtra("fragment_key", "PasswordDialogFragment");
            getActivity().startActivityForResult(intent, 10001);
        }
    };

    View.OnClickListener backupListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openBackupScreen();
        }
    };

    /**
     * Builds the first-day popup from its layout. Each of the four entries gets
     * firstDayItemListener, and the entry that matches settings.extraValue is drawn in the accent
     * colour.
     */
    View.OnClickListener firstDayListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Activity a = getActivity();
            // Returns when the fragment is detached, because a context is needed to inflate the
            // popup.
            if (a == null) {
                return;
            }
            LayoutInflater inflater = (LayoutInflater)a.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.first_day_of_week_popup, null);
            if (popupView == null) {
                return;
            }
            TextView textView = popupView.findViewById(R.id.locale_default);
            if (textView != null) {
                if (settings.extraValue == 0) {
                    textView.setTextColor(ThemeManager.getAccentColor(getContext()));
                }
                textView.setOnClickListener(firstDayItemListener);
            }

            textView = popupView.findViewById(R.id.saturday);
            // One Calendar is reused. Only DAY_OF_WEEK is set before each label, so getDisplayName
            // gives that day's name in the default locale, for example "Monday" for
            // Calendar.MONDAY in an English locale.
            Calendar cal = Calendar.getInstance();
            if (textView != null) {
                cal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                textView.setText(cal.getDisplayName(Calendar.DAY_OF_WEEK,
                        Calendar.LONG, Locale.getDefault()));
                if (settings.extraValue == Calendar.SATURDAY) {
                    textView.setTextColor(ThemeManager.getAccentColor(getContext()));
                }
                textView.setOnClickListener(firstDayItemListener);
            }

            textView = popupView.findViewById(R.id.sunday);
            if (textView != null) {
                cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                textView.setText(cal.getDisplayName(Calendar.DAY_OF_WEEK,
                        Calendar.LONG, Locale.getDefault()));
                if (settings.extraValue == Calendar.SUNDAY) {
                    textView.setTextColor(ThemeManager.getAccentColor(getContext()));
                }
                textView.setOnClickListener(firstDayItemListener);
            }

            textView = popupView.findViewById(R.id.monday);
            if (textView != null) {
                cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                textView.setText(cal.getDisplayName(Calendar.DAY_OF_WEEK,
                        Calendar.LONG, Locale.getDefault()));
                if (settings.extraValue == Calendar.MONDAY) {
                    textView.setTextColor(ThemeManager.getAccentColor(getContext()));
                }
                textView.setOnClickListener(firstDayItemListener);
            }

            firstDayPopup = new PopupMenuHelper(v);
            firstDayPopup.setContentView(popupView);
            firstDayPopup.show(31, 81);
        }
    };

    /**
     * Saves only when the tapped entry differs from the current value, and dismisses the popup in
     * every case. HomeActivity is asked to refresh only after a real change. Example: with
     * extraValue SUNDAY, tapping monday saves Calendar.MONDAY and calls refreshFirstDayOfWeek,
     * while tapping sunday only closes the popup.
     */
    View.OnClickListener firstDayItemListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean refresh = false;
            if (v.getId() == R.id.locale_default) {
                if (settings.extraValue != 0) {
                    refresh = true;
                    saveFirstDayOfWeek(0);
                }
            } else if (v.getId() == R.id.saturday) {
                if (settings.extraValue != Calendar.SATURDAY) {
                    refresh = true;
                    saveFirstDayOfWeek(Calendar.SATURDAY);
                }
            } else if (v.getId() == R.id.sunday) {
                if (settings.extraValue != Calendar.SUNDAY) {
                    refresh = true;
                    saveFirstDayOfWeek(Calendar.SUNDAY);
                }
            } else if (v.getId() == R.id.monday) {
                if (settings.extraValue != Calendar.MONDAY) {
                    refresh = true;
                    saveFirstDayOfWeek(Calendar.MONDAY);
                }
            }
            if (firstDayPopup != null) {
                firstDayPopup.dismiss2();
            }
            // The refresh is skipped when the activity is gone or is not a HomeActivity, but the
            // saved value stays.
            if(refresh) {
                Activity a = getActivity();
                if (a != null && a instanceof HomeActivity) {
                    HomeActivity ha = (HomeActivity)a;
                    ha.refreshFirstDayOfWeek();
                }
            }
        }
    };

    CompoundButton.OnCheckedChangeListener pinSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
            if (DataSettingsFragment.this.refreshing) {
                Log.d("DataSettingsFragment", "switch toggle - data refreshing");
                return;
            }
            Log.d("DataSettingsFragment", "switch toggle");
            // Checking the switch never turns the PIN on by itself. The switch is reset and the
            // password dialog is opened; onDataChanged later syncs the switch from
            // PinLockManager.
            if (isChecked) {
                try {
                    // resetting the switch must not reach the disabling branch below
                    DataSettingsFragment.this.refreshing = true;
                    try {
                        buttonView.setChecked(false);
                    } finally {
                        DataSettingsFragment.this.refreshing = false;
                    }
                    Intent intent = new Intent(getActivity(),
                            SettingsDialogActivity.class);
                    intent.putExtra("fragment_key", "PasswordDialogFragment");
                    getActivity().startActivityForResult(intent, 10001);
                } catch (Exception e) {
                    Log.e("DataSettingsFragment", "Failed to start settings dialog", e);
                }
            } else {
                // Save the state immediately, use the application context instance
                Context ctx = PeriodApp.getInstance();
                PinLockManager.setPinEnabled(ctx, false);
                // A message appears only when a parent fragment exists, and the cast requires that
                // parent to be a SettingsFragment.
                SettingsFragment parent = (SettingsFragment)getParentFragment();
                if (parent != null) {
                    parent.showMessage(getResources().getString(R.string.pin_lock_disabled));
                }
            }
        }
    };

    /**
     * One listener instance is kept so that updateDeleteAccountRow can attach it again or remove
     * it on every refresh.
     */
    private final View.OnClickListener rowClickListener = view -> onDeleteAccountClicked(view);

    /**
     * Adds the rows in this order: backup, delete backup account, PIN switch, first day of week,
     * delete all data. Each row is inflated with attachToRoot false and then added to layout. It
     * reads settings.extraValue, so settings must already be set.
     */
    private void addRows(LayoutInflater inflater, LinearLayout layout) {
        // use the application context instance
        PeriodApp ctx = PeriodApp.getInstance();

        View v = inflater.inflate(R.layout.settings_row_image, layout, false);
        TextView t = v.findViewById(R.id.decription);
        t.setText(R.string.migration_data_backup);
        ImageView iconView = v.findViewById(R.id.setting_icon);
        iconView.setImageResource(R.drawable.ic_backup_24);
        // hide the row separator
        v.findViewById(R.id.line).setVisibility(View.GONE);
        v.findViewById(R.id.row).setOnClickListener(backupListener);
        layout.addView(v);

        View accountRow = inflater.inflate(R.layout.settings_row_image, layout, false);
        TextView accountDescription = accountRow.findViewById(R.id.decription);
        accountDescription.setText(R.string.delete_backup_account);
        ImageView accountIcon = accountRow.findViewById(R.id.setting_icon);
        accountIcon.setImageResource(R.drawable.baseline_person_off_24);
        View actionArea = accountRow.findViewById(R.id.row);
        // The tag lets onDataChanged find this action area again and re-check whether deletion is
        // allowed.
        actionArea.setTag("delete_account_row_tag");
        updateDeleteAccountRow(actionArea);
        layout.addView(accountRow);

        v = inflater.inflate(R.layout.notification_row, layout, false);
        t = v.findViewById(R.id.decription);
        t.setText(R.string.password_protection);
        SwitchCompat s = v.findViewById(R.id.value);
        // The checked state is set before the listener is attached, so this first setChecked does
        // not reach pinSwitchListener.
        s.setChecked(PinLockManager.isPinLocked(ctx));
        s.setOnCheckedChangeListener(pinSwitchListener);
        // After this offset the switch can no longer be found by R.id.value, so later lookups use
        // the tag.
        s.setId(s.getId() + 300000);
        // onDataChanged finds the switch with findViewWithTag(1). That lookup compares with
        // equals, so this tag must stay the Integer 1.
        s.setTag(1);
        // Tapping the row rather than the switch opens the password dialog directly, without
        // changing the switch.
        v.findViewById(R.id.row).setOnClickListener(passwordListener);
        layout.addView(v);

        v = inflater.inflate(R.layout.settings_row, layout, false);
        t = v.findViewById(R.id.decription);
        t.setText(R.string.first_day_of_week);
        View rowView = v.findViewById(R.id.unit);
        // This tag lets saveFirstDayOfWeek find the label and rewrite it after a new choice.
        rowView.setTag("first_day_of_week_tag");
        Calendar cal = Calendar.getInstance();
        int firstDay = settings.extraValue;
        // A value of 0 shows the ringtone_default string. Any other value is shown as the weekday
        // name in the default locale.
        if (firstDay == 0) {
            t = v.findViewById(R.id.unit);
            t.setText(R.string.ringtone_default);
        } else {
            cal.set(Calendar.DAY_OF_WEEK, firstDay);
            t = v.findViewById(R.id.unit);
            t.setText(cal.getDisplayName(Calendar.DAY_OF_WEEK,
                    Calendar.LONG, Locale.getDefault()));
        }
        v.findViewById(R.id.row).setOnClickListener(firstDayListener);
        layout.addView(v);

        v = inflater.inflate(R.layout.settings_row_image, layout, false);
        t = v.findViewById(R.id.decription);
        t.setText(R.string.delete_all_data);
        iconView = v.findViewById(R.id.setting_icon);
        iconView.setImageResource(R.drawable.ic_delete_24);
        v.findViewById(R.id.row).setOnClickListener(deleteDataListener);
        layout.addView(v);
    }

    public DataSettingsFragment() {
        // Required empty public constructor
    }

    /**
     * The load order goes into the arguments so that a fragment the framework recreates with the
     * empty constructor still gets it in onCreate.
     */
    public static DataSettingsFragment newInstance(int loadOrder) {
        DataSettingsFragment fragment = new DataSettingsFragment();
        Bundle args = new Bundle();
        args.putInt("load_order_key", loadOrder);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Adds the progress dialog and the headless task fragment to the activity's fragment manager,
     * not this fragment's child manager. If the dialog cannot be shown because the state is
     * already saved, the delete still starts.
     */
    private void startDeleteTask() {
        FragmentActivity a = getActivity();
        FragmentManager fm = a.getSupportFragmentManager();
        // show a progress dialog
        try
        {
            ProgressDialogFragment progressDlg =
                    ProgressDialogFragment.newInstance(0, R.string.removing_data_wait, false);
            progressDlg.show(fm, "delete_progress_dialog");
        }
        catch (IllegalStateException ex)
        {
            // not showing the wait dialog
        }

        // start the task
        String dataTaskFragmentId = "DeleteTaskFragment";
        // An existing task fragment found under the tag is reused, so a repeated request does not
        // add a second one. resetData is called on whichever instance results.
        PeriodDataTaskFragment dataFragMain = (PeriodDataTaskFragment)fm.findFragmentByTag(dataTaskFragmentId);
        if (dataFragMain == null) {
            // create the processing fragment
            dataFragMain = new PeriodDataTaskFragment();
            fm.beginTransaction().add(dataFragMain, dataTaskFragmentId).commit();
        }
        dataFragMain.resetData();
    }

    /**
     * Allows deletion when no account state is stored (load returns null) or when privacy has been
     * accepted. Otherwise it removes the click listener, disables the area and dims it to 0.45
     * alpha. A null view, as when the tag lookup fails, is ignored.
     */
    private void updateDeleteAccountRow(final View actionArea) {
        if (actionArea == null) {
            return;
        }
        AccountState accountState = AccountPrefs.load(getActivity().getApplicationContext());
        boolean enableDelete = accountState == null || accountState.isPrivacyAccepted();
        if (enableDelete) {
            actionArea.setOnClickListener(rowClickListener);
            actionArea.setEnabled(true);
            actionArea.setAlpha(1f);
        } else {
            actionArea.setOnClickListener(null);
            actionArea.setEnabled(false);
            actionArea.setAlpha(0.45f);
        }
    }

    private void onDeleteAccountClicked(final View view) {
        AccountState accountState = AccountPrefs.load(getActivity().getApplicationContext());
        // This check is stricter than the enabling rule: it needs a stored state with privacy
        // accepted. With no stored state the row looks enabled, but a tap opens nothing.
        if (accountState != null && accountState.isPrivacyAccepted()) {
            Intent intent = new Intent(getActivity(), DeleteAccountDialog.class);
            intent.putExtra("parent_key", "DataSettingsFragment");
            getActivity().startActivityForResult(intent, 10001);
        }
    }

    /**
     * The intent is not read. Both rows are re-evaluated from stored state, with refreshing set so
     * that the switch's setChecked does not reach the listener. The finally block clears the flag
     * even if a lookup throws.
     */
    @Override
    public void onDataChanged(Intent intent) {
        refreshing = true;
        try {
            // use the application context instance
            PeriodApp ctx = PeriodApp.getInstance();
            View v = getView();
            if (v != null) {
                LinearLayout rowHolder = v.findViewById(R.id.settings_holder);
                updateDeleteAccountRow(rowHolder.findViewWithTag("delete_account_row_tag"));
                SwitchCompat s = (SwitchCompat)rowHolder.findViewWithTag(1);
                if (s != null) {
                    s.setChecked(PinLockManager.isPinLocked(ctx));
                }
            }
        } finally {
            refreshing = false;
        }
    }

    /**
     * Updates the label only when the view exists, but always saves. settings is changed in place,
     * so other holders of the shared CycleInfo instance see the new value. Example:
     * Calendar.SATURDAY shows "Saturday" in an English locale and stores that constant in
     * extraValue.
     */
    private void saveFirstDayOfWeek(int extraValue) {
        // update the UI
        View v = getView();
        if (v != null) {
            LinearLayout rowHolder = v.findViewById(R.id.settings_holder);
            TextView t;
            View rowView = rowHolder.findViewWithTag("first_day_of_week_tag");
            if (rowView != null) {
                t = (TextView)rowView;
                if (extraValue == 0) {
                    t.setText(R.string.ringtone_default);
                } else {
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.DAY_OF_WEEK, extraValue);
                    t.setText(cal.getDisplayName(Calendar.DAY_OF_WEEK,
                            Calendar.LONG, Locale.getDefault()));
                }
                t.invalidate();
             }
        }

        // save the setting
        settings.extraValue = extraValue;
        Context ctx = PeriodApp.getInstance();
        MasterDataManager.save(ctx, settings);
    }

    /**
     * The privacy screen opens (request code 10045) only when a stored state exists and privacy is
     * not accepted. In every other case, including no stored state, the backup dialog opens with
     * request code 10001.
     */
    private void openBackupScreen() {
        AccountState accountState = AccountPrefs.load(getActivity().getApplicationContext());
        if (accountState != null && !accountState.isPrivacyAccepted()) {
            Intent intent = new Intent(getActivity(),
                    PrivacyActivity.class);
            getActivity().startActivityForResult(intent, 10045);
        } else {
            Intent intent = new Intent(getActivity(),
                    BackupDialog.class);
            intent.putExtra("parent_key", "DataSettingsFragment");
            getActivity().startActivityForResult(intent, 10001);
        }
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            loadOrder = args.getInt("load_order_key", 0);
        }

        // use the application context instance
        // rather than the activity instance
        settings = CycleInfo.getInstance(PeriodApp.getInstance());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Each optional view is null-checked, so a layout without a title, help button or holder
        // still inflates. Without the holder, no rows are built.
        View view = inflater.inflate(R.layout.data_settings_basic_card, container, false);
        TextView ts = view.findViewById(R.id.card_title);
        if (ts != null) {
            ts.setText(getActivity().getString(R.string.data_settings));
        }

        ImageButton btn = view.findViewById(R.id.card_help);
        if (btn != null) {
            btn.setOnClickListener(helpClickListener);
        }

        LinearLayout settingsHolder = view.findViewById(R.id.settings_holder);
        if (settingsHolder != null) {
            addRows(inflater, settingsHolder);
        }
        return view;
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
        // host is set only when the activity implements PillCardHost and stays null otherwise.
        if (activity instanceof PillCardHost) {
            host = (PillCardHost) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The index is not checked, so every call starts the delete task.
     */
    @Override
    public void onSelectedIndex(int index) {
        startDeleteTask();
    }
}
