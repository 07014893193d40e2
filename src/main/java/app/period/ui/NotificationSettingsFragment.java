/*
 * Edits one of four reminder kinds: period, late period, fertile or ovulation, chosen by the type
 * string in the arguments. On first creation, onCreateView loads NotificationSettings from the
 * store and copies that kind's hour, minute, three day flags and text into fields. After
 * recreation it restores hour, minute and the day flags from the saved Bundle instead. The day
 * switches, the row taps and the time picker update those fields as the user edits, and
 * onSaveInstanceState writes them out. isReady copies them back into the same kind's settings,
 * recomputes its on flag and saves through NotificationSettingsStore, returning the save result.
 * When activate is set and the kind has no day alert, one default day is switched on.
 */
package app.period.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.zenrelix.periodlite.PeriodApp;
import com.zenrelix.periodlite.R;
import com.zenrelix.periodlite.view.TimePicker;

import period.NotificationSettings;
import period.NotificationSettingsStore;
import period.OrdinalFormatter;

public class NotificationSettingsFragment extends Fragment implements ResultHandler {
    /**
     * Taken from the arguments. When true and the chosen kind has no day alert, onCreateView turns
     * one default day on.
     */
    private boolean activate = false;
    private TimePicker timePicker;
    /**
     * Loaded in onCreateView. isReady writes into this same object, so the view must have been
     * created before isReady is called.
     */
    private NotificationSettings settings;
    private String notificationType;
    /**
     * One flag for each of the three day switches, indexed by the Integer tags 1 to 3 set in
     * addDayRows.
     */
    private boolean day1;
    private boolean day2;
    private boolean day3;
    private int hour;
    private int minute;
    private EditText textField;

    /**
     * notifType should be one of "period_notif_key", "period_late_notif_key", "fertil_notif_key"
     * or "ovulation_notif_key". Any other value matches no branch in onCreateView or isReady.
     */
    public static NotificationSettingsFragment newInstance(String notifType, boolean activate) {
        Bundle args = new Bundle();
        args.putString("notification_type_arg_key", notifType);
        args.putBoolean("notification_activate_key", activate);
        NotificationSettingsFragment fragment = new NotificationSettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    CompoundButton.OnCheckedChangeListener dayToggleListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Log.d("NotificationDialogSetFr", "days switch toggle");
                    // The tag is the Integer day index that addDayRows sets on each switch. A
                    // value outside 1 to 3 changes nothing.
                    int day = (Integer)buttonView.getTag();
                    switch (day) {
                        case 1: {
                            day1 = isChecked;
                            break;
                        }
                        case 2: {
                            day2 = isChecked;
                            break;
                        }
                        case 3: {
                            day3 = isChecked;
                            break;
                        }
                    }
                }
            };

    /**
     * A tap anywhere on a row toggles the switch stored in the row's tag. The toggle then fires
     * dayToggleListener, so the day flag follows without extra code here.
     */
    View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object obj = v.getTag();
            if (obj != null && obj instanceof SwitchCompat) {
                SwitchCompat switchView = (SwitchCompat)obj;
                switchView.toggle();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // The type is read once and drives every branch in onCreateView, getRelativeLabel and
        // isReady.
        notificationType = args.getString("notification_type_arg_key");
        activate = args.getBoolean("notification_activate_key");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.notification_layout, container, false);
        settings = NotificationSettingsStore.load(getActivity());

        // A non-null saved state means the fragment is being recreated. Hour, minute and days then
        // come from the Bundle, and the text field is not refilled from settings.
        boolean firstEdit = true;
        if (savedInstanceState != null) {
            firstEdit = false;
        }
        TextView titleView = rootView.findViewById(android.R.id.title);
        String text = "";
        if (notificationType.equals("period_notif_key")) {
            titleView.setText(R.string.period_notification);
            if (firstEdit) {
                // The default day changes only the loaded settings in memory; nothing is stored
                // until isReady saves. Period, fertile and ovulation default to day 1, while late
                // period uses day 3.
                if(!settings.hasPeriodDayAlert() && activate){
                    settings.period1DayOn = true;
                }

                hour = settings.periodHour;
                minute = settings.periodMin;
                day1 = settings.period1DayOn;
                day2 = settings.period2DayOn;
                day3 = settings.period3DayOn;

                text = settings.getPeriodNotifText();
            }
        } else if (notificationType.equals("period_late_notif_key")) {
            titleView.setText(R.string.period_late_notification);
            if (firstEdit) {
                if(!settings.hasPeriodLateDayAlert() && activate) {
                    settings.periodLate3DayOn = true;
                }
                hour = settings.periodLateHour;
                minute = settings.periodLateMin;
                day1 = settings.periodLate1DayOn;
                day2 = settings.periodLate2DayOn;
                day3 = settings.periodLate3DayOn;

                text = settings.getPeriodLateNotifText();
            }
        } else if (notificationType.equals("fertil_notif_key")) {
            titleView.setText(R.string.fertility_notification);
            if (firstEdit) {
                if (!settings.hasFertilDayAlert() && activate) {
                    settings.fertil1DayOn = true;
                }
                hour = settings.fertilHour;
                minute = settings.fertilMin;
                day1 = settings.fertil1DayOn;
                day2 = settings.fertil2DayOn;
                day3 = settings.fertil3DayOn;
                text = settings.getFertilNotifText();
            }
        } else if (notificationType.equals("ovulation_notif_key")) {
            titleView.setText(R.string.ovulation_notification);
            if (firstEdit) {
                if(!settings.hasOvulationDayAlert() && activate) {
                    settings.ovulation1DayOn = true;
                }
                hour = settings.ovulationHour;
                minute = settings.ovulationMin;
                day1 = settings.ovulation1DayOn;
                day2 = settings.ovulation2DayOn;
                day3 = settings.ovulation3DayOn;

                text = settings.getOvulationNotifText();
            }
        }
        textField = rootView.findViewById(R.id.notification_text);
        if (firstEdit) {
            if( textField != null) {
                textField.setText(text);
                // The cursor is placed after the existing text. For example, a 12-character text
                // gives selection 12.
                if (text != null) {
                    textField.setSelection(text.length());
                }
            }
        }
        else {
            // These keys must match the ones written in onSaveInstanceState.
            hour = savedInstanceState.getInt("hour_key");
            minute = savedInstanceState.getInt("minute_key");
            day1 = savedInstanceState.getBoolean("day1_key");
            day2 = savedInstanceState.getBoolean("day2_key");
            day3 = savedInstanceState.getBoolean("day3_key");
        }
        LinearLayout layout = rootView.findViewById(R.id.settings_day_holder);
        if (layout != null) {
            addDayRows(inflater, layout);
        }
        timePicker = rootView.findViewById(R.id.reminder_time);
        if (timePicker != null) {
            // The picker starts from the chosen hour and minute, and timeChangeListener keeps
            // those fields in step with later changes.
            timePicker.setTime(hour, minute);
            timePicker.setOnTimeSetListener(timeChangeListener);
        }

        // Keep the soft keyboard hidden
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return rootView;
    }

    private TimePicker.OnTimeChangedListener timeChangeListener =
            new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hoursOfDay, int minutes) {
                    hour = hoursOfDay;
                    minute = minutes;
                }
            };

    /**
     * Only hour, minute and the three day flags are saved here, and they are read back in
     * onCreateView under the same keys.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("hour_key", hour);
        outState.putInt("minute_key", minute);
        outState.putBoolean("day1_key", day1);
        outState.putBoolean("day2_key", day2);
        outState.putBoolean("day3_key", day3);
    }

    /**
     * Only the late-period reminder counts days after; every other kind counts days before.
     */
    private String getRelativeLabel() {
        String label;
        if (notificationType.equals("period_late_notif_key")) {
            label = getString(R.string.after_label);
        } else {
            label = getString(R.string.before_label);
        }
        return label;
    }

    /**
     * Adds three rows in order for days 1, 2 and 3. The first row uses its own layout. Rows 2 and
     * 3 inflate the same layout, so their switches would share one id; adding 100000 and 200000
     * gives, for a switch id X, the ids X+100000 and X+200000, keeping all three distinct in the
     * hierarchy.
     */
    private void addDayRows(LayoutInflater inflater, LinearLayout layout) {
        Context context = getActivity();
        String label = getRelativeLabel();

        View view = inflater.inflate(R.layout.notification_day_first_row, layout, false);
        // The label is built as count, day unit and relative label, for example "2 " + dayUnit(2)
        // + " " + the before label.
        String labelText = "1 " + OrdinalFormatter.dayUnit(1, context) + " " + label;
        TextView text = view.findViewById(R.id.decription);
        text.setText(labelText);
        SwitchCompat switchView = view.findViewById(R.id.value);
        // The checked state is set before the listener is attached, so filling in the initial
        // value does not call dayToggleListener.
        switchView.setChecked(day1);
        switchView.setTag(1);
        switchView.setOnCheckedChangeListener(dayToggleListener);
        View row = view.findViewById(R.id.row);
        row.setOnClickListener(rowClickListener);
        // The row keeps a reference to its switch so rowClickListener can toggle it.
        row.setTag(switchView);
        layout.addView(view);

        view = inflater.inflate(R.layout.notification_day_row, layout, false);
        labelText = "2 " + OrdinalFormatter.dayUnit(2, context) + " " + label;
        text = view.findViewById(R.id.decription);
        text.setText(labelText);
        switchView = view.findViewById(R.id.value);
        int idNew = switchView.getId() + 100000;
        switchView.setId(idNew);
        switchView.setChecked(day2);
        switchView.setTag(2);
        switchView.setOnCheckedChangeListener(dayToggleListener);
        row = view.findViewById(R.id.row);
        row.setOnClickListener(rowClickListener);
        row.setTag(switchView);
        layout.addView(view);

        view = inflater.inflate(R.layout.notification_day_row, layout, false);
        labelText = "3 " + OrdinalFormatter.dayUnit(3, context) + " " + label;
        text = view.findViewById(R.id.decription);
        text.setText(labelText);
        switchView = view.findViewById(R.id.value);
        idNew = switchView.getId() + 200000;
        switchView.setId(idNew);
        switchView.setChecked(day3);
        switchView.setTag(3);
        switchView.setOnCheckedChangeListener(dayToggleListener);
        row = view.findViewById(R.id.row);
        row.setOnClickListener(rowClickListener);
        row.setTag(switchView);
        layout.addView(view);


    }

    @Override
    public void handleResult(Intent intent) { }

    /**
     * Copies the edited fields into the chosen kind's settings and saves them, returning the
     * store's result. The text is null when the layout has no text field.
     */
    @Override
    public boolean isReady() {
        String text = null;
        if(textField != null){
            text = textField.getText().toString();
        }
        if (notificationType.equals("period_notif_key")) {
            settings.periodHour = hour;
            settings.periodMin = minute;
            settings.period1DayOn = day1;
            settings.period2DayOn = day2;
            settings.period3DayOn = day3;
            // The on flag is computed after the three day flags above are written, so it reflects
            // the new values. Moving this line above them would read the old flags.
            settings.periodNotifOn = settings.hasPeriodDayAlert();

            settings.setPeriodNotifText(text);

        } else if (notificationType.equals("period_late_notif_key")) {
            settings.periodLateHour = hour;
            settings.periodLateMin = minute;
            settings.periodLate1DayOn = day1;
            settings.periodLate2DayOn = day2;
            settings.periodLate3DayOn = day3;
            settings.periodLateNotifOn = settings.hasPeriodLateDayAlert();

            settings.setPeriodLateNotifText(text);

        } else if (notificationType.equals("fertil_notif_key")) {
            settings.fertilHour = hour;
            settings.fertilMin = minute;
            settings.fertil1DayOn = day1;
            settings.fertil2DayOn = day2;
            settings.fertil3DayOn = day3;
            settings.fertilNotifOn = settings.hasFertilDayAlert();
            settings.setFertilNotifText(text);
        } else if (notificationType.equals("ovulation_notif_key")) {
            settings.ovulationHour = hour;
            settings.ovulationMin = minute;
            settings.ovulation1DayOn = day1;
            settings.ovulation2DayOn = day2;
            settings.ovulation3DayOn = day3;
            settings.ovulationNotifOn = settings.hasOvulationDayAlert();
            settings.setOvulationNotifText(text);

        }

        PeriodApp context = PeriodApp.getInstance();
        // The application instance is passed as the Context, so the save does not depend on the
        // fragment being attached.
        return NotificationSettingsStore.save(context, settings);
    }

    @Override
    public String getKey() {
        return "NotificationSettingsFrg";
    }

    @Override
    public int[] getIds() {
        return new int [] {
                1
        };
    }
}
