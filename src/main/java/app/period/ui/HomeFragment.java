/*
 * Builds the home screen as a vertical stack of card child fragments and routes results from other
 * screens to them. addCardFragments reads the saved card list, adds each selected card with a
 * delimiter after it, and adds a card-settings card last. Results arrive through onNamedResult,
 * which either rebuilds the stack or passes the intent to card fragments that implement
 * PillIntentListener. onCreate and onCreateView share the restoreFailed flag, so the stack is
 * rebuilt when restoring saved state throws.
 */
package app.period.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenrelix.periodlite.MonthPagerFragment;
import com.zenrelix.periodlite.R;
import com.zenrelix.periodlite.utils.CardDescription;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import period.CardsManager;

public class HomeFragment extends Fragment implements ResultListener {

    /**
     * Set when super.onCreate throws IllegalStateException. onCreateView reads it and clears it
     * once the cards have been rebuilt.
     */
    private boolean restoreFailed;

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Counts a null list from the child fragment manager as having no children.
     */
    private boolean hasNoChildFragments() {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        return fragments == null || fragments.isEmpty();
    }

    /**
     * Sizes the bottom spacer view so the last card can scroll clear of the bottom navigation. For
     * example, a 56 px navigation bar and an 8 px medium card margin give a spacer height of 64
     * px. It does nothing if the view or the spacer is missing.
     */
    private void applyBottomSpacer(View rootView, int bottomNavHeight) {
        if (rootView == null) {
            return;
        }
        View list = rootView.findViewById(R.id.bottom_spacer);
        if (list == null) {
            return;
        }
        int baseMargin = getResources().getDimensionPixelSize(R.dimen.card_material_margin_medium);
        int bottomSpacing = bottomNavHeight + baseMargin;
        list.getLayoutParams().height = bottomSpacing;
        // Passing the params back in is what makes the view lay itself out again with the new
        // height.
        list.setLayoutParams(list.getLayoutParams());
    }

    public static HomeFragment newInstance() {
        final HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    /**
     * Cards are added in the order of the saved list, all in one transaction, into the
     * R.id.card_holder container. The forceReset argument is not read.
     */
    private void addCardFragments(boolean forceReset) {

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ArrayList<CardDescription> userCards = CardsManager.loadCards();
        int cardCount = userCards.size();
        for(int i = 0; i < cardCount; i++) {
            CardDescription card = userCards.get(i);
            // An unselected card adds nothing, not even its delimiter.
            if(!card.isSelected()) {
                continue;
            }
            switch (card.getType()) {

                case PERIOD: {
                    addMonthCard(ft);
                }
                break;

                case TEMPERATURE: {
                    addTemperatureCard(ft);
                }
                break;

                case PILL: {
                    addPillCard(ft);
                }
                break;

                case OVULATION: {
                    addOvulationCard(ft);
                }
                break;

            }
            // Every selected card gets a delimiter, including a type the switch does not handle.
            // Each delimiter shares the tag "DelimiterFragment".
            addDelimiterCard(ft);
        }
        addCardSettingsCard(ft);
        ft.commitAllowingStateLoss();
        // Running the transaction at once means the child fragments exist when this method
        // returns. onNamedResult depends on this, because it removes cards and adds them again
        // back to back.
        fm.executePendingTransactions();
    }

    /**
     * Passes the intent, which may be null, to each child that implements PillIntentListener, in
     * the fragment manager's order.
     */
    private void forwardIntent(Intent intent) {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof PillIntentListener) {
                    // The extra is written into the same Intent object, so listeners visited after
                    // the month pager also receive it.
                    if(fragment instanceof MonthPagerFragment) {
                        if(intent != null) {
                            intent.putExtra("refresh_first_day_of_week_key", true);
                        }
                    }
                    ((PillIntentListener) fragment).onPillResult(intent);
                }
            }
        }
    }

    /**
     * Only children that implement PillIntentListener are removed. The transaction runs at once,
     * before addCardFragments adds the new cards.
     */
    private void removeCardFragments() {

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if(fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof PillIntentListener) {
                    ft.remove(fragment);
                }
            }
        }
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }



    @Override
    public void onResultCode(int resultCode) {
        // The result code is used as the bottom navigation height in pixels.
        applyBottomSpacer(getView(), resultCode);
    }

    @Override
    public void onNamedResult(String targetTag, Intent intent) {
        // If the intent carries reset_cards_key set to true, the card stack is rebuilt. Otherwise
        // the intent is delivered directly to the tagged child when that child is a
        // PillIntentListener. In every other case, including a null tag or a tag with no matching
        // child, it goes to all listeners.
        boolean resetUI = intent != null && intent.getBooleanExtra("reset_cards_key", false);
        if(resetUI) {
            removeCardFragments();
            addCardFragments(true);
        } else {

            if (targetTag != null) {
                FragmentManager fragmentManager = getChildFragmentManager();
                Fragment target = fragmentManager.findFragmentByTag(targetTag);
                if(target != null) {
                    if(target instanceof PillIntentListener) {
                        ((PillIntentListener) target).onPillResult(intent);
                    } else {
                        forwardIntent(intent);
                    }
                } else {
                    forwardIntent(intent);
                }
            } else {
                forwardIntent(intent);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // An IllegalStateException from super.onCreate is caught and recorded, so creation
        // continues and the cards can be rebuilt in onCreateView.
        try {
            super.onCreate(savedInstanceState);
        } catch(IllegalStateException ex) {
            Log.e("HomeFragment", "Failed to restore fragment state", ex);
            restoreFailed = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.home_main_layout, container, false);

        // Children are built on a fresh start, or when restoring state failed and no child
        // fragments were restored. Otherwise the fragment manager restores the existing ones.
        if (savedInstanceState == null || (restoreFailed && hasNoChildFragments())) {
            restoreFailed = false;
            Log.d("HomeFragment", "savedInstanceState IS NULL, creating child fragments");
            addCardFragments(false);
            // Any pending reset is satisfied by the build that just ran, so the flag is cleared.
            if(HomeStateHolder.resetPending) {
                HomeStateHolder.resetPending = false;
            }
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    /**
     * Always added last, after all the selected cards and their delimiters.
     */
    void addCardSettingsCard(FragmentTransaction ft) {
        final CardSettingsFragment fragment = CardSettingsFragment.newInstance();
        ft.add(R.id.card_holder, fragment, "CardSettingsFragment");
    }

    void addDelimiterCard(FragmentTransaction ft) {
        final DelimiterFragment fragment = DelimiterFragment.newInstance();
        ft.add(R.id.card_holder, fragment, "DelimiterFragment");
    }

    /**
     * Opens the month pager on today's year and zero-based month.
     */
    void addMonthCard(FragmentTransaction ft) {
        final Calendar calendar = Calendar.getInstance();
        final int currentYear = calendar.get(Calendar.YEAR);
        final int currentMonth = calendar.get(Calendar.MONTH);
        MonthPagerFragment fragment = MonthPagerFragment.newInstance(currentYear, currentMonth);
        ft.add(R.id.card_holder, fragment, "MonthPagerFragment");
    }

    void addOvulationCard(FragmentTransaction ft) {
        OvulationCardFragment fragment = OvulationCardFragment.newInstance();
        ft.add(R.id.card_holder, fragment, "OvulationCardFragment");
    }

    void addPillCard(FragmentTransaction ft) {
        PillCardFragment fragment = PillCardFragment.newInstance();
        ft.add(R.id.card_holder, fragment, "PillCardFragment");
    }

    void addTemperatureCard(FragmentTransaction ft) {
        TemperatureCardFragment fragment = TemperatureCardFragment.newInstance();
        ft.add(R.id.card_holder, fragment, "TemperatureCardFragment");
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
    }

}
