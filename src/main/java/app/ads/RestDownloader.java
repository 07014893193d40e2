/*
 * Performs one blocking HTTP GET and returns the status and text in a DownloadResult, reducing
 * every outcome to 200, 204 or 500.
 */
package app.ads;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class RestDownloader {
    public DownloadResult download(String _urlString) {

        DownloadResult result = new DownloadResult();
        // 500 is the starting value, so any path that sets no other code, including a thrown
        // exception, reports failure.
        result.statusCode = 500;

        HttpURLConnection connection = null;
        try {
            URL url = new URL(_urlString);
            connection = (HttpURLConnection) url.openConnection();
            int code = connection.getResponseCode();// Status code

            if (code == 200) {
                BufferedInputStream in = new BufferedInputStream(connection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
                StringBuilder stringBuilder = new StringBuilder();

                String line;
                // readLine drops line terminators, so a body with the lines a and b comes back as
                // "ab". JSON still parses after this, because its line breaks are only whitespace
                // between tokens.
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                bufferedReader.close();

                result.body = stringBuilder.toString();
                result.statusCode = code;

                return result;

            } else if (code == 204) {
                // A 204 leaves the body null, and every other status, including redirects and 404,
                // is reported as 500.
                result.statusCode = code;
            } else {
                result.statusCode = 500;
            }

        } catch (Exception e) {
            Log.e("RestDownloader", "Failed to download");
            result.statusCode = 500;
        } finally {
            // Disconnecting in finally releases the connection on the success, non-200 and
            // exception paths alike.
            if (connection != null) {
                connection.disconnect();
            }
        }

        return result;
    }
}
