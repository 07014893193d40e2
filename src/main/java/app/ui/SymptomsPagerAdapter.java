/*
 * Supplies the two pages of a symptoms pager for one DayRecord: a BasicSymptomsFragment and a
 * SymptomsFragment. The page titles are resolved once in the constructor from the application
 * context. getFragmentAt exposes instantiateItem so callers can reach the fragment that a page
 * already holds.
 */
package app.ui;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zenrelix.periodlite.BasicSymptomsFragment;
import com.zenrelix.periodlite.PeriodApp;
import com.zenrelix.periodlite.R;
import com.zenrelix.periodlite.SymptomsFragment;
import com.zenrelix.periodlite.utils.DayRecord;

import java.util.ArrayList;

class SymptomsPagerAdapter extends FragmentStatePagerAdapter {

    private final int pageCount = 2;
    private final ArrayList titles;
    private DayRecord day;

    public SymptomsPagerAdapter(FragmentManager fm, DayRecord day) {
        super(fm);
        titles = new ArrayList(2);
        this.day = day;
        Context context = PeriodApp.getInstance();
        titles.add(context.getString(R.string.cycle_notes));
        titles.add(context.getString(R.string.symptoms));
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (pageCount >= position) {
            return (CharSequence) titles.get(position % 2);
        } else {
            Log.w("SymptomsFragmentAdapter", "getPageTitle - Invalid position: " + position);
            return "UNKNOWN";
        }
    }
    @Override
    public Fragment getItem(int position) {
        // Position 0 gives the cycle-notes page and any other position the symptoms page, matching
        // the title order set in the constructor; each call builds a new fragment.
        if (position == 0) {
            return BasicSymptomsFragment.newInstance( day);
        }
        return SymptomsFragment.newInstance(day);
    }

    /**
     * The page shown at position, made if the pager has none there yet.
     */
    public Object getFragmentAt(ViewGroup pager, int position) {
        return instantiateItem(pager, position);
    }

}
