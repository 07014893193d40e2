// Stand-in for the app's own servers (news feed, sync/backup, forum, ad settings and the update
// check's version server): one small HTTP server on loopback that does the work from what it
// holds. Each area registers a handler under its own path prefix, e.g. /feed.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class StandInServer {
    private final HttpServer server;

    /** Starts on 127.0.0.1 at the given port (0: a free one). */
    public StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.start();
    }

    public void add(String prefix, HttpHandler handler) {
        server.createContext(prefix, handler);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The value that follows key in a request path's segments ("/rownum/10" gives "10"), or def. */
    static String value(java.util.List<String> seg, String key, String def) {
        int i = seg.indexOf(key);
        return i < 0 || i + 1 >= seg.size() ? def : java.net.URLDecoder.decode(seg.get(i + 1), StandardCharsets.UTF_8);
    }

    static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    /**
     * Starts every stand-in on one server (port 0: a free one) and points this process's server
     * settings at it.
     */
    public static StandInServer startAll(int port, String articlesFile, String forumFile) throws Exception {
        StandInServer s = new StandInServer(port);
        FeedHandler feed = new FeedHandler();
        if (articlesFile != null) {
            feed.load(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(articlesFile)), StandardCharsets.UTF_8));
        }
        s.add("/feed", feed);
        SyncHandler sync = new SyncHandler();
        s.add("/apps", sync);
        s.add("/appdelete", sync);
        s.add("/version.json", new VersionHandler());
        ForumHandler forum = new ForumHandler();
        forum.load(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(forumFile)), StandardCharsets.UTF_8));
        s.add("/forum", forum);
        feed.users = ForumWriteHandler.addTo(s, forum).users;
        feed.forum = forum;
        forum.feed = feed;
        s.add("/ads", new AdSettingsHandler("stubs/standin/server/adsettings.txt"));
        System.setProperty("feed.url", s.url() + "/feed");
        System.setProperty("forum.url", s.url() + "/forum");
        System.setProperty("sync.url", s.url());
        System.setProperty("update.url", s.url() + "/version.json");
        System.setProperty("config.url", s.url());
        return s;
    }

    /** java -cp target/classes:... standin.server.StandInServer [port] [articles.json] [forum-posts.json] */
    public static void main(String[] args) throws Exception {
        StandInServer s = startAll(args.length > 0 ? Integer.parseInt(args[0]) : 8088,
                args.length > 1 ? args[1] : null,
                args.length > 2 ? args[2] : "stubs/standin/server/forum-posts.json");
        System.out.println("stand-in servers at " + s.url() + " (feed: -Dfeed.url=" + s.url() + "/feed, forum: -Dforum.url=" + s.url() + "/forum, sync: -Dsync.url=" + s.url() + ", update check: -Dupdate.url=" + s.url() + "/version.json, ad settings: -Dconfig.url=" + s.url() + ")");
    }
}
