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

import v9.b0_2;
import v9.c0_2;
import v9.r_2;
import v9.x_2;
import v9.z_2;

/**
 * Holds headers and params for one base URL. After performRequest, the getters return the status
 * code and body of the last request.
 */
public class RestClient {

    private static final String TAG = "RestClient";
    private String baseUrl;
    private HashMap<String, String> headers;
    private HashMap<String, String> params;
    private x_2 client;
    private String body;
    private int statusCode;

    public RestClient(String baseUrl) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException {
        client = new x_2();
        this.baseUrl = baseUrl;
        params = new HashMap<String, String>();
        headers = new HashMap<String, String>();
    }

    /**
     * Joins lines with "\n" and adds no trailing newline, e.g. "a\r\nb\n" becomes "a\nb". Decodes
     * with the platform default charset. On a read error it logs and returns what was read so far.
     * The stream is always closed.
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
     * statusCode and body are assigned only as the response is read. After an IOException, or when
     * there is no response body, they may still hold values from an earlier request.
     */
    private void execute(z_2 request) {
        try {
            b0_2 response = client.v(request).c();
            statusCode = response.m();

            c0_2 body = response.c();
            if (body != null) {
                InputStream stream = body.c();
                this.body = readStream(stream);
                stream.close();
            }
        } catch (IOException e) {
            client.j().a();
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
     * 1 sends GET and 2 sends POST. Any other value builds headers and sends nothing.
     */
    public void performRequest(int method) throws UnsupportedEncodingException {
        z_2.a_2 builder = new z_2.a_2();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.a(entry.getKey(), entry.getValue());
        }

        switch (method) {
            case 1: { // GET
                String combinedParams = "";
                if(!params.isEmpty()){
                    combinedParams += "?";
                    for(Map.Entry<String, String> p :params.entrySet()){
                        // Only values are URL-encoded as UTF-8; keys go in as given. For example,
                        // {q: "a b"} gives "?q=a+b".
                        String paramString = p.getKey() + "=" + URLEncoder.encode(p.getValue(),"UTF-8");
                        // Length above 1 means a pair already follows "?", so this one needs "&".
                        // Pair order follows HashMap iteration.
                        if(combinedParams.length() > 1){
                            combinedParams  +=  "&" + paramString;
                        }else{
                            combinedParams += paramString;
                        }
                    }
                }

                builder.m(baseUrl + combinedParams);
                execute(builder.b());
                break;
            }

            case 2: { // POST
                builder.m(baseUrl);
                // With no params, no form is attached.
                if (!params.isEmpty()) {
                    r_2.a_2 formBuilder = new r_2.a_2();
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        formBuilder.a(entry.getKey(), entry.getValue());
                    }
                    builder.g(formBuilder.b());
                }
                execute(builder.b());
                break;
            }
        }
    }

    public String getBody() {
        return body;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
