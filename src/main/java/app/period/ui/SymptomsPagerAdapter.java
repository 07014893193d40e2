/*
 * Pages one day record's editors as two tabs, notes first through BasicSymptomsFragment and
 * symptoms second through SymptomsFragment, both built from the same DayRecord given to the
 * constructor.
 */
package app.period.ui;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zenrelix.periodlite.BasicSymptomsFragment;
import com.zenrelix.periodlite.PeriodApp;
import com.zenrelix.periodlite.R;
import com.zenrelix.periodlite.SymptomsFragment;
import com.zenrelix.periodlite.utils.DayRecord;

import java.util.ArrayList;

class SymptomsPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        /**
         * Fixed at two, matching the two titles added below and the two cases in getItem.
         */
        private final int pageCount = 2;
        private final ArrayList<String> pageTitles;
        private DayRecord dayRecord;

        public SymptomsPagerAdapter(FragmentManager fm, DayRecord record) {
            super(fm);

            pageTitles = new ArrayList<>(pageCount);
            this.dayRecord = record;

            Context appContext = PeriodApp.getInstance();
            // Titles are resolved once from the application context, in page order.
            pageTitles.add(appContext.getString(R.string.cycle_notes));
            pageTitles.add(appContext.getString(R.string.symptoms));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions above pageCount log a warning and get the placeholder title "UNKNOWN".
            if (pageCount >= position) {
                return pageTitles.get(position % pageCount);
            }
            Log.w("SymptomsFragmentAdapter", "getPageTitle - Invalid position: " + position);
            return "UNKNOWN";
        }

        @Override
        public Fragment getItem(int pos) {
            switch (pos) {
                case 0:
                    return BasicSymptomsFragment.newInstance(dayRecord);

                case 1:
                    return SymptomsFragment.newInstance(dayRecord);

            }
            // Any position other than 0 or 1 falls back to the symptoms page.
            return SymptomsFragment.newInstance(dayRecord);
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }
