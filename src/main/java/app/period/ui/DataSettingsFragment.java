/*
 * Builds the data settings card: inflates a layout, fills its holder with four rows (backup, PIN
 * lock switch, first day of week, delete all data) and wires each row to a listener that opens a
 * dialog, an activity or a popup. onCreate loads the shared PeriodMasterData into settings, and
 * this must happen before onCreateView, because the first-day row reads settings.firstDayOfWeek
 * and setFirstDayOfWeek writes and saves it. The refreshing flag is shared by pinSwitchListener
 * and onPillResult so that changes the code makes to the switch itself are not taken as user
 * input. dayPopup is created by firstDayClickListener and closed by dayPickedListener once a day
 * is chosen.
 */
package app.period.ui;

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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.backup.BackupInfo;
import app.backup.BackupManager2;
import com.zenrelix.periodlite.BackupDialog;
import com.zenrelix.periodlite.HomeActivity;
import com.zenrelix.periodlite.PeriodApp;
import com.zenrelix.periodlite.R;
import com.zenrelix.periodlite.SettingsDialogActivity;
import com.zenrelix.periodlite.SettingsFragment;
import com.zenrelix.periodlite.backup.PrivacyActivity;

import period.MasterDataManager;
import period.PeriodMasterData;
import period.PinLockManager;
import period.ThemeManager;

import java.util.Calendar;
import java.util.Locale;

public class DataSettingsFragment extends Fragment implements PillIntentListener, HelpPageListener {
    /**
     * Loaded in onCreate. The row builder and the listeners read it, and setFirstDayOfWeek changes
     * and saves it.
     */
    private PeriodMasterData settings;
    /**
     * Set only in onAttach, and only when the activity implements MonthListener; otherwise it
     * stays null.
     */
    private MonthListener host = null;
    /**
     * Copied from the "load_order_key" argument in onCreate; it stays 0 when there are no
     * arguments.
     */
    private int loadOrder = 0;
    /**
     * True while the code sets the PIN switch itself, so pinSwitchListener returns at once instead
     * of acting on those callbacks.
     */
    private boolean refreshing = false;
    /**
     * Replaced on each click of the first-day row; dayPickedListener dismisses whichever popup was
     * shown last.
     */
    private AnchorPopup dayPopup = null;

    /**
     * A backup record whose privacy terms are not accepted opens PrivacyActivity with request code
     * 10045. Anything else, including a null record, opens BackupDialog with code 10001. The
     * activity's startActivityForResult is called, so the results are delivered to the activity
     * rather than to this fragment.
     */
    private void openBackup() {
        BackupInfo info =
                BackupManager2.getBackupInfo(getActivity().getApplicationContext());
        if (info != null && !info.isPrivacyAccepted()) {
            Intent iIntent = new Intent(getActivity(), PrivacyActivity.class);
            getActivity().startActivityForResult(iIntent, 10045);
        } else {
            Intent iIntent = new Intent(getActivity(), BackupDialog.class);
            // Tells the backup dialog which screen launched it.
            iIntent.putExtra("parent_key", "DataSettingsFragment");
            getActivity().startActivityForResult(iIntent, 10001);
        }
    }

    /**
     * The order of the addView calls sets the on-screen row order. settings must be non-null here,
     * so this runs only after onCreate.
     */
    private void addSettingsRows(LayoutInflater inflater, LinearLayout settingsLayout) {
        PeriodApp app = PeriodApp.getInstance();

        View backupView = inflater.inflate(R.layout.settings_row_image, settingsLayout, false);

        ((TextView)backupView.findViewById(R.id.decription)).setText(R.string.migration_data_backup);
        ((ImageView)backupView.findViewById(R.id.setting_icon)).setImageResource(R.drawable.ic_backup_24);
        View line = backupView.findViewById(R.id.line);
        // The divider line is hidden on the backup row only; the other rows keep theirs.
        line.setVisibility(View.GONE);
        View row = backupView.findViewById(R.id.row);
        row.setOnClickListener(backupClickListener);

        settingsLayout.addView(backupView);

        View pinView = inflater.inflate(R.layout.notification_row, settingsLayout, false);
        ((TextView)pinView.findViewById(R.id.decription)).setText(R.string.password_protection);
        final SwitchCompat toggle = pinView.findViewById(R.id.value);

        // The checked state is set before the listener is attached, so showing the stored state
        // does not fire pinSwitchListener.
        boolean isPinLocked = PinLockManager.isPinLocked(app);
        toggle.setChecked(isPinLocked);
        toggle.setOnCheckedChangeListener(pinSwitchListener);
        // The id is moved away from the layout's R.id.value, so the switch is found later by its
        // tag and not by id.
        toggle.setId(toggle.getId() + 300000);
        // onPillResult finds this switch with findViewWithTag(1); the boxed Integer matches
        // through equals.
        toggle.setTag(1);

        View row3 = pinView.findViewById(R.id.row);
        row3.setOnClickListener(passwordClickListener);

        settingsLayout.addView(pinView);

        View firstDayOfWeekView = inflater.inflate(R.layout.settings_row, settingsLayout, false);
        ((TextView)firstDayOfWeekView.findViewById(R.id.decription)).setText(R.string.first_day_of_week);
        TextView value = ((TextView)firstDayOfWeekView.findViewById(R.id.unit));
        // setFirstDayOfWeek uses this tag to find and update the label after a new choice.
        value.setTag("first_day_of_week_tag");

        Calendar date = Calendar.getInstance();
        // 0 stands for the locale default. Any other value is a Calendar DAY_OF_WEEK constant; for
        // example Calendar.MONDAY (2) is shown as the localized long name of Monday.
        if(settings.firstDayOfWeek != 0) {
            date.set(Calendar.DAY_OF_WEEK, settings.firstDayOfWeek);
            value.setText(date.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()));
        } else {
            value.setText(R.string.ringtone_default);
        }
        row = firstDayOfWeekView.findViewById(R.id.row);
        row.setOnClickListener(firstDayClickListener);
        settingsLayout.addView(firstDayOfWeekView);

        View deleteView = inflater.inflate(R.layout.settings_row_image, settingsLayout, false);

        ((TextView)deleteView.findViewById(R.id.decription)).setText(R.string.delete_all_data);
        ((ImageView)deleteView.findViewById(R.id.setting_icon)).setImageResource(R.drawable.ic_delete_24);

        row = deleteView.findViewById(R.id.row);
        row.setOnClickListener(deleteClickListener);

        settingsLayout.addView(deleteView);
    }

    /**
     * The load order goes into the arguments Bundle, so it is still there when the system
     * recreates the fragment; onCreate reads it back.
     */
    public static DataSettingsFragment newInstance(int loadOrder) {
        Bundle args = new Bundle();
        args.putInt("load_order_key", loadOrder);
        DataSettingsFragment fragment = new DataSettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public DataSettingsFragment() {
        // Required empty public constructor
    }
     /**
      * Toggles the data help page in the parent fragment's child manager. If a visible
      * HelpFragment is found, it is popped; if that page was already the data help page, the click
      * ends there, which closes the help. Otherwise the data help page replaces whatever is in the
      * placeholder. This requires a parent fragment.
      */
     View.OnClickListener helpClickListener = new View.OnClickListener() {
         @Override
         public void onClick(View view) {
             FragmentManager fragmentManager = getParentFragment().getChildFragmentManager();
             Fragment helpFragment = fragmentManager.findFragmentByTag("PeriodHelpFragment");
             if(helpFragment != null) {
                 if(helpFragment instanceof HelpFragment) {
                     if(helpFragment.isVisible()) {
                         // Remove the fragment
                         fragmentManager.popBackStack();
                         if (((HelpFragment) helpFragment).getLayoutResId() == R.layout.data_help_page) {
                             return;
                         }
                     }
                 }
             }
             FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
             // The push-down animation is used both on entry and on pop-enter; exits have no
             // animation.
             fragTransaction.setCustomAnimations(R.anim.push_down_in, 0, R.anim.push_down_in, 0);
             helpFragment = HelpFragment.newInstance(R.layout.data_help_page);
             fragTransaction.replace(R.id.data_help_placeholder, helpFragment, "PeriodHelpFragment");
             // Adding the transaction to the back stack is what lets the next click close the page
             // again with popBackStack.
             fragTransaction.addToBackStack("help");
             fragTransaction.commitAllowingStateLoss();

             // The transaction commits asynchronously, so the scroll to the bottom is posted 410
             // ms later to let the help page be laid out first. Any failure to find the parent
             // view or scroll view is logged and not thrown.
             try {
                 View view1 = getParentFragment().getView();
                 final ScrollView scrollView = view1.findViewById(R.id.card_scroll);
                 scrollView.postDelayed(new Runnable() {
                     @Override
                     public void run() {
                         scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                     }
                 }, 410);

             } catch (Exception ex) {
                 Log.e("DataSettingsFragment", "smooth scrolling failed", ex);
             }
         }
    };

     /**
      * Shows a confirmation dialog in this fragment's child manager. A failure to show it, such as
      * an IllegalStateException after the state is saved, is logged and the click does nothing.
      */
     View.OnClickListener deleteClickListener = new View.OnClickListener() {
         @Override
         public void onClick(View view) {
             try {
                 ConfirmDialogFragment confirmDialog = ConfirmDialogFragment.newInstance(R.string.delete_all_data,
                         R.string.delete_data_warning, 0);
                 confirmDialog.show(getChildFragmentManager(), "todo!");
             } catch (Exception ex) {
                 Log.e("DataSettingsFragment", "deleteDataClicked - alert", ex);
             }
         }
     };

    /**
     * Dismissing a dialog needs no action here.
     */
    @Override
    public void onDismiss() {

     }


     /**
      * Opens the password dialog activity with request code 10001, the same code the backup dialog
      * and the PIN switch use.
      */
     View.OnClickListener passwordClickListener = new View.OnClickListener() {
         @Override
         public void onClick(View view) {
             Intent iIntent = new Intent(getActivity(), SettingsDialogActivity.class);
             iIntent.putExtra("fragment_key", "PasswordDialogFragment");
             getActivity().startActivityForResult(iIntent, 10001);
         }
     };

     View.OnClickListener backupClickListener = new View.OnClickListener() {
         @Override
         public void onClick(View view) {
             openBackup();
         }
     };

     /**
      * Builds a popup listing the locale default, Saturday, Sunday and Monday. The current choice
      * is colored with the theme accent color, and every entry shares dayPickedListener. If the
      * fragment is detached or the inflate returns null, the click does nothing.
      */
     View.OnClickListener firstDayClickListener = new View.OnClickListener() {
         @Override
         public void onClick(View view) {
             Activity activity = getActivity();
             if(activity == null) {
                 return;
             }
             LayoutInflater inflater = (LayoutInflater) activity
                     .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

             // Inflate the first day of week popup
             ViewGroup viewGroup = null;
             final View layout = inflater.inflate(R.layout.first_day_of_week_popup,
                     viewGroup);
             if(layout == null) {
                 return;
             }

             TextView tv = layout.findViewById(R.id.locale_default);
             if(tv != null) {
                 if(settings.firstDayOfWeek == 0) {
                     tv.setTextColor(ThemeManager.getAccentColor(getContext()));
                 }
                 tv.setOnClickListener(dayPickedListener);
             }

             // A single Calendar is reused; DAY_OF_WEEK is set before each getDisplayName call, so
             // each entry gets its own localized day name.
             Calendar calendar = Calendar.getInstance();
             tv = layout.findViewById(R.id.saturday);
             if(tv != null) {
                 calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                 tv.setText(calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()));
                 if(settings.firstDayOfWeek == Calendar.SATURDAY) {
                     tv.setTextColor(ThemeManager.getAccentColor(getContext()));
                 }
                 tv.setOnClickListener(dayPickedListener);

             }
             tv = layout.findViewById(R.id.sunday);
             if(tv != null) {
                 calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                 tv.setText(calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()));
                 if(settings.firstDayOfWeek == Calendar.SUNDAY) {
                     tv.setTextColor(ThemeManager.getAccentColor(getContext()));
                 }
                 tv.setOnClickListener(dayPickedListener);
             }
             tv = layout.findViewById(R.id.monday);
             if(tv != null) {
                 calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                 tv.setText(calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()));
                 if(settings.firstDayOfWeek == Calendar.MONDAY) {
                     tv.setTextColor(ThemeManager.getAccentColor(getContext()));
                 }
                 tv.setOnClickListener(dayPickedListener);
             }


             // Creating the popup window
             dayPopup = new AnchorPopup(view);
             dayPopup.setContentView(layout);
             int xPos = 31;
             int yPos = 81;
             // Displaying the popup
             dayPopup.showAt(xPos, yPos);
         }
     };

     /**
      * Maps the clicked entry's id to 0 or a Calendar day constant and saves it only when it
      * differs from the current value. The popup is dismissed in every case, and HomeActivity is
      * asked to refresh only when the value actually changed.
      */
     View.OnClickListener dayPickedListener = new View.OnClickListener() {
         @Override
         public void onClick(View view) {
             boolean dayChanged = false;
             // Chosen default
             if(view.getId() == R.id.locale_default) {
                 if(settings.firstDayOfWeek != 0) {
                     setFirstDayOfWeek(0);
                     dayChanged = true;
                 }
             } else if(view.getId() == R.id.saturday) {
                 if(settings.firstDayOfWeek != Calendar.SATURDAY) {
                     setFirstDayOfWeek(Calendar.SATURDAY);
                     dayChanged = true;
                 }
             } else if(view.getId() == R.id.sunday) {
                 if(settings.firstDayOfWeek != Calendar.SUNDAY) {
                     setFirstDayOfWeek(Calendar.SUNDAY);
                     dayChanged = true;
                 }
             } else if(view.getId() == R.id.monday) {
                 if(settings.firstDayOfWeek != Calendar.MONDAY) {
                     setFirstDayOfWeek(Calendar.MONDAY);
                     dayChanged = true;
                 }
             }
             if(dayPopup != null) {
                 dayPopup.dismiss2();
             }
             if(dayChanged) {
                 Activity activity = getActivity();
                 if(activity != null) {
                     if(activity instanceof HomeActivity) {
                         ((HomeActivity) activity).refreshFirstDayOfWeek();
                     }
                 }
             }
         }
     };

     /**
      * Turning the switch on does not enable the lock here. The switch is set back to off and the
      * password dialog is opened; the real state is shown later by onPillResult. Turning it off
      * disables the PIN lock at once and, when the parent is a SettingsFragment, shows a
      * confirmation message there.
      */
     CompoundButton.OnCheckedChangeListener pinSwitchListener = new CompoundButton.OnCheckedChangeListener() {
         @Override
         public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
             if(refreshing) {
                 Log.d("DataSettingsFragment", "switch toggle - data refreshing");
                 return;
             }

             Log.d("DataSettingsFragment", "switch toggle");
             if(isChecked) {
                 try {
                     // Reset the switch back to off
                     refreshing = true;
                     buttonView.setChecked(false);
                     refreshing = false;
                     Intent iIntent = new Intent(getActivity(), SettingsDialogActivity.class);
                     iIntent.putExtra("fragment_key", "PasswordDialogFragment");
                     getActivity().startActivityForResult(iIntent, 10001);

                 } catch (Exception ex) {
                     Log.e("DataSettingsFragment", "Failed to start settings dialog", ex);
                 }

             } else {
                 // This branch is also reached when onPillResult unchecks the switch, but the
                 // refreshing check above stops that case first.
                 PinLockManager.setPinEnabled(PeriodApp.getInstance(), false);
                 SettingsFragment settingsDialog = getParentFragment() instanceof SettingsFragment ? (SettingsFragment)getParentFragment() : null;
                 if(settingsDialog != null) {
                     String messageText = getResources().getString(R.string.pin_lock_disabled);
                     settingsDialog.showErrorMessage(messageText);
                 }
             }
         }
     };

    /**
     * Shows a progress dialog, then runs resetAllData on a task fragment found by tag in the
     * activity's manager, or on a new one if there is none. An IllegalStateException from showing
     * the dialog, for example after the activity state is saved, is ignored and the reset still
     * runs.
     */
    private void deleteAllData() {
        final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        try {
            ProgressDialogFragment progressDialog = ProgressDialogFragment.newInstance(
                    0, R.string.removing_data_wait, false);
            progressDialog.show(fragmentManager, "delete_progress_dialog");
        } catch(IllegalStateException ex) {
        }

        PeriodTaskFragment taskFragment =
                (PeriodTaskFragment) fragmentManager.findFragmentByTag("DeleteTaskFragment");

        if (taskFragment == null) {
            taskFragment = new PeriodTaskFragment();
            // The commit is asynchronous, but resetAllData is called on the instance right away
            // rather than after the fragment is attached.
            fragmentManager.beginTransaction().add(taskFragment, "DeleteTaskFragment")
                    .commit();
        }
        taskFragment.resetAllData();
    }

    /**
     * Updates the row label when the view exists, then always stores the value in settings and
     * saves it. A value of 0 shows the default text; any other value shows its localized day name.
     */
    private void setFirstDayOfWeek(int value) {
        TextView selectedView;

        View v = getView();
        if(v != null) {
            LinearLayout settingsLayout = v.findViewById(R.id.settings_holder);
            selectedView = settingsLayout.findViewWithTag("first_day_of_week_tag");
            if(selectedView != null) {
                if (value == 0) {
                    selectedView.setText(R.string.ringtone_default);
                } else {
                    Calendar c = Calendar.getInstance();
                    c.set(Calendar.DAY_OF_WEEK, value);
                    selectedView.setText(c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()));
                }
                selectedView.invalidate();
            }
        }

        settings.firstDayOfWeek = value;
        PeriodApp app = PeriodApp.getInstance();
        MasterDataManager.save(app, settings);
    }


    /**
     * Starts the same data removal as deleteAllData, with its progress dialog.
     */
    @Override
    public void onPageSelected(int position) {
        deleteAllData();
    }

    /**
     * Runs after the password dialog returns. It reads the PIN lock state again and sets the
     * switch to match, with refreshing set so pinSwitchListener ignores the change. The finally
     * block clears the flag even if a lookup throws.
     */
    @Override
    public void onPillResult(Intent data) {
        refreshing = true;
        try {
            PeriodApp aContext = PeriodApp.getInstance();

            View v = getView();
            if(v != null) {
                LinearLayout settingsLayout = v.findViewById(R.id.settings_holder);
                SwitchCompat toggle = settingsLayout.findViewWithTag(1);
                if (toggle != null) {
                    boolean isPinLocked = PinLockManager.isPinLocked(aContext);
                    toggle.setChecked(isPinLocked);
                }
            }
        } finally {
            refreshing = false;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Hosts that do not implement MonthListener are accepted; host then stays null.
        if(activity instanceof MonthListener) {
            host = (MonthListener) activity;
        }
    }

     @Override
     public void onDetach() {
         super.onDetach();
     }

    /**
     * The load order is read from the arguments, and the master data is loaded here so that it is
     * ready when onCreateView builds the rows.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = this.getArguments();
        if(args != null) {
            int order = args.getInt("load_order_key", 0);
            this.loadOrder = order;
        }
        PeriodApp app = PeriodApp.getInstance();
        settings = PeriodMasterData.get(app);
    }

    /**
     * Inflates the card, sets its title, wires the help button and adds the setting rows. Each
     * view is null-checked, so a layout without the title, help button or holder still inflates.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.data_settings_basic_card, container, false);

        TextView cardTitle =view.findViewById(R.id.card_title);
        if(cardTitle != null) {
            String title = getActivity().getString(R.string.data_settings);
            cardTitle.setText(title);
        }

        ImageButton cardHelp = view.findViewById(R.id.card_help);
        if(cardHelp != null) {
            cardHelp.setOnClickListener(helpClickListener);
        }
        LinearLayout settingsLayout = view.findViewById(R.id.settings_holder);
        if(settingsLayout != null) {
            addSettingsRows(inflater, settingsLayout);
        }
        return view;
    }

     @Override
     public void onViewCreated(View view, Bundle savedInstanceState) {
         super.onViewCreated(view, savedInstanceState);
     }

     @Override
     public void setMenuVisibility(boolean visible) {
         super.setMenuVisibility(visible);
     }
}
