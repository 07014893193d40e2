/*
 * Keeps a per-forum list of past search strings in default shared preferences, under the key
 * "hint_list_" plus the forum id, with entries joined by "###". New entries go to the front and
 * duplicates are ignored. getHints and contains reload from preferences before answering, so
 * entries saved by another instance for the same forum are picked up. save writes at most the
 * first 100 entries.
 */
package com.zenrelix.community;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

public class SearchHistory {

    private String prefKey;
    private String separator = "###";
    private int maxSize = 100;
    private int forumId;
    private ArrayList<String> hints;
    private Context context;

    public SearchHistory(int forumId, Context context) {
        hints = new ArrayList<String>();
        this.forumId = forumId;
        this.prefKey = "hint_list_"+forumId;
        this.context = context;
        load();
    }

    /**
     * contains reloads first, so the duplicate check runs against the saved list. The new hint is
     * placed at index 0.
     */
    public void add(String hint) {
        if(!contains(hint)) {
            hints.add(0,hint);
            save();
        }
    }

    public ArrayList<String> getHints() {
        load();
        // Returns the internal list itself, which the next load clears and refills.
        return hints;
    }

    public boolean contains(String hint) {
        load();
        int index = hints.indexOf(hint);
        return (index >= 0);
    }

    public void load() {
        hints.clear();
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String list = defaultPreferences.getString(prefKey, "");
        if(list.length() > 0) {
            // split takes a regular expression, hence the backslash. A hint that itself contains
            // "###" comes back as separate entries after a reload.
            String[] newList = list.split("\\" + separator);
            for(int i=0;i<newList.length;i++) {
                try {
                    hints.add(newList[i]);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void save() {
        String list = serialize(false);
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = defaultPreferences.edit();
        editor.putString(prefKey, list);
        editor.apply();
    }

    public String serialize(boolean reread) {
        if(reread) {
            load();
        }
        String list = "";
        int hintsSize = hints.size();
        // Only the first 100 entries are written. With 101 hints, the oldest one, at index 100, is
        // dropped on save.
        if(hintsSize > maxSize) {
            hintsSize = maxSize;
        }
        for(int i=0;i<hintsSize;i++) {
            list += hints.get(i);
            if(i<(hintsSize-1)) {
                list += separator;
            }
        }
        return list;
    }

}
