/*
 * Handles queued intents on the IntentService worker thread, passing the intent's flag and service
 * number with the application context to a new DownloadReceipts.
 */
package com.torvivel.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.torvivel.manageexpenses.DownloadReceipts;

public class DownloadService extends IntentService {

	static String NAME = "DOWNLOAD SERVICE";

	public DownloadService() {
		super(NAME);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		boolean flag = intent.getBooleanExtra("flag", false);
		Log.e("handle intent", "handleintent");
		// Defaults to 1 when the intent carries no service extra.
		int service = intent.getIntExtra("service", 1);
		new DownloadReceipts(getApplicationContext(), flag,service);
	}

}
