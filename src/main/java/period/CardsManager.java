/*
 * Saves an ordered list of card descriptions in shared preferences as one string. Entries are
 * joined with ";", and each entry is the description's toString text. When parsed, an entry reads
 * as a comma-separated id and an optional selected flag. loadCards falls back to defaults when
 * nothing is stored, and it appends missing defaults and rewrites the string when fewer entries
 * are stored than there are card types. Errors are logged, not thrown.
 */
package period;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.zenrelix.periodlite.PeriodApp;
import com.zenrelix.periodlite.utils.CardDescription;

import java.util.ArrayList;

public class CardsManager {
    private static final String PREFS_NAME = "cards_setting_data";
    private static final String PREF_KEY = "cards_data_key";
    private static final String SEPARATOR = ";";
    private static final String SEPARATOR_ITEM = ",";

    /**
     * On an exception the method returns whatever was parsed before the failure, which may be an
     * empty list.
     */
    public static ArrayList<CardDescription> loadCards() {
        Context context = PeriodApp.getInstance();
        ArrayList arrayList = new ArrayList();
        ArrayList<CardDescription> defaultCards = defaultCards();
        try {
            String string = context.getSharedPreferences(PREFS_NAME, 0).getString(PREF_KEY, null);
            if (string != null) {
                // TextUtils.split returns an empty array for an empty string, so a stored ""
                // yields no entries.
                for (String str : TextUtils.split(string, SEPARATOR)) {
                    if (str != null) {
                        arrayList.add(parseCard(str));
                    }
                }
                // Example: a stored "1,1;3,0" gives two entries against four defaults, so each
                // default not already in the list, by CardDescription equality, is appended in
                // enum order and the result is saved.
                if (defaultCards.size() > arrayList.size()) {
                    int size = defaultCards.size();
                    for (int i = 0; i < size; i++) {
                        CardDescription cardDescription = defaultCards.get(i);
                        if (!arrayList.contains(cardDescription)) {
                            arrayList.add(cardDescription);
                        }
                    }
                    saveCards(arrayList);
                }
            } else {
                // Defaults are returned without being saved, so the key stays absent until
                // saveCards runs.
                arrayList = defaultCards;
            }
        } catch (Exception e) {
            Log.e("CardsManager", "getCardList", e);
        }
        return arrayList;
    }

    /**
     * Builds one description per CardType in declaration order, passing each type's enabled flag.
     */
    private static ArrayList<CardDescription> defaultCards() {
        int length = CardType.values().length;
        ArrayList<CardDescription> arrayList = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            CardType cardType = CardType.values()[i];
            arrayList.add(new CardDescription(cardType, cardType.isEnabled()));
        }
        return arrayList;
    }

    /**
     * The first field is the card id, and a second field equal to 1 marks it selected. Example:
     * "3,1" gives TEMPERATURE selected, while "3" leaves the selected state as the constructor set
     * it. A non-numeric field throws NumberFormatException, and an unknown id makes fromId return
     * null, so isEnabled throws; loadCards catches both.
     */
    private static CardDescription parseCard(String str) {
        String[] split = TextUtils.split(str, SEPARATOR_ITEM);
        int length = split.length;
        if (length > 0) {
            CardType fromId = CardType.fromId(Integer.valueOf(split[0]).intValue());
            CardDescription cardDescription = new CardDescription(fromId, fromId.isEnabled());
            if (length > 1) {
                cardDescription.setSelected(Integer.valueOf(split[1]).intValue() == 1);
            }
            return cardDescription;
        }
        return null;
    }

    /**
     * Example: three descriptions a, b, c produce "a;b;c". The separator goes before every item
     * except the first.
     */
    public static boolean saveCards(ArrayList<CardDescription> arrayList) {
        try {
            SharedPreferences.Editor edit = PeriodApp.getInstance().getSharedPreferences(PREFS_NAME, 0).edit();
            // Stays null for an empty list; putString with null removes the key, so the next load
            // returns defaults.
            String str = null;
            int size = arrayList.size();
            int i = 0;
            while (i < size) {
                CardDescription cardDescription = arrayList.get(i);
                if (str != null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(str);
                    sb.append(SEPARATOR);
                    str = sb.toString();
                } else {
                    str = "";
                }
                i++;
                StringBuilder sb2 = new StringBuilder();
                sb2.append(str);
                sb2.append(cardDescription.toString());
                str = sb2.toString();
            }
            edit.putString(PREF_KEY, str);
            // apply writes asynchronously, so true means the edit was queued, not that it reached
            // storage.
            edit.apply();
            return true;
        } catch (Exception e) {
            boolean z = false;
            Log.e("CardsManager", "", e);
            return z;
        }
    }
}
