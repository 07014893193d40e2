/*
 * Wires the four TextViews of a CircleInfoHelper from a source view and later releases them: the
 * constructor looks up each id and assigns it straight into the target's fields, and unbind nulls
 * those same fields once, after which a second call throws.
 */
package com.zenrelix.periodlite.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenrelix.periodlite.R;

public class CircleInfoHelper_ViewBinding implements Unbinder {
    private CircleInfoHelper target;

    public CircleInfoHelper_ViewBinding(CircleInfoHelper target, View source) {
        this.target = target;

        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.subtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitle'", TextView.class);
        target.periodStart = Utils.findRequiredViewAsType(source, R.id.period_start, "field 'periodStart'", TextView.class);
        target.periodEnd = Utils.findRequiredViewAsType(source, R.id.period_end, "field 'periodEnd'", TextView.class);
    }

    @Override
    public void unbind() {
        CircleInfoHelper target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Dropping the target first makes any later unbind call fail the null check above.
        this.target = null;

        target.title = null;
        target.subtitle = null;
        target.periodStart = null;
        target.periodEnd = null;
    }
}
