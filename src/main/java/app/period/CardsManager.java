/*
 * Loads and saves the ordered list of cards and their enabled flags in the cards_setting_data
 * preferences file, under one string key. Entries are joined with semicolons, and each is parsed
 * as a card number, optionally followed by a comma and an enabled flag. When nothing is stored,
 * defaults built from CardType are used. When the stored list is shorter than the defaults, the
 * missing cards are appended and the result is written back.
 */
package app.period;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.zenrelix.periodlite.PeriodApp;
import com.zenrelix.periodlite.utils.CardDescription;

import java.util.ArrayList;

public abstract class CardsManager {
    /**
     * Reads entries such as 3,0. The first part picks the card through CardType.fromValue, and the
     * second part, when present, enables the card only if it equals 1; with one part the card's
     * default state is kept. A non-numeric part or an unknown number throws, which loadCards
     * catches. An empty entry splits into no parts and gives null.
     */
    private static CardDescription parseCard(String string) {
        String[] parts = TextUtils.split(string, ",");
        int length = parts.length;
        if (length > 0) {
            CardType cardType = CardType.fromValue(Integer.valueOf(parts[0]));
            CardDescription description = new CardDescription(cardType, cardType.isEnabled());
            if (length > 1) {
                description.setEnabled(Integer.valueOf(parts[1]).intValue() == 1);
            }
            return description;
        }
        return null;
    }

    /**
     * Any exception while reading or parsing is logged, and the list built up to that point is
     * returned, which may be empty or partial.
     */
    public static ArrayList loadCards() {
        Context context = PeriodApp.getInstance();
        ArrayList list = new ArrayList<>();
        ArrayList defaults = defaultCards();
        try {
            // Mode 0 opens the private preferences file; null means no cards have been saved yet.
            String data = context.getSharedPreferences("cards_setting_data", 0).getString("cards_data_key", null);
            if (data != null) {
                for (String entry : TextUtils.split(data, ";")) {
                    if (entry != null) {
                        list.add(parseCard(entry));
                    }
                }
                // cards missing from the saved list are appended and the list is stored again
                if (defaults.size() > list.size()) {
                    // For example, a saved 1;2 with four defaults gives a list of two, so cards 3
                    // and 4 are appended.
                    int size = defaults.size();
                    for (int i = 0; i < size; i++) {
                        CardDescription description = (CardDescription) defaults.get(i);
                        // A default card is appended only when the list does not already contain
                        // it according to CardDescription's equals.
                        if (!list.contains(description)) {
                            list.add(description);
                        }
                    }
                    saveCards(list);
                }
            } else {
                list = defaults;
            }
        } catch (Exception exception) {
            Log.e("CardsManager", "getCardList", exception);
        }
        return list;
    }

    /**
     * Builds one description per CardType in declaration order, using each constant's current
     * enabled flag.
     */
    private static ArrayList defaultCards() {
        int length = CardType.values().length;
        ArrayList list = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            CardType cardType = CardType.values()[i];
            list.add(new CardDescription(cardType, cardType.isEnabled()));
        }
        return list;
    }

    /**
     * Joins each card's toString with semicolons, so two cards give a;b, and an empty list stores
     * null, which loadCards treats as nothing saved. apply writes asynchronously, so true means
     * the edit was queued. Returns false only when an exception is caught and logged.
     */
    public static boolean saveCards(ArrayList list) {
        try {
            SharedPreferences.Editor editor = PeriodApp.getInstance().getSharedPreferences("cards_setting_data", 0).edit();
            int size = list.size();
            String data = null;
            for (int i = 0; i < size; i++) {
                data = (data != null ? data + ";" : "") + ((CardDescription) list.get(i)).toString();
            }
            editor.putString("cards_data_key", data);
            editor.apply();
            return true;
        } catch (Exception exception) {
            Log.e("CardsManager", "", exception);
            return false;
        }
    }
}
