/*
 * Receives either a bare result code or an Intent paired with a package string.
 */
package app.period.ui;

import android.content.Intent;

public interface ResultListener {
    void onResultCode(int code);
    void onNamedResult(String resultPackage, Intent data);
}
