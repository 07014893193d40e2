/*
 * Shows four notification switches on a settings card and keeps them in step with the stored
 * NotificationSettings. onCreate loads the settings before onCreateView builds the rows from them.
 * Switching one off saves at once, while switching one on or tapping a row opens
 * SettingsDialogActivity for that notification type. onPillResult reloads the store and re-sets
 * the switches, and the refreshing flag keeps switchListener from reacting to those programmatic
 * changes. The help button toggles a help page held by the parent fragment's child manager and
 * then scrolls the card into view.
 */
package app.period.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenrelix.periodlite.PeriodApp;
import com.zenrelix.periodlite.R;
import com.zenrelix.periodlite.SettingsDialogActivity;

import period.NotificationSettings;
import period.NotificationSettingsStore;

public class NotificationSettingsFragment2 extends Fragment implements PillIntentListener {

    private static final String TAG = "NotificationSettingsFrg";
    /**
     * Argument key for the load order passed to newInstance.
     */
    private static final String LOAD_ORDER_KEY = "load_order_key";

    private MonthListener callback = null;
    private int loadOrder = 0;
    private NotificationSettings settings;
    /**
     * True only while onPillResult is re-setting switches; switchListener returns early while it
     * is set.
     */
    private boolean refreshing = false;

    public static NotificationSettingsFragment2 newInstance(int loadOrder) {
        Bundle args = new Bundle();
        args.putInt(LOAD_ORDER_KEY, loadOrder);
        NotificationSettingsFragment2 frag = new NotificationSettingsFragment2();
        frag.setArguments(args);
        return frag;
    }

    public NotificationSettingsFragment2() {

    }

    /**
     * Inflates the same row layout four times, once per notification type. Each switch gets an
     * Integer tag from 1 to 4, which switchListener and onPillResult use to tell the types apart.
     * Each row gets the String key that getNotificationKey returns for the same type, so tapping
     * the row or the switch opens the dialog for the same setting.
     */
    private void addNotificationRows(LayoutInflater inflater, LinearLayout root, boolean animate) {
        View period_notif = inflater.inflate(R.layout.notification_row, root, false);

        TextView description = period_notif.findViewById(R.id.decription);
        description.setText(R.string.period_notification);
        View line = period_notif.findViewById(R.id.line);
        // The divider line is hidden on the first row only.
        line.setVisibility(View.GONE);
        SwitchCompat value = period_notif.findViewById(R.id.value);
        value.setChecked(settings.periodNotifOn);
        value.setTag(1);
        value.setOnCheckedChangeListener(switchListener);
        View row = period_notif.findViewById(R.id.row);
        row.setOnClickListener(rowClickListener);
        row.setTag("period_notif_key");
        root.addView(period_notif);

        View period_late_notif = inflater.inflate(R.layout.notification_row, root, false);
        description = period_late_notif.findViewById(R.id.decription);
        description.setText(R.string.period_late_notification);
        value = period_late_notif.findViewById(R.id.value);
        // All four rows come from one layout, so every switch would otherwise carry the same id.
        // Adding 100000, 200000 and 300000 on the later rows keeps the ids distinct, while the
        // first row keeps the layout's id.
        value.setId(value.getId() + 100000);
        value.setChecked(settings.periodLateNotifOn);
        value.setTag(2);
        value.setOnCheckedChangeListener(switchListener);
        row = period_late_notif.findViewById(R.id.row);
        row.setOnClickListener(rowClickListener);
        row.setTag("period_late_notif_key");
        root.addView(period_late_notif);

        View fertil_notif = inflater.inflate(R.layout.notification_row, root, false);
        description = fertil_notif.findViewById(R.id.decription);
        description.setText(R.string.fertility_notification);
        value = fertil_notif.findViewById(R.id.value);
        value.setId(value.getId() + 200000);
        value.setChecked(settings.fertilNotifOn);
        value.setTag(3);
        value.setOnCheckedChangeListener(switchListener);
        row = fertil_notif.findViewById(R.id.row);
        row.setOnClickListener(rowClickListener);
        row.setTag("fertil_notif_key");
        root.addView(fertil_notif);

        View ovulation_notif = inflater.inflate(R.layout.notification_row, root, false);
        description = ovulation_notif.findViewById(R.id.decription);
        description.setText(R.string.ovulation_notification);
        value = ovulation_notif.findViewById(R.id.value);
        value.setId(value.getId() + 300000);
        value.setChecked(settings.ovulationNotifOn);
        value.setTag(4);
        value.setOnCheckedChangeListener(switchListener);
        row = ovulation_notif.findViewById(R.id.row);
        row.setOnClickListener(rowClickListener);
        row.setTag("ovulation_notif_key");
        root.addView(ovulation_notif);
    }

    CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Skips the programmatic changes made by onPillResult, which would otherwise open the
            // dialog or save again.
            if(refreshing) {
                Log.d(TAG, "switch toggle - data refreshing");
                return;
            }
            Log.d(TAG, "switch toggle");

            // The tag is the Integer from 1 to 4 set in addNotificationRows.
            int notifType = (int) buttonView.getTag();
            if(isChecked) {
                try {
                    // The switch goes back to off, and the setting is only turned on through the
                    // dialog. setChecked(false) runs this listener again with isChecked false,
                    // which stores this type as off before the dialog starts.
                    buttonView.setChecked(false);
                    Intent intent = new Intent(getActivity(), SettingsDialogActivity.class);
                    intent.putExtra("fragment_key", "NotificationDialogSetFr");
                    intent.putExtra("notif_type_key", getNotificationKey(notifType));
                    intent.putExtra("notif_activate_key", true);
                    // Started from the activity with the same request code as a row tap. If the
                    // start fails, the error is logged and the switch stays off.
                    getActivity().startActivityForResult(intent, 10001);
                } catch (Exception fne) {
                    Log.e(TAG, "Failed to start settings dialog", fne);
                }
            }
            else
            {
                // Turning a setting off needs no dialog: the flag for the tagged type is cleared
                // and the whole settings object is saved. A tag outside 1 to 4 saves the settings
                // unchanged.
                if(notifType == 1) {
                    settings.periodNotifOn = isChecked;
                } else if(notifType == 2) {
                    settings.periodLateNotifOn = isChecked;
                } else if(notifType == 3) {
                    settings.fertilNotifOn = isChecked;
                }
                else if(notifType == 4) {
                    settings.ovulationNotifOn = isChecked;
                }
                NotificationSettingsStore.save(getActivity(), settings);
            }
        }
    };

    /**
     * Maps a switch tag to its row key: 1 is period, 2 period late, 3 fertile and 4 ovulation. Any
     * other value gives null.
     */
    String getNotificationKey(int notifType) {
        if(notifType == 1) {
            return  "period_notif_key";
        } else if(notifType == 3) {
            return  "fertil_notif_key";
        } else if(notifType == 4) {
            return  "ovulation_notif_key";
        } else if(notifType == 2) {
            return  "period_late_notif_key";
        }

        return null;
    }

    View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), SettingsDialogActivity.class);
            intent.putExtra("fragment_key", "NotificationDialogSetFr");
            // The row's tag is the key string set in addNotificationRows. It is sent without the
            // activate flag that the switch path adds.
            intent.putExtra("notif_type_key", (String) view.getTag());
            getActivity().startActivityForResult(intent, 10001);
        }
    };

    @Override
    public void onPillResult(Intent pillResult) {
        try {
            // Set before any switch changes and cleared in finally, so even a failed refresh lets
            // switchListener react again.
            refreshing = true;
            Context context = PeriodApp.getInstance();

            // Reloads from the store, through the application context, so the switches show
            // whatever the dialog saved.
            settings = NotificationSettingsStore.load(context);
            View bview = getView();
            // findViewWithTag compares with equals, so the autoboxed Integer 1 matches the switch
            // tag and not the row tags, which are Strings. A switch that is not found is skipped,
            // and a null getView ends in the catch below.
            SwitchCompat swval = bview.findViewWithTag(1);
            if(swval != null) {
                swval.setChecked(settings.periodNotifOn);
            }
            swval = bview.findViewWithTag(2);
            if(swval != null) {
                swval.setChecked(settings.periodLateNotifOn);
            }
            swval = bview.findViewWithTag(3);
            if(swval != null) {
                swval.setChecked(settings.fertilNotifOn);
            }
            swval = bview.findViewWithTag(4);
            if(swval != null) {
                swval.setChecked(settings.ovulationNotifOn);
            }
        } catch (Exception e) {
            Log.e(TAG, "data refresh failed", e);
        }
        finally {
            refreshing = false;
        }
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity that does not implement MonthListener leaves callback null.
        if (activity instanceof MonthListener) {
            callback = (MonthListener)activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, which reads settings while building the rows.
        settings = NotificationSettingsStore.load(getActivity());

        Bundle args = getArguments();
        if(args != null) {
            // If the arguments or the key are missing, loadOrder stays 0.
            loadOrder = args.getInt(LOAD_ORDER_KEY, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View bgcard = inflater.inflate(R.layout.notification_settings_basic_card, container, false);
        TextView titleView = bgcard.findViewById(R.id.card_title);
        if(titleView != null) {
            titleView.setText(getActivity().getString(R.string.notification_settings));
        }
        ImageButton helpButton = bgcard.findViewById(R.id.card_help);
        if(helpButton != null) {
            helpButton.setOnClickListener(helpClickListener);
        }

        LinearLayout root = bgcard.findViewById(R.id.settings_holder);
        if(root != null) {
            // Passes true on a fresh creation and false when restored from saved state.
            addNotificationRows(inflater, root, (savedInstanceState == null));
        }

        return bgcard;
    }

    @Override
    public void onDetach() {
        super.onDetach();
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
                if(layoutResId == R.layout.notifications_help_page) {
                    return;
                }
            }
            FragmentTransaction t = mgr.beginTransaction();
            t.setCustomAnimations(R.anim.push_down_in, 0, R.anim.push_down_in, 0);
            // Otherwise this card's help page goes into the card's own placeholder and onto the
            // back stack, so back dismisses it.
            t.replace(R.id.notification_help_placeholder,
                    HelpFragment.newInstance(R.layout.notifications_help_page), "PeriodHelpFragment");
            t.addToBackStack("help");
            t.commit();

            try
            {
                View scroll_root = getParentFragment().getView();
                View my_root = getView();
                FrameLayout help_view = my_root.findViewById(R.id.notification_help_placeholder);
                ScrollView scroll = scroll_root.findViewById(R.id.card_scroll);

                if(scroll != null && help_view != null)
                {
                    // scroll the card into view once the help animation has run
                    scroll.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // If the parent is 1000 px tall and the card 600 px, extra is 400, so
                            // the scroll target is the card top minus the card margin. If the card
                            // is 1200 px, extra is -200 and offset is 200, so the target is the
                            // card's bottom minus the parent height.
                            int main_height = scroll_root.getHeight();
                            int my_height = my_root.getHeight();
                            int extra = main_height - my_height;
                            int offset;
                            if(extra > 0) {
                                offset = -PeriodApp.getInstance().getResources().getDimensionPixelSize(R.dimen.card_layout_margin);
                            }
                            else {
                                offset = -extra;
                            }
                            scroll.smoothScrollTo(0, my_root.getTop() + offset);
                        }
                    }, 410);
                }
            }
            catch (Exception e) {
                // A failure here, such as a missing parent fragment or view, only skips the
                // scroll; the help transaction is already committed.
                Log.e(TAG, "smooth scrolling failed", e);
            }
        }
    };

}
