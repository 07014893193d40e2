/*
 * Shows a set of share cards that each send a link to one article through Facebook, Twitter,
 * Google+ or the system share chooser. onCreate reads the base URL and article id from the intent
 * extras, colours each card and attaches shared click and touch listeners. A tap on a card starts
 * the matching share, records the medium and closes the screen. A tap on the background only
 * closes it. Every shared link is the base URL with the article id appended.
 */
package com.zenrelix.common;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ShareCompat;
import androidx.fragment.app.FragmentActivity;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.HashMap;

import app.feed.AppPrefs;

import app.news.ColorIds;
import app.news.LayoutIds;
import app.news.ResourceIds;
import app.news.StringIds;

public class ShareActivity extends FragmentActivity {

    private String shareUrl;
    /**
     * Defaults to 0 when the extra is missing, and it is appended as text to shareUrl for every
     * link.
     */
    private int articleId = 0;

    /**
     * The view id is compared with each card id in turn; an id that matches none of them is
     * ignored and the screen stays open.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v.getId() == ResourceIds.facebookShareCard) {
                launchFacebookShare(ShareActivity.this);
                recordShare(ShareActivity.this, "facebook");
                ShareActivity.this.finish();
            } else if (v.getId() == ResourceIds.twitterShareCard) {
                launchTwitterShare(ShareActivity.this);
                recordShare(ShareActivity.this, "twitter");
                ShareActivity.this.finish();
            } else if (v.getId() == ResourceIds.googlePlusShareCard) {
                launchGooglePlusShare(ShareActivity.this);
                recordShare(ShareActivity.this, "google+");
                ShareActivity.this.finish();
            } else if (v.getId() == ResourceIds.genericShareCard) {
                launchChooserShare(ShareActivity.this);
                recordShare(ShareActivity.this, "generic");
                ShareActivity.this.finish();
            } else if (v.getId() == ResourceIds.shareBackground) {
                ShareActivity.this.finish();
            }
        }
    };

    /**
     * Collects the article id and medium into a property map, and any exception is swallowed so a
     * tap never fails here.
     */
    private void trackShare(String media) {
        try {


            HashMap<String,String> props = new HashMap<>();

            props.put("article-id", String.valueOf(articleId) );
            props.put("share-media", media);

        } catch (Exception ex) {

        }
    }


    /**
     * Returning false leaves the event unconsumed, so the card's click listener still fires after
     * the pressed colour shows. ACTION_CANCEL restores the colour too, for an aborted gesture. The
     * cast requires every view using this listener to be a CardView, and onCreate attaches it only
     * to cards.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener(){
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            int action = event.getActionMasked();

            CardView card = (CardView)v;
            if(action == MotionEvent.ACTION_DOWN)
            {
                int newColor = getResources().getColor(ColorIds.cardPressed);
                card.setCardBackgroundColor(newColor);
            }
            else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
            {
                int newColor = AppPrefs.getInstance().getCardColor();
                card.setCardBackgroundColor(newColor);
            }

            return false;
        }
    };


    private void shareViaFacebook() {

        // This is plain concatenation: shareUrl "base/" with articleId 42 gives "base/42", and a
        // null shareUrl would give "null42".
        String linkWithArticleId = shareUrl + articleId;

        ShareLinkContent shareLinkContent2 = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(linkWithArticleId))
                .build();
        ShareDialog.show(this, shareLinkContent2);
    }

    private void shareViaChooser() {

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(StringIds.shareSubject));
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl + articleId + getResources().getString(StringIds.shareTextSuffix));
        Intent chooserIntent = Intent.createChooser(shareIntent, getResources().getString(StringIds.shareChooserTitle));
        // The chooser starts in a new task, and this activity finishes right after the click
        // handler calls this method.
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(chooserIntent);

    }

    private void shareViaGooglePlus() {
        try {
            // Play Services availability is checked first. If it is missing or unusable, its error
            // dialog is shown instead of sharing.
            int googlePlayServicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
            if (googlePlayServicesAvailable == ConnectionResult.SUCCESS) {
                Intent intent = ShareCompat.IntentBuilder.from(this)
                        .setText(shareUrl + articleId + getResources().getString(StringIds.shareTextSuffix))
                        .setType("text/plain")
                        .getIntent();
                // Target the Google+ app
                intent.setPackage("com.google.android.apps.plus");
                startActivity(intent);
            } else {
                Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(googlePlayServicesAvailable,
                        this, 0);
                errorDialog.show();
            }
        }
        catch(Exception ex)
        {
        }
    }

    private void shareViaTwitter() {

        try {
            Intent intent = ShareCompat.IntentBuilder.from(this)
                    .setText(shareUrl + articleId + getResources().getString(StringIds.shareTextSuffix))
                    .setType("text/plain")
                    .getIntent();
            // The intent is limited to the Twitter app. When no such app can take it,
            // startActivity throws and the catch shows the not-installed toast.
            intent.setPackage("com.twitter.android");
            startActivity(intent);
        } catch (Exception ex) {
            Toast.makeText(ShareActivity.this, StringIds.twitterNotInstalled, Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.shareActivity);

        Bundle extras = getIntent().getExtras();
        // Without extras nothing is wired, and the layout is shown with no tap handlers at all.
        if(extras != null) {
            articleId = extras.getInt("articleid", 0);
            shareUrl = extras.getString("shareurl");


            // The Facebook SDK is initialised here, before shareViaFacebook can open its
            // ShareDialog.
            FacebookSdk.sdkInitialize(getApplicationContext());

            // Each card is optional in the layout. A card that is present gets the card colour and
            // both listeners, and a missing one is skipped.
            CardView card = findViewById(ResourceIds.facebookShareCard);
            if(card != null) {
                card.setCardBackgroundColor(AppPrefs.getInstance().getCardColor());
                card.setOnClickListener(clickListener);
                card.setOnTouchListener(touchListener);
            }

            card = findViewById(ResourceIds.twitterShareCard);
            if(card != null) {
                card.setCardBackgroundColor(AppPrefs.getInstance().getCardColor());
                card.setOnClickListener(clickListener);
                card.setOnTouchListener(touchListener);
            }

            card = findViewById(ResourceIds.googlePlusShareCard);
            if(card != null) {
                card.setCardBackgroundColor(AppPrefs.getInstance().getCardColor());
                card.setOnClickListener(clickListener);
                card.setOnTouchListener(touchListener);
            }
            card = findViewById(ResourceIds.genericShareCard);
            if(card != null) {
                card.setCardBackgroundColor(AppPrefs.getInstance().getCardColor());
                card.setOnClickListener(clickListener);
                card.setOnTouchListener(touchListener);
            }

            // The background layout is used without a null check, so the layout must contain it.
            RelativeLayout layout = findViewById(ResourceIds.shareBackground);
            layout.setOnClickListener(clickListener);

            CardView headerCard = findViewById(ResourceIds.headerCard);
            if(headerCard != null) {
                headerCard.setCardBackgroundColor(AppPrefs.getInstance().getBackColor());
            }
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

        if(AppPrefs.getInstance().getCurrentUser() != null) {
            AppPrefs.getInstance().getCurrentUser().markActive();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On resume the current user, if any, may show a lock screen, and onPause marks that user
        // active.
        if(AppPrefs.getInstance().getCurrentUser() != null) {
            AppPrefs.getInstance().getCurrentUser().showLockIfNeeded(this);
        }

    }

    /**
     * Static entry points that let the anonymous click listener reach the private share and
     * tracking methods.
     */
    static void recordShare(ShareActivity activity, String media) {
        activity.trackShare(media);
    }

    static void launchFacebookShare(ShareActivity activity) {
        activity.shareViaFacebook();
    }

    static void launchChooserShare(ShareActivity activity) {
        activity.shareViaChooser();
    }

    static void launchGooglePlusShare(ShareActivity activity) {
        activity.shareViaGooglePlus();
    }

    static void launchTwitterShare(ShareActivity activity) {
        activity.shareViaTwitter();
    }

}
