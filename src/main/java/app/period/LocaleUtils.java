/*
 * Answers questions about the device's default locale, comparing language and country codes
 * case-insensitively.
 */
package app.period;

import java.util.Locale;

public abstract class LocaleUtils {
    public static String getLanguage2() {
        return Locale.getDefault().getLanguage();
    }

    public static Locale getBrazilLocale() {
        return new Locale("pt", "BR");
    }

    public static boolean isEnglish() {
        return Locale.getDefault().getLanguage().equalsIgnoreCase("en");
    }

    /**
     * Requires both language pt and country PT, so a pt-BR default returns false.
     */
    public static boolean isPortugal() {
        return Locale.getDefault().getLanguage().equalsIgnoreCase("pt") && Locale.getDefault().getCountry().equalsIgnoreCase("PT");
    }

    public static boolean isRussian() {
        return Locale.getDefault().getLanguage().equalsIgnoreCase("ru");
    }
}
