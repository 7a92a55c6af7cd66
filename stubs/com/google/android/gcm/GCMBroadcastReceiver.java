// Stand-in for the legacy GCM client library (no registry serves it): the receiver the manifest names.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands c2dm RECEIVE and REGISTRATION broadcasts on to the service &lt;package&gt;.GCMIntentService.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (GCMRegistrar.INTENT_RECEIVE.equals(action)
				|| GCMRegistrar.INTENT_REGISTRATION.equals(action)) {
			Intent service = new Intent(intent);
			service.setClassName(context, GCMRegistrar.serviceClassName(context));
			// No wake lock is taken here, unlike the GCM library's receiver.
			context.startService(service);
		}
	}
}
