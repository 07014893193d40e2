/*
 * Runs ForumAlarmService.onHandleWork against a ForumHandler served over HTTP, whose address
 * reaches the app through the "forum.url" system property. One test posts a reply to the user's
 * own post and expects a single notification. A second run with nothing new expects none, and each
 * run must schedule the next check.
 */
package com.zenrelix.periodlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zenrelix.common.AppConfig;
import com.zenrelix.common.HttpClient;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.feed.AppPrefs;
import app.period.ForumNotifications;
import app.period.TestState;
import standin.server.ForumHandler;
import standin.server.ForumWriteHandler;
import standin.server.StandInServer;

/** The forum alarm against the forum stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class ForumAlarmServiceTest {
    /**
     * Static, so the server and its handlers are built in the first setUp and reused by later
     * tests in this class.
     */
    static StandInServer server;
    static ForumHandler forum;
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = new StandInServer(0);
            forum = new ForumHandler();
            // The seed posts are read from a path relative to the working directory.
            forum.load(new String(Files.readAllBytes(Paths.get("stubs/standin/server/forum-posts.json")), "UTF-8"));
            server.add("/forum", forum);
            ForumWriteHandler.addTo(server, forum);
        }
        // Set before every test, not only at creation, because other tests clear "forum.url" when
        // they finish.
        System.setProperty("forum.url", server.url() + "/forum");
        TestState.reset();
        AppConfig.init(context);
    }

    @Test
    public void theAlarmShowsTheAlertCountAndSchedulesTheNextCheckEitherWay() throws Exception {
        // Registers a user through the handler's adduser2 path and uses the id it returns as the
        // app's user.
        int me = new JSONObject(new HttpClient().get(server.url() + "/forum/adduser2/name/Gia/email/gia").body).getInt("userid");
        AppPrefs.getInstance().setUserId(me);
        AppPrefs.getInstance().markForumPostCreated(true);
        long before = System.currentTimeMillis() - 1000;
        // Replaces the seed posts with two: post 800 by this user and post 801, a reply to 800 by
        // user 7, both dated a second back.
        forum.load("{\"posts\": [{\"post_id\": 800, \"parentpost\": 0, \"groupid\": 1, \"postedby\": " + me
                + ", \"datecreated\": " + before + "}, {\"post_id\": 801, \"parentpost\": 800, \"groupid\": 1, \"postedby\": 7, \"datecreated\": " + before + "}]}");
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        AlarmManager alarms = context.getSystemService(AlarmManager.class);
        ForumAlarmService service = Robolectric.buildService(ForumAlarmService.class).create().get();

        service.onHandleWork(new Intent());
        assertEquals(1, shadowOf(notifications).size());
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

        // Nothing new since the last check: no notification, and the next check is set again.
        notifications.cancelAll();
        // The alarm set by the first run is cancelled here, so the assertion after the second run
        // proves that run scheduled it again.
        ForumNotifications.cancelForumAlarm(context);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        service.onHandleWork(new Intent());
        assertEquals(0, shadowOf(notifications).size());
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
