/*
 * Answers whether the device has a connected network right now by asking the system
 * ConnectivityManager on each call; it keeps no state.
 */
package com.torvivel;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckNetwork {

	/**
	 * True when there is an active network and it is connected (needs ACCESS_NETWORK_STATE);
	 * false when the service or an active network is missing.
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null)
			return false;
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// Only a network that is connected now counts; one that is still connecting returns false.
		return info != null && info.isConnected();
	}
}
