/*
 * Sends one blocking GET or POST request over OkHttp and keeps the response status and text for
 * the caller. Callers add headers and parameters, call performRequest with 1 for GET or 2 for
 * POST, then read getStatusCode and getBody. Headers and parameters stay on the instance, so a
 * second request resends them.
 */
package app.period;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class RestClient {

    private static final String TAG = "RestClient";
    private String baseUrl;
    /**
     * Adding an existing name replaces its value, and HashMap iteration sets the order of headers,
     * query pairs and form fields, which is not fixed.
     */
    private HashMap<String, String> headers;
    private HashMap<String, String> params;
    private OkHttpClient client;
    private String body;
    private int statusCode;

    public RestClient(String baseUrl) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException {
        client = new OkHttpClient();
        this.baseUrl = baseUrl;
        params = new HashMap<String, String>();
        headers = new HashMap<String, String>();
    }

    /**
     * Joins lines with a single newline, so "a\r\nb\n" becomes "a\nb", with no trailing newline.
     * Bytes are decoded with the platform default charset. The stream is closed even after a read
     * error, and the text read so far is returned.
     */
    private static String readStream(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        boolean appendNewLine = false;

        try {
            while ((line = reader.readLine()) != null) {
                if (appendNewLine) {
                    sb.append("\n");
                }
                appendNewLine = true;
                sb.append(line);
            }
        } catch (IOException e) {
            Log.e(TAG, "convertStreamToString::IOException", e);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                Log.e(TAG, "convertStreamToString::is.close", e);
            }
        }
        return sb.toString();
    }

    /**
     * statusCode and body are assigned only as the response is read. After an IOException they are
     * reset to 0 and null; with no response body, body may still hold an earlier request's value.
     */
    private void execute(Request request) {
        try {
            // OkHttp returns a response for any HTTP status, so codes such as 404 are stored here
            // rather than reaching the catch branch.
            Response response = client.newCall(request).execute();
            statusCode = response.code();

            ResponseBody body = response.body();
            if (body != null) {
                InputStream stream = body.byteStream();
                this.body = readStream(stream);
                stream.close();
            }
        } catch (IOException e) {
            statusCode = 0;
            this.body = null;
            // Dropping pooled connections makes the next request open a fresh one.
            client.connectionPool().evictAll();
            Log.e(TAG, "executeRequest::IOException", e);
        }

    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void addParam(String name, String value) {
        params.put(name, value);
    }

    /**
     * A method value other than 1 or 2 sends nothing and leaves the previous status and body
     * unchanged.
     */
    public void performRequest(int method) throws UnsupportedEncodingException {
        Request.Builder builder = new Request.Builder();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }

        switch (method) {
            case 1: { // GET
                // Example: params {q: "a b"} with base "/s" give "/s?q=a+b", and a second pair is
                // joined with "&". Only values are URL-encoded, not keys.
                String combinedParams = "";
                if(!params.isEmpty()){
                    combinedParams += "?";
                    for(Map.Entry<String, String> p :params.entrySet()){
                        String paramString = p.getKey() + "=" + URLEncoder.encode(p.getValue(),"UTF-8");
                        // After the leading "?" the string has length 1, so the first pair is
                        // added without "&".
                        if(combinedParams.length() > 1){
                            combinedParams  +=  "&" + paramString;
                        }else{
                            combinedParams += paramString;
                        }
                    }
                }

                builder.url(baseUrl + combinedParams);
                execute(builder.build());
                break;
            }

            case 2: { // POST
                builder.url(baseUrl);
                // With no params, an empty form is sent.
                if (!params.isEmpty()) {
                    FormBody.Builder formBuilder = new FormBody.Builder();
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        formBuilder.add(entry.getKey(), entry.getValue());
                    }
                    builder.post(formBuilder.build());
                } else {
                    builder.post(new FormBody.Builder().build());
                }
                execute(builder.build());
                break;
            }
        }
    }

    /**
     * Returns the text of the latest request that had a body, or null before any request or after
     * an I/O failure.
     */
    public String getBody() {
        return body;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
