/*
 * Builds the sync server's REST endpoint URLs by appending path segments to the base address. Most
 * endpoints sit under base/apps/app/users/email/..., while account deletion uses base/appdelete
 * directly. The base is looked up on every call, so a changed property takes effect for the next
 * URL built.
 */
package backup;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public abstract class BackupUrls {

    /** The sync server; the setting sync.url points it elsewhere, e.g. at a stand-in on loopback. */
    private static String baseUrl() {
        return System.getProperty("sync.url", "https://sync.example");
    }

    public static String buildResetUrl(String appName, String email) {
        List<String> pathSegments = new ArrayList<>();
        pathSegments.add(appName);
        pathSegments.add("users");
        pathSegments.add(email);
        pathSegments.add("initreset");
        return buildUrl(baseUrl() + "/apps", pathSegments);
    }

    public static String buildUrl(String baseUrl, List<String> pathSegments) {
        Uri.Builder builder = Uri.parse(baseUrl).buildUpon();
        for (String segment : pathSegments) {
            builder.appendPath(segment);
        }
        return builder.build().toString();
    }

    public static String buildModifyUrl(String appName, String email) {
        List<String> pathSegments = new ArrayList<>();
        pathSegments.add(appName);
        pathSegments.add("users");
        pathSegments.add(email);
        pathSegments.add("backups");
        pathSegments.add("modify");
        return buildUrl(baseUrl() + "/apps", pathSegments);
    }

    public static String buildBackupsUrl(String appName, String email) {
        List<String> pathSegments = new ArrayList<>();
        pathSegments.add(appName);
        pathSegments.add("users");
        pathSegments.add(email);
        pathSegments.add("backups");
        return buildUrl(baseUrl() + "/apps", pathSegments);
    }

    /**
     * The deletion endpoint lives at the base root, without the /apps prefix.
     */
    public static String buildDeleteAppUrl() {
        List<String> pathSegments = new ArrayList<>();
        pathSegments.add("appdelete");
        return buildUrl(baseUrl(), pathSegments);
    }

    public static String buildLoginUrl(String appName, String email) {
        List<String> pathSegments = new ArrayList<>();
        pathSegments.add(appName);
        pathSegments.add("users");
        pathSegments.add(email);
        pathSegments.add("login");
        return buildUrl(baseUrl() + "/apps", pathSegments);
    }

    public static String buildAuthBackupsUrl(String appName, String email, String authToken) {
        List<String> pathSegments = new ArrayList<>();
        pathSegments.add(appName);
        pathSegments.add("users");
        pathSegments.add(email);
        pathSegments.add("backups");
        return buildUrl(baseUrl() + "/apps", pathSegments);
    }

    /**
     * The sign-up endpoint is the app's user collection, with no email segment.
     */
    public static String buildUsersUrl(String appName) {
        List<String> pathSegments = new ArrayList<>();
        pathSegments.add(appName);
        pathSegments.add("users");
        return buildUrl(baseUrl() + "/apps", pathSegments);
    }
}
