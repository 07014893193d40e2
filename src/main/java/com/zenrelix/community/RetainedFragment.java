/*
 * Headless fragment that keeps a post list, a selected item and its details across activity
 * recreation, found or added by tag.
 */
package com.zenrelix.community;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zenrelix.common.ItemData;
import com.zenrelix.common.ItemDataList;
import com.zenrelix.common.ItemDetails;

public class RetainedFragment extends Fragment {
    public ItemDataList postList;
    public ItemData selectedItem;
    public ItemDetails details;

    public static RetainedFragment getOrCreate(FragmentManager fm, String TAG) {
        RetainedFragment f = (RetainedFragment) fm.findFragmentByTag(TAG);

        if (f == null) {
            f = new RetainedFragment();

            // The add commits asynchronously, so a second call made before it executes finds no
            // fragment and adds another.
            fm.beginTransaction()
                .add(f, TAG)
                .commitAllowingStateLoss();
        }

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }
}
