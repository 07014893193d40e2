package com.zenrelix.community;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.r_2;

import java.util.ArrayList;

public class GroupPagerAdapter extends r_2 {
    int forumId;
    String apiKey;
    String apiSecret;
    /**
     * Every element must be a GroupData, or the casts below fail.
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
    public int c() {
        return groups.size();
    }

    @Override
    public CharSequence e(int position) {
        GroupData group = (GroupData) groups.get(position);
        return group.title;
    }

    @Override
    public Fragment q(int position) {
        GroupData group = (GroupData) groups.get(position);
        // Each page is built from the group at that position; the position is also passed as the
        // last argument.
        return CommunityFeedFragment.newGroupInstance(group.groupId, group.title, forumId, 0, apiKey, apiSecret, position);
    }

    public GroupData getGroup(int position) {
        return (GroupData) groups.get(position);
    }
}
