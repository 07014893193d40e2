/*
 * Shows a horizontal row of theme cards, one per ThemeManager.themeColors entry, each filled with
 * its color, with the current theme highlighted. Tapping a different card stores the new theme
 * index, sets the static themeChanged flag and recreates the activity so the theme applies.
 * Tapping the overlay pops the back stack. After layout, the scroll view is moved so the selected
 * card is in view.
 */
package app.period.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zenrelix.periodlite.PeriodApp;
import com.zenrelix.periodlite.R;

import period.DimensionUtils;
import period.ThemeManager;

public class ThemeFragment extends Fragment
{
    public static String TAG = "ThemeFragment";
    /**
     * Static flag set when a new theme is picked; this class never clears it.
     */
    public static boolean themeChanged = false;

    private LinearLayout themeHolder;
    /**
     * The currently highlighted card, so the next tap can reset its background.
     */
    private FrameLayout selectedCard;

    /**
     * isAdded is checked so a tap arriving after detach does not touch the fragment manager.
     * Exceptions are logged and not thrown.
     */
    View.OnClickListener overlayClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            try
            {
                FragmentActivity activity = ThemeFragment.this.getActivity();
                if (activity != null && ThemeFragment.this.isAdded())
                {
                    FragmentManager manager = activity.getSupportFragmentManager();
                    manager.popBackStack();
                }
            }
            catch (Exception e)
            {
                Log.e(TAG, "overlayClick", e);
            }
        }
    };

    View.OnClickListener cardClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The highlight moves first, even when the same card is tapped again. Only a different
            // theme index leads to saving and recreating.
            if(selectedCard != null)
            {
                selectedCard.setBackgroundResource(R.drawable.theme_bg);
            }

            selectedCard = v.findViewById(R.id.card);

            if(selectedCard != null)
            {
                selectedCard.setBackgroundResource(R.drawable.theme_selected_bg);
            }

            // The tag holds the theme index set in addThemeCard. Comparing with == unboxes it to
            // an int.
            Integer newIndex = (Integer) v.getTag();
            int themeIndex = ThemeManager.getThemeIndex();
            if(newIndex == themeIndex)
            {
                // No change
                return;
            }

            ThemeManager.setThemeIndex(newIndex);
            ThemeFragment.themeChanged = true;

            // Recreating the activity applies the new theme to every screen component.
            recreateActivity();
        }
    };

    /**
     * Tags the card with its index for cardClickListener, and fills its image with the theme color
     * resource. A selected card is both highlighted and remembered as selectedCard.
     */
    private void addThemeCard(int themeIndex, LayoutInflater inflater, boolean isSelected)
    {
        FrameLayout card = (FrameLayout) inflater.inflate(R.layout.theme_card, themeHolder, false);
        card.setOnClickListener(cardClickListener);
        card.setTag(themeIndex);
        ImageView imageView = card.findViewById(R.id.image);
        imageView.setBackgroundColor(getResources().getColor(ThemeManager.themeColors[themeIndex]));
        if(isSelected)
        {
            card.setBackgroundResource(R.drawable.theme_selected_bg);
            selectedCard = card;
        }

        themeHolder.addView(card);
    }

    public ThemeFragment()
    {
    }

    public static ThemeFragment newInstance()
    {
        ThemeFragment fragment = new ThemeFragment();

        return fragment;
    }

    /**
     * The annotation marks the call as needing API 11 or later, where recreate is available.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void recreateActivity()
    {
        getActivity().recreate();
    }

    private void addThemeCards()
    {
        LayoutInflater  inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int selectedTheme = ThemeManager.getThemeIndex();
        // Each themeColors entry gets one card at its own index, so card position equals theme
        // index.
        for(int index = 0; index < ThemeManager.themeColors.length; index++)
        {
            addThemeCard(index, inflater, selectedTheme == index);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View contentView = inflater.inflate(R.layout.theme_activity, container, false);
        themeHolder = contentView.findViewById(R.id.theme_holder);

        FrameLayout overlayCloseView = contentView.findViewById(R.id.overlay);
        overlayCloseView.setOnClickListener(overlayClickListener);

        addThemeCards();

        final HorizontalScrollView scrollView = contentView.findViewById(R.id.scroll_view);
        if(scrollView != null)
        {
            // Posted so it runs after layout, when scrolling takes effect. The isAdded check
            // covers a fragment removed before the post runs.
            scrollView.post(new Runnable() {
                @Override
                public void run()
                {
                    if(!isAdded())
                    {
                        return;
                    }
                    // Each card is assumed to take its size plus 8dp of spacing. Example: 100px
                    // cards and 8dp as 16px at density 2 give 116px per card, so theme index 3
                    // scrolls to 348px.
                    int cardSpacing = PeriodApp.getInstance().getResources().getDimensionPixelSize(R.dimen.theme_card_size) + (int) DimensionUtils.dpToPx(PeriodApp.getInstance().getResources(), 8);
                    int selectedCardPos = cardSpacing * ThemeManager.getThemeIndex();
                    // Index 0 gives 0, so the first theme needs no scroll.
                    if(selectedCardPos > 0)
                    {
                        scrollView.scrollTo(selectedCardPos, scrollView.getBottom());
                    }
                }
            });
        }
        return contentView;
    }
}
