/*
 * Supplies one calendar-month fragment per pager page, covering 21 years of 12 months each from
 * the base year given by MonthIndexUtils. The mode field chooses between plain and temperature
 * month views, and changing it rebuilds every page.
 */
package com.zenrelix.periodlite;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.period.ui.CalendarMonthFragment;

class CalendarPagerAdapter extends FragmentStatePagerAdapter {
    private final int baseYear = MonthIndexUtils.getBaseYear();
    private int mode = 1;
    private int currentYear;

    public CalendarPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title is the base year plus the number of whole years (12 positions each).
        return Integer.toString(baseYear + position / 12);
    }

    @Override
    public Fragment getItem(int position) {
        // The position splits into a year and a month: position 27 gives the base year plus 2 and
        // month index 3.
        if (mode == 1) {
            int year = currentYear = baseYear + position / 12;
            return CalendarMonthFragment.newInstance(position % 12, year);
        } else if (mode == 2) {
            int year = currentYear = baseYear + position / 12;
            return CalendarMonthFragment.newInstanceWithTemperature(position % 12, year, true);
        }
        return null;
    }

    public void setMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return 21 * 12;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE (-2) makes the pager drop and recreate every fragment after
        // setMode calls notifyDataSetChanged.
        return -2;
    }
}
