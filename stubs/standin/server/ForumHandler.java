// Stand-in for the forum server (https://forum.example): holds groups and posts (loaded from JSON or
// posted to /forum/posts) and answers the reading calls from them: groups, the posts of a group or
// the replies to a post (newest activity first, paged by the last activity seen), photo posts, a
// user's posts, search and search hints, post and notification counts, notifications, and what is
// new for home's badges (newarticlescountforum). The feed stand-in hands it likes on posts.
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
import java.util.Set;
import java.util.function.Predicate;

public class ForumHandler implements HttpHandler {
    final JSONArray groups = new JSONArray();
    final List<JSONObject> posts = new ArrayList<>();
    /** The users each user has blocked (ForumWriteHandler): their posts are left out of the lists. */
    final Map<Integer, Set<Integer>> blocked = new HashMap<>();
    /** The feed stand-in, which counts the new articles. */
    public FeedHandler feed;
    /** This server's address as the last request reached it. */
    private String address;

    /** Adds {"groups": [...], "posts": [...]}; a post with "parentpost" other than 0 is a reply. */
    public synchronized void load(String json) throws JSONException {
        JSONObject data = new JSONObject(json);
        JSONArray g = data.optJSONArray("groups");
        for (int i = 0; g != null && i < g.length(); i++) {
            groups.put(g.getJSONObject(i));
        }
        JSONArray p = data.optJSONArray("posts");
        for (int i = 0; p != null && i < p.length(); i++) {
            posts.add(p.getJSONObject(i));
        }
        posts.sort((a, b) -> Long.compare(activity(b), activity(a)));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            if (exchange.getRequestMethod().equals("POST")) {
                load(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                StandInServer.reply(exchange, 200, "{}");
                return;
            }
            address = "http://127.0.0.1:" + exchange.getLocalAddress().getPort();
            String raw = exchange.getRequestURI().getRawPath();
            List<String> seg = new ArrayList<>(Arrays.asList(raw.substring("/forum/".length()).split("/")));
            String command = seg.get(0);
            int rows = Integer.parseInt(value(seg, "rownum", "10"));
            int from = Integer.parseInt(value(seg, "loadedsofar", "0"));
            int userId = Integer.parseInt(value(seg, "userid", "0"));
            String query = value(seg, "searchquery", "").toLowerCase(Locale.ROOT);
            JSONArray page;
            synchronized (this) {
                if (command.equals("groups")) {
                    page = groups;
                } else if (command.startsWith("posts")) {
                    int group = Integer.parseInt(seg.get(1));
                    int parent = Integer.parseInt(value(seg, "parentpost", "0"));
                    long before = Long.parseLong(value(seg, "lastactivity", "0"));
                    page = rows(p -> p.optInt("parentpost") == parent && (parent != 0 || p.optInt("groupid") == group)
                            && (before == 0 || activity(p) < before)
                            && !blocked.getOrDefault(userId, Set.of()).contains(p.optInt("postedby")), 0, rows);
                } else if (command.equals("photoposts")) {
                    page = rows(p -> p.optInt("parentpost") == 0 && p.optJSONArray("media") != null
                            && p.optJSONArray("media").length() > 0, 0, Integer.MAX_VALUE);
                } else if (command.startsWith("useractivity")) {
                    page = rows(p -> p.optInt("postedby") == userId, from, rows);
                } else if (command.startsWith("search")) {
                    page = rows(p -> p.optInt("parentpost") == 0 && (p.optString("title").toLowerCase(Locale.ROOT).contains(query)
                            || p.optString("body").toLowerCase(Locale.ROOT).contains(query)), from, rows);
                } else if (command.equals("postcount")) {
                    page = null;
                    StandInServer.reply(exchange, 200, new JSONObject().put("postcount",
                            rows(p -> p.optInt("postedby") == userId, 0, Integer.MAX_VALUE).length()).toString());
                    return;
                } else if (command.startsWith("notification")) {
                    int lastId = Integer.parseInt(value(seg, "lastid", "0"));
                    Predicate<JSONObject> reply = p -> p.optInt("postedby") != userId && byUser(p.optInt("parentpost"), userId);
                    if (command.equals("notificationcount")) {
                        StandInServer.reply(exchange, 200, new JSONObject().put("notificationcount",
                                rows(reply, 0, Integer.MAX_VALUE).length()).toString());
                        return;
                    }
                    page = rows(reply.and(p -> lastId == 0 || p.optInt("post_id") < lastId), 0, rows);
                    for (int i = 0; i < page.length(); i++) {
                        JSONObject n = page.getJSONObject(i);
                        n.put("notificationid", n.optInt("post_id")).put("username", n.optString("name"))
                                .put("timestamp", n.optString("datecreated"));
                    }
                } else if (command.equals("newarticlescountforum")) {
                    long since = Long.parseLong(value(seg, "lastcommunitytimestamp", "0"));
                    StandInServer.reply(exchange, 200, new JSONObject().put("communitylive", 1)
                            .put("count", feed == null ? 0 : feed.newer(Long.parseLong(value(seg, "lastarticletimestap", "0"))))
                            .put("postcount", posts.stream().filter(p -> p.optLong("datecreated") > since).count()).toString());
                    return;
                } else {
                    StandInServer.reply(exchange, 404, null);
                    return;
                }
            }
            StandInServer.reply(exchange, 200, page.toString());
        } catch (JSONException | RuntimeException e) {
            StandInServer.reply(exchange, 500, null);
        }
    }

    /** The matching posts from the given count on, each as the row the app reads. */
    private JSONArray rows(Predicate<JSONObject> match, int from, int count) throws JSONException {
        JSONArray page = new JSONArray();
        int seen = 0;
        for (JSONObject p : posts) {
            if (match.test(p) && seen++ >= from && page.length() < count) {
                page.put(row(p, true));
            }
        }
        return page;
    }

    /** A post with its reply count, its replies as "poststext" and its parent as "parentpost". */
    private JSONObject row(JSONObject post, boolean withParent) throws JSONException {
        JSONObject r = new JSONObject(post.toString());
        int id = post.optInt("post_id");
        JSONArray replies = new JSONArray();
        for (int i = posts.size() - 1; i >= 0; i--) {
            JSONObject p = posts.get(i);
            if (p.optInt("parentpost") == id) {
                replies.put(new JSONObject().put("idcomments", p.optInt("post_id")).put("idusers", p.optString("postedby"))
                        .put("name", p.optString("name")).put("comment", p.optString("body")).put("thumbpath", p.optString("thumbpath"))
                        .put("timestamp", p.optString("datecreated")).put("title", p.optString("title"))
                        .put("body", p.optString("body")).put("datecreated", p.optString("datecreated")));
            }
        }
        r.put("childposts", replies.length());
        r.put("poststext", replies.toString());
        r.put("lastactivity", String.valueOf(activity(post)));
        // Photo paths on the forum's own image route ("/forum/image/...") get this server's address.
        r.put("media", (post.optJSONArray("media") == null ? "[]" : post.getJSONArray("media").toString())
                .replaceAll("\"\\\\?/forum", "\"" + address + "/forum"));
        r.put("polldata", post.optJSONArray("polldata") == null ? "[]" : post.getJSONArray("polldata").toString());
        JSONArray parent = new JSONArray();
        for (JSONObject p : posts) {
            if (withParent && p.optInt("post_id") == post.optInt("parentpost") && post.optInt("parentpost") != 0) {
                parent.put(row(p, false));
            }
        }
        r.put("parentpost", parent.toString());
        return r;
    }

    /** Adds step (1 or -1) to the likes of the post with this id; false when there is none. */
    public synchronized boolean like(int postId, int step) throws JSONException {
        for (JSONObject p : posts) {
            if (p.optInt("post_id") == postId) {
                p.put("likes", Math.max(0, p.optInt("likes") + step));
                return true;
            }
        }
        return false;
    }

    private boolean byUser(int postId, int userId) {
        for (JSONObject p : posts) {
            if (postId != 0 && p.optInt("post_id") == postId) {
                return p.optInt("postedby") == userId;
            }
        }
        return false;
    }

    /** The post's "lastactivity", else its "datecreated" (epoch milliseconds). */
    private static long activity(JSONObject post) {
        return post.optLong("lastactivity", post.optLong("datecreated"));
    }

    /** The decoded segment after key, or def when the path has no such key. */
}
