/*
 * Collects a body temperature for one given day inside a settings dialog and sends it to the
 * retained save task. The day, month, year and starting temperature arrive in the arguments.
 * onCreateView shows a positive temperature and records in hasValue whether one was present.
 * isReady rounds the input to two decimals, turns empty or zero input into -1 and validates it. It
 * then skips saving when the field is empty and nothing was there at start; otherwise it shows a
 * progress dialog and asks SavePeriodFragment to save, with failures reported through
 * onTaskResult.
 */
package app.period.ui;

import android.app.Activity;
import android.content.Intent;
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
import androidx.fragment.app.FragmentManager;

import com.zenrelix.periodlite.PeriodApp;
import com.zenrelix.periodlite.R;
import com.zenrelix.periodlite.SettingsDialogActivity;
import period.TemperatureValidator;
import period.ToastHelper;

public class TemperatureEntryFragment extends Fragment implements ResultHandler, SaveCallback {

    /**
     * After isReady, -1 marks an empty or zero entry; on opening, only a value above 0 counts as
     * an existing entry.
     */
    private double temperature = 0;
    private int day;
    private int month;
    private int year;
    private EditText inputField;

    /**
     * True when the fragment opened with a positive temperature, so an empty field is still sent
     * to the save task.
     */
    private boolean hasValue = false;


    public static TemperatureEntryFragment newInstance(double temperature,
                                                       int day, int month, int year) {
        TemperatureEntryFragment retVal = new TemperatureEntryFragment();

        Bundle args = new Bundle();
        args.putDouble("temperature_value_key", temperature);
        args.putInt("temperature_day_key", day);
        args.putInt("temperature_month_key", month);
        args.putInt("temperature_year_key", year);
        retVal.setArguments(args);
        return retVal;
    }



    @Override
    public void handleResult(Intent data) {
        // Sends the last temperature from isReady, or the argument value if isReady has not run,
        // together with the day fields.
        if(data != null) {
            data.putExtra("temperature_value_key", temperature);
            data.putExtra("temperature_day_key", day);
            data.putExtra("temperature_month_key", month);
            data.putExtra("temperature_year_key", year);
        }
    }

    @Override
    public boolean isReady() {
        PeriodApp app = PeriodApp.getInstance();
        String fieldValue = inputField.getText().toString();

        if(!TextUtils.isEmpty(fieldValue)) {
            try {
                // Rounds to two decimals: 36.456 times 100 is 3645.6, which rounds to 3646 and
                // divides back to 36.46.
                double multiplied = Math.round(Double.parseDouble(fieldValue) * 100);
                temperature = (multiplied / 100);
                // Input that rounds to 0, such as 0.004, is handled like an empty field.
                if(temperature == 0) {
                    temperature = -1;
                }

            } catch (Exception ex) {
                // Unparsable text shows the out-of-range toast and returns false without saving.
                Log.e("EnterTempFragment", "Invalid temperature value!", ex);
                ToastHelper.showShortToast(app, R.string.basal_temperature_out_of_range);
                return false;
            }
        } else {
            temperature = -1;
        }
        boolean valid = TemperatureValidator.isValidTemperature(temperature);
        if(!valid) {
            ToastHelper.showShortToast(app, R.string.basal_temperature_out_of_range);
            return false;
        } else {
            // Nothing to save when the field is empty and no value was present at start, so true
            // is returned without starting a task.
            if(temperature == -1 && !hasValue){
                return true;
            }
        }

        FragmentManager fm = getActivity().getSupportFragmentManager();
        try {
            ProgressDialogFragment dialogFragment = ProgressDialogFragment.newInstance(0, R.string.please_wait, false);
            dialogFragment.show(fm, "save_progress_dialog");
        } catch (IllegalStateException ex) {
            // the progress dialog is optional, saving goes on without it
        }
        // Shares the SaveTaskFragment tag with NoteEntryFragment so both reuse one task; here the
        // add uses a plain commit.
        SavePeriodFragment taskFragment = (SavePeriodFragment) fm.findFragmentByTag("SaveTaskFragment");
        if (taskFragment == null) {
            taskFragment = new SavePeriodFragment();
            fm.beginTransaction().add(taskFragment, "SaveTaskFragment").commit();
        }
        taskFragment.saveTemperature(temperature, day, month, year);


        // Returns false while the save runs; the result arrives in onTaskResult.
        return false;
    }

    @Override
    public void onTaskResult(Boolean success, int requestType, int resultCode) {
        // Only failure needs action here, shown as a toast through the application instance.
        if(!success) {
            PeriodApp app = PeriodApp.getInstance();
            ToastHelper.showShortToast(app, R.string.temperature_save_error);

        }

    }


    @Override
    public int[] getIds() {
        int[] ids = {0};
        return ids;
    }

    @Override
    public String getKey() {
        String key = "TemperatureCardFragment";
        return key;
    }

    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Done is consumed and, for a SettingsDialogActivity host, triggers its OK handling;
            // other actions return false.
            if (actionId ==  EditorInfo.IME_ACTION_DONE) {

                Activity activity = getActivity();
                if(activity instanceof SettingsDialogActivity) {
                    SettingsDialogActivity dialog = (SettingsDialogActivity) activity;
                    dialog.handleOkClick();
                }

                return true;
            }
            return false;
        }
    };

    public TemperatureEntryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments every field keeps its default of 0, and the input starts empty.
        if (getArguments() != null) {
            temperature = getArguments().getDouble("temperature_value_key");
            day = getArguments().getInt("temperature_day_key");
            month = getArguments().getInt("temperature_month_key");
            year = getArguments().getInt("temperature_year_key");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.enter_temperature_layout, container, false);

        TextView titleView = rootView.findViewById(android.R.id.title);
        titleView.setText(R.string.body_temperature);

        inputField = rootView.findViewById(R.id.day_temperature);
        if(inputField != null) {
            // Only a positive value is shown, so the 0 or -1 of no entry leaves the field empty.
            if(temperature > 0) {
                inputField.setText(Double.toString(temperature));
                inputField.setSelection(inputField.length());
                hasValue = true;
            } else {
                hasValue = false;
            }
            inputField.setImeOptions(EditorInfo.IME_ACTION_DONE);
            inputField.setOnEditorActionListener(editorActionListener);
        }

        return rootView;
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
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

}
