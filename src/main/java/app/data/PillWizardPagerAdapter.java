/*
 * Supplies the three wizard pages in order: method type, start date, then reminder settings.
 */
package app.data;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class PillWizardPagerAdapter extends FragmentPagerAdapter {

    private final int pageCount = 3;

    public PillWizardPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Every position from 2 upward returns the reminder page.
        if(position == 0) {
            return PillWizardTypeFragment.newInstance();
        } else if(position == 1) {
            return PillWizardStartFragment.newInstance();
        } else {
            return PillWizardReminderFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }
}
