/*
 * Shows the birth-control card: a header with settings and notification buttons and today's date,
 * plus a placeholder filled with the layout for the chosen method (pill, patch or ring) or with an
 * inactive prompt. bindCard records when it ran, reads a new PillWizardData and picks what to
 * inflate. refresh re-runs bindCard on data-change events, and onResume calls refresh when the day
 * has changed since the last bind. The method layouts take their day, week and taken state from
 * PillAlarms and attach listeners that open a confirmation dialog, the setup wizard activity, or a
 * help page pushed onto the parent fragment's back stack.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.zenrelix.periodlite.PeriodApp;
import com.zenrelix.periodlite.R;
import com.zenrelix.periodlite.pill.PillWizardData;
import com.zenrelix.periodlite.pill.PillWizardDialogActivity;

import app.period.CalendarUtils;
import app.period.HtmlUtils;
import app.data.ContraceptionMethod;
import app.data.PatchStatus;
import app.data.PillAlarms;
import app.data.PillConfirmDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class PillCardFragment extends Fragment implements CardFragment {

    /**
     * Assigned only when the attaching activity implements PillCardHost; otherwise it stays null.
     */
    private PillCardHost hostListener = null;

    // start - view elements
    private View cardView;

    /**
     * Shows the bind date in the header; null when the layout has no card_details view.
     */
    private TextView detailsView;

    /**
     * Cleared at the start of every bind, so method layouts are never stacked on top of one
     * another.
     */
    private LinearLayout placeholder;
    private LinearLayout headerLayout;
    // end - view elements

    // start - regular fields
    private long lastUpdateMillis = 0;
    // end - regular fields

    public PillCardFragment() {
        // Required empty public constructor
    }

    /**
     * The whole header is hidden for an inactive plan, so its buttons and date are only updated
     * when it is shown; each view lookup tolerates a missing view.
     */
    private void updateHeader(PillWizardData data, View view, Calendar calendar) {
        headerLayout.setVisibility(data.isActive() ? View.VISIBLE : View.GONE);
        if (data.isActive()) {
            ImageButton button
                    = view.findViewById(R.id.contraception_settings);
            if (button != null) {
                button.setOnClickListener(settingsClickListener);
            }

            button = view.findViewById(R.id.contraception_notification);
            if (button != null) {
                int notificationIcon;
                // The icon reflects the saved flag at bind time; notificationToggleListener
                // changes it later without a rebind.
                if (data.isNotificationsActive()) {
                    notificationIcon = R.drawable.ic_notifications_on24;
                } else {
                    notificationIcon = R.drawable.ic_notifications_off24;
                }
                button.setImageResource(notificationIcon);
                button.setOnClickListener(notificationToggleListener);
            }

            if (detailsView != null) {
                // Formats the bind time with weekday, date and year in the device locale.
                detailsView.setText(DateUtils.formatDateTime(getActivity(),
                        calendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_SHOW_WEEKDAY
                                | DateUtils.FORMAT_SHOW_YEAR));
            }
        }
    }

    /**
     * The stored method value is mapped through ContraceptionMethod.fromValue; any method other
     * than these three leaves the placeholder empty.
     */
    private void bindPillType(PillWizardData data) {
        placeholder.removeAllViews();
        ContraceptionMethod method = ContraceptionMethod.fromValue(data.getContraceptionMethod());
        switch (method) {
            case PILL:
                bindPill(data);
                break;

            case PATCH:
                bindPatch(data);
                break;

            case RING:
                bindRing(data);
                break;

            default:
                break;
        }
    }

    private void showInactive() {
        placeholder.removeAllViews();
        // Inflated with attachToRoot true, so the placeholder's own findViewById reaches the start
        // button.
        LayoutInflater.from(getActivity())
                .inflate(R.layout.pill_inactive, placeholder, true);
        AppCompatButton button =
                placeholder.findViewById(R.id.start_birth_control);
        if (button != null) {
            button.setOnClickListener(settingsClickListener);
        }
    }

    /**
     * The timestamp is stored before anything is bound, so onResume compares against this bind;
     * updateHeader runs before the placeholder is filled.
     */
    private void bindCard(View view) {
        ImageButton button = view.findViewById(R.id.card_help);
        if (button != null) {
            button.setOnClickListener(helpClickListener);
        }

        Calendar calendar = Calendar.getInstance();
        lastUpdateMillis = calendar.getTimeInMillis();
        // Built anew on every bind instead of being kept in a field.
        PillWizardData data = new PillWizardData();
        updateHeader(data, view, calendar);
        if (!data.isActive()) {
            showInactive();
        } else {
            bindPillType(data);
        }
    }

    /**
     * Patch state comes from PillAlarms.getPatchDayInfo; the status view shows either an X or the
     * day number, and the two labels change with the week and whether today is marked taken.
     */
    private void bindPatch(PillWizardData data) {
        View patchView = LayoutInflater.from(getActivity())
                .inflate(R.layout.patch_layout, placeholder, true);

        PatchStatus status = PillAlarms.getPatchDayInfo(data);
        Resources resources = PeriodApp.getInstance().getResources();
        String cardText;
        String patchText;

        TextView patchStatus = patchView.findViewById(R.id.patch_status);
        TextView patchOrder = patchView.findViewById(R.id.patch_order);
        TextView patchLabel = patchView.findViewById(R.id.patch_text);
        int dayNumber = status.getDayNumber();
        // Week 4 shows an X instead of a day number.
        if (status.getWeek() == 4) {
            patchStatus.setText("X");
            // Only an untaken first day gets the reminder listener, so tapping the status opens
            // the confirmation dialog; other days set no listener here.
            if (dayNumber == 1 && !status.isTaken()) {
                cardText = resources.getString(R.string.patch_remove_order);
                patchText = resources.getString(R.string.patch_remove_today);
                patchStatus.setOnClickListener(reminderClickListener);
            } else {
                cardText = resources.getString(R.string.pill_brak_days);
                patchText = String.format(resources.getString(R.string.patch_put_new_label),
                        status.getDayCount());
            }
        } else {
            patchStatus.setText(String.format(resources.getString(R.string.day_number_label), dayNumber));
            if (dayNumber == 1 && !status.isTaken()) {
                // Week 1 asks for a new patch; any other week asks for a replacement, formatted
                // with the current week and 3.
                if (status.getWeek() == 1) {
                    patchText = resources.getString(R.string.patch_put_new_today);
                    cardText = resources.getString(R.string.patch_put_new_order);
                } else {
                    patchText = resources.getString(R.string.patch_replace_today);
                    cardText = String.format(resources.getString(R.string.patch_replace_order), status.getWeek(), 3);
                }
                patchStatus.setOnClickListener(reminderClickListener);
            } else {
                // Week 3 uses the removal label and other weeks the replacement label, both
                // formatted with getDayCount.
                if (status.getWeek() == 3) {
                    patchText = String.format(resources.getString(R.string.patch_remove_label),
                            status.getDayCount());
                } else {
                    patchText = String.format(resources.getString(R.string.patch_replace_label),
                            status.getDayCount());
                }
                cardText = String.format(resources.getString(R.string.patch_order_label), status.getWeek(), 3);
            }
        }
        // HtmlUtils.fromHtml renders any markup in the formatted string.
        patchLabel.setText(HtmlUtils.fromHtml(patchText));
        patchOrder.setText(cardText);
    }

    private void bindPill(PillWizardData data) {
        View pillView = LayoutInflater.from(getActivity()).inflate(R.layout.pill_layout, placeholder, true);
        TextView pillText = pillView.findViewById(R.id.pill_text);
        TextView pillAction = pillView.findViewById(R.id.pill_action);
        ImageView pill = pillView.findViewById(R.id.pill);

        PatchStatus status = PillAlarms.getPillDayInfo(data);
        Resources resources = PeriodApp.getInstance().getResources();
        // A positive day number is an active pill day, formatted with getDayNumber and
        // getDayCount, e.g. 5 and 21. Untaken shows the full pill image with the reminder
        // listener; taken shows the hole image. Zero or below shows the next-pill text and the
        // break label and leaves the image as inflated.
        if (status.getDayNumber() > 0) {
            pillText.setText(HtmlUtils.fromHtml(String.format(resources.getString(R.string.pill_days_label), status.getDayNumber(), status.getDayCount())));
            if (status.isTaken()) {
                pillAction.setText(R.string.pill_taken_label);
                pill.setOnClickListener(takenClickListener);
                pill.setImageResource(R.drawable.pill_hole_drawable);
            } else {
                pillAction.setText(R.string.take_pill_label);
                pill.setOnClickListener(reminderClickListener);
                pill.setImageResource(R.drawable.pill_drawable);
            }
        } else {
            pillText.setText(
                    HtmlUtils.fromHtml(
                            String.format(resources.getString(R.string.next_pill_label), status.getDayCount())));
            pillAction.setText(R.string.break_days);
        }
    }

    private void bindRing(PillWizardData data) {
        View ringView = LayoutInflater.from(getActivity()).inflate(R.layout.ring_layout, placeholder, true);

        PatchStatus status = PillAlarms.getRingDayInfo(data);
        Resources resources = PeriodApp.getInstance().getResources();
        String cardText;
        String ringText;

        TextView ringStatus = ringView.findViewById(R.id.ring_status);
        TextView ringOrder = ringView.findViewById(R.id.ring_order);
        TextView ringLabel = ringView.findViewById(R.id.ring_text);
        int dayNumber = status.getDayNumber();
        // Ring state depends on both the day info from PillAlarms and the configured number of
        // ring break days.
        int ringDays = data.getBreakDays(ContraceptionMethod.RING);

        // A negative day number shows an X.
        if (dayNumber < 0) {
            ringStatus.setText("X");
            // The removal prompt appears when the day count equals the break days and today is
            // untaken. Example: break days 7 and day count 7, untaken, asks to remove the ring; a
            // day count of 5 shows the put-new label with 5.
            if (ringDays == status.getDayCount() && !status.isTaken()) {
                cardText = resources.getString(R.string.ring_remove_title);
                ringText = resources.getString(R.string.ring_remove_today);
                ringStatus.setOnClickListener(reminderClickListener);
            } else {
                cardText = resources.getString(R.string.pill_brak_days);
                ringText = String.format(resources.getString(R.string.ring_put_new_label), status.getDayCount());
            }
        } else {
            ringStatus.setText(String.format(resources.getString(R.string.day_number_label), dayNumber));
            if (dayNumber == 1 && !status.isTaken()) {
                // On an untaken day 1, zero break days outside week 1 means replacing the ring;
                // every other case asks to put a new one in, and both attach the reminder
                // listener.
                if (ringDays == 0 && status.getWeek() != 1) {
                    cardText = resources.getString(R.string.ring_replace_title);
                    ringText = resources.getString(R.string.ring_replace_today);
                    ringStatus.setOnClickListener(reminderClickListener);
                } else {
                    ringText = resources.getString(R.string.ring_put_new_today);
                    cardText = resources.getString(R.string.ring_put_new_title);
                    ringStatus.setOnClickListener(reminderClickListener);
                }
            } else {
                // On other days, zero break days uses the put-new label and any other value the
                // remove label, both formatted with getDayCount.
                if (ringDays == 0) {
                    ringText = String.format(resources.getString(R.string.ring_put_new_label), status.getDayCount());
                } else {
                    ringText = String.format(resources.getString(R.string.ring_remove_label),
                            status.getDayCount());
                }
                cardText = resources.getString(R.string.ring_title);
            }
        }

        ringLabel.setText(HtmlUtils.fromHtml(ringText));
        ringOrder.setText(cardText);
    }

    View.OnClickListener reminderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // show() throws IllegalStateException once the fragment manager has saved its state,
            // so a tap at that point is dropped instead of crashing.
            try {

                // Time to take pill, show the dialog
                PillConfirmDialog.newInstance(
                        R.string.birth_control,
                        R.string.pill_message,
                        0).show(
                        getFragmentManager(),
                        "PillReminderDialog");
            } catch (IllegalStateException ex) {

            }
        }
    };

    View.OnClickListener takenClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    public static PillCardFragment newInstance() {
        PillCardFragment fragment = new PillCardFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        cardView = inflater.inflate(R.layout.pill_card, container, false);

        // Card title
        TextView textView = cardView.findViewById(R.id.card_title);
        if (textView != null) {
            textView.setText(R.string.birth_control);
        }

        // Card details
        detailsView = cardView.findViewById(R.id.card_details);

        // Fragment placeholder
        placeholder = cardView.findViewById(R.id.placeholder);

        // Header layout
        headerLayout = cardView.findViewById(R.id.pill_header);

        // The view fields above must be assigned first, because bindCard and its helpers read
        // them.
        bindCard(cardView);

        return cardView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching to an activity that does not implement PillCardHost leaves hostListener null.
        if (activity instanceof PillCardHost) {
            hostListener = (PillCardHost) activity;
        }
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
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
    }

    @Override
    public void onResume() {
        // Compares the last bind with now by calendar day, so coming back after midnight rebinds
        // while a resume on the same day keeps the current views.
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(lastUpdateMillis);
        if (!CalendarUtils.isSameDay(calendar, Calendar.getInstance())) {
            refresh();
        }
        super.onResume();
    }

    private void refresh() {
        // getView is null before onCreateView or after the view is destroyed; the event is then
        // ignored and the next onCreateView binds fresh data.
        View view = getView();
        if (view != null) {
            bindCard(view);
        }
    }

    @Override
    public void onDataChanged(Intent intent) {
        // Any intent, including null, triggers a full rebind; its extras are not read.
        refresh();
    }

    View.OnClickListener settingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Started from the activity, so the result goes to the activity's onActivityResult
            // with request code 10007 rather than to this fragment.
            if (getActivity() != null) {
                Intent settingsIntent =
                        new Intent(PeriodApp.getInstance(), PillWizardDialogActivity.class);
                getActivity().startActivityForResult(settingsIntent, 10007);
            }
        }
    };



    View.OnClickListener helpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Works in the parent's child fragment manager under the tag PeriodHelpFragment. A
            // visible help page there is popped first, and when it was this card's own page the
            // tap only closes it, so the button toggles the page.
            FragmentManager fm = getParentFragment().getChildFragmentManager();
            HelpFragment helpFragment;
            Fragment installedFragment = fm.findFragmentByTag("PeriodHelpFragment");
            if (installedFragment != null && installedFragment instanceof HelpFragment && installedFragment.isVisible()) {
                fm.popBackStack();
                helpFragment = (HelpFragment) installedFragment;
                if (helpFragment.getLayoutRes() == R.layout.pill_help_page) {
                    // This help page was already displayed,
                    // so popping the back stack is all there is to do
                    return;
                }
            }


            // Otherwise a new pill help page replaces the placeholder's content with a push-down
            // animation on enter and pop-enter, and is added to the back stack so back closes it.
            FragmentTransaction m = fm.beginTransaction();
            m.setCustomAnimations(R.anim.push_down_in, 0, R.anim.push_down_in, 0);
            m.replace(R.id.pill_help_placeholder, HelpFragment.newInstance(R.layout.pill_help_page), "PeriodHelpFragment");
            m.addToBackStack("help");
            m.commitAllowingStateLoss();

            try {
                final View parentView = getParentFragment().getView();
                final View rootView = getView();
                FrameLayout fragmentPlaceHolder = null;
                if (rootView != null) {
                    fragmentPlaceHolder = rootView.findViewById(R.id.pill_help_placeholder);
                }
                final NestedScrollView scrollView = getActivity().findViewById(R.id.main_holder);
                final AppBarLayout appBar = getActivity().findViewById(R.id.appbar);

                if (scrollView != null && parentView != null && rootView != null
                        && fragmentPlaceHolder != null && appBar != null) {
                    // Runs after 410 ms so that the help transaction has been applied and laid out
                    // before heights are read.
                    scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int parentSize = parentView.getHeight();
                            int viewSize = rootView.getHeight();

                            int topPadding;
                            // When the card is shorter than its parent, the card's top ends up one
                            // card margin above the scroll top; otherwise the offset is how much
                            // taller the card is. Example: parent 2000 and card 800 give 1200, so
                            // with a 16 px margin and card top 900 it scrolls to 884; parent 800
                            // and card 1000 give -200, so it scrolls to the card top plus 200.
                            int scrollHeight = parentSize - viewSize;
                            if (scrollHeight > 0) {
                                // Use the card margin as the top padding
                                Resources res = PeriodApp.getInstance().getResources();
                                topPadding = -res.getDimensionPixelSize(R.dimen.card_layout_margin);
                            } else {
                                topPadding = -scrollHeight;
                            }

                            // Scroll
                            int key_view_top = rootView.getTop();
                            int scroll_y = key_view_top + topPadding;
                            scrollView.scrollTo(0, scroll_y);

                            // Collapse the app bar with animation
                            appBar.setExpanded(false, true);
                        }
                    }, 410);
                }
            }
            catch (Exception e) {
                // A failure while scrolling is only logged; the help page transaction has already
                // been committed by then.
                Log.e("PillCardFragment", "smooth scrolling failed", e);
            }

        }
    };

    View.OnClickListener notificationToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the saved settings, flips the notification flag and saves it, then schedules
            // or cancels the pill alarm to match; the icon and the snackbar are updated directly
            // instead of through a rebind.
            PillWizardData data = new  PillWizardData();
            data.setNotificationsActive(!data.isNotificationsActive());
            data.saveToPreferences(true);
            if (data.isNotificationsActive()) {
                PillAlarms.scheduleAlarm(data);
            } else {
                PillAlarms.cancelPillAlarm(PeriodApp.getInstance());
            }

            if (v instanceof ImageButton) {
                ((ImageButton) v).setImageResource(
                        data.isNotificationsActive() ? R.drawable.ic_notifications_on24
                                : R.drawable.ic_notifications_off24);
            }


            Snackbar.make(cardView,
                    data.isNotificationsActive() ? R.string.notifications_enabled : R.string.notifications_disabled,
                    Snackbar.LENGTH_SHORT).show();

        }
    };
}
