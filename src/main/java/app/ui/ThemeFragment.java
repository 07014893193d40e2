/*
 * Shows a horizontal row of color cards, one for each entry in ThemeManager.themeColors, with the
 * current theme highlighted and scrolled into view. Tapping a different card stores the new index
 * in ThemeManager, sets the static themeChanged flag and recreates the activity so it is rebuilt
 * with that theme. Tapping the overlay pops the back stack immediately.
 */
package app.ui;

import android.content.Context;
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

import com.zenrelix.periodlite.PeriodApp;
import com.zenrelix.periodlite.R;

import app.period.DimensionUtils;
import period.ThemeManager;

public class ThemeFragment extends Fragment
{
    private LinearLayout themeHolder;
    public static String TAG = "ThemeFragment";
    /**
     * The card now drawn with the selected background; it is swapped on each tap.
     */
    private FrameLayout selectedCard;
    /**
     * This class only ever sets it to true; being static, it survives the activity recreation.
     */
    public static boolean themeChanged = false;

    View.OnClickListener overlayClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(final View v)
        {
            try
            {
                FragmentActivity fragmentActivity = getActivity();
                // The check covers a tap that arrives after detach; popBackStackImmediate can
                // throw while state is saved, and that exception is caught and logged.
                if (fragmentActivity != null && isAdded())
                {
                    fragmentActivity.getSupportFragmentManager().popBackStackImmediate();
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
        public void onClick(final View v)
        {
            // The highlight moves before the index check, so tapping the current theme just
            // redraws the same card as selected.
            if(selectedCard != null)
            {
                selectedCard.setBackgroundResource(R.drawable.theme_bg);
            }
            selectedCard = v.findViewById(R.id.card);

            if(selectedCard != null)
            {
                selectedCard.setBackgroundResource(R.drawable.theme_selected_bg);
            }

            // The tag is the card's index, set in addThemeCard.
            Integer pos = (Integer)v.getTag();

            // Nothing to do when the theme is already selected
            if(pos == ThemeManager.getThemeIndex())
            {
                return;
            }

            // The index is stored before recreate, so the rebuilt activity and this fragment read
            // the new theme.
            ThemeManager.setThemeIndex(pos);
            themeChanged = true;
            recreateActivity();
        }
    };

    public static ThemeFragment newInstance()
    {
        return new ThemeFragment();
    }

    private void recreateActivity()
    {
        // getActivity is not null-checked, so this needs an attached activity.
        FragmentActivity activity = getActivity();
        activity.recreate();
    }

    private void addThemeCards()
    {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int selectedTheme = ThemeManager.getThemeIndex();
        // Cards are added in array order, so card i sits at position i in the row, which the
        // scroll offset in onCreateView relies on.
        for(int i = 0; i < ThemeManager.themeColors.length; i ++)
        {
            addThemeCard(i, inflater, selectedTheme == i);
        }
    }

    private void addThemeCard(int i, LayoutInflater inflater, boolean selected)
    {
        final FrameLayout card = (FrameLayout)inflater.inflate(R.layout.theme_card, themeHolder, false);
        card.setOnClickListener(cardClickListener);
        card.setTag(i);
        ImageView image = card.findViewById(R.id.image);
        // Each entry of themeColors is used as a color resource id.
        image.setBackgroundColor(getResources().getColor(ThemeManager.themeColors[i]));
        if(selected)
        {
            card.setBackgroundResource(R.drawable.theme_selected_bg);
            selectedCard = card;
        }
        themeHolder.addView(card);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.theme_activity, container, false);
        themeHolder = view.findViewById(R.id.theme_holder);

        FrameLayout overlay = view.findViewById(R.id.overlay);
        overlay.setOnClickListener(overlayClickListener);

        addThemeCards();

        final HorizontalScrollView scrollView = view.findViewById(R.id.scroll_view);
        if(scrollView != null)
        {
            // Posted so that it runs after layout. The offset is (card size + 8dp) × the theme
            // index; for example, a 64px card at density 2 gives 64 + 16 = 80px per card, so index
            // 3 scrolls to 240px.
            scrollView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Skipped when the fragment detached before the posted runnable ran.
                    if(isAdded() == false)
                    {
                        return;
                    }
                    int themeCardSize = PeriodApp.getInstance().getResources().getDimensionPixelSize(R.dimen.theme_card_size);
                    themeCardSize += (int)DimensionUtils.dpToPx(PeriodApp.getInstance().getResources(), 8);
                    int scrollPos = themeCardSize * ThemeManager.getThemeIndex();
                    // Index 0 gives an offset of 0, so no scroll is made.
                    if(scrollPos > 0)
                    {
                        scrollView.scrollTo(scrollPos, scrollView.getBottom());
                    }
                }
            });
        }
        return view;
    }
}
