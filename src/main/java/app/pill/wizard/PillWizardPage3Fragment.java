/*
 * Edits the wizard's reminder: time, repeat interval, title and subtitle, icon, ringtone, and
 * whether the notification is on. All of these are held in the PillWizardData owned by
 * PillWizardDialogActivity. Most controls write into that data the moment they change, but the two
 * text fields are copied in by saveData, which onPause calls, and refilled in onResume. Ringtone
 * choice splits on Android version: from O it opens the system settings of the "channel_03"
 * notification channel and shows the default ringtone name. Before O it opens
 * RingtonePickerActivity and stores the returned uri and title, and both paths use request code
 * 10035, which onActivityResult handles.
 */
package app.pill.wizard;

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

import app.period.ThemeUtils;
import app.ui.SettingsPage;

import com.zenrelix.periodlite.R;
import com.zenrelix.periodlite.RingtonePickerActivity;
import com.zenrelix.periodlite.pill.PillWizardData;
import com.zenrelix.periodlite.pill.PillWizardDialogActivity;
import com.zenrelix.periodlite.view.TimePicker;

import fragment.BaseFragment;

import java.util.List;

public class PillWizardPage3Fragment extends BaseFragment implements SettingsPage, AdapterView.OnItemSelectedListener
{

    /**
     * Only the repeat interval spinner uses this listener, so no id check is needed. The numeric
     * string item is parsed, so "2" stores 2.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        wizardData.setRepeatInterval(Integer.parseInt((String)parent.getItemAtPosition(position)));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Underlines the whole text. It needs ringtoneNameView, which onCreateView assigns before any
     * call here.
     */
    private void showUnderlinedText(String text) {
        SpannableString content = new SpannableString(text);
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        ringtoneNameView.setText(content);
    }

    public static PillWizardPage3Fragment newInstance() {
        PillWizardPage3Fragment fragment = new PillWizardPage3Fragment();
        return fragment;
    }

    private PillWizardData wizardData;
    private EditText titleEdit;
    private EditText subtitleEdit;
    private ImageView iconImage;
    private TextView ringtoneNameView;
    private View maskView;

    private TimePicker.OnTimeSetListener timeListener = new TimePicker.OnTimeSetListener()
    {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            wizardData.setReminderTime(hourOfDay, minute);
        }
    };

    public PillWizardPage3Fragment() {
        // Required empty public constructor
    }

    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public String getFragmentName() {
        return "SettingsBasicFragment";
    }

    @Override
    public  int[] getPageIds() {
        return new int[] {0};
    }

    /**
     * Copies the two text fields into wizardData. Any exception, such as one from fields still
     * null because onCreateView has not run, is logged and reported as false.
     */
    @Override
    public boolean saveData() {

        try {
            wizardData.setReminderTitle(titleEdit.getText().toString());
            wizardData.setReminderSubtitle(subtitleEdit.getText().toString());
        } catch (Exception e) {
            Log.e("PillWizardFragmentPage3", "saveData", e);
            return false;
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps typed text in wizardData when the page leaves the screen; the result is ignored.
        saveData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refills the fields from wizardData each time the page resumes, so they reflect any
        // change made to the data meanwhile.
        titleEdit.setText(wizardData.getReminderTitle());
        subtitleEdit.setText(wizardData.getReminderSubtitle());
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.pill_wizard_page_3, container, false);

        PillWizardDialogActivity activity = (PillWizardDialogActivity)getActivity();
        wizardData = activity.getPillWizardData();

        TimePicker reminderTime = view.findViewById(R.id.reminder_time);
        if (reminderTime != null) {
            reminderTime.setTime(wizardData.getReminderHour(), wizardData.getReminderMinute());
            reminderTime.setOnTimeSetListener(timeListener);
        }

        List<String> repeatIntervalList = PillWizardData.getRepeatIntervalOptions();
        ArrayAdapter<CharSequence> breakDaysAdapter = new ValueListAdapter(getActivity(), repeatIntervalList);
        Spinner repeatInterval = view.findViewById(R.id.repat_interval);
        repeatInterval.setOnItemSelectedListener(this);
        repeatInterval.setAdapter(breakDaysAdapter);

        // Finds the stored interval by its string form, so 1 becomes "1"; false skips the
        // selection animation.
        repeatInterval.setSelection(breakDaysAdapter.getPosition("" + wizardData.getRepeatInterval()), false);

        titleEdit = view.findViewById(R.id.reminder_title);
        titleEdit.setText(wizardData.getReminderTitle());
        subtitleEdit = view.findViewById(R.id.reminder_subtitle);
        subtitleEdit.setText(wizardData.getReminderSubtitle());

        iconImage = view.findViewById(R.id.icon_image);
        iconImage.setImageResource(wizardData.getIconIndex());

	    LinearLayout iconHolderView = view.findViewById(R.id.reminder_icon);
	    iconHolderView.setOnClickListener(iconClickListener);

        LinearLayout ringtoneHolderView = view.findViewById(R.id.ringtone);
        ringtoneHolderView.setOnClickListener(ringtoneClickListener);

        // Must be assigned before the ringtone name is shown below.
        ringtoneNameView = view.findViewById(R.id.ringtone_name);

	    maskView = view.findViewById(R.id.mask_view);
	    // The mask is VISIBLE over the controls while notifications are off and INVISIBLE while
	    // they are on, and the text fields are enabled only while on. The switch listener below
	    // applies the same rule.
	    maskView.setVisibility(wizardData.isNotificationActive() ? View.INVISIBLE : View.VISIBLE);

	    titleEdit.setEnabled(wizardData.isNotificationActive());
	    subtitleEdit.setEnabled(wizardData.isNotificationActive());

	    // From O the shown name is the default ringtone's. Earlier versions show the stored
	    // ringtone name if there is one, and leave the label as is when there is none.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            updateRingtoneName();
        } else {
            String ringtoneName = PillDataManager.getRingtoneName(wizardData, getContext());
            if (ringtoneName != null) {
                showUnderlinedText(ringtoneName);
            }
        }

	    SwitchCompat activeSwitch = view.findViewById(R.id.notification_active);
	    if (activeSwitch != null) {
		    activeSwitch.setChecked(wizardData.isNotificationActive());
		    activeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				    wizardData.setNotificationActive(isChecked);
				    maskView.setVisibility(isChecked ? View.INVISIBLE : View.VISIBLE);
				    titleEdit.setEnabled(isChecked);
				    subtitleEdit.setEnabled(isChecked);
			    }
		    });
	    }

        return view;
    }

	View.OnClickListener iconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
	        showIconPicker();
        }
    };

	View.OnClickListener ringtoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

	        // From O a notification's sound belongs to its channel, so the system channel settings
	        // are opened instead of a picker.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent intent2 = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                intent2.putExtra(Settings.EXTRA_CHANNEL_ID, "channel_03");
                intent2.putExtra(Settings.EXTRA_APP_PACKAGE, getContext().getPackageName());
                startActivityForResult(intent2, 10035);
            } else {
                Intent ringtoneIntent = new Intent(getContext(), RingtonePickerActivity.class);
                Uri ringtoneUri = PillDataManager.getRingtoneUri(wizardData);
                // The current uri is passed only when one is stored.
                if (ringtoneUri != null) {
                ringtoneIntent.putExtra("RingtoneExistingURI", ringtoneUri.toString());
                }
                startActivityForResult(ringtoneIntent, 10035);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // From O the name is re-read whatever resultCode is. Before O, only RESULT_OK updates the
        // stored uri, the title and the label.
        if (requestCode == 10035) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                updateRingtoneName();
            } else {
                if (resultCode == android.app.Activity.RESULT_OK) {
                    String uri = data.getStringExtra("RingtonePickedURI");
                    wizardData.setRingtoneUri(uri);
                    String title = data.getStringExtra("RingtonePickedTitle");
                    wizardData.setRingtoneTitle(title);
                    showUnderlinedText(title);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void updateRingtoneName() {
        String name = PillDataManager.getDefaultRingtoneName(getContext());
        // A null name becomes empty, so the label is cleared rather than null being passed on.
        if (name == null) name = "";
        showUnderlinedText(name);
    }

    /**
     * Shows the grid in a dialog first, then attaches the click handler, which captures that
     * dialog to dismiss it. The adapter item is a drawable resource id shown at once, while
     * wizardData receives the position; tapping the third icon stores 2.
     */
    private void showIconPicker() {
	    List<Integer> iconList = PillWizardData.getIconList();
	    IconGridAdapter gridAdapter = new IconGridAdapter(getActivity(), iconList);
	    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    GridView gridView = (GridView) inflater.inflate(R.layout.pill_notif_icon_grid, null);

	    gridView.setAdapter(gridAdapter);

	    final AlertDialog dialog = new AlertDialog.Builder(getActivity(), ThemeUtils.getDialogTheme()).setView(gridView).setTitle(R.string.reminder_icon_label).show();

	    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                int resId = (int)parent.getAdapter().getItem(position);
				iconImage.setImageResource(resId);
                if (wizardData != null) {
	                wizardData.setIconIndex(position);
                }
                dialog.dismiss();
            }
        });
    }
}
