/*
 * Loads and shows a full-screen interstitial ad under timing rules stored in the
 * "period_interstitial_data" preferences. loadAd checks shouldShowAd and requests an ad. The load
 * callback keeps it in the static loadedAd, and showAd displays it when the same checks still
 * pass, saving the show time. The ad callbacks clear loadedAd once it appears and call loadAd
 * again on dismissal, so loads and shows alternate. AdTimestamps receives the load time while an
 * ad waits and is set to 0 after a show, a dismissal or a failed load.
 */
package app.period;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.zenrelix.periodlite.PeriodApp;

import java.util.Calendar;

import ads.AdSession;
import ads.AdTimestamps;

public abstract class InterstitialController {

    /**
     * Holds the ad that is loaded and not yet shown; null until a load succeeds, and null again
     * once it appears on screen.
     */
    public static InterstitialAd loadedAd;
    private static final String TAG = "InterstitialController";

    /**
     * Set by showAd after show returns, and cleared at the start of every loadAd, including the
     * reload after dismissal.
     */
    public static boolean interstitialShowing = false;

    /**
     * Requests a new ad only when shouldShowAd allows it. Any exception from the setup is logged
     * and swallowed, so a failed start leaves loadedAd as it was.
     */
    @SuppressWarnings("deprecation")
    public static void loadAd(final Context context) {
        try {
            interstitialShowing = false;
            if (!shouldShowAd(context)) {
                return;
            }
            AdSession.prepare();
            InterstitialAd.load(context,"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new AdRequest.Builder().build(),
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            setLoadedAd(interstitialAd);
                            // Records when the ad became available; a show, a dismissal or a
                            // failed load resets this to 0.
                            AdTimestamps.setLastShownTime(Calendar.getInstance().getTimeInMillis());
                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Clearing here keeps showAd from presenting the same ad
                                    // object twice.
                                    setLoadedAd(null);
                                    Log.d(TAG, "The ad was shown.");
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    Log.d(TAG, "The ad failed to show.");
                                }

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    Log.d(TAG, "The ad was dismissed.");
                                    // Called when fullscreen content is dismissed.
                                    AdTimestamps.setLastShownTime(0);
                                    // The reload still goes through shouldShowAd. If the ad is
                                    // dismissed within 60 seconds of the saved show time, no
                                    // request is made, and loadedAd stays null until loadAd is
                                    // called again.
                                    loadAd(context);
                                }
                            });
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            AdTimestamps.setLastShownTime(0);
                        }
                    });
        } catch (Exception e) {
            Log.e(TAG, "createInterstitial", e);
        }
    }

    /**
     * Allows ads only once 86,400,000 ms (24 hours) have passed since the stored first-check time
     * and 60,000 ms since the last saved show. Example: a first check at T stores T, so ads are
     * refused until T + 86,400,000; after a show at S, the next is allowed from S + 60,000.
     */
    public static boolean shouldShowAd(Context context) {
        boolean result;
        SharedPreferences period = context.getSharedPreferences("period_interstitial_data", Context.MODE_PRIVATE);
        long installedDate = period.getLong("instaled_date_key", 0);
        // The first check on a device stores the current time, so the one-day wait counts from
        // that check, including one made by showAd.
        if (installedDate == 0) {
            installedDate = System.currentTimeMillis();
            SharedPreferences.Editor ed = period.edit();
            ed.putLong("instaled_date_key", installedDate);
            ed.apply();
        }
        // no ads during the first day after install
        long allowedRunDate = installedDate + 86400000L;
        boolean afterInstall = System.currentTimeMillis() >= allowedRunDate;
        if (!afterInstall) {
            result = false;
        } else {
            // With no saved show, the default 0 gives 60,000, which has long passed, so the
            // interval check succeeds.
            long nextRunDate = period.getLong("last_run_date_key", 0) + 60000L;
            boolean intervalPassed = System.currentTimeMillis() >= nextRunDate;
            result = intervalPassed;
        }

        return result;
    }

    /**
     * Stamps the current time as the last show for the 60-second spacing; errors are only logged.
     */
    public static void saveLastRunDate(Context context) {
        try {
            SharedPreferences period = context.getSharedPreferences("period_interstitial_data", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = period.edit();
            edit.putLong("last_run_date_key", System.currentTimeMillis());
            edit.apply();

        } catch (Exception e) {
            Log.e(TAG, "putLastRunDate", e);
        }
    }

    public static void setLoadedAd(InterstitialAd interstitialAd) {
        loadedAd = interstitialAd;
    }

    /**
     * Returns true only if an ad was loaded, shouldShowAd agreed and show ran without an
     * exception. A null activity leaves context null, so the result is false.
     */
    @SuppressWarnings("deprecation")
    public static boolean showAd(Activity activity) {
        Context context = null;
        try {
            if ( activity != null) {
                context = activity.getApplicationContext();
            }
        } catch (Exception e) {
            // If reading the application context throws, the app-wide instance is used instead.
            context = PeriodApp.getInstance();
            Log.e(TAG, "home activity getcontext error", e);
        }

        if (loadedAd != null && context != null && shouldShowAd(context)) {
            try {
                // The show time is saved before show is called, so even a failing show blocks the
                // next ad for 60 seconds.
                saveLastRunDate(context);
                loadedAd.show(activity);
                interstitialShowing = true;
                AdTimestamps.setLastShownTime(0);
                return true;
            } catch (Exception e) {
                Log.e(TAG, "Interstitial show failed", e);
            }
        }
        return false;

    }
}
