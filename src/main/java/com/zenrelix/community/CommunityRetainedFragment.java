/*
 * Keeps an ItemData, its ItemDetails and an ItemDataList in a UI-less fragment that is found or
 * added by tag, so they outlive activity recreation.
 */
package com.zenrelix.community;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zenrelix.common.ItemData;
import com.zenrelix.common.ItemDataList;
import com.zenrelix.common.ItemDetails;

public class CommunityRetainedFragment extends Fragment {
    public ItemData item;
    public ItemDetails details;
    public ItemDataList items;

    public static CommunityRetainedFragment getOrCreate(FragmentManager fm, String tag) {
        CommunityRetainedFragment fragment = (CommunityRetainedFragment) fm.findFragmentByTag(tag);

        if (fragment == null) {
            fragment = new CommunityRetainedFragment();
            fm.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
        }

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance is not destroyed on configuration changes, so the public fields keep
        // their values.
        setRetainInstance(true);
    }
}
