/*
 * Background service that, for each queued intent, reads a flag (default false) and a service
 * number (default 1) and passes both to a new DownloadReceipts.
 */
package com.torvivel.json;

import android.app.IntentService;
import android.content.Intent;

import com.torvivel.manageexpenses.DownloadReceipts;

public class DownloadService extends IntentService{
static String NAME="DOWNLOAD SERVICE";
	public DownloadService() {
		super(NAME);
	
	}

	@Override
protected void onHandleIntent(Intent intent) {
	boolean flag=intent.getBooleanExtra("flag", false);
	int service=intent.getIntExtra("service", 1);
	
	new DownloadReceipts(getApplicationContext(),flag,service);
}
}
