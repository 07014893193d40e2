/*
 * Full-screen pager over a list of images with share and save actions. onCreate takes the list
 * from an ItemData extra, using its media or, when that is null, the image URLs of its poll
 * options; without ItemData it uses an ItemDetails extra. It then starts the pager at the index
 * extra. Scroll callbacks keep currentIndex on the visible page, and the share and save listeners
 * fetch that page's fragment through the adapter to get its bitmap.
 */
package com.zenrelix.community;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.zenrelix.common.ItemData;
import com.zenrelix.common.ItemDetails;
import com.zenrelix.common.ItemMediaData;

import app.feed.AppPrefs;
import app.feed.ImageShareUtil;
import app.news.ResourceIds;
import app.news.LayoutIds;
import app.news.StringIds;

import java.util.ArrayList;

public class ImageViewActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {
    /**
     * Null when no source supplies images, in which case onCreate stops before wiring the pager.
     */
    ArrayList<ItemMediaData> mediaItems;

    MyViewPager viewPager;

    ImagePagerAdapter pagerAdapter;

    /**
     * Page that share and save act on; updated from onPageScrolled.
     */
    int currentIndex = 0;

    /**
     * Adds only poll options with a non-empty image URL and creates the list on the first one, so
     * a poll without images leaves mediaItems null; each entry gets only fullPath.
     */
    private void loadPollMedia(ItemData itemData) {
        if (itemData.pollOptions != null && itemData.pollOptions.size() != 0) {
            for (int i = 0; i < itemData.pollOptions.size(); i++) {
                PollData pollData = itemData.pollOptions.get(i);
                if (pollData.imageUrl != null && pollData.imageUrl.length() > 0) {
                    if (mediaItems == null) {
                        mediaItems = new ArrayList<ItemMediaData>();
                    }

                    ItemMediaData md = new ItemMediaData();
                    md.fullPath = pollData.imageUrl;
                    mediaItems.add(md);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activityImageView);

        Bundle extras = getIntent().getExtras();
        ItemData itemData = null;
        if (extras != null) {
            itemData = extras.getParcelable("itemdata");
        }
        if (itemData != null) {
            if (itemData.media != null) {
                mediaItems = itemData.media;
            } else {
                loadPollMedia(itemData);
            }
        } else {
            ItemDetails details = extras.getParcelable("itemdetails");
            mediaItems = details.media;
        }

        if (mediaItems == null) {
            return;
        }

        // The index extra is 0 when absent.
        int startIndex = extras.getInt("index");

        viewPager = findViewById(ResourceIds.viewPager);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The same start index goes to both the adapter and setCurrentItem.
        pagerAdapter = new ImagePagerAdapter(fragmentManager, mediaItems, startIndex);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(startIndex);
        viewPager.setOnPageChangeListener(this);
        currentIndex = startIndex;

        ImageButton shareButton = findViewById(ResourceIds.shareButton);
        shareButton.setOnClickListener(shareClickListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (AppPrefs.getInstance().getCurrentUser() != null) {
            AppPrefs.getInstance().getCurrentUser().markActive();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (AppPrefs.getInstance().getCurrentUser() != null) {
            AppPrefs.getInstance().getCurrentUser().showLockIfNeeded(this);
        }
    }

    /**
     * ViewPager reports the leftmost visible page here, so when dragging back from page 3 toward
     * page 2, currentIndex becomes 2 as soon as page 2 appears.
     */
    @Override
    public void onPageScrolled(int i, float v, int i1) {
        currentIndex = i;
    }

    @Override
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Saves the current page's bitmap to the imageFolder through ImageShareUtil and toasts success
     * or failure; a null bitmap does nothing, and any exception shows the failure toast.
     */
    View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Context context = getApplicationContext();

            try {
                // instantiateItem is used to get the adapter's fragment for currentIndex.
                ImageFragment fragment = (ImageFragment) pagerAdapter.instantiateItem(viewPager, currentIndex);
                Bitmap imageBitmap = null;
                if (fragment != null) {
                    imageBitmap = fragment.bitmap;
                }

                if (imageBitmap != null) {
                    boolean saved = ImageShareUtil.saveImage(context, imageBitmap, context.getString(StringIds.imageFolder));
                    if (saved) {
                        Toast.makeText(ImageViewActivity.this,
                                context.getResources().getString(StringIds.imageSaved),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ImageViewActivity.this,
                                context.getResources().getString(StringIds.imageSaveFailed),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                Toast.makeText(ImageViewActivity.this,
                        context.getResources().getString(StringIds.imageSaveFailed),
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Shares the current page's bitmap using the shareSubject and shareText strings; nothing
     * happens if the fragment has no bitmap.
     */
    View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ImageFragment fragment = (ImageFragment)pagerAdapter.instantiateItem(viewPager, currentIndex);
            Bitmap imageBitmap = null;
            if (fragment != null) {
                imageBitmap = fragment.bitmap;
            }

            if (imageBitmap != null) {
                Context context = getApplicationContext();

                String subject = context.getString(StringIds.shareSubject);
                String message = context.getString(StringIds.shareText);

                ImageShareUtil.shareImage(ImageViewActivity.this, imageBitmap, "", subject, message);
            }
        }
    };
}
