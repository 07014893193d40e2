// Stand-in for the ad settings server (https://config.example/ads/adsettings.txt): serves the ad
// settings file it holds (stubs/standin/server/adsettings.txt unless another file is given).
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class AdSettingsHandler implements HttpHandler {
    private final String settings;

    public AdSettingsHandler(String file) throws IOException {
        settings = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        boolean found = exchange.getRequestURI().getPath().equals("/ads/adsettings.txt");
        StandInServer.reply(exchange, found ? 200 : 404, found ? settings : null);
    }
}
