/*
 * Opens a connection to a URL, reads the reply as UTF-8 text and packs the status and body into an
 * HttpResponse; fetch only delegates to get, so both behave the same.
 */
package com.zenrelix.common;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain GET over HttpURLConnection. Never throws: a failure gives status 500 and no body.
 */
public class HttpClient {

    public HttpResponse get(String url) {
        HttpResponse response = new HttpResponse();
        // Preset so that a failure before getResponseCode, such as a malformed URL, still reports
        // 500.
        response.statusCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            response.statusCode = conn.getResponseCode();
            // Codes of 400 and up are read from the error stream, which can be null, hence the
            // check below.
            InputStream in = response.statusCode < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                StringBuilder sb = new StringBuilder();
                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // readLine strips line breaks, so a body of two lines "a" and "b" comes
                        // back as "ab".
                        sb.append(line);
                    }
                } finally {
                    reader.close();
                }
                response.body = sb.toString();
            }
        } catch (Exception e) {
            response.statusCode = HttpURLConnection.HTTP_INTERNAL_ERROR;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return response;
    }

    public HttpResponse fetch(String url) {
        return get(url);
    }
}
