// Stand-in for the app-updater library: asks the version server for the latest version (a JSON
// object {"latestVersion": "1.2.3", "url": "..."}) and compares it with the installed version
// name. The setting update.url points the check at another server, e.g. the stand-in on loopback.
package updater;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateChecker {

    public interface Listener {
        void onSuccess(UpdateInfo update, Boolean isUpdateAvailable);

        void onFailed(UpdateError error);
    }

    private final Context context;
    private UpdateSource source = UpdateSource.JSON;
    private String jsonUrl;
    private Listener listener;

    public UpdateChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    public UpdateChecker setSource(UpdateSource source) {
        this.source = source;
        return this;
    }

    public UpdateChecker setJsonUrl(String url) {
        jsonUrl = System.getProperty("update.url", url);
        return this;
    }

    public UpdateChecker setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /** Checks on a background thread; the listener hears the result on the main thread. */
    public void start() {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                UpdateInfo info = null;
                UpdateError error = null;
                try {
                    info = fetch();
                } catch (org.json.JSONException e) {
                    error = UpdateError.JSON_ERROR;
                } catch (Exception e) {
                    error = UpdateError.NETWORK_ERROR;
                }
                final UpdateInfo update = info;
                final UpdateError failure = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (update == null) {
                            listener.onFailed(failure);
                        } else {
                            listener.onSuccess(update, UpdateUtils.isNewer(update.getLatestVersion(), installedVersion()));
                        }
                    }
                });
            }
        }).start();
    }

    private UpdateInfo fetch() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(jsonUrl).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            return new UpdateInfo(json.getString("latestVersion"), json.optString("url", null));
        } finally {
            connection.disconnect();
        }
    }

    private String installedVersion() {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "0" : name;
        } catch (Exception e) {
            return "0";
        }
    }
}
