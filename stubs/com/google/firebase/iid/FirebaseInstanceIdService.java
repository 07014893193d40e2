// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid, not served by Maven
// Central): with no push service here no token is ever issued or refreshed.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Service told when the app's push token is refreshed; nothing refreshes it here. */
public class FirebaseInstanceIdService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
