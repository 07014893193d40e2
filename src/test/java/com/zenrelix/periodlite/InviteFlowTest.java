/*
 * Builds InviteActivity and checks that during setup it starts an app-invite intent carrying the
 * app's recommendation caption as its message and then finishes itself.
 */
package com.zenrelix.periodlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InviteFlowTest {
    @Test
    public void startsTheInviteFlowAndCloses() {
        InviteActivity activity = Robolectric.buildActivity(InviteActivity.class).setup().get();
        // The start happens during setup, so the intent is already recorded when the activity is
        // returned.
        Intent invite = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.android.gms.appinvite.ACTION_APP_INVITE", invite.getAction());
        assertEquals(activity.getString(R.string.recommend_app_caption),
                invite.getStringExtra("com.google.android.gms.appinvite.MESSAGE"));
        assertTrue(activity.isFinishing());
    }
}
