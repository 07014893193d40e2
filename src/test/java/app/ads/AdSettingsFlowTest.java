package app.ads;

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

import app.period.TestState;
import period.InterstitialController;
import standin.server.AdSettingsHandler;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdSettingsFlowTest {
    static StandInServer server;

    @Before
    public void server() throws Exception {
        TestState.reset();
        // The static server outlives each test, so it is bound and its handler registered only on
        // first use; port 0 lets the system pick a free port.
        if (server == null) {
            server = new StandInServer(0);
            server.add("/ads", new AdSettingsHandler("stubs/standin/server/adsettings.txt"));
        }
        // This is set after reset, so config.url points at this server rather than at the closed
        // loopback default.
        System.setProperty("config.url", server.url());
    }

    @Test
    public void fetchedSettingsAndTheCooldownGovernTheInterstitial() {
        Context app = RuntimeEnvironment.getApplication();
        new AdSettingsTask().run();
        assertEquals(1, AdSettings.getManage(app));
        assertTrue(AdSettings.isAdEnabled(10005, false));

        // None in the first day after install, then one at most each minute.
        assertFalse(InterstitialController.shouldShowInterstitial(app));
        app.getSharedPreferences(InterstitialController.PREFS, Context.MODE_PRIVATE).edit()
                .putLong(InterstitialController.INSTALL_DATE_KEY, System.currentTimeMillis() - 25 * 3600000L).commit();
        assertTrue(InterstitialController.shouldShowInterstitial(app));

        InterstitialController.loadInterstitial(app);
        // Idling the main looper runs what loadInterstitial posted before the cooldown is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CooldownTimer.isMainCooldownOver());
        assertFalse(InterstitialController.showInterstitial(Robolectric.buildActivity(Activity.class).setup().get()));

        // Recording a run starts the per-minute limit again, so a check straight after it is
        // refused.
        InterstitialController.putLastRunDate(app);
        assertFalse(InterstitialController.shouldShowInterstitial(app));
    }
}
