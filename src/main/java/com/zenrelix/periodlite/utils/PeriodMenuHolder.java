/*
 * Backs a popup menu of period actions. bind attaches ButterKnife click handlers to the menu view
 * and stores the hosting activity and the popup. Each handler starts a settings or details
 * activity for a result, naming the screen to show in an extra, or shows a delete-cycle
 * confirmation dialog. The handler also dismisses the popup when one was given. bind must run
 * before any click, since the handlers use the stored activity.
 */
package com.zenrelix.periodlite.utils;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.period.ui.AnchorPopup;
import app.period.ui.ConfirmDialogFragment;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenrelix.periodlite.DetailsDialogActivity;
import com.zenrelix.periodlite.R;
import com.zenrelix.periodlite.SettingsDialogActivity;

public class PeriodMenuHolder {

    AnchorPopup listener;
    FragmentActivity fragment;
    /**
     * The handlers are wired first and the fields are set after, but no click can run before bind
     * returns. listener may be null, and each handler checks for that.
     */
    public void bind(View view, FragmentActivity fragment, AnchorPopup listener) {

        ButterKnife.bind(this, view);
        this.fragment = fragment;
        this.listener = listener;
    }
    @OnClick(R.id.period_action)
    public void periodStartedButtonClick(View view) {
        Intent settingsIntent = new Intent(fragment, SettingsDialogActivity.class);
        settingsIntent.putExtra("fragment_key",
                "PeriodStartedFragment");
        // Request code 10001 is shared with settingsButtonClick. Only the fragment_key extra tells
        // the two settings screens apart.
        fragment.startActivityForResult(settingsIntent,
                10001);
        if(listener != null) {
            listener.dismiss2();
        }
    }

    @OnClick(R.id.period_bar)
    public void periodBarButtonClick(View view){
        // open the period length details screen
        Intent calendarIntent = new Intent(fragment, DetailsDialogActivity.class);
        calendarIntent.putExtra("details_fragment_key",
                "PeriodLengthFragment");
        // Uses its own request code, 10010, for the details screen.
        fragment.startActivityForResult(calendarIntent, 10010);
        if(listener != null) {
            listener.dismiss2();
        }
    }

    @OnClick(R.id.cycle_data)
    public void settingsButtonClick(View view) {
        Intent settingsIntent = new Intent(fragment, SettingsDialogActivity.class);
        settingsIntent.putExtra("fragment_key",
                "CycleDataFragment");
        fragment.startActivityForResult(settingsIntent,
                10001);
        if(listener != null) {
            listener.dismiss2();
        }

    }

    @OnClick(R.id.delete_action)
    public void deleteCycleClick(View view) {
        // The popup is dismissed before the confirmation dialog is shown. The dialog gets the
        // delete title and question, a 0 argument and request code 1002.
        if(listener != null) {
            listener.dismiss2();
        }
        ConfirmDialogFragment dlg =
                ConfirmDialogFragment.newInstance(
                        R.string.delete_cycle,
                        R.string.delete_cycle_question,
                        0,
                        1002);
        dlg.show(fragment.getSupportFragmentManager(),
                "todo!");
    }
}
