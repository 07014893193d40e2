/*
 * Shows the cycle as a day-by-day scrolling list with a month spinner kept in step, opens a day
 * editor on tap, and offers text or PDF export from a floating menu. A CycleLoader (loader id 104)
 * delivers CycleData to onCycleDataLoaded, which fills the adapter, sets startCalendar, sets or
 * restores the scroll position and rebuilds the spinner from the start month up to the current
 * month. Scrolling and spinner selection update each other, guarded by suppressSelection and by
 * detaching the spinner listener. A confirmed day edit (request 10001) reloads the data; the PDF
 * activity's result (10030) dismisses the progress dialog and shares the file.
 */
package com.zenrelix.periodlite;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zenrelix.periodlite.utils.DayRecord;

import app.period.CalendarAdapter;
import app.period.CalendarUtils;
import app.period.CycleData;
import period.CycleLoader;
import app.period.HtmlUtils;
import period.DateSpinnerAdapter;
import app.period.PinLockManager;
import period.ThemeManager;
import app.ui.ProgressDialogFragment;
import app.ui.SelectionListener;
import backup.ActivityTracker;
import app.export.ExportTaskFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class CycleStreamActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks, SelectionListener {
    /**
     * Static, holding the most recently loaded data; set in onCycleDataLoaded and cleared in
     * onDestroy. Day taps and text exports do nothing while it is null.
     */
    public static CycleData cycleData;
    // Opens the symptoms editor for the tapped day
    View.OnClickListener dayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The tag packs the day as year * 10000 + month * 100 + day; the modulo and division
            // steps below split it back into its three parts.
            Integer dayIndex = (Integer) view.getTag();
            if (dayIndex != null) {
                if (cycleData != null) {
                    DayRecord record = null;
                    SparseArray entries = cycleData.getEntries();
                    if (entries == null) {
                        int day = dayIndex % 100;
                        int monthTmp = dayIndex % 10000;
                        int month = monthTmp / 100;
                        int year = dayIndex / 10000;
                        record = new DayRecord(year, month, day);
                    } else {
                        record = (DayRecord) entries.get(dayIndex);
                        // A day with no stored entry gets a new record built from the unpacked
                        // date, so the editor still opens.
                        if (record == null) {
                            int day = dayIndex % 100;
                            int monthTmp = dayIndex % 10000;
                            int month = monthTmp / 100;
                            int year = dayIndex / 10000;
                            record = new DayRecord(year, month, day);
                        }
                    }

                    // Opens MoreSymptomsFragment on page 0; request code 10001 is matched in
                    // onActivityResult to reload the data when the editor returns RESULT_OK.
                    Intent viewIntent = new Intent(CycleStreamActivity.this, SettingsDialogActivity.class);

                    String fragmentName = "MoreSymptomsFragment";
                    viewIntent.putExtra("fragment_key", fragmentName);
                    viewIntent.putExtra("day_record_key", record);
                    viewIntent.putExtra("active_page_key", 0);
                    startActivityForResult(viewIntent, 10001);
                }
            }
        }
    };
    // Listener when a month is selected in the spinner
    AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // applySpinnerSelection and scrollToMonthPosition raise this flag while they run, so
            // their own selection changes do not scroll the list again.
            if (suppressSelection == false) {
                scrollToMonthPosition(i);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };
    // Keeps the month spinner in sync with the scrolled list
    RecyclerView.OnScrollListener scrollListener =
            new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Reacts only once scrolling stops, so the spinner changes once per gesture
                    // rather than on every scrolled pixel.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // User finished scrolling, register calendar position
                        int position = findFirstVisiblePosition();
                        applySpinnerSelection(position);
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                }
            };
    View.OnClickListener exportClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Showing a dialog fragment after the state is saved throws IllegalStateException,
            // which is caught and ignored below; the resumed check blocks exports while paused.
            if (cycleData != null & resumed) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                try {
                    ProgressDialogFragment newFragment = ProgressDialogFragment
                            .newInstance(0, R.string.please_wait, false);
                    newFragment.show(fragmentManager, "export_progress_dialog");
                } catch (IllegalStateException e) {

                }

                // Check to see if we have a frag for this thread
                ExportTaskFragment mExportEntries = (ExportTaskFragment) fragmentManager
                        .findFragmentByTag("ExportTaskFragment");
                if (mExportEntries == null) {
                    mExportEntries = new ExportTaskFragment();
                    fragmentManager
                            .beginTransaction()
                            .add(mExportEntries, "ExportTaskFragment")
                            .commit();
                }

                // The export receives the spinner's selected index as its month position.
                mExportEntries.startExport(getApplicationContext(), cycleData, monthSpinner
                        .getSelectedItemPosition());

            }

        }
    };
    View.OnClickListener shareTextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            floatingMenu.close(false);
            menuBackground.setVisibility(View.GONE);
            // Passes null because exportClickListener never reads its view argument.
            exportClickListener.onClick(null);
        }
    };
    View.OnClickListener sharePdfListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            floatingMenu.close(false);
            menuBackground.setVisibility(View.GONE);
            startPdfExport();
        }
    };
    private RecyclerView recyclerView;
    private CalendarAdapter cycleAdapter;
    private LinearLayoutManager layoutManager;
    private TextView titleView;
    private Spinner monthSpinner;
    // First calendar date shown in the list
    private Calendar startCalendar = null;
    // Set while the list or the spinner is changed programmatically
    private boolean suppressSelection = false;
    // when first loading the data go to the current date
    private boolean firstLoad = true;
    /**
     * Cleared in onPause and set in onResume; read only by the export listener.
     */
    private boolean resumed = true;
    private RelativeLayout menuBackground;
    private FloatingActionMenu floatingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeManager.applyHomeTheme(this);
        setContentView(R.layout.cycle_stream);
        // firstLoad stays true only on a fresh start, so a recreated activity does not jump back
        // to the current day when data arrives.
        if (savedInstanceState == null) {
            firstLoad = true;
        } else {
            firstLoad = false;
        }

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Get a reference to the RecyclerView
        recyclerView = findViewById(R.id.list);
        titleView = findViewById(R.id.title);

        monthSpinner = findViewById(R.id.spinner_nav);
        monthSpinner.setOnItemSelectedListener(spinnerListener);
        // this is a performance optimization when the contents
        // don't affect the layout size
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Create an adapter and supply the data to be displayed
        cycleAdapter = new CalendarAdapter(this, dayClickListener);
        // Connect the adapter with the recycler view
        recyclerView.setAdapter(cycleAdapter);

        // setOnScrollListener replaces any listener set before it.
        recyclerView.setOnScrollListener(scrollListener);

        // Set up the floating action button
        FloatingActionButton fab = findViewById(R.id.fab);
        menuBackground = findViewById(R.id.floating_menu_background);
        floatingMenu = findViewById(R.id.floating_menu);

        // The plain action button stays hidden; the floating menu offers the share actions
        // instead.
        fab.setVisibility(View.GONE);

        floatingMenu.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (floatingMenu.isOpened()) {
                    floatingMenu.close(false);
                    menuBackground.setVisibility(View.GONE);
                } else {
                    floatingMenu.open(true);
                    menuBackground.setVisibility(View.VISIBLE);
                }
            }
        });
        setupFloatingMenuAnimation();
        floatingMenu.setVisibility(View.VISIBLE);
        com.github.clans.fab.FloatingActionButton shareTextAction = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.share_text);
        shareTextAction.setOnClickListener(shareTextListener);
        com.github.clans.fab.FloatingActionButton sharePdfAction = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.share_pdf);
        sharePdfAction.setOnClickListener(sharePdfListener);
        menuBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuBackground.setVisibility(View.GONE);
                floatingMenu.close(false);
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Clears the static data so it is not kept after this activity is gone.
        cycleData = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause so export taps arriving during the pause are refused.
        resumed = false;
        super.onPause();
        ActivityTracker.activityPaused();
        PinLockManager.getInstance().markActive();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;

        // initLoader reuses an existing loader with id 104 and its last result, so resuming does
        // not force a reload; loadCycleData uses restartLoader for that.
        getSupportLoaderManager().initLoader(104, null, this);
        ActivityTracker.activityResumed();
        PinLockManager.getInstance().showLockIfNeeded(this);
    }

    /**
     * Selects the spinner month that contains the given list position, or shows the
     * plain title when no data is loaded yet
     */
    private void applySpinnerSelection(int firstVisiblePosition) {
        try {
            suppressSelection = true;
            if (startCalendar != null) {
                Calendar calendar = (Calendar) startCalendar.clone();
                calendar.add(Calendar.DATE, firstVisiblePosition);
                // Calendar.MONTH is zero-based; with the start in month 10 and the visible day in
                // month 1 of the next year this gives 12 + 1 - 10 = 3, the fourth spinner entry.
                int lastMonthPosition =
                        (calendar.get(Calendar.YEAR) - startCalendar.get(Calendar.YEAR)) * 12
                                + calendar.get(Calendar.MONTH) - startCalendar.get(Calendar.MONTH);
                // prevent callback-ing the even itself
                monthSpinner.setOnItemSelectedListener(null);
                // A position beyond the spinner's months selects the last entry instead.
                if (monthSpinner.getCount() > lastMonthPosition) {
                    monthSpinner.setSelection(lastMonthPosition, false);
                } else {
                    monthSpinner.setSelection(monthSpinner.getCount() - 1, false);
                }
            } else {
                titleView.setText(R.string.menstural_cycles);
            }
        } catch (Exception e) {
            Log.e("CycleStreamActivity", "changeTitle", e);
        } finally {
            // The flag is lowered and the listener reattached even after an exception or when no
            // start date exists yet.
            suppressSelection = false;
            monthSpinner.setOnItemSelectedListener(spinnerListener);
        }

    }

    /**
     * Icon toggle animation for the floating share menu
     */
    private void setupFloatingMenuAnimation() {
        AnimatorSet iconsAnim = new AnimatorSet();
        // The icon shrinks over 50 ms, then grows back over 150 ms; the drawable swap happens as
        // the grow step starts, while the icon is smallest.
        ObjectAnimator shrinkXAnim = ObjectAnimator.ofFloat(floatingMenu.getMenuIconView(), "scaleX",
                1f, 0.2f);
        ObjectAnimator shrinkYAnim = ObjectAnimator.ofFloat(floatingMenu.getMenuIconView(), "scaleY",
                1f, 0.2f);

        ObjectAnimator growXAnim = ObjectAnimator.ofFloat(floatingMenu.getMenuIconView(), "scaleX",
                0.2f, 1f);
        ObjectAnimator growYAnim = ObjectAnimator.ofFloat(floatingMenu.getMenuIconView(), "scaleY",
                0.2f, 1f);
        shrinkXAnim.setDuration(50);
        shrinkYAnim.setDuration(50);
        growXAnim.setDuration(150);
        growYAnim.setDuration(150);
        growXAnim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                // The icon is chosen from the menu's open state at the moment the grow step
                // starts.
                floatingMenu.getMenuIconView().setImageResource(
                        floatingMenu.isOpened() ? R.drawable.ic_share_action : R.drawable.ic_close_18);
            }

        });
        iconsAnim.play(shrinkXAnim).with(shrinkYAnim);
        iconsAnim.play(growXAnim).with(growYAnim).after(shrinkXAnim);
        // The overshoot makes each scale briefly pass its end value before it settles.
        iconsAnim.setInterpolator(new OvershootInterpolator(2f));

        floatingMenu.setIconToggleAnimatorSet(iconsAnim);
    }

    /**
     * The progress dialog shown here is dismissed in onActivityResult for request 10030, whatever
     * the result code.
     */
    private void startPdfExport() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        try {
            ProgressDialogFragment newFragment = ProgressDialogFragment
                    .newInstance(0, R.string.please_wait, false);
            newFragment.show(fragmentManager, "export_progress_dialog");
        } catch (IllegalStateException e) {

        }

        Intent intent = new Intent(CycleStreamActivity.this, CycleStreamPdfActivity.class);
        intent.putExtra("exportPosition", monthSpinner.getSelectedItemPosition());
        // Call the activity that generates the file to share
        startActivityForResult(intent, 10030);
    }

    private int findFirstVisiblePosition() {
        // Falls back to the first partly visible row when none is fully visible, such as a row
        // taller than the list; with no rows both calls return -1.
        int visible = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (visible < 0) {
            visible = layoutManager.findFirstVisibleItemPosition();
        }

        return visible;
    }

    private void scrollToMonthPosition(int monthPosition) {
        try {
            suppressSelection = true;

            // Month 0 scrolls to the top of the list; later months scroll to the first day of that
            // month.
            int position = 0;
            // Scroll the list to the right position
            if (monthPosition > 0) {
                // startCalendar must be set here; when it is null the exception is caught and
                // logged and the list stays where it was.
                Calendar calendar = (Calendar) startCalendar.clone();
                calendar.set(Calendar.DATE, 1);
                calendar.add(Calendar.MONTH, monthPosition);
                // Each row is one day counted from startCalendar, so the day count to the first of
                // the chosen month serves as the list index.
                position = CalendarUtils.daysBetween(calendar, startCalendar);
            }

            recyclerView.scrollToPosition(position);

        } catch (Exception e) {
            Log.e("CycleStreamActivity", "scrollToMonthPosition", e);
        } finally {
            suppressSelection = false;
        }

    }

    /**
     * A null list hides the spinner and shows the plain title instead.
     */
    private void populateMonthSpinner(ArrayList monthList) {
        if (monthList != null) {
            titleView.setVisibility(View.GONE);
            monthSpinner.setVisibility(View.VISIBLE);
            DateSpinnerAdapter monthSpinnerAdapter = new DateSpinnerAdapter(this, monthList);
            monthSpinner.setAdapter(monthSpinnerAdapter);
        } else {
            monthSpinner.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called to share an exported PDF
     */
    private void shareExportedPdf(Intent data) {
        ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(this).setType("application/pdf");

        String[] recipients = {""};
        String appTitle = getString(R.string.app_name);
        if (data != null) {
            // The subject carries the exportMonth extra only when the result intent is present.
            appTitle = appTitle + " - " + data.getStringExtra("exportMonth");
        }
        builder.setSubject(appTitle);
        SpannableStringBuilder spanned = new SpannableStringBuilder();
        String signature = getString(R.string.share_signature);
        spanned.append(signature.substring(2));

        String html = HtmlUtils.toHtml(spanned);
        builder.setHtmlText("<!DOCTYPE html><html><body><p>" + html + "</p></body></html>");
        builder.setEmailTo(recipients);
        Intent shareIntent = builder.getIntent();

        // Attach the file to the PDF email
        File root = getCacheDir();
        // The PDF in the cache directory is passed as a content URI from the FileProvider with
        // this authority, not as a raw file path.
        shareIntent.putExtra(Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(
                        this,
                        "com.zenrelix.periodlite.attach.fileprovider", new File(
                                root.getAbsolutePath() + "/BloomExport.pdf")));
        // When no activity takes the share intent directly, it is retried through a chooser
        // started as a new task.
        try {
            startActivity(shareIntent);
        } catch (ActivityNotFoundException ex) {
            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share));
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(shareIntent);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // not needed
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onCycleDataLoaded(loader, (CycleData) data);
    }

    public void onCycleDataLoaded(Loader loader, CycleData data) {
        Log.d("CycleStreamActivity", "onLoadFinished: " + data);
        if (data != null) {
            cycleData = data;

            // Scroll position is lost after adapter update
            // all this is a skunk method to restore it if our data change didn't "invalidate" it
            Parcelable listState = layoutManager.onSaveInstanceState();
            boolean wasInit = false;
            // Only an adapter that already held data has a scroll position worth restoring.
            if (cycleAdapter.getData() != null) {
                wasInit = true;
            }

            cycleAdapter.setData(cycleData);
            // startCalendar is read from the adapter after the new data is set, so every later
            // month and position calculation is relative to it.
            startCalendar = cycleAdapter.getCurrentDate();
            final Calendar lastCalendar = Calendar.getInstance();

            // Restore the scroll position
            if (firstLoad == true) {
                firstLoad = false;
                // On first load show the current day
                recyclerView.scrollToPosition(cycleData.getCycleDay() - 1);
            } else if (wasInit == true) {
                layoutManager.onRestoreInstanceState(listState);
            }

            // build the spinner items
            ArrayList monthList = new ArrayList();
            // Entries start at the first of the start month and advance a month at a time up to
            // and including the current month; a start in month 10 with today in month 1 of the
            // next year gives four entries.
            Calendar appearingDate = (Calendar) startCalendar.clone();
            appearingDate.set(Calendar.DATE, 1);
            while (appearingDate.before(lastCalendar) || CalendarUtils.isSameDay(appearingDate, lastCalendar)) {
                String monthTitle = cycleAdapter.formatDate(appearingDate);
                monthList.add(monthTitle);
                appearingDate.add(Calendar.MONTH, 1);
            }
            populateMonthSpinner(monthList);

            // changing the month spinner ui state
            applySpinnerSelection(cycleData.getCycleDay() - 1);
        }
    }

    public void loadCycleData() {
        // restartLoader discards the previous result and loads again, unlike initLoader in
        // onResume.
        getSupportLoaderManager().restartLoader(104, null, this);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        CycleLoader cycleDataLoader = new CycleLoader(this);
        return cycleDataLoader;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("CycleStreamActivity", "onActivityResult: " + requestCode + "," + resultCode + "," + data);

        // Only a confirmed edit from the day editor triggers a reload.
        if (resultCode == RESULT_OK && requestCode == 10001) {
            loadCycleData();
        }
        if (requestCode == 10030) {

            ProgressDialogFragment fragment =
                    (ProgressDialogFragment) getSupportFragmentManager().findFragmentByTag(
                            "export_progress_dialog");
            if (fragment != null) {
                // dismissAllowingStateLoss avoids an exception when the state is already saved.
                fragment.dismissAllowingStateLoss();
            }
            if (resultCode == RESULT_OK) {
                // The file is shared only when the PDF activity reports RESULT_OK.
                shareExportedPdf(data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open share menu instead of leaving the screen.
        if (floatingMenu.isOpened()) {
            menuBackground.setVisibility(View.GONE);
            floatingMenu.close(false);
        } else {
            try {
                // An IllegalStateException from the default back handling is ignored.
                super.onBackPressed();
            } catch (IllegalStateException e) {

            }
        }
    }

    @Override
    public void onSelected(Boolean success, int requestCode, int selectionID, String fileName,
                           String exportMonth) {
        // SelectionListener callback: dismisses the export progress dialog, then shares only when
        // success is true and fileName is not null.
        ProgressDialogFragment fragment =
                (ProgressDialogFragment) getSupportFragmentManager().findFragmentByTag(
                        "export_progress_dialog");
        if (fragment != null) {
            fragment.dismissAllowingStateLoss();
        }
        // If there is an export file, attempt sharing it immediately
        if (success && fileName != null) {
            // Share an HTML document
            ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(this).setType("text/html");

            String[] recipients = {""};
            builder.setSubject(getString(R.string.app_name) + " - " + exportMonth);
            // The fileName argument is placed inside the HTML body sent with the share intent.
            builder.setHtmlText("<!DOCTYPE html><html><body><p>" + fileName + "</p></body></html>");
            builder.setEmailTo(recipients);
            Intent shareIntent = builder.getIntent();
            try {
                startActivity(shareIntent);
            } catch (ActivityNotFoundException ex) {
                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share));
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(shareIntent);
            }
        }
    }
}
