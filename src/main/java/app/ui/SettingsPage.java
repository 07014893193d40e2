package app.ui;

import android.content.Intent;

/**
 * A page that SettingsDialogActivity hosts: it saves its values, names the card and the request
 * codes that the result is for, and adds its own extras to the result.
 */
public interface SettingsPage {
    boolean save();

    String getFragmentTag();

    int[] getRequestCodes();

    void saveToIntent(Intent intent);
}
