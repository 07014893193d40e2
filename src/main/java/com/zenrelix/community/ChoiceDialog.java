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

/**
 * Report-or-block choice for one item. OK passes the checked radio button id to the community
 * fragment.
 */
public class ChoiceDialog extends androidx.fragment.app.DialogFragment {

    ItemData item;
    boolean enableDefault;
    /**
     * Only newInstance sets this, so it is null after the system recreates the dialog; onOkClick
     * checks for that.
     */
    CommunityFragment listener;
    RadioGroup radioGroup;

    public static ChoiceDialog newInstance(CommunityFragment communityFragment, ItemData item, boolean defaultEnabled) {
        ChoiceDialog d = new ChoiceDialog();
        d.item = item;
        d.listener = communityFragment;
        d.enableDefault = defaultEnabled;
        return d;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(LayoutIds.choiceDialog, null);
        radioGroup = view.findViewById(ResourceIds.optionGroup);

        // The default option is only enabled here, not checked.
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
        // Dismisses without the state-loss exception a plain dismiss can raise after the host
        // state is saved.
        dismissAllowingStateLoss();
    }

    private void onOkClick(DialogInterface dialog, int id) {
        if (listener != null) {
            // -1 when no option is checked; it is passed on as is.
            int checkedId = radioGroup.getCheckedRadioButtonId();
            listener.showReportOrBlock(item, checkedId);
        }
        dismissAllowingStateLoss();
    }
}
