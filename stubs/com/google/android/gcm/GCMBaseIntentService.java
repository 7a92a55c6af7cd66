// Stand-in for the legacy GCM client library (no registry serves it): the IntentService the app's GCMIntentService extends.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Turns the intents that GCMBroadcastReceiver and GCMRegistrar hand on into the callbacks:
 * REGISTRATION with a registration id -> onRegistered, with "unregistered" -> onUnregistered,
 * with "error" -> onError; RECEIVE -> onMessage.
 */
public abstract class GCMBaseIntentService extends IntentService {

	/** The sender ids are not needed: registration is done locally by GCMRegistrar. */
	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (GCMRegistrar.INTENT_REGISTRATION.equals(action)) {
			String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
			String unregistered = intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED);
			String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
			if (regId != null) {
				onRegistered(context, regId);
			} else if (unregistered != null) {
				onUnregistered(context, unregistered);
			} else if (error != null) {
				// Every error goes straight to onError. The GCM library instead retries
				// SERVICE_NOT_AVAILABLE and calls onRecoverableError.
				onError(context, error);
			}
		} else if (GCMRegistrar.INTENT_RECEIVE.equals(action)) {
			// Every RECEIVE reaches onMessage. The GCM library routes a deleted_messages message
			// type to onDeletedMessages instead.
			onMessage(context, intent);
		}
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);
}
