/*
 * Collects headers and parameters, runs one request through http.HttpClient, and keeps the status
 * code and body text for the getters. execute(1) appends the parameters to the URL as a query
 * string, and execute(2) sends them as a form body through post. The maps are never cleared, so
 * repeated execute calls resend the same headers and parameters.
 */
package period;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class RestClient {
    private http.HttpClient httpClient;

    private String responseBody;

    private String url;

    private HashMap<String, String> queryParams;

    private HashMap<String, String> headers;

    public RestClient(String url) {
        this.httpClient = new http.HttpClient();
        this.url = url;
        this.queryParams = new HashMap<String, String>();
        this.headers = new HashMap<String, String>();
    }

    /**
     * Reads line by line and joins the lines with "\n" only between them, so a trailing newline is
     * dropped and "\r\n" endings become "\n". Example: "a\nb\n" gives "a\nb". A read error keeps
     * the text read so far, and the stream is closed in every case.
     */
    private static String convertStreamToString(InputStream is) {

        BufferedReader reader = null;
        reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        boolean first = true;
        try {
            while ((line = reader.readLine()) != null) {
                if(!first) {
                    sb.append("\n");
                } else {
                    first = false;
                }
                sb.append(line);
            }
        } catch (IOException e) {
            Log.e("RestClient", "convertStreamToString::IOException", e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                Log.e("RestClient", "convertStreamToString::is.close", e);
            }
        }
        return sb.toString();
    }

    private int statusCode;
    /**
     * After an IOException, statusCode is reset to 0 and responseBody to null. Evicting pooled
     * connections makes the next call open fresh ones.
     */
    private void executeRequest(http.HttpRequest r) {
        try {
            http.HttpResponse execute = this.httpClient.newCall(r).execute();
            this.statusCode = execute.code();
            http.HttpResponseBody entity = execute.body();
            // With no body, responseBody keeps its value from any earlier call.
            if (entity != null) {
                InputStream instream = entity.byteStream();
                this.responseBody = convertStreamToString(instream);
                instream.close();
            }

        } catch (IOException e) {
            this.statusCode = 0;
            this.responseBody = null;
            this.httpClient.connectionPool().evictAll();
            Log.e("RestClient", "executeRequest::IOException", e);
        }
    }

    public void addHeader(String name, String value) {
        this.headers.put(name, value);
    }

    public void addParam(String name, String value) {
        this.queryParams.put(name, value);
    }

    public void execute(int method) throws Exception {
        http.HttpRequest.Builder request = new http.HttpRequest.Builder();

        for (Map.Entry<String, String> header: this.headers.entrySet()) {
            request.addHeader(header.getKey(), header.getValue());
        }
        // Values other than 1 and 2 build no request, so the status code and body keep their
        // earlier values.
        switch (method) {
            case 1: {
                String combinedParams = "";
                if (!this.queryParams.isEmpty()) {
                    combinedParams += "?";
                    // HashMap iteration order decides the parameter order, so that order is
                    // unspecified.
                    for (Map.Entry<String, String> p  : this.queryParams.entrySet()) {
                        // Only values are URL-encoded as UTF-8; keys go in as given. Example: {q:
                        // "a b"} becomes "?q=a+b".
                        String paramString = p.getKey() + "=" + URLEncoder.encode(p.getValue(), "UTF-8");
                        // The length test tells the first pair, after only "?", apart from the
                        // later pairs, which each get "&".
                        if (combinedParams.length() > 1) {
                            combinedParams += "&" + paramString;
                        } else {
                            combinedParams += paramString;
                        }
                    }
                }

                request = request.url(url + combinedParams);

                executeRequest(request.build());
                break;
            }
            case 2: {
                request = request.url(url);
                // With no params, an empty form body is sent.
                if (!this.queryParams.isEmpty()) {
                    http.FormData.Builder p = new http.FormData.Builder();
                    for (Map.Entry<String, String> param: this.queryParams.entrySet()) {
                        p.add(param.getKey(), param.getValue());
                    }
                    request = request.post(p.build());
                } else {
                    request = request.post(new http.FormData.Builder().build());
                }
                executeRequest(request.build());
                break;
            }
        }
    }

    public String getResponseBody() {
        return responseBody;
    }

    public int getStatusCode() { return statusCode; }
}
