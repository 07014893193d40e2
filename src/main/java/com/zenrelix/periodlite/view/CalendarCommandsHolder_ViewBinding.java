/*
 * Binds CalendarCommandsHolder to a layout. For each of the five button ids it finds the view,
 * casts it to AppCompatImageButton, stores it in the holder's matching field and installs a
 * ButterKnife debouncing click listener that calls the holder's handler of the same name. It keeps
 * its own reference to each view so that unbind can remove the listeners; after unbind the
 * holder's button fields are null.
 */
package com.zenrelix.periodlite.view;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenrelix.periodlite.R;

public class CalendarCommandsHolder_ViewBinding implements Unbinder {
  private CalendarCommandsHolder target;

  private View intercourseView;
  private View headacheView;
  private View commentView;
  private View pmsView;
  private View moreView;

  public CalendarCommandsHolder_ViewBinding(final CalendarCommandsHolder target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from the layout, and the description string
    // names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.intercourse, "field 'intercourse' and method 'intercourse'");
    target.intercourse = Utils.castView(view, R.id.intercourse, "field 'intercourse'", AppCompatImageButton.class);
    intercourseView = view;
    // The listener calls the holder instance passed in, until unbind removes the listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.intercourse(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.headache, "field 'headache' and method 'headache'");
    target.headache = Utils.castView(view, R.id.headache, "field 'headache'", AppCompatImageButton.class);
    headacheView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.headache(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.comment, "field 'note' and method 'comment'");
    target.note = Utils.castView(view, R.id.comment, "field 'note'", AppCompatImageButton.class);
    commentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.comment(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.pms, "field 'pms' and method 'pms'");
    target.pms = Utils.castView(view, R.id.pms, "field 'pms'", AppCompatImageButton.class);
    pmsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pms(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.more, "field 'more' and method 'more'");
    target.more = Utils.castView(view, R.id.more, "field 'more'", AppCompatImageButton.class);
    moreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.more(p0);
      }
    });
  }

  /**
   * Can run only once: the target is cleared first, so a second call throws IllegalStateException.
   * Both the holder's fields and the stored views are released.
   */
  @Override
  public void unbind() {
    CalendarCommandsHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.intercourse = null;
    target.headache = null;
    target.note = null;
    target.pms = null;
    target.more = null;

    intercourseView.setOnClickListener(null);
    intercourseView = null;
    headacheView.setOnClickListener(null);
    headacheView = null;
    commentView.setOnClickListener(null);
    commentView = null;
    pmsView.setOnClickListener(null);
    pmsView = null;
    moreView.setOnClickListener(null);
    moreView = null;
  }
}
