package app.feed;

import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;

/** The device model and browser user agent sent when a user signs up. */
public class DeviceInfo {
    public static String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getUserAgent(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (RuntimeException e) {
            return System.getProperty("http.agent", "");
        }
    }
}
