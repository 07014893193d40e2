/*
 * Lets the user enter or clear a body temperature for one day, whose day, month, year and existing
 * value come from the fragment arguments. onCreateView prefills the input when the stored value is
 * positive and records that in hasExistingValue. save() parses the text, rounds it to two
 * decimals, uses -1 for an empty or zero entry, checks it with TemperatureValidator, and passes it
 * to the shared headless SavePeriodFragment. When nothing was entered and nothing was stored, it
 * does no work. Pressing Done on the keyboard calls saveAndFinish on a SettingsDialogActivity
 * host.
 */
package app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.period.TemperatureValidator;
import app.period.ui.SavePeriodFragment;
import period.ToastHelper;

import com.zenrelix.periodlite.PeriodApp;
import com.zenrelix.periodlite.R;
import com.zenrelix.periodlite.SettingsDialogActivity;

public class TemperatureFragment extends Fragment implements SettingsPage, DayChangeListener
{
    /**
     * The same keys name both the argument bundle entries and the intent extras written by
     * saveToIntent.
     */
    private final static String TEMPERATURE_VALUE_KEY = "temperature_value_key";
    private final static String TEMPERATURE_DAY_KEY = "temperature_day_key";
    private final static String TEMPERATURE_MONTH_KEY = "temperature_month_key";
    private final static String TEMPERATURE_YEAR_KEY = "temperature_year_key";

    /**
     * 0 from the arguments means no value has been recorded. save() replaces an empty or zero
     * entry with -1.
     */
    private double temperature = 0; // initialize with no temperature
    private int day;
    private int month;
    private int year;
    private EditText temperatureInput;
    /**
     * Decides in save() whether an empty entry must still be saved as -1 to clear a stored value.
     */
    private boolean hasExistingValue = false;

    public static TemperatureFragment newInstance(double temperature, int day, int month, int year) {
        Bundle bundle = new Bundle();
        bundle.putDouble(TEMPERATURE_VALUE_KEY, temperature);
        bundle.putInt(TEMPERATURE_DAY_KEY, day);
        bundle.putInt(TEMPERATURE_MONTH_KEY, month);
        bundle.putInt(TEMPERATURE_YEAR_KEY, year);
        TemperatureFragment ret = new TemperatureFragment();
        ret.setArguments(bundle);
        return ret;
    }

    /**
     * Writes the temperature as save() last computed it, or as it came from the arguments if
     * save() has not run. A null intent is ignored.
     */
    @Override
    public void saveToIntent(Intent intent) {
        if(intent != null) {
            intent.putExtra(TEMPERATURE_VALUE_KEY, temperature);
            intent.putExtra(TEMPERATURE_DAY_KEY, day);
            intent.putExtra(TEMPERATURE_MONTH_KEY, month);
            intent.putExtra(TEMPERATURE_YEAR_KEY, year);
        }
    }

    @Override
    public String getFragmentTag() {
        return "TemperatureCardFragment";
    }

    @Override
    public int[] getRequestCodes() {
        return new int[] {0};
    }

    @Override
    public void onDayChanged(Boolean success, int newDay, int errorStringId) {
        // Only failures are reported, with one fixed message. newDay and errorStringId are not
        // used.
        if(!Boolean.TRUE.equals(success)) {
            PeriodApp app = PeriodApp.getInstance();
            ToastHelper.showShortToast(app, R.string.temperature_save_error);
        }
    }

    /**
     * Returns true only when there is nothing to do (an empty or zero entry and no stored value).
     * It returns false after any error toast and after starting a save. It needs the view to have
     * been created, because temperatureInput is read directly.
     */
    @Override
    public boolean save() {

        PeriodApp app = PeriodApp.getInstance();
        String strTemperature = temperatureInput.getText().toString();
        if(TextUtils.isEmpty(strTemperature))
        {
            // User emptied text, so set temperature flag to -1;
            temperature = -1;
        }
        else {
            try {
                double temperatureRaw = Double.parseDouble(strTemperature);

                // Round to two digits
                temperatureRaw *= 100;
                temperatureRaw = Math.round(temperatureRaw);
                temperature = temperatureRaw / 100;
                // A zero entry is handled like an empty one and becomes -1.
                if (temperature == 0)
                {
                    temperature = -1;
                }
            } catch (Exception ex) {
                // Non-numeric text such as "abc" lands here. The method returns false without
                // changing temperature.
                Log.e("EnterTempFragment", "Invalid temperature value!", ex);
                ToastHelper.showShortToast(app, R.string.basal_temperature_out_of_range);
                return false;
            }
        }

        // Parsed values and the -1 clear value both pass through the validator.
        if(!TemperatureValidator.isValid(temperature)) {
            ToastHelper.showShortToast(app, R.string.basal_temperature_out_of_range);
            return false;
        }

        // A -1 value is still saved when a value was already stored, so that clearing the field
        // removes it. With no stored value, an empty field skips the save.
        if (temperature != -1 || hasExistingValue) {
            // getActivity() must be non-null, so the fragment has to be attached when save() runs.
            FragmentManager fm = getActivity().getSupportFragmentManager();
            try {
                ProgressDialogFragment progressDialog =
                        ProgressDialogFragment.newInstance(ProgressDialog.STYLE_SPINNER,
                                R.string.please_wait, false);
                progressDialog.show(fm, "save_progress_dialog");
            } catch (IllegalStateException ex) {
                // the progress dialog is optional
            }
            SavePeriodFragment saveTaskFragment =
                    (SavePeriodFragment) fm.findFragmentByTag("SaveTaskFragment");
            if (saveTaskFragment == null) {
                saveTaskFragment = new SavePeriodFragment();
                FragmentTransaction fragmentTransaction =
                        fm.beginTransaction();
                // Unlike the period page, this uses commit(), which throws IllegalStateException
                // if the activity state has already been saved.
                fragmentTransaction.add(saveTaskFragment, "SaveTaskFragment").commit();
            }
            saveTaskFragment.saveTemperature(temperature, day, month, year);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseBundle arguments = getArguments();
        if(arguments != null) {
            // Keys missing from the arguments read as 0 for each of these fields.
            this.temperature = arguments.getDouble(TEMPERATURE_VALUE_KEY);
            this.day = arguments.getInt(TEMPERATURE_DAY_KEY);
            this.month = arguments.getInt(TEMPERATURE_MONTH_KEY);
            this.year = arguments.getInt(TEMPERATURE_YEAR_KEY);
        }
    }

    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Consumes the Done action by returning true. Other actions return false and keep
            // their default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE) {

                FragmentActivity hostActivity = getActivity();
                // Only a SettingsDialogActivity host is asked to save and close; under any other
                // host, Done does nothing beyond being consumed.
                if(hostActivity instanceof SettingsDialogActivity) {
                    ((SettingsDialogActivity)hostActivity).saveAndFinish();
                }
                return true;
            }
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.enter_temperature_layout, container, false);

        TextView title = ret.findViewById(android.R.id.title);
        title.setText(R.string.body_temperature);

        temperatureInput = ret.findViewById(R.id.day_temperature);
        if(temperatureInput != null) {
            // Prefills only positive values, so both 0 and -1 show an empty field. The cursor is
            // placed at the end of the prefilled text for editing.
            if(temperature > 0) {
                temperatureInput.setText(Double.toString(temperature));
                temperatureInput.setSelection(temperatureInput.length());
                hasExistingValue = true;
            } else {
                hasExistingValue = false;
            }

            // Shows a Done key so that editorActionListener receives IME_ACTION_DONE.
            temperatureInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
            temperatureInput.setOnEditorActionListener(editorActionListener);
        }

        return ret;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
    }

}
