package com.zenrelix.community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrelix.periodlite.R;

/**
 * The posts matching the "query" extra: hosts a CommunityFragment locked to the search results.
 */
public class SearchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_fragment_holder);

        if (savedInstanceState == null) {
            Intent intent = getIntent();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.community_fragment_holder,
                            CommunityFragment.newQueryInstance(0, "", intent.getIntExtra("appid", 0), 0,
                                    intent.getStringExtra("apikey"), intent.getStringExtra("apisecret"),
                                    intent.getStringExtra("query")))
                    .commit();
        }
    }

    /**
     * Returns to the opener with the group that changed, so it can reload that group.
     */
    public void finishWithGroupId(int groupId) {
        Intent data = new Intent();
        data.putExtra("groupid", groupId);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
