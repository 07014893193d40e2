/*
 * Shows a card with the days until or since ovulation, the ovulation date, the fertile window and
 * a fertility marker, all read from the shared CycleInfo. bindCard fills every view and stamps
 * lastRefreshMillis. onResume rebinds only when that stamp belongs to an earlier day, and
 * onDataChanged rebinds whenever it is called. The settings button opens a popup whose buttons
 * either drop the logged ovulation day and save, or open OvulationDayFragment in
 * SettingsDialogActivity. The help button toggles an ovulation help page in the parent fragment's
 * child FragmentManager and then scrolls the screen to it.
 */
package app.ui;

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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.zenrelix.periodlite.PeriodApp;
import com.zenrelix.periodlite.R;
import com.zenrelix.periodlite.SettingsDialogActivity;

import app.period.CalendarUtils;
import app.period.CycleInfo;
import period.OrdinalFormatter;
import app.period.MasterDataManager;
import app.period.ui.SaveCallback;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class OvulationCardFragment extends Fragment implements CardFragment {
    private static final String TAG = "OvulationCardFragment";

    /**
     * Host activity, set only when it implements PillCardHost; otherwise it stays null.
     */
    private PillCardHost callback = null;
    /**
     * Kept so the popup buttons' listeners can dismiss the popup they were shown in.
     */
    private PopupMenuHelper helpPopup = null;

    /**
     * Time of the last bindCard; zero until the first bind.
     */
    private long lastRefreshMillis = 0;
    private View cardView = null;

    public OvulationCardFragment() {
        // Required empty public constructor
    }

    public static OvulationCardFragment newInstance() {
        OvulationCardFragment fragment = new OvulationCardFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        cardView = inflater.inflate(R.layout.ovulation_info_card, container, false);
        bindCard(cardView);

        return cardView;
    }

    @Override
    public void onResume() {
        // A card bound on an earlier calendar day is stale, because the day count and fertile
        // state depend on today.
        Calendar lastSetDay = new GregorianCalendar();
        lastSetDay.setTimeInMillis(lastRefreshMillis);
        Calendar today = Calendar.getInstance();
        // Compares calendar days, not elapsed time, so a card bound just before midnight is
        // refreshed after it.
        if(!CalendarUtils.isSameDay(lastSetDay, today)) {
            View root = getView();
            if(root != null) {
                bindCard(root);
            }
        }

        super.onResume();
    }

    @Override
    public void onDataChanged(Intent data) {
        // Rebinds without reading the intent; does nothing when the view is gone.
        View root = getView();
        if(root != null) {
            bindCard(root);
        }
    }

    private void bindCard(View root) {

        Calendar today = Calendar.getInstance();
        // Recorded before the data is read, so onResume can tell which day this binding belongs
        // to.
        lastRefreshMillis = today.getTimeInMillis();

        CycleInfo cycle = CycleInfo.getInstance(getActivity());
        Context context = PeriodApp.getInstance();
        int daysUntil = cycle.daysToOvulation();

        TextView title = root.findViewById(R.id.card_title);
        if (title != null) {
            // Positive means ovulation is ahead, negative means it has passed, and zero means
            // today. For example, -3 shows 3, the day unit and the after-ovulation text.
            if (daysUntil > 0) {
                title.setText(daysUntil + " " + OrdinalFormatter.dayUnit(daysUntil, context) + " " +
                        context.getString(R.string.days_until_ovulation));
            } else if (daysUntil < 0) {
                int val = Math.abs(daysUntil);
                title.setText(val + " " + OrdinalFormatter.dayUnit(daysUntil, context) + " " +
                        context.getString(R.string.days_after_ovulation));
            } else {
                title.setText(context.getString(R.string.day_of_ovulation));
            }
        }

        Calendar ovulationDate = cycle.getOvulationDate();
        TextView details = root.findViewById(R.id.card_details);
        if (details != null) {
            details.setText(DateUtils.formatDateTime(context, ovulationDate.getTimeInMillis(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY));
        }

        Calendar startDate = cycle.getFertileStart();
        Calendar endDate = cycle.getFertileEnd();
        // Moving the end to the end of its day keeps the whole last fertile day inside the range
        // checked below.
        CalendarUtils.setEndOfDay(endDate);

        // fertileNow drives the title text, the marker drawable and whether a percentage is shown.
        boolean fertileNow = CalendarUtils.isInRange(today, startDate, endDate);
        TextView fertileTitle = root.findViewById(R.id.fertile_title);
        if (fertileTitle != null) {
            fertileTitle.setText(fertileNow ? R.string.fertile_days : R.string.not_fertile_days);
        }

        TextView fertileRange = root.findViewById(R.id.fertile_window);
        if (fertileRange != null) {
            String fertileMessage;
            Resources res = getActivity().getResources();
            String startStr = DateUtils.formatDateTime(context, startDate.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE);
            String endStr = DateUtils.formatDateTime(context, endDate.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE);
            fertileMessage = String.format(res.getString(R.string.fertile_window), startStr, endStr);
            fertileRange.setText(fertileMessage);
        }

        TextView fertileSymbol = root.findViewById(R.id.fertile_simbol);
        if (fertileSymbol != null) {
            fertileSymbol.setBackgroundResource(fertileNow ? R.drawable.fertile_circle : R.drawable.non_fertile_circle);
            if (fertileNow) {
                // The marker loses 10 points per day away from ovulation; for example, 2 days
                // before or after shows 80%, and ovulation day shows 100%.
                int difference = Math.abs(daysUntil);
                int percents = (10 - difference)*10;
                fertileSymbol.setText(percents+"%");
            } else {
                fertileSymbol.setText("");
            }
        }

        ImageButton settings = root.findViewById(R.id.card_settings_button);
        if (settings != null) {
            settings.setOnClickListener(settingsClickListener);
        }

        ImageButton help = root.findViewById(R.id.card_help);
        if (help != null) {
            help.setOnClickListener(helpClickListener);
        }
    }

    private void showOvulationPopup(View anchor) {
        Button b = null;
        Context context = getActivity();
        if (context != null) {
            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent because the view is placed in the popup, not in this card.
            View contentView = inflater.inflate(R.layout.ovulation_popup, null);
            if(contentView != null) {
                CycleInfo cycle = CycleInfo.getInstance(context);
                LinearLayout button = contentView.findViewById(R.id.ovulation_calculate);
                if(button != null) {
                    button.setOnClickListener(calculateClickListener);
                    // Recalculation is offered only when an ovulation day was logged; otherwise
                    // the row is disabled and greyed.
                    button.setEnabled(cycle.isOvulationLogged());
                    if(!cycle.isOvulationLogged()) {
                        button.setBackgroundResource(R.drawable.popup_select_gray);
                    } else {
                        button.setBackgroundResource(R.drawable.selectable_item_background);
                    }
                }

                b = contentView.findViewById(R.id.ovulation_manually);
                if (b != null) {
                    b.setOnClickListener(manualClickListener);
                }
                helpPopup = new PopupMenuHelper(anchor);
                helpPopup.setContentView(contentView);

                helpPopup.show(0, 0);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof PillCardHost) {
            callback = (PillCardHost) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    View.OnClickListener settingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showOvulationPopup(v);
        }
    };

    /**
     * Toggles the ovulation help page: a visible help page is popped first, and if it was already
     * the ovulation page, nothing more happens, which leaves it closed.
     */
    View.OnClickListener helpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentManager fm = getParentFragment().getChildFragmentManager();
            Fragment fr = fm.findFragmentByTag("PeriodHelpFragment");
            if(fr != null && fr instanceof HelpFragment && fr.isVisible()) {
                fm.popBackStackImmediate();
                if(((HelpFragment)fr).getLayoutRes() == R.layout.ovulation_help_page) {
                    return;
                }
            }
            // Replaces the placeholder with a new help page and adds it to the back stack, so
            // popBackStackImmediate above can close it later.
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.push_down_in, 0,
                    R.anim.push_down_in, 0);
            fr = HelpFragment.newInstance(R.layout.ovulation_help_page);
            ft.replace(R.id.ovulation_help_placeholder, fr, "PeriodHelpFragment");
            ft.addToBackStack("help");
            ft.commit();
            // The page is already committed at this point, so a failure in the scroll code is only
            // logged.
            try {
                final View parentView = getParentFragment().getView();
                final View cardRoot = getView();
                FrameLayout helpFrame = null;
                if(cardRoot != null) {
                    helpFrame = cardRoot.findViewById(R.id.ovulation_help_placeholder);
                }
                final NestedScrollView scrollView = getActivity().findViewById(R.id.main_holder);
                final AppBarLayout appBar = getActivity().findViewById(R.id.appbar);
                if(scrollView != null && parentView != null && cardRoot != null && helpFrame != null && appBar != null) {
                    // Wait until new animation completes
                    scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // If the parent is taller than the card, the scroll stops one card
                            // margin above the card. Otherwise it goes past the card top by the
                            // height difference; for example, a 500 px parent and a 600 px card
                            // scroll to the card top plus 100 px.
                            int diff = parentView.getHeight() - cardRoot.getHeight();
                            if(diff > 0) {
                                Context context = PeriodApp.getInstance();
                                diff = 0 - context.getResources().getDimensionPixelSize(R.dimen.card_layout_margin);
                            } else {
                                diff = -diff;
                            }
                            scrollView.scrollTo(0, cardRoot.getTop() + diff);
                            // Collapses the app bar with animation so the help page gets more of
                            // the screen.
                            appBar.setExpanded(false, true);
                        }
                    }, 410);

                }
            } catch(Exception e) {
                Log.e(TAG, "smooth scrolling failed", e);
            }
        }
    };

    View.OnClickListener calculateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Context context = PeriodApp.getInstance();
            CycleInfo cycle = CycleInfo.getInstance(context);
            // Drops the logged ovulation day and persists the shared cycle before getOvulationDate
            // is read for the message.
            cycle.clearOvulationLog();
            MasterDataManager.save(context, cycle);
            if(helpPopup != null) {
                helpPopup.dismiss2();
            }

            Calendar ovulationDate = cycle.getOvulationDate();
            String text2 = String.format(context.getResources().getString(R.string.ovulation_calculated_message),
                    DateUtils.formatDateTime(getActivity(), ovulationDate.getTimeInMillis(),
                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));

            Snackbar.make(cardView, text2, Snackbar.LENGTH_LONG)
                    .show();

            Activity activity = getActivity();
            if(activity != null) {
                // A host implementing SaveCallback is told that a save succeeded, with code 1003.
                if(activity instanceof SaveCallback) {
                    ((SaveCallback)activity).onTaskResult(true, 1003, 0);
                }
            }
        }
    };

    View.OnClickListener manualClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Opens OvulationDayFragment inside SettingsDialogActivity; the result returns to
                // the activity under request code 10001, not to this fragment.
                Intent intent = new Intent(getActivity(), SettingsDialogActivity.class);
                intent.putExtra("fragment_key", "OvulationDayFragment");
                getActivity().startActivityForResult(intent, 10001);
                if (helpPopup != null) {
                    helpPopup.dismiss2();
                }
            } catch(Exception e) {
                // Any failure, such as having no activity, is logged and passed to CrashLogger,
                // and the click ends there.
                Log.e(TAG, "ovulation button click", e);
                CrashLogger.logException(e);
            }
        }
    };

}
