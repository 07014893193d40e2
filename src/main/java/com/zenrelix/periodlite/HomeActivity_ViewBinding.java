/*
 * Connects the home screen's layout to HomeActivity by finding each required view by id and
 * storing it in a field of the activity. It also attaches debounced click listeners that forward
 * to the activity's handler methods. The constructor does all lookups and wiring in one pass, and
 * it keeps a private reference to every view that received a listener. unbind() uses those
 * references to detach the listeners and null every field it set. It must be called at most once
 * per binding, because a second call finds the target already cleared and throws.
 */
package com.zenrelix.periodlite;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public class HomeActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind(); unbind() uses null here to detect a second
   * call.
   */
  private HomeActivity target;

  /**
   * The view fields below are kept only so unbind() can remove the click listeners it attached.
   * Activity fields that get no listener have no matching entry here.
   */
  private View circleHolderView;

  private View periodOptionsView;

  private View rateAppView;

  private View settingsView;

  private View backupView;

  private View shareView;

  private View contactView;

  private View privacyView;

  private View themesView;

  private View cycleStreamView;

  private View cyclesView;

  private View newsView;

  private View forumView;

  /**
   * Each lookup throws if the id is missing from source or the view has the wrong type. The quoted
   * string, such as "field 'appBar'", only names the binding in that error message. A layout
   * lacking any of these ids therefore fails here rather than later in the activity.
   */
  public HomeActivity_ViewBinding(HomeActivity target, View source) {
    this.target = target;

    View view;
    target.appBar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appBar'", AppBarLayout.class);
    target.actionButton = Utils.findRequiredViewAsType(source, R.id.card_action_button, "field 'actionButton'", LinearLayout.class);
    target.actionButtonTxt = Utils.findRequiredViewAsType(source, R.id.card_action_button_txt, "field 'actionButtonTxt'", TextView.class);
    target.actionButtonImg = Utils.findRequiredViewAsType(source, R.id.card_action_button_img, "field 'actionButtonImg'", ImageView.class);
    // The circle holder is both a field and a click target, so it is looked up once and then cast
    // and wired separately. The combined description covers both uses in a missing-view error.
    view = Utils.findRequiredView(source, R.id.circle_holder, "field 'circleHolder' and method 'onCircleHolderClick'");
    target.circleHolder = Utils.castView(view, R.id.circle_holder, "field 'circleHolder'", FrameLayout.class);
    circleHolderView = view;
    // ButterKnife's DebouncingOnClickListener drops further clicks until the main thread has run
    // its reset. A rapid double tap therefore calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The handler receives the clicked view, which for this listener is always the circle
        // holder.
        target.onCircleHolderClick(v);
      }
    });
    target.daysTitle = Utils.findRequiredViewAsType(source, R.id.period_days, "field 'daysTitle'", TextView.class);
    target.daysLabel = Utils.findRequiredViewAsType(source, R.id.days_label, "field 'daysLabel'", TextView.class);
    target.daysPeriodDate = Utils.findRequiredViewAsType(source, R.id.period_date, "field 'daysPeriodDate'", TextView.class);
    target.daysDescription = Utils.findRequiredViewAsType(source, R.id.days_desc, "field 'daysDescription'", TextView.class);
    target.collapsingToolbar = Utils.findRequiredViewAsType(source, R.id.collapsing_bar, "field 'collapsingToolbar'", CollapsingToolbarLayout.class);
    target.mainHolder = Utils.findRequiredViewAsType(source, R.id.main_holder, "field 'mainHolder'", NestedScrollView.class);
    target.sideHeader = Utils.findRequiredViewAsType(source, R.id.side_header, "field 'sideHeader'", LinearLayout.class);
    target.appIconImg = Utils.findRequiredViewAsType(source, R.id.app_icon_img, "field 'appIconImg'", ImageView.class);
    target.starImg = Utils.findRequiredViewAsType(source, R.id.star_img, "field 'starImg'", ImageView.class);
    target.contentFrame = Utils.findRequiredViewAsType(source, R.id.content_frame, "field 'contentFrame'", CoordinatorLayout.class);
    // The views from here on are click targets only. The activity keeps no field for them, and
    // they are reachable afterwards only through this binding's private fields.
    view = Utils.findRequiredView(source, R.id.period_options, "method 'showPeriodOptions'");
    periodOptionsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showPeriodOptions(v);
      }
    });
    // The share action forwards to recommendButtonClick and the contact action to
    // emailButtonClick. The handler names differ from the ids, so a search by id will not find the
    // handler.
    view = Utils.findRequiredView(source, R.id.rate_app_action, "method 'rateButtonClick'");
    rateAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.rateButtonClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_action, "method 'settingsActionButtonClick'");
    settingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.settingsActionButtonClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.backup_action, "method 'backupActionButtonClick'");
    backupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.backupActionButtonClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_action, "method 'recommendButtonClick'");
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.recommendButtonClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.contact_action, "method 'emailButtonClick'");
    contactView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.emailButtonClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.privacy_action, "method 'privacyButtonClick'");
    privacyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.privacyButtonClick(v);
      }
    });
    // Themes, cycle stream, cycles, news and forum are wired the same way as the actions above,
    // each to its own handler on the activity.
    view = Utils.findRequiredView(source, R.id.themes, "method 'themeButtonClick'");
    themesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.themeButtonClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.cycle_stream, "method 'cycleStreamButtonClick'");
    cycleStreamView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.cycleStreamButtonClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.cycles, "method 'periodsButtonClick'");
    cyclesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.periodsButtonClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.news, "method 'newsButtonClick'");
    newsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.newsButtonClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.forum, "method 'forumButtonClick'");
    forumView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.forumButtonClick(v);
      }
    });
  }

  /**
   * Clears the target reference first, so any later call to unbind() hits the check above and
   * throws IllegalStateException.
   */
  @Override
  public void unbind() {
    HomeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls each view field the constructor set, so the activity no longer holds views from the
    // released layout.
    target.appBar = null;
    target.actionButton = null;
    target.actionButtonTxt = null;
    target.actionButtonImg = null;
    target.circleHolder = null;
    target.daysTitle = null;
    target.daysLabel = null;
    target.daysPeriodDate = null;
    target.daysDescription = null;
    target.collapsingToolbar = null;
    target.mainHolder = null;
    target.sideHeader = null;
    target.appIconImg = null;
    target.starImg = null;
    target.contentFrame = null;

    // Setting each listener to null stops late clicks from calling a handler after unbinding. Each
    // step assumes the field is still set, which holds because the target check above allows this
    // to run only once.
    circleHolderView.setOnClickListener(null);
    circleHolderView = null;
    periodOptionsView.setOnClickListener(null);
    periodOptionsView = null;
    rateAppView.setOnClickListener(null);
    rateAppView = null;
    settingsView.setOnClickListener(null);
    settingsView = null;
    backupView.setOnClickListener(null);
    backupView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    contactView.setOnClickListener(null);
    contactView = null;
    privacyView.setOnClickListener(null);
    privacyView = null;
    themesView.setOnClickListener(null);
    themesView = null;
    cycleStreamView.setOnClickListener(null);
    cycleStreamView = null;
    cyclesView.setOnClickListener(null);
    cyclesView = null;
    newsView.setOnClickListener(null);
    newsView = null;
    forumView.setOnClickListener(null);
    forumView = null;
  }
}
