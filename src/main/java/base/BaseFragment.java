package base;

import androidx.fragment.app.Fragment;

/**
 * The fragment base class of the wizard pages (setup and pill wizards).
 */
public class BaseFragment extends Fragment {
}
