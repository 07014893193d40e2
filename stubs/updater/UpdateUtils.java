// Stand-in for the app-updater library: when to offer an update and how to open its page.
package updater;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class UpdateUtils {

    /** True on every showEvery-th check that finds an update, counting from the first (0). */
    public static boolean shouldShow(Integer count, int showEvery) {
        return showEvery <= 1 || count % showEvery == 0;
    }

    /** Opens the app's store page, or the given address for any other source. */
    public static void openStore(Activity activity, UpdateSource source, String url) {
        Uri uri = source == UpdateSource.GOOGLE_PLAY
                ? Uri.parse("market://details?id=" + activity.getPackageName())
                : Uri.parse(url);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /** Compares dotted version names part by part as numbers: 1.10 is newer than 1.9. */
    static boolean isNewer(String latest, String installed) {
        String[] a = latest.split("\\.");
        String[] b = installed.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parseNumber(a[i]) : 0;
            int y = i < b.length ? parseNumber(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private static int parseNumber(String part) {
        String digits = part.replaceAll("[^0-9].*$", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
