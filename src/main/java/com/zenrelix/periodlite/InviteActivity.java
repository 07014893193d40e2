/*
 * Shows no screen of its own. On creation it launches the Google Play services app-invite flow
 * with the recommendation title and caption strings, logs any failure while building or starting
 * it, and finishes itself in every case.
 */
package com.zenrelix.periodlite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.appinvite.AppInviteInvitation;

public class InviteActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            Intent intent = new AppInviteInvitation.IntentBuilder(getString(R.string.recommend_to_friend))
                    .setMessage(getString(R.string.recommend_app_caption))
                    .build();
            startActivity(intent);
        } catch (Exception e) {
            Log.e("InviteActivity", "recommendApp", e);
        } finally {
            finish();
        }
    }
}
