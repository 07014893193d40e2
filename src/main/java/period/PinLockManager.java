/*
 * Tracks an app PIN lock. The PIN and an enabled flag live in shared preferences, while the
 * verified flag and the last unlock time are static values held only in memory. The lock applies
 * only when the flag is on and a PIN is stored. showPinIfNeeded and startPinPromptIfLocked open
 * PinEntryDialog when the lock applies and the user is either unverified or last unlocked more
 * than 8 seconds ago.
 */
package period;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import app.feed.UserSession;
import com.zenrelix.periodlite.PinEntryDialog;

public class PinLockManager implements UserSession {

    private static final String TAG = "PinLockManager";
    private static PinLockManager instance = null;
    private static final String PIN_DATA = "pin_lock_data";
    private static final String PIN_KEY = "pin_key";
    private static final String PIN_PASSWORD_KEY = "pin_password_key";
    /**
     * 8 seconds in milliseconds. A gap longer than this since markUnlockTime counts as expired.
     */
    private static final int UNLOCK_DELAY = 8*1000;
    private static long lastUnlockTime = 0;
    /**
     * Kept only in memory, so a new process starts unverified.
     */
    private static boolean pinVerified = false;

    public static PinLockManager getInstance() {
        if (instance == null) {
            instance = new PinLockManager();
        }
        return instance;
    }

    public static String getPin(Context context) {
        String input = null;
        try {
            SharedPreferences preferences = context.getSharedPreferences(PIN_DATA, Context.MODE_PRIVATE);
            input = preferences.getString(PIN_PASSWORD_KEY, null);
        } catch (Exception e) {
            Log.e(TAG, "getPin call failed", e);
        }
        return input;
    }

    /**
     * Clears pinVerified whenever it reports expiry, so the user stays unverified until
     * setPinVerified(true). Example: unlock at t and check at t + 9,000 ms; 9,000 > 8,000, so the
     * PIN has expired.
     */
    public static boolean isPinExpired() {
        // 0 means markUnlockTime has not run yet in this process.
        if (lastUnlockTime == 0) {
            pinVerified = false;
            return true;
        }
        long now = System.currentTimeMillis();
        if ((now - lastUnlockTime) > UNLOCK_DELAY) {
            pinVerified = false;
            return true;
        }

        return false;
    }

    public static boolean isPinLocked(Context context) {
        boolean result = false;
        try {
            SharedPreferences preferences = context.getSharedPreferences(PIN_DATA, Context.MODE_PRIVATE);
            boolean showPinScreen = preferences.getBoolean(PIN_KEY, false);
            String input = preferences.getString(PIN_PASSWORD_KEY, null);
            // An enabled flag with no stored PIN does not lock.
            result = showPinScreen && input != null;

        } catch (Exception e) {
            Log.e(TAG, "isPinLocked call failed", e);
            result = false;
        }
        return result;
    }

    public static boolean setPinEnabled(Context context, boolean enabled) {
        try {
            SharedPreferences data = context.getSharedPreferences(PIN_DATA, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = data.edit();
            editor.putBoolean(PIN_KEY, enabled);
            editor.apply();
            if (enabled) {
                getInstance().markUnlockTime();
            }
            // Verification is set here even when disabling, whereas savePin sets it only when
            // enabling.
            setPinVerified(true);
        } catch (Exception e) {
            Log.e(TAG, "pin data saving failed!", e);
            return false;
        }
        return true;
    }

    public static boolean savePin(Context context, boolean enabled, String password) {
        try {
            SharedPreferences data = context.getSharedPreferences(PIN_DATA, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = data.edit();
            editor.putBoolean(PIN_KEY, enabled);
            // A null password removes the key, so isPinLocked then returns false.
            editor.putString(PIN_PASSWORD_KEY, password);
            editor.apply();
            if (enabled) {
                getInstance().markUnlockTime();
                setPinVerified(true);
            }
        } catch (Exception e) {
            Log.e(TAG, "pin data saving failed!", e);
            return false;
        }
        return true;
    }

    public static void setPinVerified(boolean verified) {
        pinVerified = verified;
    }

    private static boolean needsPinPrompt(Context context) {
        Context resolved = context.getApplicationContext();
        // Because of short-circuiting, isPinExpired and its side effect run only when the lock is
        // on and pinVerified is true.
        return isPinLocked(resolved) && (!pinVerified || isPinExpired());
    }

    public static boolean showPinIfNeeded(Context context, Bundle extras) {
        boolean needsPinPrompt = needsPinPrompt(context);
        if (needsPinPrompt) {
            // The intent is built from the application context but started through the caller's
            // context.
            Context resolved = context.getApplicationContext();
            Intent i = new Intent(resolved, PinEntryDialog.class);
            if (extras != null) {
                i.putExtras(extras);
            }
            context.startActivity(i);
        }
        return needsPinPrompt;
    }

    @Override
    public boolean startPinPromptIfLocked(Context context) {
        boolean needsPinPrompt = needsPinPrompt(context);
        if (needsPinPrompt) {
            context.startActivity(new Intent(context, PinEntryDialog.class));
        }
        return needsPinPrompt;
    }

    @Override
    public void markUnlockTime() {
        lastUnlockTime = System.currentTimeMillis();
    }
}
