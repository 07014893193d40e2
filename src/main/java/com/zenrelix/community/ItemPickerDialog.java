/*
 * Shows a radio-button choice for one ItemData and reports the checked button's id to a
 * CommunityFeedFragment when OK is pressed. newInstance sets the fields directly and also saves
 * the item and default flag in the arguments. When the framework recreates the dialog without
 * newInstance, onCreateDialog rebuilds those fields from the arguments and takes the parent
 * fragment as listener.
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

import androidx.fragment.app.DialogFragment;

import com.zenrelix.common.ItemData;

import res.R;

public class ItemPickerDialog extends DialogFragment {
    CommunityFeedFragment listener;
    ItemData item;
    boolean enableDefault;
    RadioGroup radioGroup;

    public static ItemPickerDialog newInstance(CommunityFeedFragment listener, ItemData item, boolean enableDefault)
    {
        ItemPickerDialog dialog=new ItemPickerDialog();

        // An instance recreated by the framework takes the item back from the arguments.
        dialog.item = item;
        dialog.listener = listener;
        dialog.enableDefault=enableDefault;
        Bundle args = new Bundle();
        args.putParcelable("item", item);
        args.putBoolean("enable_default", enableDefault);
        dialog.setArguments(args);

        return dialog;
    }

    private void onCancelClicked(DialogInterface dialog, int id) {
        dismissAllowingStateLoss();
    }

    private void onConfirmClicked(DialogInterface dialog, int id) {
        // getCheckedRadioButtonId returns -1 when no button is checked, and that value is passed
        // on unchanged.
        if(listener!=null)
            listener.onOptionSelected(item, radioGroup.getCheckedRadioButtonId());

        // Allowing state loss keeps dismissal from throwing if the activity has already saved its
        // state.
        dismissAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null listener marks a framework-recreated instance; the cast fails unless the dialog
        // was shown as a child of a CommunityFeedFragment.
        if(listener==null) {
            item = getArguments().getParcelable("item");
            enableDefault = getArguments().getBoolean("enable_default");
            listener = (CommunityFeedFragment) getParentFragment();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_item_picker, null);

        radioGroup =view.findViewById(R.id.radio_group);
        // When the flag is false, the default option keeps whatever enabled state the layout gives
        // it.
        if(enableDefault) {
            RadioButton defaultButton = radioGroup.findViewById(R.id.default_option);
            if(defaultButton != null) {
                defaultButton.setEnabled(true);
            }
        }

        builder.setView(view);
        // Add action buttons
        builder.setNegativeButton(android.R.string.cancel,
                (dialog, id) -> onCancelClicked(dialog, id));
        builder.setPositiveButton(android.R.string.ok,
                (dialog, id) -> onConfirmClicked(dialog, id));

        return builder.create();
    }
}
