/*
 * Lets the user pick the wizard's contraception method: turn off, pill, patch or ring. Each
 * button's click listener writes the choice into the PillWizardData held by the host
 * PillWizardDialogActivity, then calls selectType. selectType checks the matching button, unchecks
 * the other three and tells the activity whether turn-off mode is on. onCreateView must run before
 * any click, since it looks up the buttons and fetches the shared data that the listeners and
 * selectType use. The second wizard page reads the type stored here.
 */
package app.pill.wizard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ui.SettingsPage;

import com.zenrelix.periodlite.R;
import com.zenrelix.periodlite.pill.PillWizardData;
import com.zenrelix.periodlite.pill.PillWizardDialogActivity;
import com.zenrelix.periodlite.view.CheckableLinearLayout;

import fragment.BaseFragment;

public class PillWizardPage1Fragment extends BaseFragment implements SettingsPage
{

    public static PillWizardPage1Fragment newInstance() {
        PillWizardPage1Fragment fragment = new PillWizardPage1Fragment();
        return fragment;
    }

    private PillWizardData wizardData;
    private CheckableLinearLayout turnOffButton;
    private CheckableLinearLayout pillButton;
    private CheckableLinearLayout patchButton;
    private CheckableLinearLayout ringButton;

    public PillWizardPage1Fragment() {
        // Required empty public constructor
    }

    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public String getFragmentName() {
        // All three wizard pages return this same name.
        return "SettingsBasicFragment";
    }

    @Override
    public  int[] getPageIds() {
        return new int[] {0};
    }

    @Override
    public boolean saveData() {
        // The click listeners write straight into wizardData, so nothing here waits to be saved.
        return true;        // nothing to do here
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.pill_wizard_page_1, container, false);

        turnOffButton = view.findViewById(R.id.turn_off_button);
        pillButton = view.findViewById(R.id.pill_button);
        patchButton = view.findViewById(R.id.patch_button);
        ringButton = view.findViewById(R.id.ring_button);

        // The listeners are fields set up when the fragment is constructed, so they already exist
        // when attached here.
        turnOffButton.setOnClickListener(turnOffClickListener);
        pillButton.setOnClickListener(pillClickListener);
        patchButton.setOnClickListener(patchClickListener);
        ringButton.setOnClickListener(ringClickListener);

        PillWizardDialogActivity activity = (PillWizardDialogActivity)getActivity();
        wizardData = activity.getPillWizardData();
        // True when the activity is already in turn-off mode; this keeps the turn-off button
        // visible and forces the UNDEFINED selection below.
        boolean turnOffSettings = activity != null && activity.isTurnOffMode();
        // The turn-off button is hidden only when the data disallows it and the activity is not in
        // turn-off mode. For example, allowed=false with mode=false hides it, while allowed=false
        // with mode=true keeps it.
        if (!wizardData.isTurnOffAllowed() && !turnOffSettings) {
            turnOffButton.setVisibility(View.GONE);
        }

        // Turn-off mode outranks the stored type, so a saved pill type still shows the turn-off
        // button checked.
        if (turnOffSettings) {
            selectType(ContraceptionMethod.UNDEFINED.getId());
        } else {
            selectType(wizardData.getType());
        }

        return view;
    }

    View.OnClickListener turnOffClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the active flag is cleared; the stored type is left as it was.
            wizardData.setActive(false);
            selectType(ContraceptionMethod.UNDEFINED.getId());
        }
    };

    View.OnClickListener pillClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hard-coded id 1 is stored and then read back, so selectType works from the value now
            // in wizardData. The patch (2) and ring (3) listeners follow the same pattern.
            wizardData.setType(1);
            selectType(wizardData.getType());
        }
    };

    View.OnClickListener patchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            wizardData.setType(2);
            selectType(wizardData.getType());
        }
    };

    View.OnClickListener ringClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            wizardData.setType(3);
            selectType(wizardData.getType());
        }
    };

    /**
     * Maps an id to a method and brings the buttons and the activity's turn-off mode in line with
     * it. An id that fromId rejects (null) becomes PILL, and PILL's id is written back so the
     * stored type and the checked button agree. For example, an unrecognised stored type ends with
     * the pill button checked.
     */
    public void selectType(int newType) {

        ContraceptionMethod method = ContraceptionMethod.fromId(newType);
        if (method == null) {
            method = ContraceptionMethod.PILL;
            wizardData.setType(method.getId());
        }

        PillWizardDialogActivity activity = (PillWizardDialogActivity)getActivity();
        if (activity != null) {
            // Turn-off mode is set for UNDEFINED and cleared for every other method, so clicking
            // any method leaves turn-off mode.
            activity.setTurnOffMode(method == ContraceptionMethod.UNDEFINED);
        }

        // Each branch checks its own button, then clears only the buttons that are currently
        // checked.
        if (method == ContraceptionMethod.UNDEFINED) {
            turnOffButton.setChecked(true);
            if (patchButton.isChecked()) patchButton.setChecked(false);
            if (ringButton.isChecked()) ringButton.setChecked(false);
            if (pillButton.isChecked()) pillButton.setChecked(false);
        } else if (method == ContraceptionMethod.PILL) {
            pillButton.setChecked(true);
            if (patchButton.isChecked()) patchButton.setChecked(false);
            if (ringButton.isChecked()) ringButton.setChecked(false);
            if (turnOffButton.isChecked()) turnOffButton.setChecked(false);
        } else if (method == ContraceptionMethod.PATCH) {
            patchButton.setChecked(true);
            if (pillButton.isChecked()) pillButton.setChecked(false);
            if (ringButton.isChecked()) ringButton.setChecked(false);
            if (turnOffButton.isChecked()) turnOffButton.setChecked(false);
        }
        // This is a separate if rather than else-if; since method holds one value, at most one of
        // the branches runs either way.
        if (method == ContraceptionMethod.RING) {
            ringButton.setChecked(true);
            if (patchButton.isChecked()) patchButton.setChecked(false);
            if (pillButton.isChecked()) pillButton.setChecked(false);
            if (turnOffButton.isChecked()) turnOffButton.setChecked(false);
        }
    }
}
