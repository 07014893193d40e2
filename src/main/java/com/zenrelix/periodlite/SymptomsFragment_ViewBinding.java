/*
 * Looks up the symptoms and moods tag views in the fragment's view and stores them in its fields,
 * and unbind clears those fields again.
 */
package com.zenrelix.periodlite;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.greenfrvr.hashtagview.HashtagView;

public class SymptomsFragment_ViewBinding implements Unbinder {
  private SymptomsFragment fragment;

  public SymptomsFragment_ViewBinding(SymptomsFragment target, View source) {
    this.fragment = target;

    // The lookup fails if the view has no child with this id or that child is not a HashtagView.
    target.symptomsView = Utils.findRequiredViewAsType(source, R.id.symptoms, "field 'symptomsView'", HashtagView.class);
    target.moodsView = Utils.findRequiredViewAsType(source, R.id.moods, "field 'moodsView'", HashtagView.class);
  }

  @Override
  public void unbind() {
    SymptomsFragment target = fragment;
    // Calling unbind twice throws, because the first call nulls the fragment reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    fragment = null;

    target.symptomsView = null;
    target.moodsView = null;
  }
}
