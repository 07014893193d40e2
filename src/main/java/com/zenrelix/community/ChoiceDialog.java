/*
 * Shows an OK/Cancel dialog with a group of radio options for one item; on OK it passes the item
 * and the checked option id to the owning CommunityFragment through showReportOrBlock. newInstance
 * stores the item and the flag both in fields and in the argument bundle. When the system
 * recreates the dialog, those fields are empty, so onCreateDialog rebuilds them from the bundle
 * before it inflates the view. Both buttons close the dialog with dismissAllowingStateLoss.
 */
package com.zenrelix.community;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenrelix.common.ItemData;

import app.news.LayoutIds;
import app.news.ResourceIds;

public class ChoiceDialog extends androidx.fragment.app.DialogFragment {

    ItemData item;
    boolean enableDefault;
    /**
     * newInstance sets this; a dialog the system recreates takes the fragment that shows it.
     */
    CommunityFragment listener;
    RadioGroup radioGroup;

    public static ChoiceDialog newInstance(CommunityFragment communityFragment, ItemData item, boolean defaultEnabled) {
        ChoiceDialog d = new ChoiceDialog();
        d.item = item;
        d.listener = communityFragment;
        d.enableDefault = defaultEnabled;
        Bundle args = new Bundle();
        args.putParcelable("item", item);
        args.putBoolean("enable_default", defaultEnabled);
        // The bundle outlives the fragment instance, which is why it holds copies of the values
        // also set on the fields above.
        d.setArguments(args);
        return d;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (listener == null) {
            // Recreated by the system: the item comes back from the arguments.
            item = getArguments().getParcelable("item");
            enableDefault = getArguments().getBoolean("enable_default");
            listener = (CommunityFragment) getParentFragment();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(LayoutIds.choiceDialog, null);
        radioGroup = view.findViewById(ResourceIds.optionGroup);

        // The default option is only ever switched on here; when the flag is false it keeps the
        // enabled state the layout gives it.
        if (enableDefault) {
            RadioButton defaultOption = radioGroup.findViewById(ResourceIds.defaultOption);
            if (defaultOption != null) {
                defaultOption.setEnabled(true);
            }
        }

        builder.setView(view)
                .setNegativeButton(android.R.string.cancel, (dialog, id) -> onCancelClick(dialog, id))
                .setPositiveButton(android.R.string.ok,  (dialog, id) -> onOkClick(dialog, id));
        return builder.create();
    }

    private void onCancelClick(DialogInterface dialog, int id) {
        dismissAllowingStateLoss();
    }

    private void onOkClick(DialogInterface dialog, int id) {
        // With no listener found, OK just closes the dialog and nothing is reported.
        if (listener != null) {
            // When no button is checked this is -1, and that value is passed on unchanged.
            int checkedId = radioGroup.getCheckedRadioButtonId();
            listener.showReportOrBlock(item, checkedId);
        }
        dismissAllowingStateLoss();
    }
}
