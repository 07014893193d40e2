// Stand-in for the version server (https://updates.company.example/version.json): holds the latest
// published version, set by a POST of {"latestVersion": "1.2.3", "url": "..."}, and answers a GET
// with it (404 while nothing is published).
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class VersionHandler implements HttpHandler {
    private JSONObject latest;

    /** Publishes a version; the JSON must name latestVersion. */
    public synchronized void publish(String json) throws JSONException {
        JSONObject version = new JSONObject(json);
        version.getString("latestVersion");
        latest = version;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            if (exchange.getRequestMethod().equals("POST")) {
                publish(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                StandInServer.reply(exchange, 200, "{}");
                return;
            }
            synchronized (this) {
                StandInServer.reply(exchange, latest == null ? 404 : 200, latest == null ? null : latest.toString());
            }
        } catch (JSONException e) {
            StandInServer.reply(exchange, 400, null);
        }
    }
}
