/*
 * Answers questions about the default locale, read again on each call, and builds a pt-BR Locale.
 */
package period;

import java.util.Locale;

public class LocaleUtils {

    public static String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    public static Locale getBrazilLocale() {
        return new Locale("pt", "BR");
    }

    static boolean isEnglish() {
        return Locale.getDefault().getLanguage().equalsIgnoreCase("en");
    }

    public static boolean isPortugal() {
        // Needs both language pt and country PT, so pt-BR returns false here.
        return Locale.getDefault().getLanguage().equalsIgnoreCase("pt") && Locale.getDefault().getCountry().equalsIgnoreCase("PT");
    }

    public static boolean isRussian() {
        return Locale.getDefault().getLanguage().equalsIgnoreCase("ru");
    }
}
