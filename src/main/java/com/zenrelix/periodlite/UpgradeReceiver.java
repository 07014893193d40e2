/*
 * Logs each broadcast it receives and hands it to UpgradeReceiverService as queued work.
 */
package com.zenrelix.periodlite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class UpgradeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {

		Log.d("UpgradeReceiver", "onReceive");

		try {
			UpgradeReceiverService.enqueueWork(context);
		} catch (Exception ex) {
			Log.e("UpgradeReceiver", "onReceive", ex);
		}
	}
}
