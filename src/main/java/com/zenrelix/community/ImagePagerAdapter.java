/*
 * Gives a pager one ImageFragment per media item, built from that item's fullPath; the page count
 * is the list's size.
 */
package com.zenrelix.community;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zenrelix.common.ItemMediaData;

import java.util.ArrayList;

public class ImagePagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    ArrayList<ItemMediaData> images;
    int position;

    public ImagePagerAdapter(FragmentManager fm, ArrayList<ItemMediaData> images, int position) {
        super(fm);
        this.images = images;
        this.position = position;
    }


    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Fragment getItem(int i) {
        // Builds a new fragment on each call; FragmentPagerAdapter calls this only for pages it
        // has not already added.
        return ImageFragment.newInstance(images.get(i).fullPath);
    }
}
