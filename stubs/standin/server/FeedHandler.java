// Stand-in for the news feed server (https://feed.example): holds articles (loaded from JSON or
// posted to /feed/articles) and answers the article, favourites, search and comment calls with
// paging; it stores new comments (/putcomment) with an id and the forum user who wrote them, counts
// comment likes (/putcommentlike) and records comment reports (/putspamreport), and likes (/putlike,
// /removelike) count on the article when the news app sends them, else on the forum post.
package standin.server;

import static standin.server.StandInServer.value;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FeedHandler implements HttpHandler {
    /** The app id the news screens send (NewsActivity's); likes with another come from the forum. */
    static final String NEWS_APP_ID = "2";
    private final List<JSONObject> articles = new ArrayList<>();
    /** The forum stand-in, whose posts take the likes the forum sends. */
    public ForumHandler forum;
    /** The forum's users by id (ForumWriteHandler's): the authors of new comments. */
    public Map<Integer, JSONObject> users = new HashMap<>();
    /** Comment reports by comment id, each the reporting user's id. */
    public final Map<Integer, List<Integer>> reports = new HashMap<>();
    /** The highest comment id ("idcomments") held. */
    private int commentId;

    /** Adds the articles of a JSON array; each is stored newest "validfrom" first. */
    public synchronized void load(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            articles.add(array.getJSONObject(i));
            JSONArray comments = new JSONArray(array.getJSONObject(i).optString("commentstext", "[]"));
            for (int j = 0; j < comments.length(); j++) {
                commentId = Math.max(commentId, comments.getJSONObject(j).optInt("idcomments"));
            }
        }
        articles.sort((a, b) -> Long.compare(b.optLong("validfrom"), a.optLong("validfrom")));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            if (exchange.getRequestMethod().equals("POST")) {
                load(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                StandInServer.reply(exchange, 200, "{}");
                return;
            }
            String raw = exchange.getRequestURI().getRawPath();
            List<String> seg = new ArrayList<>(Arrays.asList(raw.substring("/feed/".length()).split("/")));
            String command = seg.get(0);
            int rows = Integer.parseInt(value(seg, "rownum", "10"));
            String ids = value(seg, "ids", null);
            String query = value(seg, "searchquery", null);
            List<JSONObject> found = new ArrayList<>();
            if (command.equals("putlike") || command.equals("removelike")) {
                int key = Integer.parseInt(value(seg, "userkey", "0"));
                int step = command.equals("putlike") ? 1 : -1;
                boolean article = false;
                boolean news = value(seg, "applicationid", "").equals(NEWS_APP_ID);
                synchronized (this) {
                    for (JSONObject a : articles) {
                        if (news && a.optInt("articleid") == key) {
                            a.put("likes", Math.max(0, a.optInt("likes") + step));
                            article = true;
                        }
                    }
                }
                StandInServer.reply(exchange, article || (!news && forum != null && forum.like(key, step)) ? 200 : 404, "{}");
                return;
            }
            if (command.equals("putcomment")) {
                int key = Integer.parseInt(value(seg, "userkey", "0"));
                int status = 404;
                synchronized (this) {
                    JSONObject user = users.getOrDefault(Integer.parseInt(value(seg, "userid", "0")), new JSONObject());
                    for (JSONObject a : articles) {
                        if (a.optInt("articleid") == key) {
                            JSONArray all = new JSONArray(a.optString("commentstext", "[]"));
                            all.put(new JSONObject().put("idcomments", ++commentId).put("idusers", value(seg, "userid", "0"))
                                    .put("name", user.optString("name")).put("comment", value(seg, "text", ""))
                                    .put("thumbpath", user.optString("thumbpath"))
                                    .put("timestamp", String.valueOf(System.currentTimeMillis())));
                            a.put("commentstext", all.toString()).put("comments", all.length());
                            status = 200;
                        }
                    }
                }
                StandInServer.reply(exchange, status, "{}");
                return;
            }
            if (command.equals("putcommentlike") || command.equals("putspamreport")) {
                int id = Integer.parseInt(value(seg, "commentid", "0"));
                int status = 404;
                synchronized (this) {
                    for (JSONObject a : articles) {
                        JSONArray all = new JSONArray(a.optString("commentstext", "[]"));
                        for (int i = 0; i < all.length(); i++) {
                            JSONObject c = all.getJSONObject(i);
                            if (c.optInt("idcomments") != id) {
                                continue;
                            }
                            if (command.equals("putcommentlike")) {
                                a.put("commentstext", all.put(i, c.put("likes", c.optInt("likes") + 1)).toString());
                            } else {
                                reports.computeIfAbsent(id, k -> new ArrayList<>()).add(Integer.parseInt(value(seg, "userid", "0")));
                            }
                            status = 200;
                        }
                    }
                }
                StandInServer.reply(exchange, status, "{}");
                return;
            }
            if (command.equals("comments")) {
                comments(exchange, Integer.parseInt(value(seg, "articleid", "0")),
                        Integer.parseInt(value(seg, "loadedsofar", "0")), rows);
                return;
            }
            synchronized (this) {
                for (JSONObject a : articles) {
                    if (ids != null && !("," + ids.replaceAll("[\\[\\] ]", "") + ",").contains("," + a.optInt("articleid") + ",")) {
                        continue;
                    }
                    if (query != null && !matches(a, query)) {
                        continue;
                    }
                    found.add(a);
                }
            }
            int from = 0;
            if (command.equals("articles")) {
                long validFrom = Long.parseLong(value(seg, "validfrom", "0"));
                while (validFrom > 0 && from < found.size() && found.get(from).optLong("validfrom") >= validFrom) {
                    from++;
                }
            } else if (command.equals("search") || command.equals("searchfavorites")) {
                from = Integer.parseInt(value(seg, "loadedsofar", "0"));
            } else if (!command.startsWith("searchhint") && !command.equals("favorites")) {
                StandInServer.reply(exchange, 404, null);
                return;
            }
            JSONArray page = new JSONArray();
            for (int i = from; i < found.size() && page.length() < rows; i++) {
                page.put(found.get(i));
            }
            StandInServer.reply(exchange, 200, page.toString());
        } catch (JSONException | RuntimeException e) {
            StandInServer.reply(exchange, 500, null);
        }
    }

    /** How many articles have a "validfrom" after the given time. */
    public synchronized int newer(long validFrom) {
        int n = 0;
        for (JSONObject a : articles) {
            n += a.optLong("validfrom") > validFrom ? 1 : 0;
        }
        return n;
    }

    /** A page of one article's comments (its "commentstext"), from the given count on. */
    private void comments(HttpExchange exchange, int articleId, int from, int rows) throws IOException, JSONException {
        JSONArray all = new JSONArray();
        synchronized (this) {
            for (JSONObject a : articles) {
                if (a.optInt("articleid") == articleId) {
                    all = new JSONArray(a.optString("commentstext", "[]"));
                }
            }
        }
        JSONArray page = new JSONArray();
        for (int i = Math.max(from, 0); i < all.length() && page.length() < rows; i++) {
            page.put(all.get(i));
        }
        StandInServer.reply(exchange, 200, page.toString());
    }

    private static boolean matches(JSONObject article, String query) {
        String q = query.toLowerCase(Locale.ROOT);
        for (String key : new String[]{"title", "subtitle", "body"}) {
            if (article.optString(key).toLowerCase(Locale.ROOT).contains(q)) {
                return true;
            }
        }
        return false;
    }

    /** The decoded segment after key, or def when the path has no such key. */
}
