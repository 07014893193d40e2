/*
 * Third wizard page: it edits the reminder settings held in the PillWizardData object that the
 * hosting PillWizardDialogActivity owns. These settings are time, repeat interval, title,
 * subtitle, icon, ringtone and whether notifications are on. Most widgets write into that object
 * from their listeners as soon as the user changes them. Title and subtitle text are copied in on
 * pause through isReady and reloaded from the data on resume. The ringtone path depends on the
 * Android version: from O on, it opens the system settings of a notification channel and then
 * reads the channel's sound name back, and below O it launches RingtonePickerActivity and stores
 * the URI and title it returns.
 */
package app.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.zenrelix.periodlite.R;
import com.zenrelix.periodlite.RingtonePickerActivity;
import com.zenrelix.periodlite.pill.PillWizardData;
import com.zenrelix.periodlite.pill.PillWizardDialogActivity;
import com.zenrelix.periodlite.view.TimePicker;

import base.BaseFragment;
import period.DateSpinnerAdapter;
import period.ThemeManager;

import java.util.List;

import app.period.ui.ResultHandler;

public class PillWizardReminderFragment extends BaseFragment implements ResultHandler, AdapterView.OnItemSelectedListener {
    /**
     * Request code that links the ringtone launch in ringtoneClickListener to its handling in
     * onActivityResult; both version branches use it.
     */
    private static final int RINGTONE_SET_REQUEST_ID = 10035;

    private EditText titleEdit;
    private EditText subtitleEdit;
    private TextView ringtoneNameView;
    private ImageView iconView;
    private View maskView;
    /**
     * Shared wizard state owned by the host activity, fetched in onCreateView; the listeners and
     * lifecycle callbacks all read or write it.
     */
    private PillWizardData pillData;

    public static PillWizardReminderFragment newInstance() {
        PillWizardReminderFragment fragment = new PillWizardReminderFragment();
        return fragment;
    }

    public PillWizardReminderFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // From O on, the label is refreshed from the channel whatever the result code, since no
        // extras are read in that branch; below O, only a RESULT_OK result is applied.
        switch (requestCode) {
            case RINGTONE_SET_REQUEST_ID:
                if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    updateChannelName();
                } else {
                    if(resultCode == Activity.RESULT_OK) {
                        // The picked URI string becomes the stored ringtone, and the picked title
                        // is both stored and shown in the label.
                        String ringtoneUri = data.getStringExtra("RingtonePickedURI");
                        pillData.setRingtone(ringtoneUri);
                        String ringtoneTitle = data.getStringExtra("RingtonePickedTitle");
                        pillData.setRingtoneTitle(ringtoneTitle);
                        setRingtoneName(ringtoneTitle);
                    }
                }
                // Returning keeps a handled ringtone result from reaching the superclass; any
                // other request code falls through to super.
                return;
            default:
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View settingsView = inflater.inflate(R.layout.pill_wizard_page_3, container, false);

        PillWizardDialogActivity parent = (PillWizardDialogActivity) getActivity();
        pillData = parent.getWizardData();

        TimePicker timePicker = settingsView.findViewById(R.id.reminder_time);
        if(timePicker != null) {
            timePicker.setTime(pillData.getReminderHour(), pillData.getReminderMinute());
            timePicker.setOnTimeSetListener(timeSetListener);
        }

        List<String> intervals = PillWizardData.getReminderIntervals();
        // The interval options come from PillWizardData and are shown through DateSpinnerAdapter
        // as text.
        ArrayAdapter<String> adapter = new DateSpinnerAdapter(getActivity(), intervals);
        Spinner repeatIntervalSpinner = settingsView.findViewById(R.id.repat_interval);
        repeatIntervalSpinner.setOnItemSelectedListener(this);
        repeatIntervalSpinner.setAdapter(adapter);

        // The stored interval is turned into text so that getPosition can match it, e.g. an
        // interval of 1 is looked up as "1"; passing false to setSelection skips the animation.
        String selection = "" + pillData.getRepeatInterval();
        int position = adapter.getPosition(selection);
        repeatIntervalSpinner.setSelection(position, false);


        titleEdit = settingsView.findViewById(R.id.reminder_title);
        titleEdit.setText(pillData.getTitle());
        subtitleEdit = settingsView.findViewById(R.id.reminder_subtitle);
        subtitleEdit.setText(pillData.getSubTitle());

        iconView = settingsView.findViewById(R.id.icon_image);
        iconView.setImageResource(pillData.getReminderIconResId());

        LinearLayout iconPicker = settingsView.findViewById(R.id.reminder_icon);
        iconPicker.setOnClickListener(iconClickListener);

        LinearLayout ringtonePicker = settingsView.findViewById(R.id.ringtone);
        ringtonePicker.setOnClickListener(ringtoneClickListener);

        ringtoneNameView = settingsView.findViewById(R.id.ringtone_name);

        maskView = settingsView.findViewById(R.id.mask_view);
        // The mask covers the settings while notifications are off and is hidden while they are
        // on; the two text fields are enabled to match.
        maskView.setVisibility(pillData.isNotificationsActive()?View.INVISIBLE:View.VISIBLE);

        titleEdit.setEnabled(pillData.isNotificationsActive());
        subtitleEdit.setEnabled(pillData.isNotificationsActive());

        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            updateChannelName();
        } else {
            // Below O, the name comes from PillAlarms for the stored data; a null name leaves the
            // label as inflated.
            String ringtoneName = PillAlarms.getRingtoneName(pillData, getContext());
            if(ringtoneName != null) {
                setRingtoneName(ringtoneName);
            }
        }

        final SwitchCompat notificationSwitch = settingsView.findViewById(R.id.notification_active);
        if(notificationSwitch != null) {
            // The switch is set before its listener is attached, so restoring the saved state does
            // not run the handler.
            notificationSwitch.setChecked(pillData.isNotificationsActive());
            notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each toggle updates the data and the same three views as the initial setup,
                    // so mask, fields and flag stay in step.
                    pillData.setNotificationsActive(isChecked);
                    maskView.setVisibility(isChecked?View.INVISIBLE:View.VISIBLE);
                    titleEdit.setEnabled(isChecked);
                    subtitleEdit.setEnabled(isChecked);
                }
            });
        }

        return settingsView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void handleResult(Intent data) {

    }

    @Override
    public String getKey() {
        // Same key as PillWizardStartFragment returns.
        return "SettingsBasicFragment";
    }

    @Override
    public int[] getIds() {
        return new int[] {0};
    }

    View.OnClickListener iconClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            showIconPicker();
        }
    };

    View.OnClickListener ringtoneClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // From O on, the sound belongs to notification channel "channel_03" of this package
            // and is changed in the system settings screen, not stored in pillData.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent settingsIntent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                settingsIntent.putExtra(Settings.EXTRA_CHANNEL_ID, "channel_03");
                settingsIntent.putExtra(Settings.EXTRA_APP_PACKAGE, getContext().getPackageName());
                startActivityForResult(settingsIntent, RINGTONE_SET_REQUEST_ID);
            } else {
                Intent intent = new Intent(getContext(), RingtonePickerActivity.class);
                // The picker is given the current sound URI only when PillAlarms returns one, so
                // it can preselect it.
                Uri ringtoneUri = PillAlarms.getSoundUri(pillData);
                if (ringtoneUri != null) {
                    intent.putExtra("RingtoneExistingURI", ringtoneUri.toString());
                }
                PillWizardReminderFragment.this.startActivityForResult(intent, RINGTONE_SET_REQUEST_ID);
            }
        }
    };

    /**
     * Reads the channel's sound name through PillAlarms and shows it; a null name becomes an empty
     * string so SpannableString always gets text.
     */
    private void updateChannelName() {
        String ringtoneName = PillAlarms.getChannelRingtoneName(getContext());
        if(ringtoneName == null) {
            ringtoneName = "";
        }
        PillWizardReminderFragment.this.setRingtoneName(ringtoneName);
    }

    private void setRingtoneName(String title) {
        // The underline spans the whole text, from 0 to its length, so the name reads like a link.
        SpannableString linkText = new SpannableString(title);
        linkText.setSpan(new UnderlineSpan(), 0, linkText.length(), 0);
        ringtoneNameView.setText(linkText);

    }

    /**
     * Shows the icons from PillWizardData in a grid dialog. A tap puts the tapped resource id in
     * the preview but stores only its position, e.g. tapping the third icon stores 2, so the data
     * keeps an index into that list.
     */
    private void showIconPicker() {
        List<Integer> icons = PillWizardData.getIconResIds();
        IconGridAdapter gridAdapter = new IconGridAdapter(getActivity(), icons);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        GridView gridView = (GridView) inflater.inflate(R.layout.pill_notif_icon_grid, null);
        gridView.setAdapter(gridAdapter);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), ThemeManager.getAlertDialogTheme());
        dialogBuilder.setView(gridView);
        dialogBuilder.setTitle(R.string.reminder_icon_label);
        // The dialog is shown first and kept in a final variable so the item click handler can
        // dismiss it.
        final AlertDialog alert = dialogBuilder.show();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent,
                                    View v, int position, long id) {
                int iconId = (Integer) parent.getAdapter().getItem(position);
                iconView.setImageResource(iconId);
                if (pillData != null) {
                    pillData.setReminderIcon(position);
                }
                alert.dismiss();
            }
        });
    }

    /**
     * Writes hour and minute into the data on every change, with no separate save step.
     */
    private TimePicker.OnTimeChangedListener timeSetListener = new TimePicker.OnTimeChangedListener() {
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

            pillData.setReminderTime(hourOfDay, minute);
        }
    };

    @Override
    public void onPause(){
        super.onPause();
        // Called for its side effect of copying title and subtitle into pillData; the return value
        // is ignored here.
        isReady();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Reloads the text from the data on resume, replacing whatever the fields held.
        titleEdit.setText(pillData.getTitle());
        subtitleEdit.setText(pillData.getSubTitle());
    }

    @Override
    public boolean isReady() {
        // Returns false only when copying the two texts throws; the exception is logged and not
        // rethrown.
        boolean isReady = true;
        try {
            pillData.setTitle(titleEdit.getText().toString());
            pillData.setSubTitle(subtitleEdit.getText().toString());
        } catch (Exception e) {
            Log.e("PillWizardFragmentPage3", "saveData", e);
            isReady = false;
        }
        return isReady;
    }


    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

        // Only the repeat interval spinner uses this listener; its text is parsed as an integer,
        // e.g. "7" becomes 7, and Integer.valueOf throws on non-numeric text.
        String intervalStr = (String) adapterView.getItemAtPosition(position);
        int activeDays = Integer.valueOf(intervalStr);
        pillData.setRepeatInterval(activeDays);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
