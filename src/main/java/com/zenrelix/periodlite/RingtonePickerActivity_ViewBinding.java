/*
 * Wires RingtonePickerActivity's list and OK and Cancel buttons to the layout in the style
 * ButterKnife uses, and unbinds them again.
 */
package com.zenrelix.periodlite;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class RingtonePickerActivity_ViewBinding implements Unbinder {
    private RingtonePickerActivity target;

    private View okButton;
    private View cancelButton;

    public RingtonePickerActivity_ViewBinding(final RingtonePickerActivity target, View source) {
        this.target = target;

        // Throws if the layout has no ringtone_list of type ListView, naming the field in the
        // message.
        target.listView = Utils.findRequiredViewAsType(source, R.id.ringtone_list, "field 'listView'", ListView.class);

        okButton = Utils.findRequiredView(source, R.id.ok_button, "method 'okClick'");
        // The debouncing listener drops repeated clicks that arrive too close together, so one tap
        // cannot finish twice.
        okButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.okClick(v);
            }
        });

        cancelButton = Utils.findRequiredView(source, R.id.cancel_button, "method 'cancelClick'");
        cancelButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.cancelClick(v);
            }
        });

    }

    @Override
    public void unbind() {
        RingtonePickerActivity target = this.target;
        // A second unbind throws because the target was already cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.listView = null;

        // Listeners are removed so the buttons no longer hold references back to the activity.
        this.okButton.setOnClickListener(null);
        this.okButton = null;
        this.cancelButton.setOnClickListener(null);
        this.cancelButton = null;
    }
}
