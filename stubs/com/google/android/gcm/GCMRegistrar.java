// Stand-in for the legacy GCM client library (no registry serves it): registration without a push service.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Registration is done locally: register() derives a registration id once per installation, keeps
 * it in this library's own shared preferences, and hands it to the app's GCMIntentService as a
 * REGISTRATION intent, so getRegistrationId() returns it straight after register().
 */
public final class GCMRegistrar {

	static final String PREFERENCES = "com.google.android.gcm";
	static final String PROPERTY_REG_ID = "regId";

	static final String INTENT_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String INTENT_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";

	private GCMRegistrar() {
	}

	/** Every device counts as supported: there is no push service to look for. */
	public static void checkDevice(Context context) {
	}

	/** The manifest entries are not inspected. */
	public static void checkManifest(Context context) {
	}

	public static void register(Context context, String... senderIds) {
		SharedPreferences prefs = getPrefs(context);
		String regId = prefs.getString(PROPERTY_REG_ID, "");
		if (regId.length() == 0) {
			// The id is a random UUID made on the device, not one issued by GCM in answer to a
			// REGISTER request.
			regId = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(PROPERTY_REG_ID, regId).commit();
		}
		Intent intent = new Intent(INTENT_REGISTRATION);
		intent.putExtra(EXTRA_REGISTRATION_ID, regId);
		intent.setClassName(context, serviceClassName(context));
		context.startService(intent);
	}

	/** The id stored by register(), or "" when this installation never registered. */
	public static String getRegistrationId(Context context) {
		// A stored id is returned even after an app update; the GCM library clears it when the app
		// version changes.
		return getPrefs(context).getString(PROPERTY_REG_ID, "");
	}

	static String serviceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
