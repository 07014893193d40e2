/*
 * Turns a list of groups into pager tabs, one CommunityFragment per group, each titled with its
 * group name. The forum id and API credentials given to the constructor are passed to every tab.
 */
package com.zenrelix.community;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class GroupPagerAdapter extends FragmentStatePagerAdapter {
    int forumId;
    String apiKey;
    String apiSecret;
    /**
     * A raw list whose elements must be GroupData, or the casts below throw ClassCastException.
     * Its size is the page count, so an empty list gives no pages.
     */
    ArrayList groups;

    public GroupPagerAdapter(FragmentManager fm, Context context, int forumId, String apiKey, String apiSecret, ArrayList groups) {
        super(fm);
        this.forumId = forumId;
        this.apiKey = apiKey;
        this.apiSecret = apiSecret;
        this.groups = groups;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        GroupData group = (GroupData) groups.get(position);
        return group.groupName;
    }

    @Override
    public Fragment getItem(int position) {
        GroupData group = (GroupData) groups.get(position);
        // FragmentStatePagerAdapter calls this only when a page needs a new fragment. The position
        // is passed on as the tab's index, and the fourth argument is always 0.
        return CommunityFragment.newTabInstance(group.groupId, group.groupName, forumId, 0, apiKey, apiSecret, position);
    }

    public GroupData getGroup(int position) {
        return (GroupData) groups.get(position);
    }
}
