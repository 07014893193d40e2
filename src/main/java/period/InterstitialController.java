/*
 * Loads and shows a full-screen interstitial ad through the Mobile Ads SDK, behind a gate kept in
 * shared preferences: no ads for 24 hours after the first gate check, then at least a minute
 * between showings. loadInterstitial keeps a loaded ad in the static interstitialAd field.
 * showInterstitial shows that ad and records the run time the gate reads. Dismissing an ad starts
 * the next load.
 */
package period;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.ads.CooldownTimer;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.zenrelix.periodlite.PeriodApp;

import java.util.Calendar;

public class InterstitialController {

    public static final String PREFS = "period_interstitial_data";
    public static final String INSTALL_DATE_KEY = "instaled_date_key";
    public static final String LAST_RUN_KEY = "last_run_date_key";
    /**
     * Cleared once the ad has shown, so showInterstitial does nothing until a new load completes.
     */
    public static InterstitialAd interstitialAd = null;
    public static boolean adShown = false;

    public static void loadInterstitial(final Context context) {
        try {
            InterstitialController.adShown = false;
            // When the gate is closed, loading is skipped and any ad already stored stays in
            // place.
            if (!InterstitialController.shouldShowInterstitial(context)) {
                return;
            }

            String adId = "ca-app-pub-0000000000000000/0000000000";
            AdRequest adRequest = new AdRequest.Builder().build();

            InterstitialAd.load(context, adId, adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            setAd(ad);
                            // CooldownTimer's main time holds the load moment while an ad waits.
                            // It is set back to 0 on dismissal, on load failure, and when
                            // showInterstitial shows the ad.
                            CooldownTimer.setMainTime(Calendar.getInstance().getTimeInMillis());
                            ad.setFullScreenContentCallback(new FullScreenContentCallback(){
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    Log.d("InterstitialController", "The ad was dismissed.");
                                    CooldownTimer.setMainTime(0);
                                    // showInterstitial stores the run time just before showing, so
                                    // a dismissal within 60 seconds of that finds the gate closed
                                    // and requests no new ad.
                                    InterstitialController.loadInterstitial(context);
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    Log.d("InterstitialController", "The ad failed to show.");
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    setAd(null);
                                    Log.d("InterstitialController", "The ad was shown.");
                                }
                            });
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            CooldownTimer.setMainTime(0);
                        }
                    });
        } catch (Exception e) {
            Log.e("InterstitialController", "createInterstitial", e);
        }
    }

    public static boolean shouldShowInterstitial(final Context context) {
        SharedPreferences data = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);

        long installDate = data.getLong(INSTALL_DATE_KEY, 0);
        // A stored 0 means there is no install date yet, so the first call records the current
        // time and the 24-hour wait starts from then.
        if (installDate == 0) {
            installDate = System.currentTimeMillis();
            SharedPreferences.Editor editor = data.edit();
            editor.putLong(INSTALL_DATE_KEY, installDate);
            editor.apply();
        }
        // 24 * 60 * 60 * 1000 = 86,400,000 ms. Example: if the first check is at T, a check at T +
        // 23 h returns false, and from T + 24 h the check moves on to the last-run test.
        if (System.currentTimeMillis() < installDate + 24 * 60 * 60 * 1000) {
            return false;
        }

        long lastRun = data.getLong(LAST_RUN_KEY, 0);

        // With no recorded run, lastRun is 0 and this passes. Otherwise it needs 60,000 ms since
        // putLastRunDate: a last run at 10:00:00 opens the gate again at 10:01:00.
        if (System.currentTimeMillis() >= lastRun + 60 * 1000) {
            return true;
        } else {
            return false;
        }

    }

    public static void putLastRunDate(final Context context) {
        try {
            SharedPreferences data = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = data.edit();
            editor.putLong(LAST_RUN_KEY, System.currentTimeMillis());
            editor.apply();
        } catch (Exception e) {
            Log.e("InterstitialController","putLastRunDate", e);
        }
    }

    public static void setAd(InterstitialAd ad) {
        InterstitialController.interstitialAd = ad;
    }

    public static boolean showInterstitial(Activity activity) {
        Context context = null;
        // If getApplicationContext throws, PeriodApp.getInstance() supplies the context. A null
        // activity leaves context null, and nothing is shown.
        try {
            if (activity != null) {
                context = activity.getApplicationContext();
            }
        } catch (Exception e) {
            context = PeriodApp.getInstance();
            Log.e("InterstitialController", "home activity getcontext error", e);
        }
        boolean result = false;
        // All three must hold: a loaded ad, a context and an open gate. A call inside the cooldown
        // therefore returns false and keeps the ad for later.
        if (interstitialAd != null && context != null
                && shouldShowInterstitial(context)) {
            try {
                // The run time is written before show, so it counts even if show then throws.
                putLastRunDate(context);
                interstitialAd.show(activity);
                InterstitialController.adShown = true;
                CooldownTimer.setMainTime(0);
                result = true;
            } catch (Exception e) {
                Log.e("InterstitialController", "Interstitial show failed", e);
            }
        }
        return result;
    }

}
