/*
 * Handles GCM callbacks by logging registration changes and errors. Each incoming message becomes
 * a notification that auto-cancels when tapped and opens GCMMessageView with the message text. A
 * wake lock turns the screen on, and a Timer task releases it five seconds later.
 */
package com.zaltavel.torvivel;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.Timer;
import java.util.TimerTask;

public class GCMIntentService extends GCMBaseIntentService {

	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	private static final String TAG = "GCM Tutorial::Service";

	public GCMIntentService() {
		super(SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "onRegistered: registrationId=" + registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "onUnregistered: registrationId=" + registrationId);
	}

	@Override
	protected void onMessage(final Context context, Intent data) {
		String message = data.getStringExtra("message");
		Intent i = new Intent(this, GCMMessageView.class);
		i.putExtra("message", message);

		// Tapping the notification opens GCMMessageView with the message. FLAG_UPDATE_CURRENT reuses
		// a single PendingIntent.
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Notification n = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher).setWhen(System.currentTimeMillis())
                .setContentTitle("Torvivel").setContentText(message)
                .setContentIntent(pIntent).getNotification();

		n.flags |= Notification.FLAG_AUTO_CANCEL;

		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The fixed id R.string.app_name makes each new message replace the previous notification
		// instead of adding another.
		notificationManager.notify(R.string.app_name, n);
		
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, not just keeping it
		// on.
		final PowerManager.WakeLock mWakelock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.FULL_WAKE_LOCK | PowerManager
				.ACQUIRE_CAUSES_WAKEUP, "GCM_PUSH");
		
		mWakelock.acquire();
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				mWakelock.release();
			}
		};
		// The release runs on the Timer's own thread 5000 ms later, after onMessage has returned.
		timer.schedule(task, 5 * 1000);
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.e(TAG, "onError: errorId=" + errorId);
	}

}
