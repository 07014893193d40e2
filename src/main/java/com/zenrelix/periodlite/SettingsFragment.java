/*
 * Shows the settings screen: a toolbar with a back arrow above a column of child cards in
 * card_holder, made of three settings cards separated by delimiters and added once. The host
 * delivers events through HomeChildListener. onChildEvent routes an intent either to one card by
 * tag or to every CardFragment child. onSpacingChanged pads the card column by the given ad
 * height. The back arrow pops the back stack and unlocks the host's navigation drawer.
 */
package com.zenrelix.periodlite;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;

import app.period.DimensionUtils;
import app.ui.CardFragment;
import app.ui.DataSettingsFragment;
import app.ui.DelimiterFragment;
import app.ui.NotificationSettingsFragment;
import app.ui.SettingsBasicFragment;
import app.ui.HomeChildListener;

import java.util.List;

public class SettingsFragment extends Fragment implements HomeChildListener {

    /**
     * ButterKnife binds this in onCreateView, so it is null until the view exists.
     */
    @BindView(R.id.frg_title) Toolbar toolbar;

    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();

        return fragment;
    }

    View.OnClickListener navigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // popBackStackImmediate throws IllegalStateException once the fragment manager's state
            // is saved. That exception is caught, and the click still unlocks the drawer.
            try {
                getFragmentManager().popBackStackImmediate();
            }
            catch (IllegalStateException e)
            {

            }
            // The drawer belongs to the host layout; when the host has no drawer_layout, this step
            // is skipped.
            DrawerLayout drawerLayout = getActivity().findViewById(R.id.drawer_layout);
            if( drawerLayout != null )
            {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        }
    };

    public SettingsFragment() {
        // Required empty public constructor
    }

    private void deliverIntentToChildren(Intent intent)
    {
        // Only CardFragment children receive the intent. Other children, and a null list, are
        // skipped.
        List<Fragment> children = getChildFragmentManager().getFragments();
        if( children != null )
        {
            for( Fragment frg : children )
            {
                if( frg instanceof CardFragment)
                {
                    ((CardFragment) frg).onDataChanged(intent);
                }
            }
        }
    }

    private void applyCardPadding(View inflatedView, int adHeight)
    {
        if( inflatedView == null )
        {
            return;
        }

        // Padding goes on card_holder. The bottom is the standard card margin plus the ad height,
        // so a 16 px margin and a 150 px ad give 166 px. The top gets 4 dp converted to pixels.
        View cardHolder = inflatedView.findViewById(R.id.card_holder);
        if( cardHolder != null )
        {
            Resources res = getResources();
            int standardBottomMargin = res.getDimensionPixelSize(R.dimen.card_material_margin_medium);
            int bottomMargin = standardBottomMargin + adHeight;
            int topMargin = (int)DimensionUtils.dpToPx(res, 4);
            cardHolder.setPadding(0, topMargin, 0, bottomMargin);
            // Setting the current layout params again requests a layout pass.
            cardHolder.setLayoutParams(cardHolder.getLayoutParams());
        }
    }

    /**
     * Both message helpers do nothing while the fragment has no view. Errors use the long Snackbar
     * duration, while plain messages use the short one.
     */
    public void showErrorMessage(String message)
    {
        View inflatedView = this.getView();
        if( inflatedView != null )
        {
            Snackbar.make(inflatedView, message, Snackbar.LENGTH_LONG).show();
        }
    }

    public void showMessage(String message)
    {
        View inflatedView = this.getView();
        if( inflatedView != null )
        {
            Snackbar.make(inflatedView, message, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Reapplies the padding with the given height; with 0, only the standard margin remains at the
     * bottom.
     */
    @Override
    public void onSpacingChanged(int adHeight) {
        View inflatedView = this.getView();
        applyCardPadding(inflatedView, adHeight);
    }

    @Override
    public void onChildEvent(String fragmentTag, Intent intent) {
        Fragment frg = null;
        if( fragmentTag != null )
        {
            frg = getChildFragmentManager().findFragmentByTag(fragmentTag);
            if (frg != null && frg instanceof CardFragment) {
                ((CardFragment)frg).onDataChanged(intent);
            }
            else
            {
                deliverIntentToChildren(intent);
            }
        }
        else
        {
            deliverIntentToChildren(intent);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.settings_fragment_layout, container, false);
        ButterKnife.bind(this, contentView);
        toolbar.setTitle(R.string.settings_title);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(navigationClickListener);
        // Children are added only on a fresh creation because the child fragment manager restores
        // them after recreation; adding them again would duplicate the cards.
        if(savedInstanceState == null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // Each card has its own tag, including the three delimiters, so onChildEvent can
            // target a single card.
            transaction.add(R.id.card_holder, SettingsBasicFragment.newInstance(0), "SettingsBasicFragment");
            transaction.add(R.id.card_holder, DelimiterFragment.newInstance(), "DelimiterFragment");
            transaction.add(R.id.card_holder, NotificationSettingsFragment.newInstance(1), "NotificationSettingsFrg");
            transaction.add(R.id.card_holder, DelimiterFragment.newInstance(), "DelimiterFragment2");
            transaction.add(R.id.card_holder, DataSettingsFragment.newInstance(2), "DataSettingsFragment");
            transaction.add(R.id.card_holder, DelimiterFragment.newInstance(), "DelimiterFragment3");
            // The host is assumed to be a HomeActivity, and any other host fails the cast. Padding
            // is applied here only if the ad has already loaded; later loads are handled by
            // onSpacingChanged.
            Activity activity = getActivity();
            if (activity != null) {
                HomeActivity homeActivity = (HomeActivity)activity;
                if( homeActivity.isAdLoaded() )
                {
                    applyCardPadding(contentView, activity.getResources().getDimensionPixelSize(R.dimen.ad_size));
                }
            }
            // commitAllowingStateLoss does not throw if state was already saved.
            // executePendingTransactions then runs the adds at once, so the cards exist before the
            // view is returned and can be found by tag in onChildEvent.
            transaction.commitAllowingStateLoss();

            FragmentManager fm = getChildFragmentManager();
            fm.executePendingTransactions();

        }

        return contentView;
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
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

}
