/*
 * Sends a GET request to a URL and returns an HttpResponse whose status is reduced to 200, 204,
 * 403, 422 or 500, with the body filled only for 200. Any other response code and any exception
 * become 500. The reader and the connection are released in finally on every path, whether the
 * request succeeded or failed.
 */
package app.feed;

import android.util.Log;

import com.zenrelix.common.HttpResponse;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class JsonDownloader {


    public HttpResponse fetchJson(String urlString) {

        HttpResponse httpResponse = new HttpResponse();
        // Starts at 500 so that any path that never sets a code reports failure.
        httpResponse.statusCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
        HttpURLConnection conn = null;
        BufferedReader reader = null;

        try {

            // First connect to server and check for HTTP errors
            URL urlConnection = new URL(urlString);

            // openConnection does not contact the server yet. getResponseCode sends the request
            // and waits for the status line, so network failures are thrown there and handled by
            // the catch.
            conn = (HttpURLConnection) urlConnection.openConnection();

            int responseCode = conn.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
                reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder result = new StringBuilder();
                String line;

                // readLine drops line endings and the loop adds none back, so a body spread over
                // several lines arrives as one joined line.
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }

                httpResponse.body = result.toString();
                httpResponse.statusCode = HttpURLConnection.HTTP_OK;
            } else if (responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
                    // No items to get, return
                    httpResponse.statusCode = HttpURLConnection.HTTP_NO_CONTENT;
            } else if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
                    httpResponse.statusCode = HttpURLConnection.HTTP_FORBIDDEN;
            } else if (responseCode == 422) {
                    // Unprocessable entity
                    httpResponse.statusCode = 422;
            } else {
                // Any other code, such as 404, maps to 500, and the body is not read.
                httpResponse.statusCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
            }
        } catch (Exception ex) {
            // Any failure is reported as a server error
            Log.e("RestDownloader", "Json Downloader, System Error" + ex);
            httpResponse.statusCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
        } finally {
            // Closing the reader also closes the stream it wraps. A failed close is ignored so
            // that disconnect still runs.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        return httpResponse;
    }
}
