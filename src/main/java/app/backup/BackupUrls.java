/*
 * Builds the backup service endpoints by appending path segments to one fixed base URL. Each
 * builder lists its segments in order: the app name, then users, then usually the username and an
 * action word. buildUrl appends each segment through Uri.Builder.appendPath, which percent-encodes
 * it, so an email username's '@' becomes %40 instead of being left raw in the path.
 */
package app.backup;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class BackupUrls {
	public static String resetPasswordUrl(String appName, String username) {
		List<String> segments = new ArrayList<String>();
		segments.add(appName);
		segments.add("users");
		segments.add(username);
		segments.add("initreset");
		return buildUrl("https://backup.service.example/apps", segments);
	}

	/**
	 * Segments are appended in list order, so a segment's position in the list is its position in
	 * the path.
	 */
	public static String buildUrl(String baseUrl, List<String> pathSegments) {
		Uri.Builder uriBuilder = Uri.parse(baseUrl).buildUpon();
		for (String segment : pathSegments) {
			uriBuilder.appendPath(segment);
		}
		return uriBuilder.build().toString();
	}
	
	public static String modifyPeriodUrl(String appName, String username) {
		List<String> segments = new ArrayList<String>();
		segments.add(appName);
		segments.add("users");
		segments.add(username);
		segments.add("backups");
		segments.add("modify");
		return buildUrl("https://backup.service.example/apps", segments);
	}

	public static String userBackupsUrl(String appName, String username) {
		List<String> segments = new ArrayList<String>();
		segments.add(appName);
		segments.add("users");
		segments.add(username);
		segments.add("backups");
		return buildUrl("https://backup.service.example/apps", segments);
	}

	public static String loginUrl(String appName, String username) {
		List<String> segments = new ArrayList<String>();
		segments.add(appName);
		segments.add("users");
		segments.add(username);
		segments.add("login");
		return buildUrl("https://backup.service.example/apps", segments);
	}

	public static String backupsUrl(String appName, String username, String password) {
		List<String> segments = new ArrayList<String>();
		segments.add(appName);
		segments.add("users");
		segments.add(username);
		segments.add("backups");
		return buildUrl("https://backup.service.example/apps", segments);
	}

	/**
	 * Has no username segment. signUp posts to this collection URL and sends the username as a
	 * parameter instead.
	 */
	public static String userUrl(String appName) {
		List<String> segments = new ArrayList<String>();
		segments.add(appName);
		segments.add("users");
		return buildUrl("https://backup.service.example/apps", segments);
	}

}
