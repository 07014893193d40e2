/*
 * Shows the birth-control card. onCreateView inflates it, caches the header, details text and
 * placeholder, then calls setupCard. setupCard builds a new PillWizardData and either shows a
 * start prompt or fills the placeholder with a pill, patch or ring view chosen from the stored
 * method. The card is rendered again through refresh() when onPillResult is called and in onResume
 * once the day has changed since the last render. The click listeners are fields shared by those
 * views: they open a reminder dialog, toggle notifications, launch the wizard activity, or toggle
 * a help page in the parent fragment's child fragment manager.
 */
package app.period.ui;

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

import app.data.ContraceptionMethod;
import app.data.PatchStatus;
import app.data.PillAlarms;
import app.data.PillConfirmDialog;
import period.CalendarUtils;
import period.HtmlUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class PillCardFragment extends Fragment implements PillIntentListener {

    /**
     * Set only when the host activity implements MonthListener; otherwise it stays null.
     */
    private MonthListener activityListener = null;
    /**
     * Time of the last setupCard call. onResume compares its calendar day with today to decide
     * whether to render again.
     */
    private long lastUpdateMillis = 0;

    private View cardView;

    /**
     * These views are assigned in onCreateView before setupCard runs, because setupCard and its
     * helpers dereference header and placeholder.
     */
    private LinearLayout header;
    private LinearLayout placeholder;
    private TextView detailsText;

    public static PillCardFragment newInstance() {
        PillCardFragment fragment = new PillCardFragment();
        return fragment;
    }

    /**
     * getView() is null until onCreateView returns and after the view is destroyed, so calls in
     * those windows do nothing; this is why onCreateView calls setupCard directly.
     */
    private void refresh() {
        View v = getView();
        if (v != null) {
            setupCard(v);
        }
    }

    /**
     * When tracking is inactive, the header is hidden and nothing else is wired. When it is
     * active, the settings and notification buttons get their listeners and the details line shows
     * the given date.
     */
    private void updateHeader(PillWizardData wizardData, View v, Calendar calendar) {
        boolean headerVisibility = wizardData.isActive();
        header.setVisibility(headerVisibility ? View.VISIBLE : View.GONE);

        if (!headerVisibility) {
            return;
        }

        ImageButton settingsButton = v.findViewById(R.id.contraception_settings);
        if (settingsButton != null) {
            settingsButton.setOnClickListener(settingsClickListener);
        }

        ImageButton notificationButton = v.findViewById(R.id.contraception_notification);
        if (notificationButton != null) {
            // The icon reflects the flag as stored now; after a tap, notificationToggleListener
            // swaps the icon itself.
            int iconResource = wizardData.isNotificationsActive()
                    ? R.drawable.ic_notifications_on24
                    : R.drawable.ic_notifications_off24;
            notificationButton.setImageResource(iconResource);
            notificationButton.setOnClickListener(notificationToggleListener);
        }

        if (detailsText != null) {
            // Formats the render date with weekday, date and year in the device locale's style.
            CharSequence formattedDate = DateUtils.formatDateTime(getActivity(), calendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR);
            detailsText.setText(formattedDate);
        }
    }

    private void populateMethod(PillWizardData wizardData) {
        // Each show method inflates into the placeholder with attachToRoot true, so it is cleared
        // first to stop views from earlier renders stacking up. An id that maps to none of the
        // three cases leaves it empty.
        placeholder.removeAllViews();
        ContraceptionMethod method = ContraceptionMethod.fromId(wizardData.getContraceptionMethod());
        switch (method) {
            case PILL:
                showPill(wizardData);
                break;
            case PATCH:
                showPatch(wizardData);
                break;
            case RING:
                showRing(wizardData);
                break;
        }
    }

    /**
     * Shows the prompt to start birth control tracking when it is not active.
     */
    private void showInactive() {
        placeholder.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        inflater.inflate(R.layout.pill_inactive, placeholder, true);
        // The start button opens the same wizard as the header's settings icon.
        AppCompatButton button = placeholder.findViewById(R.id.start_birth_control);
        if (button != null) {
            button.setOnClickListener(settingsClickListener);
        }
    }

    private void setupCard(View v) {
        ImageButton helpButton = v.findViewById(R.id.card_help);
        if (helpButton != null) {
            helpButton.setOnClickListener(helpClickListener);
        }

        // Initialize calendar
        Calendar calendar = Calendar.getInstance();
        // Stores the render time before any early return, so the inactive case also counts as
        // rendered for the day check in onResume.
        lastUpdateMillis = calendar.getTimeInMillis();
        PillWizardData wizardData = new PillWizardData();
        updateHeader(wizardData, v, calendar);
        // The start prompt replaces any method view; updateHeader has already hidden the header in
        // this case.
        if (!wizardData.isActive()) {
            showInactive();
            return;
        }
        populateMethod(wizardData);
    }

    private void showPatch(PillWizardData wizardData) {
        Resources resources = PeriodApp.getInstance().getResources();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View patchLayout = inflater.inflate(R.layout.patch_layout, placeholder, true);
        TextView patchStatus = patchLayout.findViewById(R.id.patch_status);
        TextView patchOrderStatus = patchLayout.findViewById(R.id.patch_order);
        TextView patchText = patchLayout.findViewById(R.id.patch_text);
        // Branches on the status value and day number from PillAlarms. Status 4 shows "X" and
        // either a remove prompt (day 1, not yet taken) or break-days text. Any other status shows
        // the day number with a put-new or replace prompt on an untaken day 1, and otherwise a
        // countdown label.
        PatchStatus patchDayInfo = PillAlarms.getPatchDayInfo(wizardData);
        int dayNumber = patchDayInfo.getDayNumber();
        String orderStatus;
        String patchStatusLine;
        if (patchDayInfo.getStatus() == 4) {
            patchStatus.setText("X");
            if (dayNumber == 1 && !patchDayInfo.isTaken()) {
                orderStatus = resources.getString(R.string.patch_remove_order);
                patchStatusLine = resources.getString(R.string.patch_remove_today);
                // Only the "do it today" states make the status tappable to open the reminder
                // dialog; the other states set no listener here.
                patchStatus.setOnClickListener(reminderDialogListener);
            } else {
                orderStatus = resources.getString(R.string.pill_brak_days);
                patchStatusLine = String.format(resources.getString(R.string.patch_put_new_label), patchDayInfo.getDaysUntilNext());
            }
        } else {
            patchStatus.setText(String.format(resources.getString(R.string.day_number_label), dayNumber));

            if (dayNumber == 1 && !patchDayInfo.isTaken()) {
                if (patchDayInfo.getStatus() == 1) {
                    patchStatusLine = resources.getString(R.string.patch_put_new_today);
                    orderStatus = resources.getString(R.string.patch_put_new_order);
                } else {
                    patchStatusLine = resources.getString(R.string.patch_replace_today);
                    // The order line is formatted with the status and the constant 3; for example,
                    // status 2 gives the arguments (2, 3).
                    orderStatus = String.format(resources.getString(R.string.patch_replace_order), patchDayInfo.getStatus(), 3);
                }
                patchStatus.setOnClickListener(reminderDialogListener);
            } else {
                // Status 3 shows a remove countdown and any other status a replace countdown, both
                // with getDaysUntilNext().
                if (patchDayInfo.getStatus() == 3) {
                    patchStatusLine = String.format(resources.getString(R.string.patch_remove_label), patchDayInfo.getDaysUntilNext());
                } else {
                    patchStatusLine = String.format(resources.getString(R.string.patch_replace_label), patchDayInfo.getDaysUntilNext());
                }
                orderStatus = String.format(resources.getString(R.string.patch_order_label), patchDayInfo.getStatus(), 3);
            }
        }
        // The status line is parsed as HTML through HtmlUtils so string markup renders; the order
        // line is set as plain text.
        patchText.setText(HtmlUtils.fromHtml(patchStatusLine));

        patchOrderStatus.setText(orderStatus);
    }

    private void showPill(PillWizardData wizardData) {
        Resources resources = PeriodApp.getInstance().getResources();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View pillLayout = inflater.inflate(R.layout.pill_layout, placeholder, true);

        TextView pillText = pillLayout.findViewById(R.id.pill_text);
        TextView pillAction = pillLayout.findViewById(R.id.pill_action);

        ImageView pillImage = pillLayout.findViewById(R.id.pill);
        // A positive day number means a pill day, showing the day and the days until the next
        // change. Zero or below shows the days until the next pill plus break text, and the image
        // gets no listener here.
        PatchStatus patchDayInfo = PillAlarms.getPillDayInfo(wizardData);
        if (patchDayInfo.getDayNumber() > 0) {
            pillText.setText(HtmlUtils.fromHtml(String.format(resources.getString(R.string.pill_days_label), patchDayInfo.getDayNumber(), patchDayInfo.getDaysUntilNext())));

            // A taken pill shows the hole drawable with a listener that does nothing; an untaken
            // one shows the full pill and opens the reminder dialog on tap.
            if (patchDayInfo.isTaken()) {
                pillAction.setText(R.string.pill_taken_label);
                pillImage.setOnClickListener(noOpListener);
                pillImage.setImageResource(R.drawable.pill_hole_drawable);
            } else {
                pillAction.setText(R.string.take_pill_label);
                pillImage.setOnClickListener(reminderDialogListener);
                pillImage.setImageResource(R.drawable.pill_drawable);
            }
        } else {
            pillText.setText(HtmlUtils.fromHtml(String.format(resources.getString(R.string.next_pill_label), patchDayInfo.getDaysUntilNext())));
            pillAction.setText(R.string.break_days);
        }
    }

    View.OnClickListener reminderDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // show() can throw IllegalStateException, for example after the host's state has been
            // saved, so the exception is caught here rather than crashing the tap.
            try {
                PillConfirmDialog dialog = PillConfirmDialog.newInstance(R.string.birth_control, R.string.pill_message, 0);
                dialog.show(getFragmentManager(), "PillReminderDialog");
            } catch (IllegalStateException e) {
                // The dialog could not be shown; ignore.
            }
        }
    };

    /**
     * Set on a pill that has already been taken, so tapping it has no effect.
     */
    View.OnClickListener noOpListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    View.OnClickListener notificationToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Builds a new data object, flips the notification flag and saves it. The alarm is
            // then scheduled or cancelled to match the new value.
            PillWizardData wizardData = new PillWizardData();
            wizardData.setNotificationsActive(!wizardData.isNotificationsActive());
            wizardData.saveToPreferences(true);
            if (wizardData.isNotificationsActive()) {
                PillAlarms.scheduleAlarm(wizardData);
            } else {
                PillAlarms.cancelPillAlarm(PeriodApp.getInstance());
            }
            // Updates the tapped button's icon in place, so no full card render is needed.
            if (view instanceof ImageButton) {
                ImageButton button = (ImageButton) view;
                button.setImageResource(
                        wizardData.isNotificationsActive()
                                ? R.drawable.ic_notifications_on24
                                : R.drawable.ic_notifications_off24);
            }
            // Anchored on cardView, which onCreateView stores, and confirms the new state.
            Snackbar.make(cardView,
                    wizardData.isNotificationsActive()
                            ? R.string.notifications_enabled
                            : R.string.notifications_disabled,
                    Snackbar.LENGTH_SHORT).show();
        }
    };

    View.OnClickListener settingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Skipped when the fragment is detached. Because the activity starts the wizard, the
            // result for request code 10007 reaches the activity's onActivityResult, not this
            // fragment's.
            if (getActivity() != null) {
                Intent intent = new Intent(PeriodApp.getInstance(), PillWizardDialogActivity.class);
                getActivity().startActivityForResult(intent, 10007);
            }
        }
    };

    View.OnClickListener helpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // getParentFragment() is dereferenced without a check, so this listener assumes the
            // fragment is nested inside another fragment.
            FragmentManager fragmentManager = getParentFragment().getChildFragmentManager();

            Fragment prev = fragmentManager.findFragmentByTag("PeriodHelpFragment");
            // If a help page is already visible, popBackStack is called first. If that page was the pill
            // help page, nothing new is added.
            if (prev != null && prev instanceof HelpFragment && prev.isVisible()) {
                fragmentManager.popBackStack();
                int layoutResId = ((HelpFragment) prev).getLayoutResId();
                if (layoutResId == R.layout.pill_help_page) {
                    return;
                }
            }

            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.setCustomAnimations(R.anim.push_down_in, 0, R.anim.push_down_in, 0);

            HelpFragment helpFragment = HelpFragment.newInstance(R.layout.pill_help_page);
            // Uses the same tag that the lookup above checks, and a back-stack entry, so a second
            // tap or Back pops the page again.
            ft.replace(R.id.pill_help_placeholder, helpFragment, "PeriodHelpFragment");
            ft.addToBackStack("help");

            // The commit is allowed to lose state, so it does not throw after state has been
            // saved; it also runs asynchronously, so the scroll below is posted with a 410 ms
            // delay instead of running now.
            ft.commitAllowingStateLoss();
            try {
                View coordinatorLayout = getParentFragment().getView();
                View mainLayout = getView();
                FrameLayout placeholder = null;
                if (mainLayout != null) {
                    placeholder = mainLayout.findViewById(R.id.pill_help_placeholder);
                }
                final AppBarLayout appb = getActivity().findViewById(R.id.appbar);

                final NestedScrollView nestedScrollView = getActivity().findViewById(R.id.main_holder);
                if (placeholder != null && nestedScrollView != null && coordinatorLayout != null && mainLayout != null && appb != null) {
                    nestedScrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // If the coordinator is taller than the card, the offset becomes the
                            // card margin; otherwise the negative difference is kept. After
                            // negation the scroll goes above the card top in the first case and
                            // below it in the second. For example, heights of 2000 and 800 with a
                            // 16 px margin scroll to top − 16; heights of 600 and 800 give −200,
                            // which scrolls to top + 200.
                            int deltaScroll = coordinatorLayout.getHeight() - mainLayout.getHeight();
                            if (deltaScroll > 0) {
                                deltaScroll = PeriodApp.getInstance().getResources().getDimensionPixelSize(R.dimen.card_layout_margin);
                            }

                            deltaScroll = -deltaScroll;
                            nestedScrollView.scrollTo(0, mainLayout.getTop() + deltaScroll);
                            // Collapses the app bar with animation so the help page gets more
                            // room.
                            appb.setExpanded(false, true);
                        }
                    }, 410);
                }
            } catch (Exception e) {
                // Any failure during the lookups, such as a null activity, is only logged; the
                // help transaction has already been committed.
                Log.e("PillCardFragment", "smooth scrolling failed", e);
            }
        }
    };

    private void showRing(PillWizardData wizardData) {
        Resources resources = PeriodApp.getInstance().getResources();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View ringLayout = inflater.inflate(R.layout.ring_layout, placeholder, true);
        TextView ringStatus = ringLayout.findViewById(R.id.ring_status);
        TextView ringOrderStatus = ringLayout.findViewById(R.id.ring_order);
        TextView ringText = ringLayout.findViewById(R.id.ring_text);
        // Branches on the day number, getDaysUntilNext, whether the ring was taken, and ringCycle
        // as returned by countOf(RING). A negative day shows "X" with either a remove prompt or a
        // put-new countdown. Zero or above shows the day number; note that 0 lands in that branch
        // as "day 0".
        PatchStatus ringDayInfo = PillAlarms.getRingDayInfo(wizardData);
        int ringDayNumber = ringDayInfo.getDayNumber();
        String orderStatus;
        String statusLine;
        int ringCycle = wizardData.countOf(ContraceptionMethod.RING);
        if (ringDayNumber < 0) {
            ringStatus.setText("X");
            // The remove prompt appears only when ringCycle equals getDaysUntilNext() and the ring
            // is untaken; otherwise the card shows break-days text.
            if (ringCycle == ringDayInfo.getDaysUntilNext() && !ringDayInfo.isTaken()) {
                orderStatus = resources.getString(R.string.ring_remove_title);
                statusLine = resources.getString(R.string.ring_remove_today);
                ringStatus.setOnClickListener(reminderDialogListener);
            } else {
                orderStatus = resources.getString(R.string.pill_brak_days);
                statusLine = String.format(resources.getString(R.string.ring_put_new_label), ringDayInfo.getDaysUntilNext());
            }
        } else {
            ringStatus.setText(String.format(resources.getString(R.string.day_number_label), ringDayNumber));

            if (ringDayNumber == 1 && !ringDayInfo.isTaken()) {
                // On an untaken day 1, a ringCycle of 0 with a status other than 1 shows the
                // replace prompt; every other combination shows put-new. Both make the status
                // tappable.
                if (ringCycle == 0 && ringDayInfo.getStatus() != 1) {
                    orderStatus = resources.getString(R.string.ring_replace_title);
                    statusLine = resources.getString(R.string.ring_replace_today);
                    ringStatus.setOnClickListener(reminderDialogListener);
                } else {
                    statusLine = resources.getString(R.string.ring_put_new_today);
                    orderStatus = resources.getString(R.string.ring_put_new_title);
                    ringStatus.setOnClickListener(reminderDialogListener);
                }


            } else {
                // Past day 1, or once the ring is taken, a ringCycle of 0 counts down to putting a
                // new ring in; any other value counts down to removal.
                if (ringCycle == 0) {
                    statusLine = String.format(resources.getString(R.string.ring_put_new_label), ringDayInfo.getDaysUntilNext());
                } else {
                    statusLine = String.format(resources.getString(R.string.ring_remove_label), ringDayInfo.getDaysUntilNext());
                }
                orderStatus = resources.getString(R.string.ring_title);
            }
        }
        ringText.setText(HtmlUtils.fromHtml(statusLine));

        ringOrderStatus.setText(orderStatus);
    }

    @Override
    public void onPillResult(Intent data) {
        refresh();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MonthListener) {
            // The activity is kept only if it implements MonthListener; otherwise the field stays
            // null with no error.
            activityListener = (MonthListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching to the container, since the fragment manager adds the
        // returned view itself.
        cardView = inflater.inflate(R.layout.pill_card, container, false);

        TextView title = cardView.findViewById(R.id.card_title);
        if (title != null) {
            title.setText(R.string.birth_control);
        }

        detailsText = cardView.findViewById(R.id.card_details);
        placeholder = cardView.findViewById(R.id.placeholder);
        header = cardView.findViewById(R.id.pill_header);

        setupCard(cardView);

        return cardView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        // Rebuilds the date of the last render and renders again only when today is a different
        // day. For example, a render at 23:50 followed by a resume at 00:10 the next day refreshes
        // the card; a resume on the same day does not.
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(lastUpdateMillis);
        if (!CalendarUtils.isSameDay(calendar, Calendar.getInstance())) {
            refresh();
        }
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

}
