/*
 * Shows a month calendar as a horizontally paged ViewPager of per-month pages, with previous and
 * next buttons to step between months. The start year and month come from the fragment arguments,
 * or from the current date if there are none. An optional flag switches to a body-temperature
 * layout and a second adapter mode. Data-change notices and back presses arrive from the host and
 * are passed on to the page fragments that the adapter already holds. onCreate must run before
 * onCreateView, because it reads the arguments and loads the arrow icons that the view step uses.
 */
package com.zenrelix.periodlite;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.ui.CardFragment;
import app.ui.MonthFragment;
import app.ui.ReadingsLoaderCallbacks;

import java.util.Calendar;

public class MonthPagerFragment extends Fragment implements CardFragment, ReadingsLoaderCallbacks {
    private static final String TAG = "MonthPagerFragment";
    private static final String MONTH_PAGER_KEY = "month_pager_key";
    private static final String YEAR_PAGER_KEY = "year_pager_key";

    /**
     * Only newInstanceWithTemperature writes this key; newInstance leaves it absent, which
     * onCreate reads as false.
     */
    private static final String TEMPERATURE_PAGER_KEY = "temperature_pager_key";

    /**
     * month follows java.util.Calendar numbering, which starts at zero, as the no-arguments
     * default in onCreate shows.
     */
    private int year;
    private int month;

    private ViewPager viewPager;
    private MonthPagerAdapter adapter;

    private Drawable previousIcon;
    private Drawable nextIcon;

    @BindView(R.id.prev_action)
    ImageView previous;
    @BindView(R.id.next_action)
    ImageView next;

    private boolean showTemperature = false;

    /**
     * A notice whose refresh_first_day_of_week_key extra is true redraws every page through
     * notifyDataSetChanged and skips the per-page loop below. Every other notice, including a null
     * intent, goes only to the pages around the current one.
     */
    @Override
    public void onDataChanged(Intent intent) {
        if (intent != null) {
            boolean refreshFirstDayOfWeek = intent.getBooleanExtra("refresh_first_day_of_week_key", false);
            if (refreshFirstDayOfWeek) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        }

        if (viewPager != null) {
            // Refreshes the current page and its two neighbours
            int position = viewPager.getCurrentItem() - 1;
            for (int i = 0; i < 3; i++) {
                if (position >= 0) {
                    try {
                        // instantiateItem on a page the adapter already holds returns that
                        // fragment. The isAdded check skips pages that are not attached.
                        Fragment fragment = (Fragment) adapter.instantiateItem(viewPager, position);
                        if (fragment != null && fragment.isAdded() && fragment instanceof CardFragment) {
                            ((CardFragment) fragment).onDataChanged(intent);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Coould not instantiate item", e);
                    }
                }
                // Increments even when the position was skipped, so the loop always covers exactly
                // three consecutive positions.
                position++;
            }
        }
    }

    /**
     * Leaves the temperature flag unset, so the fragment shows the plain calendar layout.
     */
    public static MonthPagerFragment newInstance(int year, int month) {
        Bundle args = new Bundle();
        args.putInt(YEAR_PAGER_KEY, year);
        args.putInt(MONTH_PAGER_KEY, month);

        MonthPagerFragment fragment = new MonthPagerFragment();
        fragment.setArguments(args);

        return fragment;
    }

   public static MonthPagerFragment newInstanceWithTemperature(int year, int month, boolean showTemperature) {
        Bundle args = new Bundle();
        args.putInt(YEAR_PAGER_KEY, year);
        args.putInt(MONTH_PAGER_KEY, month);
        args.putBoolean(TEMPERATURE_PAGER_KEY, showTemperature);

        MonthPagerFragment fragment = new MonthPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            year = args.getInt(YEAR_PAGER_KEY);
            month = args.getInt(MONTH_PAGER_KEY);
            showTemperature = args.getBoolean(TEMPERATURE_PAGER_KEY, false);
        } else {
            // Without arguments, the fragment opens on the current year and zero-based month.
            Calendar cal = Calendar.getInstance();
            year = cal.get(Calendar.YEAR);
            month = cal.get(Calendar.MONTH);
            showTemperature = false;
        }

        // The arrow drawables are loaded here but applied in onCreateView, because previous and
        // next are bound only after inflation.
        previousIcon = AppCompatDrawableManager.get().getDrawable(getContext(), R.drawable.ic_left_24);
        nextIcon = AppCompatDrawableManager.get().getDrawable(getContext(), R.drawable.ic_right_24);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v;
        if (!showTemperature) {
            v = inflater.inflate(R.layout.month_calendar_layout, container, false);
        } else {
            v = inflater.inflate(R.layout.month_calendar_temperature_layout, container, false);
            // The temperature layout's android.R.id.title view gets its text here. The plain
            // layout is not given a title.
            TextView titleView = v.findViewById(android.R.id.title);
            titleView.setText(R.string.body_temperature);
        }
        // Binding must follow inflation and precede the setImageDrawable calls below, which use
        // the bound previous and next views.
        ButterKnife.bind(this, v);

        viewPager = v.findViewById(R.id.month_calendar_pager);
        adapter = new MonthPagerAdapter(getChildFragmentManager());
        // Mode 1 goes with the plain layout and mode 2 with the temperature layout. It is set
        // before setAdapter so the pager's first pages use the chosen mode.
        if (!showTemperature) {
            adapter.setMode(1);
        } else {
            adapter.setMode(2);
        }
        viewPager.setAdapter(adapter);

        // The month index computed from year and month is used directly as the pager position of
        // the starting page.
        int initIndex = CalendarMath.toMonthIndex(year, month);
        viewPager.setCurrentItem(initIndex);

        previous.setImageDrawable(previousIcon);
        next.setImageDrawable(nextIcon);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @OnClick(R.id.prev_action)
    public void prev(View view) {
        int currentItem = viewPager.getCurrentItem();
        // Stops at position 0, so pressing previous on the first page does nothing.
        if (currentItem > 0) {
            viewPager.setCurrentItem(currentItem - 1);
        }
    }

    @OnClick(R.id.next_action)
    public void next(View view) {
        // No upper bound is checked here; the index is left to ViewPager, which keeps
        // setCurrentItem within the adapter's page count.
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    }

    /**
     * Returns true only when the current page is an attached MonthFragment that handles the back
     * press itself. Otherwise it returns false, so the host can carry out its own back handling.
     */
    public boolean handleBackPressed() {
        if (viewPager != null) {
            int currentPosition = viewPager.getCurrentItem();
            if (currentPosition < 0) {
               return false;
            }
            try {
                Fragment fragment = (Fragment) adapter.instantiateItem(viewPager, currentPosition);
                if (fragment != null && fragment.isAdded() && fragment instanceof MonthFragment) {
                    return ((MonthFragment)fragment).handleBackPressed();
                }
            } catch (Exception e) {
                Log.e(TAG, "Could not instantiate item", e);
            }
        }

        return false;
    }
}
