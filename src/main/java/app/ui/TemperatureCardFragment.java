/*
 * Shows a card with today's body temperature, the four previous days' readings and a line chart of
 * them. onCreateView binds the views, and setupViews fills in placeholders, weekday labels and
 * click listeners. onActivityCreated starts loader 102, whose TemperatureCardLoader result arrives
 * through onLoadFinished in showData, which fills the texts and the chart. Clicks open
 * SettingsDialogActivity or DetailsDialogActivity for a result. onDataChanged restarts the loader,
 * and onResume redraws the labels or reloads when the calendar day has changed.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;

import com.google.android.material.appbar.AppBarLayout;
import com.zenrelix.periodlite.DetailsDialogActivity;
import com.zenrelix.periodlite.PeriodApp;
import com.zenrelix.periodlite.R;
import com.zenrelix.periodlite.SettingsDialogActivity;
import com.zenrelix.periodlite.view.LineChartView;

import app.period.CalendarUtils;
import app.period.DateValue;
import app.period.LocaleUtils;
import period.TemperatureCardData;
import app.period.TemperatureCardLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TemperatureCardFragment extends Fragment implements CardFragment, LoaderManager.LoaderCallbacks {
    /**
     * Set only in onAttach, and only when the activity implements PillCardHost; otherwise it stays
     * null.
     */
    private PillCardHost callbacks = null;
    /**
     * Today's reading from the last load, passed to the entry dialog. Zero means no reading.
     */
    private double temperatureValue = 0;
    /**
     * Last loaded result. onResume compares its date with today, and onLoaderReset clears it.
     */
    private TemperatureCardData temperatureData = null;
    /**
     * Time at which setupViews last ran. onResume compares its calendar day with today's to decide
     * whether labels need redrawing.
     */
    private long lastUpdateMillis = 0;

    private TextView cardDetails;
    private TextView todayTemperature;
    private TextView day1Temp;
    private TextView day2Temp;
    private TextView day3Temp;
    private TextView day4Temp;
    private TextView day1Label;
    private TextView day2Label;
    private TextView day3Label;
    private TextView day4Label;
    private LineChartView temperatureChart;
    private LinearLayout day1Layout;
    private LinearLayout day2Layout;
    private LinearLayout day3Layout;
    private LinearLayout day4Layout;

    public static TemperatureCardFragment newInstance() {
        return new TemperatureCardFragment();
    }

    public TemperatureCardFragment() {
        // Required empty public constructor
    }

    /**
     * Toggles the temperature help page in the parent fragment's child fragment manager. A visible
     * HelpFragment under the shared tag is popped first. If it was already this card's page, the
     * click only closes it. Otherwise the placeholder is replaced with the temperature help page
     * and the change is pushed under "help", so Back removes it.
     */
    View.OnClickListener helpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Fragment parentFragment = getParentFragment();
            FragmentManager fm = parentFragment.getChildFragmentManager();
            String pillFragmentName = "PeriodHelpFragment";

            Fragment helpFrag = fm.findFragmentByTag(pillFragmentName);
            if (helpFrag != null && helpFrag instanceof HelpFragment && helpFrag.isVisible()) {
                fm.popBackStack();
                if (((HelpFragment) helpFrag).getLayoutRes() == R.layout.temperature_help_page) {
                    return;
                }
            }

            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.push_down_in, 0,
                    R.anim.push_down_in, 0);
            fragmentTransaction.replace(R.id.temperature_help_placeholder, HelpFragment.newInstance(R.layout.temperature_help_page),
                    pillFragmentName);
            fragmentTransaction.addToBackStack("help");
            // Allows the commit even after the activity's state has been saved. There the change
            // is lost on restore rather than raising an exception.
            fragmentTransaction.commitAllowingStateLoss();
            // Failures while locating views or scheduling the scroll are logged only. The help
            // transaction above has already been committed regardless.
            try {

                final View parentView = getParentFragment().getView();
                final View thisView = getView();
                final FrameLayout frameLayout;
                if(thisView != null) {
                    frameLayout = thisView.findViewById(R.id.temperature_help_placeholder);
                } else {
                    frameLayout = null;
                }
                final NestedScrollView scrollView = getActivity().findViewById(R.id.main_holder);
                final AppBarLayout appBarLayout = getActivity().findViewById(R.id.appbar);
                if(scrollView != null && parentView != null && thisView != null && frameLayout != null && appBarLayout != null) {
                    // Runs after 410 ms, giving the transaction time to apply, so the heights read
                    // in run() include the inserted help page.
                    scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // If the parent is taller than the card, it scrolls to the card's top
                            // minus one card margin. Otherwise it scrolls further by the overflow:
                            // parent 800 px and card 1000 px gives offset 200, so scrollTo(cardTop
                            // + 200). Equal heights give offset 0.
                            int offset = parentView.getHeight() - thisView.getHeight();
                            if(offset > 0) {
                                offset = -PeriodApp.getInstance().getResources().getDimensionPixelSize(R.dimen.card_layout_margin);
                            }  else {
                                offset = -offset;
                            }

                            scrollView.scrollTo(0, thisView.getTop() + offset);
                            // Collapses the app bar with animation so the scrolled card isn't
                            // covered.
                            appBarLayout.setExpanded(false, true);
                        }
                    }, 410);
                }

            } catch (Exception ex) {
                Log.e("TemperatureCardFragment", "smooth scrolling failed", ex);
            }
        }
    };

    View.OnClickListener enterTempClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Entry for today: Calendar.MONTH is zero-based, so January is sent as 0, and the
            // receiver gets the same convention.
            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);

            Intent intent = new Intent(getActivity(), SettingsDialogActivity.class);
            intent.putExtra("fragment_key", "EnterTempFragment");
            intent.putExtra("temperature_value_key", temperatureValue);
            intent.putExtra("temperature_day_key", day);
            intent.putExtra("temperature_month_key", month);
            intent.putExtra("temperature_year_key", year);
            // Started on the activity, so result 10001 is delivered to the activity's
            // onActivityResult, not to this fragment.
            getActivity().startActivityForResult(intent, 10001);
        }
    };

    /**
     * Opens the month pager at the current year and zero-based month.
     */
    View.OnClickListener calendarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);

            Intent intent = new Intent(getActivity(), DetailsDialogActivity.class);
            intent.putExtra("details_fragment_key", "MonthPagerFragment");
            intent.putExtra("year_pager_key", year);
            intent.putExtra("month_pager_key", month);
            getActivity().startActivityForResult(intent, 10001);
        }
    };

    /**
     * Opened from the chart itself. It differs from chartClickListener only in chart_key being
     * true, and both use request code 10010.
     */
    View.OnClickListener graphClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), DetailsDialogActivity.class);
            intent.putExtra("details_fragment_key", "TempDetailFragment");
            intent.putExtra("chart_key", true);
            getActivity().startActivityForResult(intent, 10010);
        }
    };

    View.OnClickListener chartClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), DetailsDialogActivity.class);
            intent.putExtra("details_fragment_key", "TempDetailFragment");
            intent.putExtra("chart_key", false);
            getActivity().startActivityForResult(intent, 10010);        }
    };

    /**
     * Opens the entry dialog for a past day. day1 is four days ago and day4 is yesterday, matching
     * the labels written in setupViews. Calendar.add rolls across months and years, so on the 2nd
     * of a month, day1 falls on the 29th or 30th of the previous month.
     */
    View.OnClickListener dayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            double dayTemp = 0;
            Calendar day = Calendar.getInstance();
            switch(v.getId()) {
                case R.id.day1_layout:
                    day.add(Calendar.DAY_OF_MONTH, -4);
                    if(day1Temp != null) {
                        try {
                            // The value comes from the shown text. The "__._" placeholder fails to
                            // parse, so 0 is sent.
                            dayTemp = Double.parseDouble(day1Temp.getText().toString());
                        } catch (NumberFormatException ex) {
                            // no value entered, keep 0
                        }
                    }
                    break;
                case R.id.day2_layout:
                    day.add(Calendar.DAY_OF_MONTH, -3);
                    if(day2Temp != null) {
                        try {
                            dayTemp = Double.parseDouble(day2Temp.getText().toString());
                        } catch (NumberFormatException ex) {
                            // no value entered, keep 0
                        }
                    }
                    break;
                case R.id.day3_layout:
                    day.add(Calendar.DAY_OF_MONTH, -2);
                    if(day3Temp != null) {
                        try {
                            dayTemp = Double.parseDouble(day3Temp.getText().toString());
                        } catch (NumberFormatException ex) {
                            // no value entered, keep 0
                        }
                    }
                    break;
                case R.id.day4_layout:
                    day.add(Calendar.DAY_OF_MONTH, -1);
                    if(day4Temp != null) {
                        try {
                            dayTemp = Double.parseDouble(day4Temp.getText().toString());
                        } catch (NumberFormatException ex) {
                            // no value entered, keep 0
                        }
                    }
                    break;

            }

            Intent intent = new Intent(getActivity(), SettingsDialogActivity.class);
            intent.putExtra("fragment_key", "EnterTempFragment");
            intent.putExtra("temperature_value_key", dayTemp);
            intent.putExtra("temperature_day_key", day.get(Calendar.DAY_OF_MONTH));
            intent.putExtra("temperature_month_key", day.get(Calendar.MONTH));
            intent.putExtra("temperature_year_key", day.get(Calendar.YEAR));
            getActivity().startActivityForResult(intent, 10001);
        }
    };

    /**
     * Resets the card to its no-data state for the current date. It is called from onCreateView
     * and again from onResume when the day has changed. Readings reappear only when showData next
     * runs.
     */
    private void setupViews(View rootView) {
        Calendar currentCal = Calendar.getInstance();

        // Records when the labels were drawn, which is the reference for onResume's day-change
        // check.
        lastUpdateMillis = currentCal.getTimeInMillis();
        if(cardDetails != null) {
            cardDetails.setText(DateUtils.formatDateTime(getActivity(),
                    currentCal.getTimeInMillis(),
                    DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE));
        }

        if(todayTemperature != null) {
            todayTemperature.setOnClickListener(enterTempClickListener);
            todayTemperature.setText("__._");
        }

        if(temperatureChart != null) {
            temperatureChart.setOnClickListener(graphClickListener);
        }

        // populate the days
        currentCal.add(Calendar.DAY_OF_MONTH, -4);
        TextView[] labelViews = new TextView[] {day1Label, day2Label, day3Label, day4Label };
        TextView[] temperatureViews = new TextView[] {day1Temp, day2Temp, day3Temp, day4Temp };

        for(int i = 0; i < 4; i++) {
            Locale loc;
            // On API 24 and above, when LocaleUtils.isPortugal() holds, weekday names use
            // LocaleUtils.getBrazilLocale(); otherwise the default locale is used.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && LocaleUtils.isPortugal()) {
                loc = LocaleUtils.getBrazilLocale();
            } else {
                loc = Locale.getDefault();
            }
            // Indexes labelViews and temperatureViews directly, so all four day views must exist
            // in body_temperature_card.
            labelViews[i].setText(currentCal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, loc));
            temperatureViews[i].setText("__._");
            currentCal.add(Calendar.DAY_OF_MONTH, 1);
        }

        ImageButton helpButton = rootView.findViewById(R.id.card_help);
        if(helpButton != null) {
            helpButton.setOnClickListener(helpClickListener);
        }
        ImageButton calendarButton = rootView.findViewById(R.id.temperature_calendar);
        if(calendarButton != null) {
            calendarButton.setOnClickListener(calendarClickListener);
        }
        ImageButton graphButton = rootView.findViewById(R.id.temperature_graph);
        if(graphButton != null) {
            graphButton.setOnClickListener(chartClickListener);
        }

        if(day1Layout != null) {
            day1Layout.setOnClickListener(dayClickListener);
        }
        if(day2Layout != null) {
            day2Layout.setOnClickListener(dayClickListener);
        }
        if(day3Layout != null) {
            day3Layout.setOnClickListener(dayClickListener);
        }
        if(day4Layout != null) {
            day4Layout.setOnClickListener(dayClickListener);
        }
    }
    
    /**
     * A null result leaves every view as it was. Today's value is shown as a decimal, or as "??.?"
     * when it is not positive.
     */
    public void showData(Loader loader, TemperatureCardData data) {
        temperatureData = data;
        if(data != null) {
            temperatureValue = data.getTemperature();
            String temperatureStr = temperatureValue > 0 ? Double.toString(temperatureValue) : "??.?";
            todayTemperature.setText(temperatureStr);


            // Capacity for up to four past readings plus today's.
            ArrayList<Float> chartData = new ArrayList<Float>(5);

            TextView[] temperatureViews = new TextView[]{day1Temp, day2Temp, day3Temp, day4Temp};

            ArrayList<DateValue> dateValues = data.getRecords();
            if(dateValues != null) {
                // Record i fills slot day(i+1). With fewer than four records, the remaining slots
                // keep their previous text.
                int len = Math.min(4, dateValues.size());
                for(int i = 0; i < len; i++) {
                    DateValue dateValue = dateValues.get(i);
                    TextView temperatureView = temperatureViews[i];
                    // Only positive readings are drawn and charted, so gaps shorten the series
                    // rather than leaving holes. For example, records 36.5, 0, 36.7, 36.6 with
                    // today 36.8 chart as [36.5, 36.7, 36.6, 36.8], and day2 shows "__._".
                    if(dateValue.value > 0) {
                        float value = (float)(dateValue.value);
                        chartData.add(value);
                        temperatureView.setText(String.valueOf(dateValue.value));
                    } else {
                        temperatureView.setText("__._");
                    }

                }

            }

            if(temperatureValue > 0) {
                // Today's reading, if any, is always the last point of the chart.
                chartData.add((float) temperatureValue);
            }

            temperatureChart.setChartData(chartData.toArray(new Float[chartData.size()]));

        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // With no data held, onResume skips its date comparison.
        temperatureData = null;
    }

    @Override
    public void onDataChanged(Intent dataIntent) {
        LoaderManager loaderManager = getLoaderManager();
        // restartLoader discards the current result and creates a fresh TemperatureCardLoader
        // through onCreateLoader, whose result again reaches showData. onResume calls this with a
        // null intent.
        loaderManager.restartLoader(102, null, this);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return new TemperatureCardLoader(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LoaderManager loaderManager = getLoaderManager();
        // initLoader reuses an existing loader with id 102 and redelivers its last result, so
        // recreation does not force a reload.
        loaderManager.initLoader(102, null, this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(activity instanceof PillCardHost) {
            // An activity that doesn't implement PillCardHost leaves callbacks null.
            callbacks = (PillCardHost)activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.body_temperature_card, container, false);
        TextView title = view.findViewById(R.id.card_title);
        if(title != null) {
            title.setText(R.string.body_temperature);
        }

        cardDetails = view.findViewById(R.id.card_details);
        todayTemperature = view.findViewById(R.id.today_temperature);
        day1Temp = view.findViewById(R.id.day1_temp);
        day2Temp = view.findViewById(R.id.day2_temp);
        day3Temp = view.findViewById(R.id.day3_temp);
        day4Temp = view.findViewById(R.id.day4_temp);

        day1Label = view.findViewById(R.id.day1_label);
        day2Label = view.findViewById(R.id.day2_label);
        day3Label = view.findViewById(R.id.day3_label);
        day4Label = view.findViewById(R.id.day4_label);

        day1Layout = view.findViewById(R.id.day1_layout);
        day2Layout = view.findViewById(R.id.day2_layout);
        day3Layout = view.findViewById(R.id.day3_layout);
        day4Layout = view.findViewById(R.id.day4_layout);

        temperatureChart = view.findViewById(R.id.linechart);

        setupViews(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Two separate checks. The labels are redrawn when the calendar day differs from the last
     * setupViews run, and data is reloaded when the held result's date isn't today. A card drawn
     * at 23:50 and resumed at 00:10 does both.
     */
    @Override
    public void onResume() {
        // check date change
        Calendar lastCal = new GregorianCalendar();
        lastCal.setTimeInMillis(lastUpdateMillis);
        Calendar todayCal = Calendar.getInstance();
        // lastUpdateMillis is set in setupViews, which onCreateView runs before any resume, so
        // this compares against a real draw time.
        if(!CalendarUtils.isSameDay(lastCal, todayCal)) {
            View rootView = getView();
            if(rootView != null) {
                setupViews(rootView);
            }
        }

        if(temperatureData != null) {
            if(!CalendarUtils.isSameDay(todayCal, temperatureData.getDate())) {
                onDataChanged(null);
            }
        }

        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The cast relies on onCreateLoader always building a TemperatureCardLoader, which is
        // assumed to deliver TemperatureCardData.
        showData(loader, (TemperatureCardData) data);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }
}
