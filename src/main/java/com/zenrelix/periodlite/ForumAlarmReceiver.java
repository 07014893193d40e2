/*
 * Logs each received broadcast's intent, then hands that same intent to
 * ForumAlarmService.enqueueWork.
 */
package com.zenrelix.periodlite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ForumAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("ForumAlarmReceiver", "onreceive: " + (intent != null ? intent.toString() : "null"));
        // The intent is forwarded even when null; the null check above only guards the log
        // message.
        ForumAlarmService.enqueueWork(context, intent);
    }
}
