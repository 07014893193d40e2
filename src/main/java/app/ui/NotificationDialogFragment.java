/*
 * Edits the settings of one notification type. onCreate reads the type key and activate flag from
 * the arguments. onCreateView loads NotificationSettings and sets the working hour, minute and day
 * fields, either from the chosen type's group or, after recreation, from the bundle. It then
 * builds the day switches and time picker from those fields. Listeners on the switches and picker
 * write back into the fields, so they always hold the current edit. save copies the fields into
 * the matching settings group, sets that group's enabled flag from its option check, and writes
 * through NotificationSettingsStore.
 */
package app.ui;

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

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.zenrelix.periodlite.PeriodApp;
import com.zenrelix.periodlite.R;
import com.zenrelix.periodlite.view.TimePicker;

import period.OrdinalFormatter;
import app.period.NotificationSettings;
import period.NotificationSettingsStore;

/**
 * Edits one notification type's time, three day flags and message text, chosen by the type key in
 * the arguments. The values are kept in fields so they survive recreation through the bundle.
 * Nothing reaches the store until save runs.
 */
public class NotificationDialogFragment extends Fragment implements SettingsPage {
    private TimePicker timePicker;
    /**
     * Type key from the arguments. onCreateView, getOffsetLabel and save compare it against four
     * keys. With any other value the title, fields and settings groups stay untouched.
     */
    private String notificationType;
    /**
     * Loaded again on each onCreateView. save changes this same instance, so save depends on the
     * view having been created first.
     */
    private NotificationSettings settings;
    /**
     * The working time starts from the store or the bundle. timeSetListener updates it, and save
     * commits it.
     */
    private int hour;
    private int minute;
    private boolean day1Enabled;
    private boolean day2Enabled;
    private boolean day3Enabled;
    /**
     * Null when the layout has no notification_text view. save then passes a null label to the
     * settings.
     */
    private EditText messageText;
    /**
     * When true and the chosen type has no day option set, onCreateView switches one option on
     * before it reads the day flags.
     */
    private boolean activate = false;

    /**
     * Maps the switch's Integer tag to the matching day field. addDayRows sets tags 1 to 3. Any
     * switch attached here needs an Integer tag because the switch unboxes it; other numbers are
     * ignored.
     */
    CompoundButton.OnCheckedChangeListener dayToggleListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            Log.d("NotificationDialogSetFr", "days switch toggle");
            Integer type = (Integer)compoundButton.getTag();
            switch (type) {
                case 1:
                    setDay1Enabled(NotificationDialogFragment.this, b);
                    break;
                case 2:
                    setDay2Enabled(NotificationDialogFragment.this, b);
                    break;
                case 3:
                    setDay3Enabled(NotificationDialogFragment.this, b);
                    break;
            }
        }
    };

    /**
     * Lets a tap anywhere on a row flip its switch. addDayRows stores the row's SwitchCompat as
     * the row tag, and toggle then fires dayToggleListener just like a direct tap.
     */
    View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag != null && tag instanceof SwitchCompat) {
                SwitchCompat switchw = (SwitchCompat) tag;
                switchw.toggle();
            }
        }
    };

    /**
     * Adds three rows in day order. The first row uses its own layout and rows two and three share
     * one. Each label is the day count, its unit word from OrdinalFormatter and the before or
     * after suffix.
     */
    private void addDayRows(LayoutInflater localInflater, LinearLayout dayRowsHolder) {
        Context context = getActivity();
        String labelSuffix = getOffsetLabel();

        View innerView1 = localInflater.inflate(R.layout.notification_day_first_row, dayRowsHolder, false);
        TextView descriptionLabel1 = innerView1.findViewById(R.id.decription);
        descriptionLabel1.setText("1 " + OrdinalFormatter.dayUnit(1, context) + " " + labelSuffix);
        SwitchCompat switchView1 = innerView1.findViewById(R.id.value);
        // The checked state is set before the listener is attached, so building a row never writes
        // back into the day field.
        switchView1.setChecked(day1Enabled);
        switchView1.setTag(Integer.valueOf(1));
        switchView1.setOnCheckedChangeListener(dayToggleListener);
        View rowView1 = innerView1.findViewById(R.id.row);
        rowView1.setOnClickListener(rowClickListener);
        rowView1.setTag(switchView1);
        dayRowsHolder.addView(innerView1);

        View innerView2 = localInflater.inflate(R.layout.notification_day_row, dayRowsHolder, false);
        TextView descriptionLabel2 = innerView2.findViewById(R.id.decription);
        descriptionLabel2.setText("2 " + OrdinalFormatter.dayUnit(2, context) + " " + labelSuffix);
        SwitchCompat switchView2 = innerView2.findViewById(R.id.value);
        // Rows two and three inflate the same layout, so their switches would share an id. The
        // offsets of 100000 and 200000 keep all three switch ids distinct within the holder.
        switchView2.setId(switchView2.getId() + 100000);
        switchView2.setChecked(day2Enabled);
        switchView2.setTag(Integer.valueOf(2));
        switchView2.setOnCheckedChangeListener(dayToggleListener);
        View rowView2 = innerView2.findViewById(R.id.row);
        rowView2.setOnClickListener(rowClickListener);
        rowView2.setTag(switchView2);
        dayRowsHolder.addView(innerView2);

        View innerView3 = localInflater.inflate(R.layout.notification_day_row, dayRowsHolder, false);
        TextView descriptionLabel3 = innerView3.findViewById(R.id.decription);
        descriptionLabel3.setText("3 " + OrdinalFormatter.dayUnit(3, context) + " " + labelSuffix);
        SwitchCompat switchView3 = innerView3.findViewById(R.id.value);
        switchView3.setId(switchView3.getId() + 200000);
        switchView3.setChecked(day3Enabled);
        switchView3.setTag(Integer.valueOf(3));
        switchView3.setOnCheckedChangeListener(dayToggleListener);
        View rowView3 = innerView3.findViewById(R.id.row);
        rowView3.setOnClickListener(rowClickListener);
        rowView3.setTag(switchView3);
        dayRowsHolder.addView(innerView3);
    }

    /**
     * Packs the type key and activate flag under the keys that onCreate reads back.
     */
    public static NotificationDialogFragment newInstance(String type, boolean activate) {
        NotificationDialogFragment result = new NotificationDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString("notification_type_arg_key", type);
        arguments.putBoolean("notification_activate_key", activate);
        result.setArguments(arguments);
        return result;
    }

    /**
     * Only the late-period type gets the after label. Every other key gets the before label,
     * including unknown ones.
     */
    private String getOffsetLabel() {
        String labelSuffix;
        if (notificationType.equals("period_late_notif_key")) {
            labelSuffix = getString(R.string.after_label);
        }
        else {
            labelSuffix = getString(R.string.before_label);
        }

        return labelSuffix;
    }

    /**
     * Static setters take the fragment as a parameter. The anonymous listeners call them with
     * NotificationDialogFragment.this.
     */
    static void setDay1Enabled(NotificationDialogFragment fragment, boolean value) {
        fragment.day1Enabled = value;
    }

    static void setDay2Enabled(NotificationDialogFragment fragment, boolean value) {
        fragment.day2Enabled = value;
    }

    static void setDay3Enabled(NotificationDialogFragment fragment, boolean value) {
        fragment.day3Enabled = value;
    }

    static void setHour(NotificationDialogFragment fragment, int value) {
        fragment.hour = value;
    }

    static void setMinute(NotificationDialogFragment fragment, int value) {
        fragment.minute = value;
    }

    /**
     * Keeps hour and minute in step with the picker. Nothing reaches the store until save runs.
     */
    private TimePicker.OnTimeChangedListener timeSetListener = new TimePicker.OnTimeChangedListener() {
        @Override
        public void onTimeChanged(TimePicker view, int hours, int minutes) {
            setHour(NotificationDialogFragment.this, hours);
            setMinute(NotificationDialogFragment.this, minutes);
        }
    };

    @Override
    public void saveToIntent(Intent intent) {

    }

    @Override
    public String getFragmentTag() {
        return "NotificationSettingsFrg";
    }

    @Override
    public int[] getRequestCodes() {
        return new int[] {1};
    }

    /**
     * Writes the working fields into the group for the current type. The enabled flag is not kept
     * as it was: it comes from that group's option check after the new day flags are set. So the
     * result of that check decides whether the type ends up enabled. The return value is whatever
     * NotificationSettingsStore.save returns.
     */
    @Override
    public boolean save() {
        String label = null;
        // Without a message field, the label passed on is null rather than an empty string.
        if (messageText != null) {
            label = messageText.getText().toString();
        }
        if(notificationType.equals("period_notif_key")) {
            settings.periodHour = hour;
            settings.periodMinute = minute;
            settings.periodFirstOption = day1Enabled;
            settings.periodSecondOption = day2Enabled;
            settings.periodThirdOption = day3Enabled;
            settings.periodEnabled = settings.hasPeriodOptions();
            settings.setPeriodLabel(label);
        }
        else if(notificationType.equals("period_late_notif_key")) {
            settings.periodLateHour = hour;
            settings.periodLateMinute = minute;
            settings.periodLateFirstOption = day1Enabled;
            settings.periodLateSecondOption = day2Enabled;
            settings.periodLateThirdOption = day3Enabled;
            settings.periodLateEnabled = settings.hasPeriodLateOptions();
            settings.setPeriodLateLabel(label);
        }
        else if(notificationType.equals("fertil_notif_key")) {
            settings.fertilityHour = hour;
            settings.fertilityMinute = minute;
            settings.fertilityFirstOption = day1Enabled;
            settings.fertilitySecondOption = day2Enabled;
            settings.fertilityThirdOption = day3Enabled;
            settings.fertilityEnabled = settings.hasFertilityOptions();
            settings.setFertilityLabel(label);
        }
        else if (notificationType.equals("ovulation_notif_key")) {
            settings.ovulationHour = hour;
            settings.ovulationMinute = minute;
            settings.ovulationFirstOption = day1Enabled;
            settings.ovulationSecondOption = day2Enabled;
            settings.ovulationThirdOption = day3Enabled;
            settings.ovulationEnabled = settings.hasOvulationOptions();
            settings.setOvulationLabel(label);
        }

        // This runs for an unmatched type too. In that case the loaded settings are written back
        // with no group changed.
        return NotificationSettingsStore.save(PeriodApp.getInstance(), settings);
    }

    /**
     * Requires the arguments that newInstance sets, because getArguments is used without a null
     * check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        notificationType = arguments.getString("notification_type_arg_key");
        activate = arguments.getBoolean("notification_activate_key");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View cardContent = inflater.inflate(R.layout.notification_layout, container, false);
        Context context = getActivity();
        settings = NotificationSettingsStore.load(context);
        // A null bundle marks the first creation. On recreation the values saved in
        // onSaveInstanceState replace the store's values for time and days.
        boolean firstTimeLoad = (savedInstanceState == null);

        TextView titleLabel = cardContent.findViewById(android.R.id.title);
        String label = "";
        if (notificationType.equals("period_notif_key")) {

            titleLabel.setText(R.string.period_notification);
            if(firstTimeLoad) {
                // The default day is set only in the loaded settings object and the fields. It
                // reaches the store only if save later runs.
                if(!settings.hasPeriodOptions() && activate) {
                    settings.periodFirstOption = true;
                }
                hour = settings.periodHour;
                minute = settings.periodMinute;
                day1Enabled = settings.periodFirstOption;
                day2Enabled = settings.periodSecondOption;
                day3Enabled = settings.periodThirdOption;
                label = settings.getPeriodLabel();
            }
        }
        else if (notificationType.equals("period_late_notif_key")) {
            titleLabel.setText(R.string.period_late_notification);
            if(firstTimeLoad) {
                if(!settings.hasPeriodLateOptions() && activate) {
                    // The late type defaults to its third option, while the other three types
                    // default to their first.
                    settings.periodLateThirdOption = true;
                }
                hour = settings.periodLateHour;
                minute = settings.periodLateMinute;
                day1Enabled = settings.periodLateFirstOption;
                day2Enabled = settings.periodLateSecondOption;
                day3Enabled = settings.periodLateThirdOption;
                label = settings.getPeriodLateLabel();
            }
        }
        else if (notificationType.equals("fertil_notif_key")) {
            titleLabel.setText(R.string.fertility_notification);
            if(firstTimeLoad) {
                if(!settings.hasFertilityOptions() && activate) {
                    settings.fertilityFirstOption = true;
                }
                hour = settings.fertilityHour;
                minute = settings.fertilityMinute;
                day1Enabled = settings.fertilityFirstOption;
                day2Enabled = settings.fertilitySecondOption;
                day3Enabled = settings.fertilityThirdOption;
                label = settings.getFertilityLabel();
            }
        }
        else if (notificationType.equals("ovulation_notif_key")) {
            titleLabel.setText(R.string.ovulation_notification);
            if(firstTimeLoad) {
                if(!settings.hasOvulationOptions() && activate) {
                    settings.ovulationFirstOption = true;
                }
                hour = settings.ovulationHour;
                minute = settings.ovulationMinute;
                day1Enabled = settings.ovulationFirstOption;
                day2Enabled = settings.ovulationSecondOption;
                day3Enabled = settings.ovulationThirdOption;
                label = settings.getOvulationLabel();
            }
        }

        // The label is shown only on first load. The recreation branch below does not read a label
        // from the bundle.
        messageText = cardContent.findViewById(R.id.notification_text);

        if (firstTimeLoad) {
            if (messageText != null) {

                messageText.setText(label);
                // The cursor is placed after the existing text. Because the label may be null, the
                // length is taken only when it is not.
                if (label != null) {
                    messageText.setSelection(label.length());
                }
            }
        }
        else {
            // Only time and day flags come back from the bundle. The keys must match those written
            // in onSaveInstanceState.
            hour = savedInstanceState.getInt("hour_key");
            minute = savedInstanceState.getInt("minute_key");
            day1Enabled = savedInstanceState.getBoolean("day1_key");
            day2Enabled = savedInstanceState.getBoolean("day2_key");
            day3Enabled = savedInstanceState.getBoolean("day3_key");
        }

        // The rows read the day fields, so they are built only after both branches above have set
        // those fields.
        LinearLayout tempTextHolder = cardContent.findViewById(R.id.settings_day_holder);
        if (tempTextHolder != null) {
            addDayRows(inflater, tempTextHolder);
        }

        // setTime runs before the listener is attached. The picker therefore starts at the working
        // time and later changes flow back into the fields.
        timePicker = cardContent.findViewById(R.id.reminder_time);
        if (timePicker != null) {
            timePicker.setTime(hour, minute);
            timePicker.setOnTimeSetListener(timeSetListener);
        }

        // Asks the host window to keep the soft keyboard hidden when it gains focus, so the
        // message field does not open it on entry.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        return cardContent;
    }

    /**
     * Saves the working time and day flags under the keys that onCreateView reads back when the
     * bundle is not null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("hour_key", hour);
        outState.putInt("minute_key", minute);
        outState.putBoolean("day1_key", day1Enabled);
        outState.putBoolean("day2_key", day2Enabled);
        outState.putBoolean("day3_key", day3Enabled);
    }
}
