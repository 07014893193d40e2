// Stand-in for the sync/backup server (https://sync.example): keeps backup accounts and their
// backups in memory and answers sign-up, login, backup upload and download, period changes,
// password-reset requests and account deletion from what it keeps.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SyncHandler implements HttpHandler {

    /** One account: the password as the app sends it (its SHA-1) and the last backup. */
    public static class Account {
        public String password;
        public JSONObject backup;
        public String device;
        public long backupTime;
        public int resetRequests;
    }

    /** Accounts by app name and e-mail, "app/email". */
    public final Map<String, Account> accounts = new HashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String[] seg = exchange.getRequestURI().getRawPath().substring(1).split("/");
            for (int i = 0; i < seg.length; i++) {
                seg[i] = URLDecoder.decode(seg[i], "UTF-8");
            }
            Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            boolean get = exchange.getRequestMethod().equals("GET");
            int status;
            String body = null;
            synchronized (this) {
                if (seg[0].equals("appdelete")) {
                    status = deleteAccount(form);
                } else if (seg.length == 3 && seg[2].equals("users")) {
                    status = signUp(seg[1], form);
                } else if (seg.length >= 5 && seg[0].equals("apps") && seg[2].equals("users")) {
                    Account account = accounts.get(seg[1] + "/" + seg[3]);
                    String command = seg.length > 5 ? seg[5] : seg[4];
                    String password = get ? exchange.getRequestHeaders().getFirst("WWW-Authenticate") : form.get("password");
                    if (command.equals("initreset")) {
                        status = account == null ? 204 : 200;
                        if (account != null) {
                            account.resetRequests++;
                        }
                    } else if (account == null || !account.password.equals(password)) {
                        status = 401;
                    } else if (command.equals("login")) {
                        status = 200;
                    } else if (command.equals("modify")) {
                        status = modify(account, form);
                    } else if (get) {
                        status = account.backup == null ? 204 : 200;
                        if (account.backup != null) {
                            body = new JSONObject().put("backupData", account.backup)
                                    .put("device", account.device).put("time", account.backupTime).toString();
                        }
                    } else {
                        account.backup = merge(account.backup, new JSONObject(form.get("backUpData")));
                        account.device = form.get("device");
                        account.backupTime = System.currentTimeMillis();
                        status = 200;
                    }
                } else {
                    status = 404;
                }
            }
            StandInServer.reply(exchange, status, body);
        } catch (JSONException | RuntimeException e) {
            StandInServer.reply(exchange, 400, null);
        }
    }

    private int signUp(String app, Map<String, String> form) {
        String key = app + "/" + form.get("username");
        if (form.get("username") == null || form.get("password") == null) {
            return 400;
        }
        if (accounts.containsKey(key)) {
            return 409;
        }
        Account account = new Account();
        account.password = form.get("password");
        accounts.put(key, account);
        return 200;
    }

    private int deleteAccount(Map<String, String> form) {
        String key = form.get("app") + "/" + form.get("userGuid");
        Account account = accounts.get(key);
        if (account == null || !account.password.equals(form.get("password")) || form.get("authToken") == null) {
            return 401;
        }
        accounts.remove(key);
        return 200;
    }

    /** Deletes the stored period with the start of "period", or puts "period" in place of "old". */
    private int modify(Account account, Map<String, String> form) throws JSONException {
        if (account.backup == null) {
            return 200;
        }
        boolean delete = "delete".equals(form.get("command"));
        JSONObject target = new JSONObject(delete ? form.get("period") : form.get("old")).getJSONObject("period");
        JSONObject database = account.backup.getJSONObject("database");
        JSONArray rows = database.optJSONArray("period");
        JSONArray kept = new JSONArray();
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (!sameStart(row, target)) {
                kept.put(row);
            } else if (!delete) {
                JSONObject updated = new JSONObject(form.get("period")).getJSONObject("period");
                for (Iterator<String> names = updated.keys(); names.hasNext(); ) {
                    String name = names.next();
                    row.put(name, String.valueOf(updated.get(name)));
                }
                kept.put(row);
            }
        }
        database.put("period", kept);
        return 200;
    }

    private static boolean sameStart(JSONObject row, JSONObject period) {
        return sameValues(row, period, "start_year", "start_month", "start_day");
    }

    private static boolean sameValues(JSONObject row, JSONObject other, String... names) {
        for (String name : names) {
            if (!row.optString(name).equals(String.valueOf(other.opt(name)))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Merges an upload into the stored backup: an uploaded period replaces the stored one with its
     * start date, an uploaded day record the one with its date; the uploaded settings replace the
     * stored ones. Kept rows get _ids of their own, so the app imports them beside its rows.
     */
    private static JSONObject merge(JSONObject stored, JSONObject upload) throws JSONException {
        JSONObject database = upload.optJSONObject("database");
        if (stored == null || database == null) {
            return upload;
        }
        JSONObject old = stored.optJSONObject("database");
        for (String[] table : new String[][]{{"period", "start_year", "start_month", "start_day"}, {"day_record", "year", "month", "day"}}) {
            JSONArray rows = database.optJSONArray(table[0]);
            JSONArray oldRows = old == null ? null : old.optJSONArray(table[0]);
            if (rows == null) {
                database.putOpt(table[0], oldRows);
                continue;
            }
            String[] key = java.util.Arrays.copyOfRange(table, 1, 4);
            int sent = rows.length();
            java.util.Set<String> ids = new java.util.HashSet<>();
            long lastId = 0;
            for (int j = 0; j < sent; j++) {
                ids.add(rows.getJSONObject(j).optString("_id"));
                lastId = Math.max(lastId, rows.getJSONObject(j).optLong("_id"));
            }
            for (int i = 0; oldRows != null && i < oldRows.length(); i++) {
                lastId = Math.max(lastId, oldRows.getJSONObject(i).optLong("_id"));
            }
            for (int i = 0; oldRows != null && i < oldRows.length(); i++) {
                boolean replaced = false;
                for (int j = 0; j < sent && !replaced; j++) {
                    replaced = sameValues(oldRows.getJSONObject(i), rows.getJSONObject(j), key);
                }
                if (!replaced) {
                    // A kept row whose _id an uploaded row has takes a new one: the app's import
                    // replaces rows by _id, so it would overwrite the phone's own row.
                    JSONObject row = oldRows.getJSONObject(i);
                    if (!ids.add(row.optString("_id"))) {
                        row.put("_id", String.valueOf(++lastId));
                    }
                    rows.put(row);
                }
            }
        }
        return upload;
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
