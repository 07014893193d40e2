/*
 * Looks up the fragment's toolbar view when constructed and clears that field on unbind, so each
 * binding may be unbound only once and a second call throws.
 */
package com.zenrelix.periodlite;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SettingsFragment_ViewBinding implements Unbinder {
  private SettingsFragment target;

  public SettingsFragment_ViewBinding(SettingsFragment target, View source) {
    this.target = target;

    // Fails at construction if the layout has no such view or it is not a Toolbar.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.frg_title, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    SettingsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
  }
}
