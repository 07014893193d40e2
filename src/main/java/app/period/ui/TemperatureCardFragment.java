/*
 * Shows a body temperature card with today's reading, the readings for the four days before it, a
 * line chart of those values, and buttons that open entry, calendar, detail and help screens.
 * onCreateView finds the views, and bindCard fills them with weekday labels and "__._"
 * placeholders. A TemperatureCardLoader with id 102, started in onActivityCreated, then delivers
 * TemperatureCardData to onLoadFinished, which replaces the placeholders and feeds the chart.
 * onPillResult restarts that loader, and onResume rebinds or reloads when the day has changed.
 * Screens are launched with startActivityForResult on the host activity, so their results return
 * to the activity.
 */
package app.period.ui;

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

import period.CalendarUtils;
import period.DatedValue;
import period.LocaleUtils;
import period.TemperatureCardData;
import period.TemperatureCardLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TemperatureCardFragment extends Fragment implements PillIntentListener,
											    LoaderManager.LoaderCallbacks<TemperatureCardData> {

    private static final String TAG = "TemperatureCardFragment";
	/**
	 * Set only when the attaching activity implements MonthListener; otherwise it stays null.
	 */
	private MonthListener host = null;

	/**
	 * Today's reading from the last load, 0.0 until a load finishes; the edit listener passes it
	 * as the starting value.
	 */
	private double temperature = 0.0;

	private TextView todayTemp;
	private TextView day1Temp;
	private TextView day2Temp;
	private TextView day3Temp;
	private TextView day4Temp;
	private TextView day1Label;
	private TextView day2Label;
	private TextView day3Label;
	private TextView day4Label;
	private TextView summaryText;
	private LinearLayout day1Layout;
	private LinearLayout day2Layout;
	private LinearLayout day3Layout;
	private LinearLayout day4Layout;
	private LineChartView chart;
	private TemperatureCardData data = null;
	/**
	 * Time of the last bindCard in milliseconds; onResume compares its day with today to decide
	 * whether the labels are stale.
	 */
	private long lastUpdated = 0;

    /**
     * Call this to create this fragment
     * @return instance
     */
	public static TemperatureCardFragment newInstance() {
		return new TemperatureCardFragment();
	}

	/**
	 * Resets the card to today: the summary shows today's date, every temperature reverts to a
	 * placeholder, and the listeners are attached. Values from an earlier load are wiped, so a
	 * reload must follow for them to show again.
	 */
	private void bindCard(View rootView) {
		Calendar c = Calendar.getInstance();
		lastUpdated = c.getTimeInMillis();

		// Last updated at
		if (summaryText != null) {
			CharSequence dateString = DateUtils.formatDateTime(getActivity(), c.getTimeInMillis(), DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE);
			summaryText.setText(dateString);
		}


		// Bind On Click Listeners
		if (todayTemp != null) {
			todayTemp.setOnClickListener(editClickListener);
			todayTemp.setText("__._");
		}

		if (chart != null) {
			chart.setOnClickListener(chartClickListener);
		}

		// Starting four days back makes the loop label the slots from oldest to yesterday; on a
		// Friday that gives Mon, Tue, Wed, Thu.
		c.add(Calendar.DATE, -4);

		TextView days[] = new TextView[4];
		days[0] = day1Label;
		days[1] = day2Label;
		days[2] = day3Label;
		days[3] = day4Label;

		TextView temps[] = new TextView[4];
		temps[0] = day1Temp;
		temps[1] = day2Temp;
		temps[2] = day3Temp;
		temps[3] = day4Temp;

		for (int i = 0; i < 4; i++) {
			Locale loc;
			// On API 24 and above, when LocaleUtils.isPortugal() is true, weekday names use the
			// locale from getBrazilLocale instead of the default.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && LocaleUtils.isPortugal()) {
				loc = LocaleUtils.getBrazilLocale();
			} else {
				loc = Locale.getDefault();
			}

			// The layout must supply all four labels and temperature views, because they are used
			// here without null checks.
			days[i].setText(c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, loc));
			temps[i].setText("__._");
			c.add(Calendar.DATE, 1);
		}

		// Help menu
		ImageButton helpButton = rootView.findViewById(R.id.card_help);
		if (helpButton != null) {
			helpButton.setOnClickListener(helpClickListener);
		}

		// Calendar button
		ImageButton calendarBtn = rootView.findViewById(R.id.temperature_calendar);
		if (calendarBtn != null) {
			calendarBtn.setOnClickListener(calendarClickListener);
		}

		// Graph button
		ImageButton detailsBtn = rootView.findViewById(R.id.temperature_graph);
		if (detailsBtn != null) {
			detailsBtn.setOnClickListener(detailsClickListener);
		}
		// Day layouts
		if (day1Layout != null) {
			day1Layout.setOnClickListener(dayClickListener);
		}
		if (day2Layout != null) {
			day2Layout.setOnClickListener(dayClickListener);
		}
		if (day3Layout != null) {
			day3Layout.setOnClickListener(dayClickListener);
		}
		if (day4Layout != null) {
			day4Layout.setOnClickListener(dayClickListener);
		}

	}

    @Override
    public void onPillResult(Intent intent) {
		// Restarting id 102 drops the current result and runs TemperatureCardLoader again so new
		// entries appear; the intent is never read, which is why onResume can pass null.
		getLoaderManager().restartLoader(102, null, this);
    }

    @Override
    public androidx.loader.content.Loader<TemperatureCardData> onCreateLoader(int id, Bundle args) {
        // The id and arguments are ignored; the only loader this fragment starts uses id 102.
        return new TemperatureCardLoader(getActivity());
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        // initialize the temperature loader
		getLoaderManager().initLoader(102, null, this);
	}

    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (activity instanceof MonthListener) {
			host = (MonthListener)activity;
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

        // Title text
        TextView cardTitle = view.findViewById(R.id.card_title);
        if (cardTitle != null) {
            cardTitle.setText(R.string.body_temperature);
        }



		summaryText = view.findViewById(R.id.card_details);
		todayTemp = view.findViewById(R.id.today_temperature);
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
		chart = view.findViewById(R.id.linechart);


		// bindCard runs after every field is assigned, because it reads them all.
		bindCard(view);

		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}


	@Override
	public void onResume() {
		// Check if the time updated happened the same day we are showing for
		Calendar c1 = new GregorianCalendar();
		c1.setTimeInMillis(lastUpdated);

		Calendar today = Calendar.getInstance();
		// Refreshes labels and placeholders if the card was bound on an earlier day, for example
		// when the app resumes after midnight.
		if (!CalendarUtils.isSameDay(c1, today)) {
			View view = getView();
			if (view != null) {
				bindCard(view);
			}

		}

		// Reload data if day changed since
		if (data != null) {
			// Reloads when the loaded data belongs to another day; this is skipped until a load
			// has finished, or after onLoaderReset has cleared data.
			if (!CalendarUtils.isSameDay(today, data.getDate())) {
				onPillResult(null);
			}
		}
		super.onResume();
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);

	}

	////////////////////////////////////////////////////////////////////
	/// On Click Listeners
	////////////////////////////////////////////////////////////////////
	View.OnClickListener helpClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			// The help page lives in the parent fragment's child fragment manager under tag
			// "PeriodHelpFragment", so this card must sit inside a parent fragment.
			FragmentManager fm = getParentFragment().getChildFragmentManager();
			Fragment fragment = fm.findFragmentByTag("PeriodHelpFragment");
			if (fragment != null) {
				if (fragment instanceof HelpFragment) {
					// Remove previous help screen
					if (fragment.isVisible()) {
						// A visible help page is popped first; if it was this card's page the
						// click acts as a toggle and stops, otherwise the temperature page
						// replaces it below.
						fm.popBackStack();
						// Same Id, just toggle and stop here
						if  (((HelpFragment)fragment).getLayoutResId() == R.layout.temperature_help_page) {
							return;
						}
					}
				}
			}

			FragmentTransaction transaction = fm.beginTransaction();

			transaction.setCustomAnimations(R.anim.push_down_in, 0,
					R.anim.push_down_in, 0);
			transaction.replace(R.id.temperature_help_placeholder,
					HelpFragment.newInstance(R.layout.temperature_help_page),
					"PeriodHelpFragment");
			// The back stack entry lets popBackStack remove the page on the next click, and
			// committing with state loss allowed avoids an exception after state is saved.
			transaction.addToBackStack("help");
			transaction.commitAllowingStateLoss();

			// Try scrolling the help page to the top
			try {
				final View baseView = getParentFragment().getView();
				final View topView = getView();
				FrameLayout helpHolder = null;
				if (topView != null) {
					helpHolder = topView.findViewById(R.id.temperature_help_placeholder);
				}

				Activity hostAct = getActivity();
				final NestedScrollView scrollerView = hostAct.findViewById(R.id.main_holder);
				final AppBarLayout appBarLayout = hostAct.findViewById(R.id.appbar);
				if (scrollerView != null && baseView != null && topView != null &&
						helpHolder != null && appBarLayout != null) {
					// Run the scrolling later, after the fragment insertion has been completed
					scrollerView.postDelayed(new Runnable() {
						@Override
						public void run() {
							// If the parent view is taller than the card, the target is the card's
							// top less the card margin; otherwise the scroll goes further by the
							// height difference. For example, a parent of 900 and a card of 1200
							// give diffHeight -300, so the target is the card top plus 300.
							int scrollY = 0;
							int diffHeight = baseView.getHeight()-topView.getHeight();
							if (diffHeight > 0) {
								scrollY = -PeriodApp.getInstance().getResources().getDimensionPixelSize(R.dimen.card_layout_margin);
							} else {
								scrollY = -diffHeight;
							}


							scrollerView.scrollTo(0, topView.getTop() + scrollY);

							// Collapse the action app bar
							appBarLayout.setExpanded(false, true);
						}
					}, 410);
				}
			} catch (Exception x) {
				// Any failure while finding views or posting the scroll is only logged; the help
				// page has already been committed.
				Log.e(TAG, "smooth scrolling failed", x);
			}
		}
	};

	View.OnClickListener editClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			// Today's date is sent with Calendar.MONTH, which is zero-based, so January goes out
			// as 0.
			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);


			Intent intent = new Intent(getActivity(), SettingsDialogActivity.class);
			intent.putExtra("fragment_key", "EnterTempFragment");
			intent.putExtra("temperature_value_key", temperature);
			intent.putExtra("temperature_day_key", day);
			intent.putExtra("temperature_month_key", month);
			intent.putExtra("temperature_year_key", year);
			getActivity().startActivityForResult(intent, 10001);
		}
	};

	View.OnClickListener calendarClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);

			Intent intent = new Intent(getActivity(), DetailsDialogActivity.class);
			// Opens the month pager at the current year and month.
			intent.putExtra("details_fragment_key", "MonthPagerFragment");
			intent.putExtra("year_pager_key", year);
			intent.putExtra("month_pager_key", month);
			getActivity().startActivityForResult(intent, 10001);



		}
	};

	View.OnClickListener chartClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			// show details screen and show graphic right away
			Intent intent = new Intent(getActivity(), DetailsDialogActivity.class);

			// The chart and the graph button both open TempDetailFragment with request code 10010;
			// only chart_key differs, and true shows the graph at once.
			intent.putExtra("details_fragment_key", "TempDetailFragment");
			intent.putExtra("chart_key", true);

			getActivity().startActivityForResult(intent, 10010);
		}
	};

	View.OnClickListener detailsClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			// Show details screen but no graph
			Intent intent = new Intent(getActivity(), DetailsDialogActivity.class);

			intent.putExtra("details_fragment_key", "TempDetailFragment");
			intent.putExtra("chart_key", false);

			getActivity().startActivityForResult(intent, 10010);
		}
	};

	View.OnClickListener dayClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			Calendar cal = Calendar.getInstance();
			int day = 0;
			double temp = 0;

			// Each slot maps back to the offset bindCard used for its label, from day1 four days
			// ago to day4 yesterday. The shown value is parsed back, and a placeholder such as
			// "__._" fails to parse and is sent as 0. A view id matching no case sends today's
			// date with a temperature of 0.
			switch (view.getId()) {
				case R.id.day1_layout:
					cal.add(Calendar.DATE, -4);
					if (day1Temp != null) {
						try {
							temp = Double.parseDouble(day1Temp.getText().toString());
						} catch (NumberFormatException nfe) {
							temp = 0;
						}
					}
					break;
				case R.id.day2_layout:
					cal.add(Calendar.DATE, -3);
					if (day2Temp != null) {
						try {
							temp = Double.parseDouble(day2Temp.getText().toString());
						} catch (NumberFormatException nfe) {
							temp = 0;
						}
					}
					break;
				case R.id.day3_layout:
					cal.add(Calendar.DATE, -2);
					if (day3Temp != null) {
						try {
							temp = Double.parseDouble(day3Temp.getText().toString());
						} catch (NumberFormatException nfe) {
							temp = 0;
						}
					}
					break;
				case R.id.day4_layout:
					cal.add(Calendar.DATE, -1);
					if (day4Temp != null) {
						try {
							temp = Double.parseDouble(day4Temp.getText().toString());
						} catch (NumberFormatException nfe) {
							temp = 0;
						}
					}
					break;
			}
			day = cal.get(Calendar.DAY_OF_MONTH);
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);

			Intent intent = new Intent(getActivity(), SettingsDialogActivity.class);
			intent.putExtra("fragment_key", "EnterTempFragment");
			intent.putExtra("temperature_value_key", temp);
			intent.putExtra("temperature_day_key", day);
			intent.putExtra("temperature_month_key", month);
			intent.putExtra("temperature_year_key", year);
			getActivity().startActivityForResult(intent, 10001);
		}
	};

	@Override
	public void onLoadFinished(androidx.loader.content.Loader<TemperatureCardData> loader, TemperatureCardData data) {
		// Kept so onResume can compare data.getDate() with today; null data leaves the card as it
		// is.
		this.data = data;
		if (data != null) {
			this.temperature = data.getTemperature();
			// "??.?" marks a loaded day with no reading, which differs from the "__._" shown
			// before any load.
			todayTemp.setText((temperature > 0) ? Double.toString(temperature) : "??.?");

			ArrayList<Float> chartPoints = new ArrayList<>(5);
			TextView[] bars = new TextView[4];
			bars[0] = day1Temp;
			bars[1] = day2Temp;
			bars[2] = day3Temp;
			bars[3] = day4Temp;

			ArrayList<DatedValue> temperatures = data.getRecords();
			if (temperatures != null) {
				// At most four records are shown, and the i-th record fills the i-th slot, so
				// record order decides which day each value appears under. Slots past the record
				// count keep their placeholders.
				int numRecords = Math.min(4, temperatures.size());
				for (int i = 0; i < numRecords; i++) {
					DatedValue t = temperatures.get(i);
					TextView bar = bars[i];

					// Readings of zero or less show a placeholder and are left out of the chart.
					// For example, records 36.5, 0, 36.7, 36.6 with today at 36.8 plot four
					// points, and day2 shows "__._".
					if (t.amount > 0) {
						chartPoints.add((float) t.amount);
						bar.setText(String.valueOf(t.amount));
					} else {
						bar.setText("__._");
					}
				}
			}
			// Today's reading is appended after the earlier days, so it is the last chart point.
			if (temperature > 0) {
				chartPoints.add((float) temperature);
			}

			chart.setChartData(chartPoints.toArray(new Float[chartPoints.size()]));
		}
	}

	@Override
	public void onLoaderReset(androidx.loader.content.Loader<TemperatureCardData> loader) {
		// Clearing data turns off the day-change reload in onResume until the next load finishes.
		this.data = null;
	}

}
