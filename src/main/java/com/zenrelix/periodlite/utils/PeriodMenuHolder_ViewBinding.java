/*
 * Connects the four action views in the menu layout to the matching PeriodMenuHolder click
 * methods. Each view is looked up as required and given a debouncing click listener, and a
 * reference to it is kept. unbind uses those references to detach the listeners and clear all
 * references.
 */
package com.zenrelix.periodlite.utils;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenrelix.periodlite.R;

public class PeriodMenuHolder_ViewBinding implements Unbinder {
  private PeriodMenuHolder target;

  private View periodStartedView;
  private View periodBarView;
  private View settingsView;
  private View deleteView;

  public PeriodMenuHolder_ViewBinding(final PeriodMenuHolder target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with this description when the id is not in the source view, so the
    // layout must contain all four action ids.
    view = Utils.findRequiredView(source, R.id.period_action, "method 'periodStartedButtonClick'");
    periodStartedView = view;
    // A debouncing listener drops repeated rapid clicks, so a double tap does not start the same
    // activity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.periodStartedButtonClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.period_bar, "method 'periodBarButtonClick'");
    periodBarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.periodBarButtonClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.cycle_data, "method 'settingsButtonClick'");
    settingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.settingsButtonClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.delete_action, "method 'deleteCycleClick'");
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.deleteCycleClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    // A second call to unbind throws because target is already null. Each listener is removed
    // before its view reference is dropped.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    periodStartedView.setOnClickListener(null);
    periodStartedView = null;
    periodBarView.setOnClickListener(null);
    periodBarView = null;
    settingsView.setOnClickListener(null);
    settingsView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
  }
}
