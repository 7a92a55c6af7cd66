// Stand-in for the Splunk Mint crash-reporting library (no registry serves it): the two calls the app makes, as no-ops.
package com.splunk.mint;

import android.content.Context;

/**
 * Crash reporting is not wired to any service here: starting a session and logging an exception
 * do nothing.
 */
public class Mint {

	private Mint() {
	}

	/**
	 * No uncaught-exception handler is installed, unlike Splunk Mint.
	 */
	public static void initAndStartSession(Context context, String apiKey) {
	}

	public static void logException(Exception e) {
	}
}
