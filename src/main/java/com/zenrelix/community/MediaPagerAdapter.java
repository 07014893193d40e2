/*
 * Pager adapter with one page per media item; each page is an ImageViewerFragment built from that
 * item's full path.
 */
package com.zenrelix.community;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zenrelix.common.ItemMediaData;

import java.util.ArrayList;

public class MediaPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    int position;
    ArrayList items;

    public MediaPagerAdapter(FragmentManager fm, ArrayList items, int position) {
        super(fm);
        this.items = items;
        this.position = position;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Fragment getItem(int i) {
        // Items are stored untyped, so each element must be an ItemMediaData or this cast throws.
        ItemMediaData dat =(ItemMediaData) items.get(i);
        ImageViewerFragment fragment =  ImageViewerFragment.newInstance(dat.fullPath);
        return fragment;

    }
}
