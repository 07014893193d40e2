/*
 * Shows a help page whose layout id arrives in the "help_layout_key" argument, and closes it when
 * its help_content view is tapped. The click handler looks for a HelpFragment tagged
 * "PeriodHelpFragment" in the parent fragment's child fragment manager. If that fragment is
 * visible, it pops the top back-stack entry. This fragment must therefore be added as a child
 * fragment under that tag. The pop hides it only when its transaction is the latest one on that
 * back stack.
 */
package app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zenrelix.periodlite.R;

public class HelpFragment extends Fragment {
    private int layoutRes;
    View.OnClickListener onHelpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // getParentFragment() is used without a null check, so a tap on a help page hosted
            // directly by an activity throws.
            FragmentManager childFragmentManager = getParentFragment().getChildFragmentManager();
            androidx.fragment.app.Fragment f = childFragmentManager.findFragmentByTag("PeriodHelpFragment");
            // When no visible help fragment is found, the tap does nothing.
            if (f != null && f instanceof HelpFragment) {
                HelpFragment thisFragment = (HelpFragment)f;
                if(thisFragment.isVisible()) {
                    childFragmentManager.popBackStack();
                }
            }
        }
    };

    public static HelpFragment newInstance(int layoutRes) {
        Bundle args = new Bundle();
        args.putInt("help_layout_key", layoutRes);

        HelpFragment fragment = new HelpFragment();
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
        Bundle args = this.getArguments();
        if (args != null) {
            // getInt yields 0 when the bundle lacks the key, so only an instance made through
            // newInstance gets a real layout.
            layoutRes = args.getInt("help_layout_key");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates whatever layout onCreate read from the arguments; a layout without help_content
        // simply gets no tap handler.
        View rootView = inflater.inflate(layoutRes, container, false);
        View helpContent = rootView.findViewById(R.id.help_content);
        if(helpContent != null) {
            helpContent.setOnClickListener(onHelpClickListener);
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setMenuVisibility( boolean menuVisible ) {
        super.setMenuVisibility(menuVisible);
    }

    /**
     * Returns the id read in onCreate, or 0 before onCreate has run or when there were no
     * arguments.
     */
    public int getLayoutRes() {
        return layoutRes;
    }
}
