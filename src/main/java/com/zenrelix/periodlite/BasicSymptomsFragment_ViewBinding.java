/*
 * Binds the views of a BasicSymptomsFragment with ButterKnife and wires its three symptom buttons
 * to the fragment's handler methods. The constructor finds the note field and the intercourse, pms
 * and headache buttons in the source view, stores them on the fragment and keeps each button so
 * unbind can detach its listener. unbind reverses every step and may run only once.
 */
package com.zenrelix.periodlite;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class BasicSymptomsFragment_ViewBinding implements Unbinder {
  private BasicSymptomsFragment target;

  private View intercourseView;

  private View pmsView;

  private View headacheView;

  public BasicSymptomsFragment_ViewBinding(final BasicSymptomsFragment target, View source) {
    this.target = target;

    View view;
    target.noteText = Utils.findRequiredViewAsType(source, R.id.note_text, "field 'noteText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.intercourse, "field 'intercourse' and method 'intercourse'");
    target.intercourse = Utils.castView(view, R.id.intercourse, "field 'intercourse'", ImageButton.class);
    intercourseView = view;
    // DebouncingOnClickListener drops clicks that follow too quickly after one already being
    // handled, so a double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.intercourse(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.pms, "field 'pms' and method 'pms'");
    target.pms = Utils.castView(view, R.id.pms, "field 'pms'", ImageButton.class);
    pmsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.pms(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.headache, "field 'headache' and method 'headache'");
    target.headache = Utils.castView(view, R.id.headache, "field 'headache'", ImageButton.class);
    headacheView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.headache(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    BasicSymptomsFragment target = this.target;
    // A second unbind finds target already null and throws instead of touching the cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.noteText = null;
    target.intercourse = null;
    target.pms = null;
    target.headache = null;

    // Listeners are removed before the references are dropped so the buttons no longer hold the
    // fragment through the anonymous listeners.
    intercourseView.setOnClickListener(null);
    intercourseView = null;
    pmsView.setOnClickListener(null);
    pmsView = null;
    headacheView.setOnClickListener(null);
    headacheView = null;
  }
}
