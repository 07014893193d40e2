/*
 * Robolectric test of BloomFirebaseMessagingService: each message is an Intent whose extras are
 * its fields, given to a freshly created service through startCommand. A message with only a
 * notification body schedules no alarm. A message of type "nobackup" schedules an alarm whose
 * PendingIntent is addressed to BackupReceiver.
 */
package messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.zenrelix.periodlite.BloomFirebaseMessagingService;
import com.zenrelix.periodlite.backup.BackupReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.period.TestState;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    @Before
    public void reset() {
        TestState.reset();
    }

    private static void deliver(Intent message) {
        Robolectric.buildService(BloomFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    @Test
    public void aDataMessageIsHandledByItsTypeAndOneWithoutDataOnlyLogs() {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        deliver(new Intent().putExtra("from", "sender").putExtra("gcm.notification.body", "hello"));
        // No data type means no work is scheduled, so the alarm manager has nothing queued.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        deliver(new Intent().putExtra("from", "sender").putExtra("type", "nobackup"));
        // getNextScheduledAlarm() would be null if nothing were scheduled, and reading operation
        // would then throw.
        Intent backup = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(BackupReceiver.class.getName(), backup.getComponent().getClassName());
    }
}
