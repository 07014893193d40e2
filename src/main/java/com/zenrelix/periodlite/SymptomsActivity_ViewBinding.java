/*
 * Looks up the symptoms and moods tag views in the activity's layout and stores them in its
 * fields, and unbind clears those fields again.
 */
package com.zenrelix.periodlite;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.greenfrvr.hashtagview.HashtagView;

public class SymptomsActivity_ViewBinding implements Unbinder {
  private SymptomsActivity target;

  public SymptomsActivity_ViewBinding(SymptomsActivity target, View source) {
    this.target = target;

    // The lookup fails if the layout has no view with this id or the view is not a HashtagView.
    target.symptomsView = Utils.findRequiredViewAsType(source, R.id.symptoms, "field 'symptomsView'", HashtagView.class);
    target.moodsView = Utils.findRequiredViewAsType(source, R.id.moods, "field 'moodsView'", HashtagView.class);
  }

  @Override
  public void unbind() {
    SymptomsActivity target = this.target;
    // A second unbind throws, because the first call drops the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.symptomsView = null;
    target.moodsView = null;
  }
}
