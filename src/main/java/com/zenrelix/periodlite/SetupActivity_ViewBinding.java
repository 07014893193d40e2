/*
 * Binds SetupActivity's pager, page indicator and three buttons to its fields and routes each
 * button click, debounced, to nextClick, prevClick or textBtnClick. The button views are kept so
 * unbind can detach their listeners; unbind then clears every field and may run only once.
 */
package com.zenrelix.periodlite;

import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pixelcan.inkpageindicator.InkPageIndicator;
import com.zenrelix.periodlite.view.NonSwipeableViewPager;

public class SetupActivity_ViewBinding implements Unbinder {
  private SetupActivity target;

  private View nextButtonView;

  private View prevButtonView;

  private View textButtonView;

  public SetupActivity_ViewBinding(final SetupActivity target, View source) {
    this.target = target;

    View view;
    target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", NonSwipeableViewPager.class);
    target.inkPageIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'inkPageIndicator'", InkPageIndicator.class);
    // findRequiredView fails with an error naming the quoted field and method if the id is missing
    // from the layout; castView does the same when the view has the wrong type.
    view = Utils.findRequiredView(source, R.id.next_button, "field 'mNextButton' and method 'nextClick'");
    target.mNextButton = Utils.castView(view, R.id.next_button, "field 'mNextButton'", AppCompatButton.class);
    nextButtonView = view;
    // DebouncingOnClickListener ignores further clicks until a posted re-enable runs, so a quick
    // double tap calls nextClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.nextClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.prev_button, "field 'mPrevButton' and method 'prevClick'");
    target.mPrevButton = Utils.castView(view, R.id.prev_button, "field 'mPrevButton'", AppCompatButton.class);
    prevButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.prevClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_button, "field 'mTextButton' and method 'textBtnClick'");
    target.mTextButton = Utils.castView(view, R.id.text_button, "field 'mTextButton'", AppCompatButton.class);
    textButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.textBtnClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    SetupActivity target = this.target;
    // A null target marks bindings already cleared, so a second unbind throws instead of touching
    // released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPager = null;
    target.inkPageIndicator = null;
    target.mNextButton = null;
    target.mPrevButton = null;
    target.mTextButton = null;

    // Detaching the listeners drops their hold on the activity through the captured target.
    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
    prevButtonView.setOnClickListener(null);
    prevButtonView = null;
    textButtonView.setOnClickListener(null);
    textButtonView = null;
  }
}
