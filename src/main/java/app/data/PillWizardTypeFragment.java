/*
 * Shows the first wizard page, where the user picks pill, patch or ring, or switches reminders
 * off. Each click writes the method value (1, 2 or 3) or the inactive flag into the PillWizardData
 * taken from the host activity. selectType then checks the chosen button, unchecks the others and
 * copies an "off" choice into the activity's deactivated flag. The fragment must run inside
 * PillWizardDialogActivity, because it casts getActivity() to that type.
 */
package app.data;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrelix.periodlite.R;
import com.zenrelix.periodlite.pill.PillWizardData;
import com.zenrelix.periodlite.pill.PillWizardDialogActivity;
import com.zenrelix.periodlite.view.CheckableLinearLayout;

import base.BaseFragment;
import app.period.ui.ResultHandler;

public class PillWizardTypeFragment extends BaseFragment implements ResultHandler {

    private CheckableLinearLayout turnOffButton;
    private CheckableLinearLayout pillButton;
    private CheckableLinearLayout patchButton;
    private CheckableLinearLayout ringButton;

    private PillWizardData wizardData;

    public static PillWizardTypeFragment newInstance() {

        PillWizardTypeFragment fragment = new PillWizardTypeFragment();

        return fragment;
    }

    public PillWizardTypeFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.pill_wizard_page_1, container, false);

        turnOffButton = v.findViewById(R.id.turn_off_button);
        pillButton = v.findViewById(R.id.pill_button);
        patchButton = v.findViewById(R.id.patch_button);
        ringButton = v.findViewById(R.id.ring_button);

        turnOffButton.setOnClickListener(turnOffClickListener);
        pillButton.setOnClickListener(pillClickListener);
        patchButton.setOnClickListener(patchClickListener);
        ringButton.setOnClickListener(ringClickListener);

        wizardData = ((PillWizardDialogActivity) getActivity()).getWizardData();

        PillWizardDialogActivity activity = (PillWizardDialogActivity) getActivity();
        boolean isWizardDeactivated = false;
        if(activity != null) {
            isWizardDeactivated = activity.isDeactivated();
        }

        // The off button stays visible while reminders are active or while "off" is the current
        // choice, and is hidden otherwise.
        if(!wizardData.isActive() && !isWizardDeactivated) {
            turnOffButton.setVisibility(View.GONE);
        }
        // A deactivated wizard shows "off" as selected whatever method is stored.
        int which;
        if(isWizardDeactivated) {
            which = ContraceptionMethod.UNDEFINED.getValue();
        } else {
            which = wizardData.getContraceptionMethod();
        }
        selectType(which);

        return v;
    }

    @Override
    public void onDetach() {

        super.onDetach();

    }

    View.OnClickListener turnOffClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only the active flag is cleared. The stored method is kept, and selectType changes
            // just the buttons and the activity flag.
            wizardData.setActive(false);
            selectType(ContraceptionMethod.UNDEFINED.getValue());
        }
    };

    View.OnClickListener pillClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Reactivates only when leaving the off state, so a plain method switch leaves the
            // active flag as it was.
            if(turnOffButton.isChecked()) {
                wizardData.setActive(true);
            }
            // selectType maps this value back through ContraceptionMethod.fromValue; patch and
            // ring use 2 and 3.
            wizardData.setContraceptionMethod(1);
            selectType(wizardData.getContraceptionMethod());
        }
    };

    View.OnClickListener patchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(turnOffButton.isChecked()) {
                wizardData.setActive(true);
            }
            wizardData.setContraceptionMethod(2);
            selectType(wizardData.getContraceptionMethod());
        }
    };

    View.OnClickListener ringClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(turnOffButton.isChecked()) {
                wizardData.setActive(true);
            }
            wizardData.setContraceptionMethod(3);
            selectType(wizardData.getContraceptionMethod());
        }
    };

    @Override
    public void handleResult(Intent intent) {

    }

    @Override
    public String getKey() {
        return "SettingsBasicFragment";
    }

    @Override
    public int[] getIds() {
        return new int[]{0};
    }

    @Override
    public boolean isReady() {
        return true;
    }

    public void selectType(int methodValue) {
        ContraceptionMethod which = ContraceptionMethod.fromValue(methodValue);
        // A value fromValue does not recognize defaults to the pill method and is written back to
        // the data.
        if(which == null) {
            which = ContraceptionMethod.PILL;
            wizardData.setContraceptionMethod(which.getValue());
        }
        PillWizardDialogActivity activity = (PillWizardDialogActivity) getActivity();
        if(activity != null) {
            // onCreateView reads this flag back when the page is rebuilt, so the off selection
            // survives re-creation of the view.
            activity.setDeactivated(which == ContraceptionMethod.UNDEFINED);
        }
        // Each branch checks one button and calls setChecked(false) only on buttons that are
        // currently checked.
        if(which == ContraceptionMethod.UNDEFINED) {
            turnOffButton.setChecked(true);
            if(patchButton.isChecked()) {
                patchButton.setChecked(false);
            }
            if(ringButton.isChecked()) {
                ringButton.setChecked(false);
            }
            if(pillButton.isChecked()) {
                pillButton.setChecked(false);
            }
        } else if(which == ContraceptionMethod.PILL) {
            pillButton.setChecked(true);
            if(patchButton.isChecked()) {
                patchButton.setChecked(false);
            }
            if(ringButton.isChecked()) {
                ringButton.setChecked(false);
            }
            if(turnOffButton.isChecked()) {
                turnOffButton.setChecked(false);
            }
        } else if(which == ContraceptionMethod.PATCH) {
            patchButton.setChecked(true);
            if(pillButton.isChecked()) {
                pillButton.setChecked(false);
            }
            if(ringButton.isChecked()) {
                ringButton.setChecked(false);
            }
            if(turnOffButton.isChecked()) {
                turnOffButton.setChecked(false);
            }
        }
        // RING is tested with a separate if rather than else-if, but since the enum values differ,
        // at most one branch runs.
        if(which == ContraceptionMethod.RING) {
            ringButton.setChecked(true);
            if(patchButton.isChecked()) {
                patchButton.setChecked(false);
            }
            if(pillButton.isChecked()) {
                pillButton.setChecked(false);
            }
            if(turnOffButton.isChecked()) {
                turnOffButton.setChecked(false);
            }
        }
    }
}
