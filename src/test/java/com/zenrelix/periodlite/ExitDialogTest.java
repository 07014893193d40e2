/*
 * Checks ExitDialogActivity's two buttons: each one finishes the dialog; cancel returns
 * RESULT_CANCELED and leaves a PIN session open, while OK returns RESULT_OK and ends it, so
 * PinLockManager then asks for the lock. It also checks that an exit ad requested in the test
 * environment does not report itself loaded.
 */
package com.zenrelix.periodlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ads.NativeExitAd;
import app.period.PinLockManager;
import app.period.TestState;

@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {
    @Before
    public void reset() {
        TestState.reset();
    }

    /**
     * Each call builds a fresh dialog and saves a PIN before the click, so the lock state
     * afterwards depends only on the button pressed.
     */
    private static ExitDialogActivity click(int button) {
        ExitDialogActivity dialog = Robolectric.buildActivity(ExitDialogActivity.class).setup().get();
        // With a PIN set the session is open; OK ends it, so the lock shows next time.
        PinLockManager.savePin(dialog, true, "1234");
        dialog.findViewById(button).performClick();
        assertTrue(dialog.isFinishing());
        return dialog;
    }

    @Test
    public void okEndsTheSessionAndCancelReturnsCanceledWithNoExitAd() {
        Context app = RuntimeEnvironment.getApplication();
        // The looper is idled after the request so that any posted load callback has run before
        // isAdLoaded is read.
        NativeExitAd.getInstance().loadAd2(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(NativeExitAd.getInstance().isAdLoaded());

        ExitDialogActivity cancel = click(R.id.cancel_button);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancel).getResultCode());
        // False: the lock is not needed, because cancel kept the session open.
        assertFalse(PinLockManager.getInstance().showLockIfNeeded(cancel));
        ExitDialogActivity ok = click(R.id.ok_button);
        assertEquals(Activity.RESULT_OK, shadowOf(ok).getResultCode());
        assertTrue(PinLockManager.getInstance().showLockIfNeeded(ok));
    }
}
