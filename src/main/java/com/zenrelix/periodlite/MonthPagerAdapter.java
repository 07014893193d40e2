/*
 * Supplies a pager with one month fragment per position over 21 years starting at CalendarMath's
 * base year. Position / 12 picks the year and position % 12 the month, so position 25 is month
 * index 1 of base year + 2. The mode chooses plain or temperature fragments.
 */
package com.zenrelix.periodlite;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import app.ui.MonthFragment;

/**
 * Pager adapter for browsing between months.
 */
class MonthPagerAdapter extends FragmentStatePagerAdapter  {

    private final int baseYear = CalendarMath.getBaseYear();
    /**
     * 21 years × 12 gives 252 pages; since the base is ten years back, the last year is ten years
     * after CalendarUtils.getCurrentYear().
     */
    private static final int maxYearsOffset = 21;
    private int mode = 1;
    private int year;
    public MonthPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment result = null;
        if(mode == 1) {
            year = baseYear + (position / 12);
            result = MonthFragment.newInstance(position % 12, year);
        } else if (mode == 2) {
            year = baseYear + (position / 12);
            result = MonthFragment.newInstanceWithTemperature(position % 12, year, true);
        }

        return result;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so setMode
        // also changes pages already shown.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public int getCount() {
        return maxYearsOffset * 12;
    }

    public void setMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return Integer.toString(baseYear + (position / 12));
    }
}
