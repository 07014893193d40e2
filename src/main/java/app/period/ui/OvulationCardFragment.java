/*
 * Fills a card with the days to or from ovulation, the ovulation date and the fertile window, all
 * read from PeriodMasterData. updateCard does this and records lastUpdated. It runs when the view
 * is created, from onPillResult, and from onResume once the day has changed. The settings button
 * opens an AnchorPopup to recalculate ovulation or set it by hand. The help button toggles this
 * card's help page in the parent fragment's child manager and then scrolls the card into view.
 */
package app.period.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.zenrelix.periodlite.PeriodApp;
import com.zenrelix.periodlite.R;
import com.zenrelix.periodlite.SettingsDialogActivity;

import period.CalendarUtils;
import period.MasterDataManager;
import period.OrdinalFormatter;
import period.PeriodMasterData;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class OvulationCardFragment extends Fragment implements PillIntentListener {

    private static final String TAG = "OvulationCardFragment";

    private MonthListener callback = null;

    /**
     * Kept so the popup's click listeners can dismiss it; null until showPopup runs.
     */
    private AnchorPopup popup = null;
    /**
     * Set in onCreateView; the Snackbar in calculateClickListener is attached to it.
     */
    private View cardView;
    /**
     * Time of the last updateCard; onResume compares its day with today.
     */
    private long lastUpdated = 0;

    public static OvulationCardFragment newInstance() {
        return new OvulationCardFragment();
    }

    public OvulationCardFragment() {

    }

    @Override
    public void onPillResult(Intent pillResult) {
        // With no view there is nothing to refresh.
        View bview = getView();
        if(bview != null) {
            updateCard(bview);
        }
    }

    private void updateCard(View parent) {

        Calendar c = Calendar.getInstance();
        // Recorded before any view is updated; c also serves as "now" for the fertile test below.
        lastUpdated = c.getTimeInMillis();

        PeriodMasterData pData = PeriodMasterData.get(getActivity());
        Context context = PeriodApp.getInstance();

        int daysLeft = pData.daysToOvulation();
        TextView titleView = parent.findViewById(R.id.card_title);
        if (titleView != null) {
            // A positive count means days before ovulation and a negative one days after, shown as
            // its absolute value. Zero shows the day-of text.
            if (daysLeft > 0) {
                titleView.setText(daysLeft + " " + OrdinalFormatter.dayUnit(daysLeft, context) + " " + context.getString(R.string.days_until_ovulation));
            } else if (daysLeft < 0) {
                titleView.setText(Math.abs(daysLeft) + " " + OrdinalFormatter.dayUnit(daysLeft, context) + " " + context.getString(R.string.days_after_ovulation));
            } else {
                titleView.setText(context.getString(R.string.day_of_ovulation));
            }
        }
        Calendar ovulationDate = pData.ovulationDate();
        TextView details = parent.findViewById(R.id.card_details);
        if (details != null) {
            String periodDate = DateUtils.formatDateTime(context, ovulationDate.getTimeInMillis(), DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
            details.setText(periodDate);
        }

        Calendar startDate = pData.fertileStart();
        Calendar endDate = pData.fertileEnd();
        // endDate goes through normalizeEnd before both the range test and the window text below.
        CalendarUtils.normalizeEnd(endDate);

        // Whether now falls between start and end picks the title, the circle drawable and whether
        // a percentage is shown.
        boolean isFertile = CalendarUtils.isInRange(c, startDate, endDate);
        TextView fertileTitle = parent.findViewById(R.id.fertile_title);
        if(fertileTitle != null) {
            int titleRes = isFertile ? R.string.fertile_days : R.string.not_fertile_days;
            fertileTitle.setText(titleRes);
        }
        TextView fertileWindow = parent.findViewById(R.id.fertile_window);
        if(fertileWindow != null) {
            Resources res = getActivity().getResources();
            String startStr = DateUtils.formatDateTime(context, startDate.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE);
            String endStr = DateUtils.formatDateTime(context, endDate.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE);
            fertileWindow.setText(String.format(res.getString(R.string.fertile_window), startStr, endStr));
        }

        TextView fertileSimbol = parent.findViewById(R.id.fertile_simbol);
        if(fertileSimbol != null) {
            int symbolBackround = isFertile ? R.drawable.fertile_circle : R.drawable.non_fertile_circle;
            fertileSimbol.setBackgroundResource(symbolBackround);
            if(isFertile) {
                // Drops 10 points per day away from ovulation. Two days before gives (10 - 2) * 10
                // = 80%, the day itself 100%, and one day after 90%.
                String percentChance = (10 - Math.abs(daysLeft)) * 10 + "%";
                fertileSimbol.setText(percentChance);
            }
            else {
                fertileSimbol.setText("");
            }
        }

        ImageButton settingsButton = parent.findViewById(R.id.card_settings_button);
        if(settingsButton != null) {
            // Listeners are set again on every update, and each call replaces the previous
            // listener.
            settingsButton.setOnClickListener(settingsClickListener);
        }

        ImageButton helpButton = parent.findViewById(R.id.card_help);
        if(helpButton != null) {
            helpButton.setOnClickListener(helpClickListener);
        }
    }

    View.OnClickListener helpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The help fragment lives in the parent fragment's child manager under the shared
            // "PeriodHelpFragment" tag.
            FragmentManager mgr = getParentFragment().getChildFragmentManager();
            Fragment f = mgr.findFragmentByTag("PeriodHelpFragment");
            // A visible help page is closed first. If it was this card's own page, the tap stops
            // here, so the button toggles the page.
            if(f != null && f instanceof HelpFragment && f.isVisible()) {
                mgr.popBackStackImmediate();
                int layoutResId = ((HelpFragment) f).getLayoutResId();
                if(layoutResId == R.layout.ovulation_help_page) {
                    return;
                }
            }

            FragmentTransaction t = mgr.beginTransaction();
            t.setCustomAnimations(R.anim.push_down_in, 0, R.anim.push_down_in, 0);
            // This card's help page goes into its own placeholder and onto the back stack, so back
            // dismisses it.
            t.replace(R.id.ovulation_help_placeholder,
                        HelpFragment.newInstance(R.layout.ovulation_help_page), "PeriodHelpFragment");
            t.addToBackStack("help");
            t.commit();

            try {
                View pv = getParentFragment().getView();
                View my_root = getView(); //this
                FrameLayout help_view = null;
                if (my_root != null) {
                    help_view = my_root.findViewById(R.id.ovulation_help_placeholder);
                }
                // The scroll holder and app bar are looked up in the activity. Scrolling happens
                // only when these and the two views above are all present.
                NestedScrollView main_holder = getActivity().findViewById(R.id.main_holder);
                AppBarLayout appbar = getActivity().findViewById(R.id.appbar);

                if (pv != null && help_view != null && main_holder != null && appbar != null) {
                    // scroll the card into view once the help animation has run
                    main_holder.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // If the parent is 900 px tall and the card 500 px, extra is 400, so
                            // the target is the card top minus the card margin. If the card is
                            // 1100 px, extra is -200 and offset is 200, which puts the card's
                            // bottom at the parent height.
                            int main_height = pv.getHeight();
                            int my_height = my_root.getHeight();
                            int extra = main_height - my_height;
                            int offset;
                            if(extra > 0) {
                                offset = -PeriodApp.getInstance().getResources().getDimensionPixelSize(R.dimen.card_layout_margin);
                            }
                            else {
                                offset = -extra;
                            }

                            // scrollTo jumps without animation; the app bar then collapses with
                            // animation so it does not cover the card.
                            main_holder.scrollTo(0, my_root.getTop() + offset);
                            appbar.setExpanded(false, true);
                        }
                    }, 410);
                }
            } catch (Exception e) {
                Log.e(TAG, "smooth scrolling failed", e);
            }
        }
    };

    /**
     * Needs an attached activity and shows nothing when detached.
     */
    private void showPopup(View anchor) {
        Context context = getActivity();
        if (context == null) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent because it becomes the popup's content.
        View popupLayout = inflater.inflate(R.layout.ovulation_popup, null);
        if(popupLayout == null) {
            return;
        }

        PeriodMasterData mData = PeriodMasterData.get(context);
        LinearLayout calculate = popupLayout.findViewById(R.id.ovulation_calculate);
        if (calculate != null) {
            calculate.setOnClickListener(calculateClickListener);
            // The calculate option is enabled only when hasOvulationData is true, and a gray
            // background marks it as disabled.
            calculate.setEnabled(mData.hasOvulationData());
            if(!mData.hasOvulationData()) {
                calculate.setBackgroundResource(R.drawable.popup_select_gray);
            }
            else {
                calculate.setBackgroundResource(R.drawable.selectable_item_background);
            }
        }

        Button manually = popupLayout.findViewById(R.id.ovulation_manually);
        if (manually != null) {
            manually.setOnClickListener(manualClickListener);
        }

        // Replaces any earlier popup reference held in the field.
        popup = new AnchorPopup(anchor);
        popup.setContentView(popupLayout);
        popup.showAt(0, 0);
    }

    View.OnClickListener settingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showPopup(view);
        }
    };

    View.OnClickListener manualClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Intent intent = new Intent(getActivity(), SettingsDialogActivity.class);
                intent.putExtra("fragment_key", "OvulationDayFragment");
                // Started from the activity. The popup is dismissed only after the start succeeds,
                // and any exception is logged and passed to ErrorReporter.
                getActivity().startActivityForResult(intent, 10001);

                if (popup != null) {
                    popup.dismiss2();
                }
            } catch (Exception e) {
                Log.e(TAG, "ovulation button click", e);
                ErrorReporter.report(e);
            }
        }
    };

    View.OnClickListener calculateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Context context = PeriodApp.getInstance();
            PeriodMasterData mData = PeriodMasterData.get(context);
            // Clears the stored ovulation and saves the data, then reads ovulationDate from the
            // same object to report the date in the Snackbar.
            mData.clearOvulation();

            MasterDataManager.save(context, mData);
            if(popup != null) {
                popup.dismiss2();
            }

            Calendar ovulationDay = mData.ovulationDate();
            Resources resources = context.getResources();
            String ovulationDayStr = DateUtils.formatDateTime(getActivity(), ovulationDay.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
            String message = String.format(resources.getString(R.string.ovulation_calculated_message), ovulationDayStr);
            Snackbar snackbar = Snackbar.make(cardView, message, Snackbar.LENGTH_LONG);
            snackbar.show();

            // Tells the activity that a save finished, but only if it implements SaveCallback.
            FragmentActivity a = getActivity();
            if(a != null && a instanceof SaveCallback) {
                ((SaveCallback)a).onTaskResult(true, 1003, 0);
            }
        }
    };


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MonthListener) {
            callback = (MonthListener)activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        cardView = inflater.inflate(R.layout.ovulation_info_card, container, false);
        // Filled at once, so lastUpdated is set before the first onResume.
        updateCard(cardView);
        return cardView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        // Rebuilds only when lastUpdated falls on a different day from now, so a card left open
        // past midnight shows fresh counts. This runs before super.onResume.
        Calendar tc = new GregorianCalendar();
        tc.setTimeInMillis(lastUpdated);
        Calendar today = Calendar.getInstance();
        boolean sameDay = CalendarUtils.isSameDay(tc, today);

        if(!sameDay) {
            View bview = getView();
            if (bview != null) {
                updateCard(bview);
            }
        }
        super.onResume();
    }


    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
    }
}
