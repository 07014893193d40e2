/*
 * Shows a help screen whose layout resource ID is passed in through the fragment arguments.
 * Tapping that layout's help_content view dismisses it. newInstance stores the ID under
 * "help_layout_key", onCreate reads it back, and onCreateView inflates it. The click handler finds
 * the fragment tagged "PeriodHelpFragment" in the parent fragment's child manager and pops the
 * back stack only when that fragment is a visible HelpFragment. This fragment is therefore meant
 * to be hosted as a child fragment under that tag.
 */
package app.period.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zenrelix.periodlite.R;

public class HelpFragment extends Fragment {

    /**
     * Stays 0 when no arguments were set.
     */
    private int layoutResId;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Relies on a parent fragment; the pop acts on the parent's child back stack, not the
            // activity's.
            FragmentManager fm = getParentFragment().getChildFragmentManager();
            Fragment fromFrag;

            fromFrag = fm.findFragmentByTag("PeriodHelpFragment");
            if (fromFrag != null) {
                if (fromFrag instanceof HelpFragment) {
                    if (fromFrag.isVisible()) {
                        fm.popBackStack();
                    }
                }
            }
        }
    };

    public static HelpFragment newInstance(int layoutResId) {
        HelpFragment fragment = new HelpFragment();
        Bundle args = new Bundle();
        // Kept in the arguments rather than only in a field, so the ID is still there when the
        // framework re-creates the fragment.
        args.putInt("help_layout_key", layoutResId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            layoutResId = bundle.getInt("help_layout_key");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(layoutResId, container, false);
        View content = view.findViewById(R.id.help_content);
        // Layouts without a help_content view get no tap-to-dismiss.
        if (content != null) {
            content.setOnClickListener(clickListener);
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public int getLayoutResId() {
        return layoutResId;
    }

}
