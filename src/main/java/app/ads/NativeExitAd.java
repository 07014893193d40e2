/*
 * Loads one Google Mobile Ads native ad ahead of time and later shows it inside a caller's
 * RelativeLayout, using a single lazily created instance. loadAd2 sends the request, and on
 * success onAdLoaded keeps the ad, marks it loaded and stamps the exit time in CooldownTimer. A
 * failed load calls clearAd instead. showAd inflates one of two layouts depending on the star
 * rating and fills it through populateAppInstallAd or populateContentAd. clearAd destroys the held
 * ad and resets the exit timestamp to 0.
 */
package app.ads;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.zenrelix.periodlite.R;

import java.util.Calendar;

import app.period.ui.ErrorReporter;

public class NativeExitAd {

    /**
     * Created on the first getInstance call, and every caller then shares it together with its
     * held ad and loaded flag.
     */
    private static NativeExitAd instance = null;
    private NativeAd nativeAd = null;
    /**
     * True only from a successful load until the next clearAd, and getNativeAd returns null while
     * it is false.
     */
    private boolean adLoaded = false;

    private NativeExitAd() {

    }

    public static NativeExitAd getInstance() {
        if (instance == null) {
            instance = new NativeExitAd();
        }

        return instance;
    }

    /**
     * Runs as the AdLoader native-ad callback. The timestamp is set when the ad loads, not when it
     * is shown, so CooldownTimer.isExitCooldownOver stays false for ten minutes after each
     * successful load.
     */
    private void onAdLoaded(NativeAd unifiedNativeAd) {

        Log.d("GoogleNativeExitAd", "App native exit ad loaded");
        nativeAd = unifiedNativeAd;
        adLoaded = true;
        CooldownTimer.setExitTime(Calendar.getInstance().getTimeInMillis());

    }

    /**
     * Binds each asset view of the app-install layout, then hides the icon, price and store views
     * when the ad lacks that asset. showAd sends only ads with a star rating above zero here. Any
     * exception, such as a ClassCastException from a view of another type, is logged and reported,
     * and the view is then left partly filled and never passed to setNativeAd.
     */
    private void populateAppInstallAd(NativeAd nativeAd, NativeAdView adView) {
        try {
            adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
            adView.setBodyView(adView.findViewById(R.id.appinstall_body));
            adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
            adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
            adView.setPriceView(adView.findViewById(R.id.appinstall_price));
            adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));
            adView.setStoreView(adView.findViewById(R.id.appinstall_store));
            adView.setMediaView((MediaView) adView.findViewById(R.id.appinstall_media));

            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            if (nativeAd.getIcon() == null)
                adView.getIconView().setVisibility(View.GONE);
            else {
                ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }

            adView.setMediaView((MediaView) adView.findViewById(R.id.appinstall_media));

            if (nativeAd.getPrice() == null)
                adView.getPriceView().setVisibility(View.GONE);
            else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
            }

            if (nativeAd.getStore() == null)
                adView.getStoreView().setVisibility(View.GONE);
            else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
            }

            if (nativeAd.getStarRating() == null || (nativeAd.getStarRating() != null && nativeAd.getStarRating().floatValue() <= 0.0F))
                adView.getStarRatingView().setVisibility(View.GONE);
            else {
                ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }

            // This method tells the Google Mobile Ads SDK that you have finished populating your
            // native ad view with this native ad.
            adView.setNativeAd(nativeAd);
        } catch (Exception e) {
            Log.e("GoogleNativeExitAd", "content ad", e);
            ErrorReporter.report(e);
        }
    }

    /**
     * Fills the content layout with the headline, body, call to action, advertiser and icon, and
     * hides the icon when the ad has none. showAd picks this path when the star rating is missing
     * or not above zero. Failures are logged and reported but not rethrown.
     */
    private void populateContentAd(NativeAd nativeAd, NativeAdView adView) {
        try {
            adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
            adView.setBodyView(adView.findViewById(R.id.contentad_body));
            adView.setCallToActionView(adView.findViewById(R.id.cta_button));
            adView.setIconView(adView.findViewById(R.id.contentad_logo));
            adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.setMediaView((MediaView) adView.findViewById(R.id.appinstall_media));
            NativeAd.Image icon = nativeAd.getIcon();
            if (icon == null)
                adView.getIconView().setVisibility(View.GONE);
            else {
                ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }

            // This method tells the Google Mobile Ads SDK that you have finished populating your
            // native ad view with this native ad.
            adView.setNativeAd(nativeAd);
        } catch (Exception e) {
            Log.e("GoogleNativeExitAd", "content ad", e);
            ErrorReporter.report(e);
        }
    }

    /**
     * Callers get null both before the first load and after clearAd.
     */
    public NativeAd getNativeAd() {

        if(adLoaded) {
            return nativeAd;
        } else {
            return null;
        }
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    /**
     * The request is asynchronous: this returns before the ad arrives, and the result reaches
     * onAdLoaded or the failure listener later, so isAdLoaded can still be false right after the
     * call.
     */
    public void loadAd2(Context context) {

        try {
            AdLoader.Builder builder = new AdLoader.Builder(context, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            builder.forNativeAd(unifiedNativeAdResult -> onAdLoaded(unifiedNativeAdResult));

            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.d("GoogleNativeExitAd", "Failed to load ad");
                    clearAd();
                }
            }).build();

            adLoader.loadAd(new AdRequest.Builder().build());
        } catch (Exception ex) {
            Log.e("GoogleNativeExitAd", "load google native ad", ex);
            ErrorReporter.report(ex);
        } catch (ExceptionInInitializerError e) {
            Log.e("GoogleNativeExitAd", "load google native ad", e);
            ErrorReporter.report(e);
        }
    }

    /**
     * Does nothing when no ad is loaded, and parentView keeps its current children. Otherwise the
     * layout is inflated with attachToRoot set to false, and the filled view replaces all of
     * parentView's children only after binding. A rating above 0 selects the app-install layout,
     * and a null or 0 rating selects the content layout.
     */
    public void showAd(LayoutInflater inflater, RelativeLayout parentView) {
        NativeAd nativeAd = getNativeAd();

        if (nativeAd != null) {

            if (nativeAd.getStarRating() != null && nativeAd.getStarRating().floatValue() > 0.0F) {
                NativeAdView adview = (NativeAdView) inflater.inflate(R.layout.ad_app_install, parentView, false);
                populateAppInstallAd(nativeAd, adview);
                parentView.removeAllViews();
                parentView.addView(adview);
            } else {
                NativeAdView adview = (NativeAdView) inflater.inflate(R.layout.ad_content, parentView, false);
                populateContentAd(nativeAd, adview);
                parentView.removeAllViews();
                parentView.addView(adview);
            }
        }
    }

    /**
     * Destroys the held ad before dropping the reference. It also resets the exit timestamp to 0,
     * which isExitCooldownOver treats as over. With no ad held, it only clears the flag and the
     * timestamp.
     */
    public void clearAd() {
        adLoaded = false;
        if(nativeAd != null){
            nativeAd.destroy();
            nativeAd = null;
        }

        CooldownTimer.setExitTime(0);
    }
}
