/*
 * Decides whether the PIN entry screen must be shown and opens it. The decision uses a PIN and an
 * on/off flag in the "pin_lock_data" preferences plus two static values. markActive stamps
 * lastDismissTime and setSuppressed marks a grace state. The lock then appears when a PIN is set
 * and either no grace is active or more than 8 seconds have passed since the stamp. The singleton
 * serves the LockGuard interface and shares the same static state as the static methods.
 */
package app.period;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.zenrelix.common.LockGuard;
import com.zenrelix.periodlite.PinEntryDialog;

public class PinLockManager implements LockGuard {
    private static PinLockManager instance;
    /**
     * While true, the lock is skipped until isSessionExpired finds the 8-second window over and
     * clears it.
     */
    private static boolean suppressed;
    private static long lastDismissTime;
  public  static PinLockManager getInstance()
    {
        if ( instance == null)
        {
            instance = new PinLockManager();
        }

        return instance;
    }


    public static String getPin(Context context)
    {
        String pin = null;

        try
        {
            SharedPreferences rem = context.getSharedPreferences("pin_lock_data", Context.MODE_PRIVATE);
            pin = rem.getString("pin_password_key", null);
        } catch ( Exception e)
        {
            Log.e("PinLockManager", "getPin call failed", e);
        }

        return pin;
    }

    /**
     * Whenever this returns true it also clears suppressed. Example: after markActive at 10,000
     * ms, a check at 17,500 sees 7,500 idle and returns false, while one at 18,001 sees 8,001 and
     * returns true. With no stamp it returns true.
     */
    public  static boolean isSessionExpired() {
        if (lastDismissTime == 0) {
            suppressed = false;
            return true;
        }

        long idleMillis = System.currentTimeMillis() - lastDismissTime;
        if (idleMillis <= 8000L) {
            return false;
        }

        suppressed = false;
        return true;
    }

    /**
     * True only when the flag is on and a PIN string is stored; a read error counts as unlocked.
     */
    public static boolean isPinLocked(Context context)
    {
        boolean ret = false;
        try
        {
            SharedPreferences rem = context.getSharedPreferences("pin_lock_data", Context.MODE_PRIVATE);

            boolean isPinRequired = rem.getBoolean("pin_key", false);
            String pin = rem.getString("pin_password_key", null);

            if ( isPinRequired && pin != null)
            {
                ret = true;
            }
        } catch ( Exception e)
        {
            Log.e("PinLockManager", "isPinLocked call failed", e);
        }

        return ret;
    }

    /**
     * Unlike savePin, this sets suppressed even when disabling; only enabling refreshes the
     * activity stamp.
     */
    public static boolean setPinEnabled(Context context, boolean enable)
    {
        boolean ret = true;

        try
        {
            SharedPreferences rem = context.getSharedPreferences("pin_lock_data", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = rem.edit();
            ed.putBoolean("pin_key", enable);
            ed.apply();
            if (enable) {
                PinLockManager.getInstance().markActive();
            }
            setSuppressed(true);
        }
        catch ( Exception e)
        {
            Log.e("PinLockManager", "pin data saving failed!", e);
            ret = false;
        }

        return ret;
    }

    /**
     * Stores the flag and PIN together; a null pin removes the stored one, as putString with null
     * removes the key. Only enabling stamps activity and sets suppressed, which keeps the lock
     * from appearing within 8 seconds of setup.
     */
    public static boolean savePin(Context context, boolean enable, String pin)
    {
        boolean ret = true;

        try
        {
            SharedPreferences rem = context.getSharedPreferences("pin_lock_data", Context.MODE_PRIVATE);

            SharedPreferences.Editor ed = rem.edit();
            ed.putBoolean("pin_key", enable);
            ed.putString("pin_password_key", pin);
            ed.apply();
            if (enable) {
                PinLockManager.getInstance().markActive();
                setSuppressed(true);
            }
        }
        catch ( Exception e)
        {
            Log.e("PinLockManager", "pin data saving failed!", e);
            ret = false;
        }

        return ret;
    }

    public static void setSuppressed(boolean status) {
        suppressed = status;
    }

    private static boolean shouldShowLock(Context context) {
        // Short-circuit evaluation means isSessionExpired, and its clearing of suppressed, runs
        // only while suppressed is true.
        return isPinLocked(context.getApplicationContext()) && (!suppressed || isSessionExpired());
    }

    /**
     * Starts PinEntryDialog with an intent built on the application context, passing any extras
     * along, and returns whether it did.
     */
    public static boolean showPinLock(Context context, Bundle extras) {
        boolean shouldLock = shouldShowLock(context);

        if (shouldLock) {
            Intent unlockPattern = new Intent(context.getApplicationContext(), PinEntryDialog.class);
            if (extras != null) {
                unlockPattern.putExtras(extras);
            }
            context.startActivity(unlockPattern);
        }

        return shouldLock;
    }

    /**
     * Makes the same check as showPinLock, but builds the intent on the given context and adds no
     * extras.
     */
    @Override
    public boolean showLockIfNeeded(Context context) {
        boolean shouldLock = shouldShowLock(context);

        if (shouldLock) {
            Intent activate = new Intent(context, PinEntryDialog.class);
            context.startActivity(activate);
        }

        return shouldLock;
    }

    @Override
    public void markActive() {
        lastDismissTime = System.currentTimeMillis();
    }

}
