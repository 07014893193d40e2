package com.zenrelix.community;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrelix.periodlite.R;

/**
 * One post with its comments: hosts a CommunityFragment in detail mode for the "detail" and "nid"
 * extras.
 */
public class SingleThreadActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_fragment_holder);

        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.community_fragment_holder,
                            CommunityFragment.newDetailInstance(extras.getParcelable("detail"), extras.getParcelable("nid")))
                    .commit();
        }
    }
}
