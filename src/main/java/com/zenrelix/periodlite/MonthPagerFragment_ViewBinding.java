package com.zenrelix.periodlite;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Wires MonthPagerFragment's previous and next arrow views to its prev and next methods through
 * debounced click listeners. It keeps both views so unbind() can detach the listeners and null the
 * fragment's fields, and a second unbind() throws.
 */
public class MonthPagerFragment_ViewBinding implements Unbinder {
  private MonthPagerFragment target;

  private View prevView;

  private View nextView;

  public MonthPagerFragment_ViewBinding(MonthPagerFragment target, View source) {
    this.target = target;

    View view;
    // Each arrow is looked up once and used both as a field and as a click target. A missing or
    // wrongly typed view throws, naming the binding in the message.
    view = Utils.findRequiredView(source, R.id.prev_action, "field 'previous' and method 'prev'");
    target.previous = Utils.castView(view, R.id.prev_action, "field 'previous'", ImageView.class);
    prevView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.prev(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.next_action, "field 'next' and method 'next'");
    target.next = Utils.castView(view, R.id.next_action, "field 'next'", ImageView.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.next(v);
      }
    });
  }

  @Override
  public void unbind() {
    MonthPagerFragment target = this.target;
    // A null target means unbind() has already run, so the second call fails here instead of
    // touching the nulled view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.previous = null;
    target.next = null;

    prevView.setOnClickListener(null);
    prevView = null;
    nextView.setOnClickListener(null);
    nextView = null;
  }
}
