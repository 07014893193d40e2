/*
 * Supplies a blank view of full width and fixed height as a fragment, so the screens that host
 * cards can put a gap between them.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.period.DimensionUtils;

/**
 * The empty gap that the home and settings screens put after each card.
 */
public class DelimiterFragment extends Fragment {

    public static DelimiterFragment newInstance() {
        return new DelimiterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View gap = new View(inflater.getContext());
        // Height is 8 dp converted to pixels, with the int cast dropping any fraction.
        gap.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) DimensionUtils.dpToPx(getResources(), 8)));
        return gap;
    }
}
