/*
 * Screen that shows the privacy text and a link, and reports whether the user confirmed it.
 * onCreate sets the default result to canceled, and only the confirm button changes it to
 * RESULT_OK before closing. A caller started for a result therefore gets RESULT_OK only after an
 * explicit confirm.
 */
package com.zenrelix.periodlite.backup;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenrelix.periodlite.R;

import app.period.HtmlUtils;

public class PrivacyActivity extends AppCompatActivity {
    // Handles click of the 'Confirm' button
    private void confirm(View view) {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        // set default result
        setResult(Activity.RESULT_CANCELED);

        // Each view is null-checked, so a layout without one of these ids still opens without
        // crashing.
        TextView tv = findViewById(R.id.privacy_text);
        if (tv != null) {
            // The string resource holds HTML markup, which is converted to styled text before
            // display.
            tv.setText(HtmlUtils.fromHtml(getString(R.string.privacy_text)));
        }
        tv = findViewById(R.id.privacy_link);
        if (tv != null) {
            // LinkMovementMethod is what makes links inside the text respond to taps.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            tv.setClickable(true);
        }

        Button btn = findViewById(R.id.confirm_btn);
        if (btn != null) {
            btn.setOnClickListener(v -> confirm(v));
        }
    }
}
