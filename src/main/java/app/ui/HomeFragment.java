/*
 * Hosts the home screen's cards as child fragments added to the card_holder container. createCards
 * reads the stored card list and, in one transaction, adds each enabled card followed by a
 * delimiter, then a settings fragment last. Children report back through onChildEvent. An intent
 * carrying reset_cards_key removes every CardFragment child and rebuilds the list; otherwise the
 * intent reaches the card with the given tag or, failing that, every card through onDataChanged.
 * onSpacingChanged resizes the bottom spacer so the content clears the navigation menu.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zenrelix.periodlite.MonthPagerFragment;
import com.zenrelix.periodlite.R;
import com.zenrelix.periodlite.utils.CardDescription;

import app.period.CardsManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HomeFragment extends Fragment
        implements HomeChildListener {

    /**
     * Set when restoring state throws in onCreate, so onCreateView can rebuild cards that the
     * saved state could not bring back.
     */
    private boolean restoreFailed;

    public HomeFragment(){}

    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Catching the exception keeps the fragment usable after a failed restore; the flag defers
        // the decision to onCreateView.
        try {
            super.onCreate(savedInstanceState);
        }
        catch (IllegalStateException ex) {
            restoreFailed = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.home_main_layout, container, false);

        // Cards are created on a fresh start, or when restoring failed and left no children.
        // After a restore the child fragment manager brings the children back, and creating them
        // again would duplicate them.
        if (savedInstanceState == null
                || (restoreFailed && getChildFragmentManager().getFragments().isEmpty())) {
            // Cleared so a later view creation with saved state goes back to relying on the
            // restored children.
            restoreFailed = false;
            Log.d("HomeFragment", "savedInstanceState IS NULL, creating child fragments");
            createCards(false);
            // A pending theme change counts as handled once the cards have been built fresh.
            if (ThemeFragment.themeChanged) {
                ThemeFragment.themeChanged = false;
            }
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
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

    /**
     * Order follows the stored list. Example: with PERIOD enabled, PILL disabled and OVULATION
     * enabled, the holder gets the month pager, a delimiter, the ovulation card, a delimiter and
     * then settings.
     */
    private void createCards(boolean add) {
        FragmentTransaction m = getChildFragmentManager().beginTransaction();
        ArrayList<CardDescription> cards = CardsManager.loadCards();
        for (int i = 0, size = cards.size(); i < size; i++) {
            CardDescription card = cards.get(i);
            if (card.isEnabled()) {
                // A type outside these four cases adds no card, yet the delimiter below is still
                // added for it.
                switch (card.getType()) {
                    case PERIOD:
                        addMonthPager(m);
                        break;
                    case OVULATION:
                        addOvulationCard(m);
                        break;
                    case TEMPERATURE:
                        addTemperatureCard(m);
                        break;
                    case PILL:
                        addPillCard(m);
                }

                addDelimiter(m);
            }
        }
        addSettings(m);
        // commitAllowingStateLoss lets the transaction run even after state was saved, and
        // executePendingTransactions applies it at once so the children exist when this returns.
        m.commitAllowingStateLoss();
        getChildFragmentManager().executePendingTransactions();
    }

    /**
     * Calls onDataChanged on each child that is a CardFragment. The extra for the month pager is
     * put on the shared intent object itself, so cards reached after the pager receive it as well.
     */
    private void dispatchIntent(Intent intent) {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof CardFragment) {
                    if (fragment instanceof MonthPagerFragment) {
                        if (intent != null) {
                            intent.putExtra(
                                "refresh_first_day_of_week_key",
                                true);
                        }
                    }
                    ((CardFragment)fragment).onDataChanged(intent);
                }
            }
        }
    }

    void addMonthPager(FragmentTransaction m) {
        Calendar calendar = Calendar.getInstance();
        Fragment fragment = MonthPagerFragment.newInstance(
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
        // This tag is what onChildEvent looks up with findFragmentByTag.
        m.add(R.id.card_holder, fragment, "MonthPagerFragment");
    }

    void addPillCard(FragmentTransaction m) {
        Fragment fragment = PillCardFragment.newInstance();
        m.add(R.id.card_holder, fragment, "PillCardFragment");
    }

    void addOvulationCard(FragmentTransaction m) {
        Fragment fragment = OvulationCardFragment.newInstance();
        m.add(R.id.card_holder, fragment, "OvulationCardFragment");
    }

    void addTemperatureCard(FragmentTransaction m) {
        Fragment fragment = TemperatureCardFragment.newInstance();
        m.add(R.id.card_holder, fragment, "TemperatureCardFragment");
    }

    void addSettings(FragmentTransaction m) {
        Fragment fragment = CardSettingsFragment.newInstance();
        m.add(R.id.card_holder, fragment, "CardSettingsFragment");
    }

    /**
     * Every delimiter is added under the same tag, so the tag does not single out one delimiter.
     */
    void addDelimiter(FragmentTransaction m) {
        Fragment fragment = DelimiterFragment.newInstance();
        m.add(R.id.card_holder, fragment, "DelimiterFragment");
    }

    /**
     * Removes only children that are CardFragment instances; any other child stays in place.
     */
    private void removeChildFragments() {
        FragmentTransaction m = getChildFragmentManager().beginTransaction();

        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof CardFragment) {
                    m.remove(fragment);
                }
            }
        }
        m.commitAllowingStateLoss();
        getChildFragmentManager().executePendingTransactions();
    }

    @Override
    public void onChildEvent(String tag, Intent intent) {
        // A reset reloads the stored card list from scratch; any other intent, or a null one, is
        // routed as a data change.
        if (intent != null && intent.getBooleanExtra("reset_cards_key", false)) {
            removeChildFragments();
            createCards(true);
        } else {
            if (tag != null) {
                Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);
                // A tag that matches nothing, or matches a fragment that is not a card, falls back
                // to sending the intent to every card.
                if (fragment != null && fragment instanceof CardFragment) {
                    ((CardFragment)fragment).onDataChanged(intent);
                } else {
                    // No matching card, pass the intent to all cards
                    dispatchIntent(intent);
                }
            } else {
                dispatchIntent(intent);
            }
        }
    }

    // Adds the given extra height to the bottom spacer
    @Override
    public void onSpacingChanged(int navMenuHeight) {
        applyBottomSpacing(getView(), navMenuHeight);
    }

    /**
     * The spacer height becomes the menu height plus the medium card margin, e.g. a 168 px menu
     * and a 24 px margin give 192 px.
     */
    private void applyBottomSpacing(View contentView, int navMenuHeight) {
        // Can't apply spacing if content view is not available
        if (contentView == null) {
            return;
        }

        View view = contentView.findViewById(R.id.bottom_spacer);
        if (view != null){
            int margin = getResources().getDimensionPixelSize(R.dimen.card_material_margin_medium);
            // The same params object is passed back through setLayoutParams so the view requests a
            // new layout with the changed height.
            view.getLayoutParams().height = navMenuHeight + margin;
            view.setLayoutParams(view.getLayoutParams());
        }
    }
}
