/*
 * Shows a card with four notification switches and a help button. Each switch carries an Integer
 * tag from 1 to 4 and each row a type key string, and typeKeyFor maps the tags to the same keys.
 * Turning a switch off saves at once. Turning one on is undone and instead opens
 * SettingsDialogActivity with the dialog fragment for that type; tapping a row opens the same
 * dialog without the activate extra. onDataChanged reloads the store and sets the switches from
 * it, while the refreshing flag mutes switchListener.
 */
package app.ui;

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

import app.period.NotificationSettings;
import period.NotificationSettingsStore;

public class NotificationSettingsFragment extends Fragment implements CardFragment {
    /**
     * Set in onAttach only when the activity is a PillCardHost; otherwise it stays null.
     */
    private PillCardHost host = null;
    /**
     * Loaded in onCreate and reloaded in onDataChanged. switchListener changes this instance and
     * saves it.
     */
    private NotificationSettings settings;
    private boolean refreshing = false;
    /**
     * Read from the arguments, with 0 when the key or the arguments are absent.
     */
    private int loadOrder = 0;

    /**
     * Toggles the help page in the parent fragment's child fragment manager. If the tagged help
     * fragment is visible it is popped, and when it was the notifications page the click ends
     * there. Otherwise the notifications page replaces the placeholder and goes on the back stack.
     * A different help page that was visible is therefore popped and replaced by this one.
     */
    View.OnClickListener helpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentManager fm = getParentFragment().getChildFragmentManager();
            boolean help_shown = false;
            Fragment helpFragment = fm.findFragmentByTag("PeriodHelpFragment");
            if (helpFragment != null && helpFragment instanceof HelpFragment && helpFragment.isVisible()) {
                fm.popBackStack();
                HelpFragment hFrag = (HelpFragment)helpFragment;
                if(hFrag.getLayoutRes() == R.layout.notifications_help_page) {
                    help_shown = true;
                }
            }

            if (!help_shown) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.setCustomAnimations(R.anim.push_down_in, 0, R.anim.push_down_in, 0);
                ft.replace(R.id.notification_help_placeholder, HelpFragment.newInstance(R.layout.notifications_help_page), "PeriodHelpFragment");
                ft.addToBackStack("help");
                // The transaction is committed even if the host state has already been saved, so a
                // late click still shows the help page.
                ft.commitAllowingStateLoss();
                // A failure while finding views or scheduling the scroll is logged only. The help
                // transaction above is already committed.
                try {
                    final View parentView = getParentFragment().getView();
                    final View ownView = getView();
                    FrameLayout helpHolder = ownView.findViewById(R.id.notification_help_placeholder);
                    final ScrollView scrollView = parentView.findViewById(R.id.card_scroll);
                    if (scrollView != null && helpHolder != null) {
                        final Runnable scroller = new Runnable() {
                            @Override
                            public void run() {
                                // If the card is shorter than the parent, it scrolls to its top
                                // minus the card margin. If it is taller, it scrolls so its bottom
                                // meets a window the parent's height. Example: parent 1000 px,
                                // card 1300 px gives -300, so the target is top + 300.
                                int heightDif = parentView.getHeight() - ownView.getHeight();
                                int adjust = heightDif > 0 ? PeriodApp.getInstance().getResources().getDimensionPixelSize(R.dimen.card_layout_margin) : heightDif;

                                int targetScroll = ownView.getTop() - adjust;
                                scrollView.smoothScrollTo(0, targetScroll);
                            }
                        };

                        // Heights and top are read when the runnable runs after the delay, not at
                        // the time of the click.
                        scrollView.postDelayed(scroller, 410);
                    }
                }
                catch(Exception ex) {
                    Log.e("NotificationSettingsFrg", "smooth scrolling failed", ex);
                }
            }
        }
    };

    CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
            // onDataChanged sets switches from code, which also calls this listener. The flag keeps
            // those calls from opening the dialog or saving.
            if(refreshing) {
                Log.d("NotificationSettingsFrg", "switch toggle - data refreshing");
                return;
            }
            Log.d("NotificationSettingsFrg", "switch toggle");
            // The Integer tag set in addSettingRows, from 1 to 4.
            Integer type = (Integer)compoundButton.getTag();
            if (state) {
                try {
                    // Do not change state without confirming it
                    compoundButton.setChecked(false);
                    // The setChecked(false) above calls this listener again with false. That call
                    // takes the off branch and saves the type as disabled before the dialog
                    // starts. The intent then carries the type key and an activate flag.
                    Intent setTimeIntent = new Intent(getActivity(), SettingsDialogActivity.class);
                    setTimeIntent.putExtra("fragment_key", "NotificationDialogSetFr");
                    setTimeIntent.putExtra("notif_type_key", typeKeyFor(type));
                    setTimeIntent.putExtra("notif_activate_key", true);
                    getActivity().startActivityForResult(setTimeIntent, 10001);
                }
                catch(Exception ex) {
                    // If the dialog cannot start, the switch stays off and that disabled state has
                    // already been saved.
                    Log.e("NotificationSettingsFrg", "Failed to start settings dialog", ex);
                }
            }
            else {
                // Tags 1..4 follow addSettingRows and typeKeyFor. Only the enabled flag changes,
                // and the day flags are kept.
                switch (type) {
                    case 1:
                        settings.periodEnabled = state;
                        break;
                    case 2:
                        settings.periodLateEnabled = state;
                        break;
                    case 3:
                        settings.fertilityEnabled = state;
                        break;
                    case 4:
                        settings.ovulationEnabled = state;
                        break;
                }

                // Disabling is stored immediately, while enabling waits for the dialog.
                NotificationSettingsStore.save(getActivity(), settings);
            }
        }
    };

    /**
     * Opens the same dialog activity for the row's String tag. Unlike switchListener, it sends no
     * notif_activate_key extra.
     */
    View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent setTimeIntent = new Intent(getActivity(), SettingsDialogActivity.class);
            setTimeIntent.putExtra("fragment_key", "NotificationDialogSetFr");
            String settingName = (String) v.getTag();
            setTimeIntent.putExtra("notif_type_key", settingName);
            getActivity().startActivityForResult(setTimeIntent, 10001);
        }
    };

    public static NotificationSettingsFragment newInstance(int loadOrder) {
        NotificationSettingsFragment result = new NotificationSettingsFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("load_order_key", loadOrder);
        result.setArguments(arguments);
        return result;
    }

    /**
     * Builds four rows in a fixed order. Switch tags 1 to 4 must agree with typeKeyFor and the tag
     * lookups in onDataChanged, and each row's String tag is what editClickListener sends.
     */
    private void addSettingRows(LayoutInflater localInflater, LinearLayout targetHolder, boolean firstTimeLoad) {
        View innerView = localInflater.inflate(R.layout.notification_row, targetHolder, false);
        TextView descriptionLabel1 = innerView.findViewById(R.id.decription);
        descriptionLabel1.setText(R.string.period_notification);
        View lineView = innerView.findViewById(R.id.line);
        // Only the first row hides its separator line.
        lineView.setVisibility(View.GONE);
        SwitchCompat switchView = innerView.findViewById(R.id.value);
        boolean opt = settings.periodEnabled;
        // The checked state is set before the listener is attached, so building rows neither saves
        // nor opens the dialog.
        switchView.setChecked(opt);
        switchView.setTag(Integer.valueOf(1));
        switchView.setOnCheckedChangeListener(switchListener);
        View viewRow1 = innerView.findViewById(R.id.row);
        viewRow1.setOnClickListener(editClickListener);
        viewRow1.setTag("period_notif_key");

        targetHolder.addView(innerView);

        View innerView2 = localInflater.inflate(R.layout.notification_row, targetHolder, false);
        TextView descriptionLabel2 = innerView2.findViewById(R.id.decription);
        descriptionLabel2.setText(R.string.period_late_notification);
        SwitchCompat switchView2 = innerView2.findViewById(R.id.value);
        // All four rows inflate the same layout. Adding 100000, 200000 and 300000 to the later
        // switch ids keeps the four ids distinct.
        switchView2.setId(switchView2.getId() + 100000);
        opt = settings.periodLateEnabled;
        switchView2.setChecked(opt);
        switchView2.setTag(Integer.valueOf(2));
        switchView2.setOnCheckedChangeListener(switchListener);
        View viewRow2 = innerView2.findViewById(R.id.row);
        viewRow2.setOnClickListener(editClickListener);
        viewRow2.setTag("period_late_notif_key");

        targetHolder.addView(innerView2);

        View innerView3 = localInflater.inflate(R.layout.notification_row, targetHolder, false);
        TextView descriptionLabel3 = innerView3.findViewById(R.id.decription);
        descriptionLabel3.setText(R.string.fertility_notification);
        SwitchCompat switchView3 = innerView3.findViewById(R.id.value);
        switchView3.setId(switchView3.getId() + 200000);

        opt = settings.fertilityEnabled;
        switchView3.setChecked(opt);
        switchView3.setTag(Integer.valueOf(3));
        switchView3.setOnCheckedChangeListener(switchListener);
        View viewRow3 = innerView3.findViewById(R.id.row);
        viewRow3.setOnClickListener(editClickListener);
        viewRow3.setTag("fertil_notif_key");

        targetHolder.addView(innerView3);

        View innerView4 = localInflater.inflate(R.layout.notification_row, targetHolder, false);
        TextView descriptionLabel4 = innerView4.findViewById(R.id.decription);
        descriptionLabel4.setText(R.string.ovulation_notification);
        SwitchCompat switchView4 = innerView4.findViewById(R.id.value);
        switchView4.setId(switchView4.getId() + 300000);

        opt = settings.ovulationEnabled;
        switchView4.setChecked(opt);
        switchView4.setTag(Integer.valueOf(4));
        switchView4.setOnCheckedChangeListener(switchListener);
        View viewRow4 = innerView4.findViewById(R.id.row);
        viewRow4.setOnClickListener(editClickListener);
        viewRow4.setTag("ovulation_notif_key");

        targetHolder.addView(innerView4);
    }

    /**
     * Maps switch tags to the type keys that the row tags use. Any number outside 1 to 4 gives
     * null.
     */
    String typeKeyFor(int type) {
        String result = null;
        switch (type) {
            case 1:
                result = "period_notif_key";
                break;
            case 2:
                result = "period_late_notif_key";
                break;
            case 3:
                result = "fertil_notif_key";
                break;
            case 4:
                result = "ovulation_notif_key";
                break;
        }

        return result;
    }

    @Override
    public void onDataChanged(Intent intent) {
        // refreshing is set before any setChecked call, so the calls below pass through
        // switchListener without opening dialogs or saving. The finally block clears it even when
        // an exception is logged, such as when getView is null.
        try {
            refreshing = true;
            settings = NotificationSettingsStore.load(PeriodApp.getInstance());
            View cardContent = getView();
            // findViewWithTag compares tags with equals, so the boxed 1 finds the switch tagged
            // Integer.valueOf(1). Rows carry String tags and never match.
            SwitchCompat switchView = (SwitchCompat) cardContent.findViewWithTag(1);
            if (switchView != null) {
                switchView.setChecked(settings.periodEnabled);
            }

            SwitchCompat switchView2 = (SwitchCompat) cardContent.findViewWithTag(2);
            if (switchView2 != null) {
                switchView2.setChecked(settings.periodLateEnabled);
            }

            SwitchCompat switchView3 = (SwitchCompat) cardContent.findViewWithTag(3);
            if (switchView3 != null) {
                switchView3.setChecked(settings.fertilityEnabled);
            }

            SwitchCompat switchView4 = (SwitchCompat) cardContent.findViewWithTag(4);
            if (switchView4 != null) {
                switchView4.setChecked(settings.ovulationEnabled);
            }
        }
        catch (Exception ex) {
            Log.e("NotificationSettingsFrg", "data refresh failed", ex);
        }
        finally {
            refreshing = false;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof PillCardHost) {
            host = (PillCardHost) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Context context = getActivity();
        // Settings must be loaded here, before onCreateView, because addSettingRows reads the
        // enabled flags from them.
        settings = NotificationSettingsStore.load(context);

        Bundle arguments = getArguments();
        if (arguments != null) {
            loadOrder = arguments.getInt("load_order_key", 0);
        }
        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View cardContent = inflater.inflate(R.layout.notification_settings_basic_card, container, false);

        TextView titleLabel = cardContent.findViewById(R.id.card_title);
        if (titleLabel != null) {
            titleLabel.setText(getActivity().getString(R.string.notification_settings));
        }

        ImageButton helpButton = cardContent.findViewById(R.id.card_help);
        if (helpButton != null) {
            helpButton.setOnClickListener(helpClickListener);
        }

        LinearLayout tempTextHolder = cardContent.findViewById(R.id.settings_holder);
        if (tempTextHolder != null) {
            boolean firstTimeLoad = savedInstanceState == null;
            addSettingRows(inflater, tempTextHolder, firstTimeLoad);
        }

        return cardContent;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
