// Stand-in for the writing side of the forum server (https://forum.example), beside ForumHandler and
// working on the posts it holds: forum sign-in and user names, new posts and polls (held back until
// finished when they carry images or options), photos, votes, reports, blocking, deletion and the
// alert count. Each command is registered under /forum/<command> by addTo.
package standin.server;

import static standin.server.StandInServer.value;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class ForumWriteHandler implements HttpHandler {
    static final String[] COMMANDS = {"adduser2", "updateusername", "updatebanned", "sendpost", "sendpostimage",
            "finishpost", "sendpoll", "sendpolloption2", "putcommunityvote", "putcommunityspamreport", "putreportuser",
            "putblockuser", "putunblockuser", "putmuteuser", "putdeletecomment", "deletepost", "uploadphoto",
            "alertcount", "image"};

    private final ForumHandler forum;
    private final String base;
    /** Users by id: userid, name, email, thumbpath, banned, lastalert. */
    public final Map<Integer, JSONObject> users = new HashMap<>();
    /** Posts and polls sent but not finished yet, by id. */
    private final Map<Integer, JSONObject> pending = new HashMap<>();
    private final List<byte[]> images = new ArrayList<>();
    /** Reports by what they name ("post 3", "user 7"), each the reporting user's id. */
    public final Map<String, List<Integer>> reports = new HashMap<>();
    private int nextId = 100;

    public ForumWriteHandler(ForumHandler forum, String base) {
        this.forum = forum;
        this.base = base;
    }

    /** Registers the writing commands under /forum on the server, next to the reading handler. */
    public static ForumWriteHandler addTo(StandInServer server, ForumHandler forum) {
        ForumWriteHandler handler = new ForumWriteHandler(forum, server.url() + "/forum");
        for (String command : COMMANDS) {
            server.add("/forum/" + command + "/", handler);
            server.add("/forum/" + command, handler);
        }
        return handler;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String raw = exchange.getRequestURI().getRawPath();
            List<String> seg = new ArrayList<>(Arrays.asList(raw.substring("/forum/".length()).split("/")));
            String command = seg.get(0);
            if (command.equals("image")) {
                // Uploaded images by number; the sample posts' photos by file name from stubs/standin/server.
                byte[] image = seg.get(1).matches("\\d+") ? images.get(Integer.parseInt(seg.get(1)))
                        : java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/standin/server", seg.get(1)));
                exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
                exchange.sendResponseHeaders(200, image.length);
                exchange.getResponseBody().write(image);
                exchange.close();
                return;
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            JSONObject reply = new JSONObject();
            int status = 200;
            synchronized (forum) {
                int userId = Integer.parseInt(value(seg, "userid", "0"));
                JSONObject user = users.get(userId);
                if (command.equals("adduser2")) {
                    String email = value(seg, "email", "");
                    for (JSONObject u : users.values()) {
                        if (u.optString("email").equals(email)) {
                            user = u;
                        }
                    }
                    if (user == null) {
                        user = new JSONObject().put("userid", newId()).put("name", value(seg, "name", ""))
                                .put("email", email).put("thumbpath", value(seg, "thumbpath", "")).put("banned", 0);
                        users.put(user.getInt("userid"), user);
                    }
                    if (value(seg, "banflag", "0").equals("1")) {
                        user.put("banned", 1);
                    }
                    JSONArray blocked = new JSONArray();
                    for (int id : forum.blocked.getOrDefault(user.getInt("userid"), new HashSet<>())) {
                        blocked.put(new JSONObject().put("blocked_user", id));
                    }
                    reply.put("userid", user.getInt("userid")).put("name", user.getString("name"))
                            .put("banned", user.getInt("banned")).put("blocked_list", blocked);
                } else if (user == null && Arrays.asList("updateusername", "updatebanned", "sendpost", "sendpoll",
                        "alertcount").contains(command)) {
                    status = 401;
                } else if (command.equals("updateusername")) {
                    String name = value(seg, "name", "");
                    for (JSONObject u : users.values()) {
                        if (u != user && u.optString("name").equalsIgnoreCase(name)) {
                            status = 422;
                        }
                    }
                    if (name.trim().isEmpty()) {
                        status = 403;
                    } else if (status == 200) {
                        user.put("name", name);
                        for (JSONObject p : forum.posts) {
                            if (p.optInt("postedby") == userId) {
                                p.put("name", name);
                            }
                        }
                    }
                } else if (command.equals("updatebanned")) {
                    user.put("banned", Integer.parseInt(value(seg, "banned", "1")));
                } else if (command.equals("sendpost") || command.equals("sendpoll")) {
                    int id = user.getInt("banned") == 1 ? 1 : newId();
                    if (id != 1) {
                        int parent = Integer.parseInt(value(seg, "parentpost", "0"));
                        int group = Integer.parseInt(value(seg, "groupid", "0"));
                        JSONObject post = new JSONObject().put("post_id", id).put("parentpost", parent)
                                .put("posttype", command.equals("sendpoll") ? 1 : 0)
                                .put("groupid", group).put("groupname", groupName(group)).put("postedby", userId)
                                .put("name", user.getString("name")).put("thumbpath", user.optString("thumbpath"))
                                .put("title", value(seg, "title", "")).put("body", value(seg, "body", "")).put("links", value(seg, "links", "none"))
                                .put("datecreated", String.valueOf(System.currentTimeMillis())).put("likes", 0)
                                .put("media", new JSONArray()).put("polldata", new JSONArray());
                        pending.put(id, post);
                        if (value(seg, "published", "0").equals("1")) {
                            publish(id);
                        }
                    }
                    reply.put(command.equals("sendpoll") ? "pollid" : "postid", id);
                } else if (command.equals("sendpostimage") || command.equals("sendpolloption2")
                        || command.equals("uploadphoto")) {
                    byte[] image = part(body);
                    String path = "null";
                    if (image.length > 0) {
                        images.add(image);
                        path = base + "/image/" + (images.size() - 1);
                    }
                    reply.put("fullpath", path);
                    String postId = exchange.getRequestHeaders().getFirst("x-postid");
                    JSONObject post = postId == null ? null : pending.get(Integer.parseInt(postId));
                    if (command.equals("uploadphoto")) {
                        user = users.get(Integer.parseInt(exchange.getRequestHeaders().getFirst("x-userid")));
                        user.put("thumbpath", path);
                    } else if (post == null) {
                        status = 404;
                    } else if (command.equals("sendpostimage")) {
                        // Keyed as the sample posts' media; the one stored picture serves every size.
                        java.awt.image.BufferedImage picture = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(image));
                        String width = "" + picture.getWidth(), height = "" + picture.getHeight();
                        post.getJSONArray("media").put(new JSONObject().put("mediatype", 0).put("fullpath", path)
                                .put("thumbpath", path).put("microthumbpath", path).put("thumbwidth", width).put("thumbheight", height)
                                .put("fullwidth", width).put("fullheight", height).put("microthumbwidth", width).put("microthumbheight", height));
                    } else {
                        int choice = newId();
                        post.getJSONArray("polldata").put(new JSONObject().put("id", choice).put("votes", 0)
                                .put("option_title", URLDecoder.decode(exchange.getRequestHeaders().getFirst("x-optiontext"), StandardCharsets.UTF_8))
                                .put("option_image", image.length > 0 ? path : "").put("post_id", post.getInt("post_id")));
                        reply.put("pollchoiceid", choice);
                    }
                } else if (command.equals("finishpost")) {
                    status = publish(Integer.parseInt(value(seg, "postid", "0"))) ? 200 : 404;
                } else if (command.equals("putcommunityvote")) {
                    status = 404;
                    for (JSONObject p : forum.posts) {
                        JSONArray options = p.optJSONArray("polldata");
                        for (int i = 0; options != null && i < options.length(); i++) {
                            JSONObject o = options.getJSONObject(i);
                            if (o.getInt("id") == Integer.parseInt(value(seg, "voteid", "0"))) {
                                o.put("votes", Math.max(0, o.getInt("votes") + (value(seg, "up", "1").equals("1") ? 1 : -1)));
                                status = 200;
                            }
                        }
                    }
                } else if (command.equals("putcommunityspamreport")) {
                    reports.computeIfAbsent("post " + value(seg, "postid", "0"), k -> new ArrayList<>()).add(userId);
                } else if (command.equals("putreportuser")) {
                    reports.computeIfAbsent("user " + value(seg, "reportedid", "0"), k -> new ArrayList<>()).add(userId);
                } else if (command.equals("putblockuser") || command.equals("putmuteuser")) {
                    forum.blocked.computeIfAbsent(userId, k -> new HashSet<>()).add(Integer.parseInt(value(seg, "blockedid", "0")));
                } else if (command.equals("putunblockuser")) {
                    forum.blocked.getOrDefault(userId, new HashSet<>()).remove(Integer.parseInt(value(seg, "blockedid", "0")));
                } else if (command.equals("deletepost") || command.equals("putdeletecomment")) {
                    // One's own post goes with the replies to it.
                    int id = Integer.parseInt(value(seg, "postid", "0"));
                    status = postedBy(id, userId) && forum.posts.removeIf(p -> p.optInt("post_id") == id
                            || p.optInt("parentpost") == id) ? 200 : 403;
                } else if (command.equals("alertcount")) {
                    // Replies by others to the user's posts since the user last asked.
                    long since = user.optLong("lastalert");
                    int count = 0;
                    for (JSONObject p : forum.posts) {
                        if (p.optInt("postedby") != userId && p.optInt("parentpost") != 0
                                && p.optLong("datecreated") > since && postedBy(p.optInt("parentpost"), userId)) {
                            count++;
                        }
                    }
                    user.put("lastalert", System.currentTimeMillis());
                    reply.put("alertcount", count);
                }
            }
            StandInServer.reply(exchange, status, status == 200 ? reply.toString() : null);
        } catch (JSONException | RuntimeException e) {
            StandInServer.reply(exchange, 500, null);
        }
    }

    private int newId() {
        for (JSONObject p : forum.posts) {
            nextId = Math.max(nextId, p.optInt("post_id") + 1);
        }
        return nextId++;
    }

    /** Moves a pending post into the forum's list; a reply makes its parent the newest activity. */
    private boolean publish(int id) throws JSONException {
        JSONObject post = pending.remove(id);
        if (post == null) {
            return false;
        }
        for (JSONObject p : forum.posts) {
            if (p.optInt("post_id") == post.getInt("parentpost")) {
                p.put("lastactivity", post.getString("datecreated"));
            }
        }
        forum.load(new JSONObject().put("posts", new JSONArray().put(post)).toString());
        return true;
    }

    private boolean postedBy(int postId, int userId) {
        for (JSONObject p : forum.posts) {
            if (p.optInt("post_id") == postId) {
                return p.optInt("postedby") == userId;
            }
        }
        return false;
    }

    private String groupName(int group) throws JSONException {
        for (int i = 0; i < forum.groups.length(); i++) {
            if (forum.groups.getJSONObject(i).optInt("groupid") == group) {
                return forum.groups.getJSONObject(i).optString("groupname");
            }
        }
        return "";
    }

    /** The bytes of the one part of a multipart/form-data body, between its headers and its boundary. */
    private static byte[] part(byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n");
        int end = text.lastIndexOf("\r\n--");
        return start < 0 || end < start + 4 ? new byte[0] : Arrays.copyOfRange(body, start + 4, end);
    }

    /** The decoded segment after key, or def when the path has no such key. */
}
