/*
 * Runs the first-launch setup wizard as a six-page pager, with pages in the order added in
 * onCreate: welcome, backup login, period date, cycle length, period length and theme. The prev,
 * next and text buttons move between pages, and updateButtons reconfigures them for each page. The
 * login and date pages are reached by the fixed indices 1 and 2, so that order must not change.
 * The injected CycleInfo, exposed through getWizardData, holds the wizard's values; the last
 * page's button saves it through MasterDataManager and opens the home screen. The login and backup
 * flags and the current page survive recreation through the saved instance state.
 */
package com.zenrelix.periodlite;

import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pixelcan.inkpageindicator.InkPageIndicator;
import com.zenrelix.periodlite.view.NonSwipeableViewPager;
import com.zenrelix.periodlite.view.DurationScroller;

import app.pager.OffsetFragment;
import app.period.CycleInfo;
import app.period.MasterDataManager;
import app.period.NotificationHelper;
import period.ThemeManager;
import app.setup.wizard.BackupLoginFragment;
import app.setup.wizard.CycleLengthFragment;
import app.setup.wizard.PeriodDateFragment;
import app.setup.wizard.PeriodLengthFragment;
import app.setup.wizard.ThemeFragment;
import app.setup.wizard.WelcomeFragment;
import app.ui.ProgressDialogFragment;
import backup.AccountPrefs;
import backup.BackupCallback;
import backup.BackupFragment;
import backup.BackupResult;
import backup.ActivityTracker;

import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.inject.Inject;

public class SetupActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, BackupCallback {

    @BindView(R.id.indicator) InkPageIndicator inkPageIndicator;
    @BindView(R.id.pager) NonSwipeableViewPager mPager;
    private SetupPagerAdapter pagerAdapter;
    @BindView(R.id.prev_button) AppCompatButton mPrevButton;
    @BindView(R.id.next_button) AppCompatButton mNextButton;
    @BindView(R.id.text_button) AppCompatButton mTextButton;
    /**
     * Changed from outside through setUserLoggedIn. While it is false, next on the login page may
     * log in instead of advancing, and a drag with a stored account starts a backup sync.
     */
    private boolean userLoggedIn = false;
    /**
     * When true, saveWizardData keeps the values already in wizardData instead of overwriting them
     * with defaults.
     */
    private boolean dataFromBackup = false;

    @Inject CycleInfo wizardData;

    @OnClick(R.id.next_button)
    public void nextClick(View v) {
        // On the login page, next attempts a login instead of moving on only when the user is not
        // logged in, the screen is portrait, the keyboard is up and both fields are filled. In
        // that case the pager does not move. Every other case, and every other page, advances one
        // page.
        int currentPage = mPager.getCurrentItem();
        if (currentPage == 1) {
            // Login page: log in directly when the keyboard is open and both fields are filled
            BackupLoginFragment loginFragment = (BackupLoginFragment) pagerAdapter.instantiateItem(mPager, 1);
            if (loginFragment != null) {
                if (!isUserLoggedIn() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (isKeyboardVisible() && !TextUtils.isEmpty(loginFragment.getEmail()) && !TextUtils.isEmpty(loginFragment.getPassword())) {
                        loginFragment.attemptLogin();
                    } else {
                        mPager.setCurrentItem(mPager.getCurrentItem() + 1);
                    }
                } else {
                    mPager.setCurrentItem(mPager.getCurrentItem() + 1);
                }
            } else {
                mPager.setCurrentItem(mPager.getCurrentItem() + 1);
            }
        } else {
            mPager.setCurrentItem(mPager.getCurrentItem() + 1);
        }
        updateButtons();
    }

    /**
     * Treats the keyboard as open when the part of the root view hidden below the visible frame
     * exceeds 15% of the root height. For example, a 2000 px root whose visible frame ends at 1400
     * px hides 600 px, which is more than 300, so the keyboard counts as open.
     */
    private boolean isKeyboardVisible() {
        View root = findViewById(R.id.setup_content);
        if (root != null) {
            Rect r = new Rect();
            root.getWindowVisibleDisplayFrame(r);
            int screenHeight = root.getRootView().getHeight();
            int keypadHeight = screenHeight - r.bottom;
            return keypadHeight > screenHeight * 0.15;
        }
        return false;
    }

    /**
     * Returns false, which keeps the wizard open, when the save fails or throws.
     */
    private boolean saveWizardData() {
        try {
            // On a fresh setup, the lengths entered in the wizard are copied into the setting
            // fields, so a 28-day cycle gives cycleLengthSetting 28. Data restored from backup
            // keeps its own values; isDerived is set in both cases.
            if (!dataFromBackup) {
                wizardData.lutealLength = 14;
                wizardData.ovulationOffset = 0;
                wizardData.useCustomLengths = false;
                wizardData.lutealLengthSetting = 14;
                wizardData.cycleLengthSetting = wizardData.cycleLength;
                wizardData.periodLengthSetting = wizardData.periodLength;
                wizardData.fertileStartOffset = 5;
                wizardData.fertileEndOffset = 1;
            }

            wizardData.isDerived = true;

            if (!MasterDataManager.save(getApplicationContext(), wizardData)) {
                return false;
            }

            return true;
        } catch (Exception e) {
            Log.e("SetupActivity", "Error saving wizard data", e);
            return false;
        }
    }

    /**
     * Shows a progress dialog and starts the sync on a headless BackupFragment, passing this
     * activity, which implements BackupCallback, so the outcome can arrive in onBackupResult. Any
     * exception is logged.
     */
    private void startBackupSync() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            ProgressDialogFragment progress = ProgressDialogFragment.newInstance(
                    0, R.string.please_wait, false);
            progress.show(fm, "backup_progress_dialog");

            // An existing task fragment is reused by tag, so starting the sync again does not add
            // a second one.
            BackupFragment backupFrg = (BackupFragment) fm.findFragmentByTag("BackupTaskFragment");
            if (backupFrg == null) {
                backupFrg = new BackupFragment();
                fm.beginTransaction()
                        .add(backupFrg, "BackupTaskFragment")
                        .commit();
            }
            backupFrg.syncBackup(this, true);
        } catch (Exception e) {
            Log.e("SetupActivity", "startBackupSync", e);
        }
    }

    /**
     * Must be called after every page change, because the pager's own page callbacks here never
     * touch the buttons; every navigation path in this class calls it.
     */
    private void updateButtons() {
        int page = mPager.getCurrentItem();

        if (page == 0) {
            // First page: agree button only
            mPrevButton.setVisibility(View.INVISIBLE);
            mNextButton.setVisibility(View.GONE);
            mTextButton.setText(R.string.agree);
            mTextButton.setVisibility(View.VISIBLE);
        } else if (page == pagerAdapter.getCount() - 1) {
            // Last page: prev + done
            mPrevButton.setVisibility(View.VISIBLE);
            mNextButton.setVisibility(View.GONE);
            mTextButton.setText(R.string.done_label);
            mTextButton.setVisibility(View.VISIBLE);
        } else {
            // Middle pages: prev + next
            mPrevButton.setVisibility(View.VISIBLE);
            mTextButton.setVisibility(View.GONE);

            // On page 2, this method leaves the next button's visibility as it was and passes the
            // stored start date to the date page's validateDate.
            if (page == 2) {
                // Date page decides about the next button itself
                PeriodDateFragment dateFragment = (PeriodDateFragment) pagerAdapter.instantiateItem(mPager, 2);
                if (dateFragment != null) {
                    dateFragment.validateDate(wizardData.startYear, wizardData.startMonth, wizardData.startDay);
                }
            } else {
                mNextButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the layout inflates with it.
        ThemeManager.applyHomeTheme(this);
        setContentView(R.layout.setup);

        Window window = getWindow();
        // Clearing the translucent flag and enabling system bar backgrounds lets setStatusBarColor
        // take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ThemeManager.getPrimaryDarkColor(this));

        ButterKnife.bind(this);
        PeriodApp app = (PeriodApp) getApplication();
        // Injection fills wizardData, which updateButtons reads below when the restored page is
        // the date page.
        app.getAppComponent().inject(this);

        // The order of addFragment calls defines the page indices used throughout this class.
        pagerAdapter = new SetupPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(WelcomeFragment.newInstance());
        pagerAdapter.addFragment(BackupLoginFragment.newInstance());
        pagerAdapter.addFragment(PeriodDateFragment.newInstance());
        pagerAdapter.addFragment(CycleLengthFragment.newInstance());
        pagerAdapter.addFragment(PeriodLengthFragment.newInstance());
        pagerAdapter.addFragment(ThemeFragment.newInstance());

        mPager.addOnPageChangeListener(this);
        mPager.setAdapter(pagerAdapter);
        inkPageIndicator.setViewPager(mPager);

        // Replace the pager's scroller with one that takes 400 ms
        try {
            // The private mScroller field is reached by reflection, so the custom duration depends
            // on ViewPager keeping that internal field name.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            DurationScroller scroller = new DurationScroller(mPager.getContext(),
                    new DecelerateInterpolator());
            scroller.setDuration(400);
            mScroller.set(mPager, scroller);
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
            // Fall back to default scroller
        }

        // The flags and page are restored before updateButtons so the buttons match the restored
        // page; the keys are the ones written in onSaveInstanceState.
        if (savedInstanceState != null) {
            userLoggedIn = savedInstanceState.getBoolean("userLoggedIn", false);
            dataFromBackup = savedInstanceState.getBoolean("dataFromBackup", false);
            mPager.setCurrentItem(savedInstanceState.getInt("pageItem", 0));
        }

        updateButtons();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Gives the two visible pages matching offsets. For position 2 and offset 0.3, floatPos is
        // 2.3, intPos is 2 and offset is 0.3, so page 2 gets 0.3 and page 3 gets -0.7. The (x + 1)
        // % 1 step keeps the offset within 0 to 1.
        float floatPos = position + positionOffset;
        int intPos = (int) Math.floor(floatPos);
        float posOffset = floatPos % 1;
        float offset = (posOffset + 1) % 1;

        // At or past the last index there is no page to update.
        if (intPos == pagerAdapter.getCount()) {
            return;
        }

        Fragment leftFragment = null;
        Fragment rightFragment = null;

        // getItem returns the instance from the adapter's list, which after recreation may not be
        // the attached one, so an unattached instance is swapped for the one instantiateItem
        // finds.
        leftFragment = pagerAdapter.getItem(intPos);
        if (leftFragment != null && !leftFragment.isAdded()) {
            leftFragment = (Fragment) pagerAdapter.instantiateItem(mPager, intPos);
        }

        // The last page has no right neighbour, so only the left page gets an offset there.
        if (intPos < pagerAdapter.getCount() - 1) {
            rightFragment = pagerAdapter.getItem(intPos + 1);
        }

        if (rightFragment != null && !rightFragment.isAdded()) {
            rightFragment = (Fragment) pagerAdapter.instantiateItem(mPager, intPos + 1);
        }
        if (leftFragment != null && leftFragment instanceof OffsetFragment) {
            OffsetFragment pagerFragment = (OffsetFragment) leftFragment;
            pagerFragment.setOffset(offset);
        }

        if (leftFragment != null && rightFragment instanceof OffsetFragment) {
            OffsetFragment pagerFragment = (OffsetFragment) rightFragment;
            pagerFragment.setOffset(offset - 1);
        }
    }

    @OnClick(R.id.prev_button)
    public void prevClick(View view) {
        mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        updateButtons();
    }

    @OnClick(R.id.text_button)
    public void textBtnClick(View view) {
        int page = mPager.getCurrentItem();
        // On the last page, a failed save returns before openHome and updateButtons, so the wizard
        // stays on the done page.
        if (page == pagerAdapter.getCount() - 1) {
            // Last page: finish setup
            if (!saveWizardData()) {
                return;
            }
            StartActivity.openHome(this, null);
            finish();
        } else {
            int currentPage = mPager.getCurrentItem();
            mPager.setCurrentItem(mPager.getCurrentItem() + 1);
            // After the first page, request the notification permission
            if (currentPage == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The permission request is posted to the main looper so it runs after this click
                // handler, once the move off the first page has been issued; it is posted only on
                // API 33 and later.
                new Handler(Looper.getMainLooper()).post(this::requestNotificationPermission);
            }
        }
        updateButtons();
    }

    @Override
    public void onPageSelected(int pageItem) {
    }

    @Override
    public void onPageScrollStateChanged(int pageItem) {
        // The keyboard is hidden whenever the scroll state is not dragging, and login errors are
        // cleared whenever the pager settles or goes idle.
        if (pageItem != ViewPager.SCROLL_STATE_DRAGGING) {
            hideKeyboard();
        }

        if (pageItem == ViewPager.SCROLL_STATE_IDLE || pageItem == ViewPager.SCROLL_STATE_SETTLING) {
            BackupLoginFragment login = (BackupLoginFragment) pagerAdapter.instantiateItem(mPager, 1);
            if (login != null) {
                login.clearErrors();
            }
        }

        // Each drag start with a stored account while userLoggedIn is still false starts a backup
        // sync.
        if (pageItem == ViewPager.SCROLL_STATE_DRAGGING) {
            if (!isUserLoggedIn() && AccountPrefs.isLoggedIn(this)) {
                startBackupSync();
            }
        }
    }

    @Override
    public void onBackupResult(BackupResult result, int requestCode) {
        // Results are routed to the attached login page, found through instantiateItem.
        BackupLoginFragment loginFragment = (BackupLoginFragment) pagerAdapter.instantiateItem(mPager, 1);
        if (loginFragment != null) {
            loginFragment.handleBackupResult(result, requestCode);
        }
    }

    public static class SetupPagerAdapter extends FragmentPagerAdapter {

        /**
         * Raw list of pages in display order; getItem casts each entry back to Fragment.
         */
        private final ArrayList fragments;

        public SetupPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments = new ArrayList();
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) fragments.get(position);
        }

        public void addFragment(Fragment f) {
            fragments.add(f);
        }
    }

    /**
     * Advances without the login-page check in nextClick, then refreshes the buttons.
     */
    public void goToNextPage() {
        mPager.setCurrentItem(mPager.getCurrentItem() + 1);
        updateButtons();
    }

    public int getCurrentPageIndex() {
        return mPager.getCurrentItem();
    }

    public CycleInfo getWizardData() {
        return wizardData;
    }

    public void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public boolean isDataFromBackup() {
        return dataFromBackup;
    }

    public boolean isUserLoggedIn() {
        return userLoggedIn;
    }

    public void setUserLoggedIn(boolean value) {
        this.userLoggedIn = value;
    }

    public void setDataFromBackup(boolean value) {
        this.dataFromBackup = value;
    }

    public void refreshDatePage() {
        // Calls restoreFromInfo on the attached date page at index 2.
        PeriodDateFragment dateFragment = (PeriodDateFragment) pagerAdapter.instantiateItem(mPager, 2);
        if (dateFragment != null) {
            dateFragment.restoreFromInfo();
        }
    }

    /**
     * Lets callers override the next button; a later updateButtons on any middle page other than 2
     * sets it back to visible.
     */
    public void setNextButtonVisibility(int visibility) {
        mNextButton.setVisibility(visibility);
    }

    public void requestNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, and the request is skipped
        // when it is already granted; 101 ties the request to onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 101);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101) {
            // Channels are created only when the first result is a grant. An empty result array,
            // which Android delivers when the request is interrupted, is ignored.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                NotificationHelper.create(this).createChannels();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityTracker.activityPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.activityResumed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are the ones read back in onCreate.
        outState.putInt("pageItem", mPager.getCurrentItem());
        outState.putBoolean("userLoggedIn", userLoggedIn);
        outState.putBoolean("dataFromBackup", dataFromBackup);
    }
}
