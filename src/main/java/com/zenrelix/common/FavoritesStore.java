/*
 * Keeps a stream's favourite ids, newest first, as one comma-separated string under a key for that
 * stream. Each method rereads and parses the string through ids(), so nothing is cached between
 * calls.
 */
package com.zenrelix.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * The favourite item ids of one stream, kept in the app's SharedPreferences.
 */
public class FavoritesStore {
    private final SharedPreferences preferences;
    private final String key;

    public FavoritesStore(int streamId, Context context) {
        preferences = context.getSharedPreferences("favorites", Context.MODE_PRIVATE);
        key = "FAVORITES_" + streamId;
    }

    private ArrayList<String> ids() {
        ArrayList<String> ids = new ArrayList<>();
        // A missing or empty value splits to a single empty string, which the length check drops,
        // giving an empty list.
        for (String id : preferences.getString(key, "").split(",")) {
            if (id.length() > 0) {
                ids.add(id);
            }
        }
        return ids;
    }

    public boolean isFavorite(int id) {
        return ids().contains("" + id);
    }

    public void addFavorite(int id) {
        ArrayList<String> ids = ids();
        if (!ids.contains("" + id)) {
            // Prepended, so "1" becomes "3,1" after adding 3; an id already present keeps its
            // place.
            ids.add(0, "" + id);
            preferences.edit().putString(key, String.join(",", ids)).apply();
        }
    }

    public void removeFavorite(int id) {
        ArrayList<String> ids = ids();
        // Removes the matching string, and writes the list back even when the id was absent.
        ids.remove("" + id);
        preferences.edit().putString(key, String.join(",", ids)).apply();
    }

    /**
     * The ids newest first, comma separated; as a JSON array ("[3,1]") when asJson, and "" when
     * there are none.
     */
    public String getFavoriteIds(boolean asJson) {
        ArrayList<String> ids = ids();
        if (ids.isEmpty()) {
            return "";
        }
        return asJson ? "[" + String.join(",", ids) + "]" : String.join(",", ids);
    }
}
