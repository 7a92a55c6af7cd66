/*
 * Starts BackgroundSyncIntentService each time this receiver gets a broadcast, whatever the
 * intent's action or extras, so sync work runs as a service.
 */
package com.torvivel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BackgroundSyncBroadcastReciver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent background = new Intent(context, BackgroundSyncIntentService.class);
	    context.startService(background);
	}

}
