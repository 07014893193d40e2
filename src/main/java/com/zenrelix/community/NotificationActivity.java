package com.zenrelix.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrelix.periodlite.R;

/**
 * The signed-in user's forum notifications: hosts a PostListFragment for the "appid", "apikey"
 * and "apisecret" extras.
 */
public class NotificationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_fragment_holder);

        if (savedInstanceState == null) {
            Intent intent = getIntent();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.community_fragment_holder, PostListFragment.newInstance(intent.getIntExtra("appid", 0),
                            intent.getStringExtra("apikey"), intent.getStringExtra("apisecret")))
                    .commit();
        }
    }

    /**
     * Returns to the opener with the group whose posts changed, so it can reload that group.
     */
    public void onGroupChanged(int groupId) {
        Intent data = new Intent();
        data.putExtra("groupid", groupId);
        setResult(Activity.RESULT_OK, data);
    }
}
