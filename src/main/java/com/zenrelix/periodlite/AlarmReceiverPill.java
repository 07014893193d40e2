/*
 * Logs each received broadcast and passes its context and intent unchanged to
 * AlarmReceiverPillService.enqueueWork.
 */
package com.zenrelix.periodlite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmReceiverPill extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Guards against a null intent while logging.
        Log.d("AlarmReceiverPill", "onreceive: " + ((intent != null) ? intent.toString(): "null"));
        AlarmReceiverPillService.enqueueWork(context, intent);
    }
}
