/*
 * Each run fetches the ad settings text over HTTP through RestDownloader, blocking until it
 * arrives, and on status 200 hands the body to AdSettings.applyAdSettings.
 */
package app.ads;

import android.util.Log;

public class AdSettingsTask implements Runnable {
    private final String url;

    public AdSettingsTask() {
        // The base address comes from the config.url system property when it is set, and a
        // built-in fallback is used otherwise.
        url = System.getProperty("config.url", "https://config.example") + "/ads/adsettings.txt";
    }

    @Override
    public void run() {
        RestDownloader downloader = new RestDownloader();
        DownloadResult downloadResult = downloader.download(url);

        // A 204, or any failure that RestDownloader reports as 500, leaves the stored settings
        // unchanged.
        if (downloadResult.statusCode == 200) {
            try {
                AdSettings.applyAdSettings(downloadResult.body);
            } catch (Exception e) {
                Log.e("AdSettingsTask", e.getMessage());
            }
        } else {
            Log.e("AdSettingsTask","Received Ad Data Error");
        }
        Log.d("AdSettingsTask", "executed");
    }
}
