package tasks;

import com.google.firebase.iid.FirebaseInstanceId;

import messaging.MessagingUpdater;

/**
 * Sends the device's push token to the backend; queued by MessagingUpdater.updateIfNeeded.
 */
public class UpdateTask implements Runnable {
    @Override
    public void run() {
        MessagingUpdater.updateGcmId(FirebaseInstanceId.getInstance().getToken());
    }
}
