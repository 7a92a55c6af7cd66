/*
 * Shows the splash layout, starts a Mint session, registers the device with GCM and stores the
 * registration id in Attributes. A Handler then waits three seconds before choosing the next
 * screen. If a stored e-mail address or corporate auth key is present, it opens FoldersList, with
 * extras chosen from the kgzplan and USERLEVEL preferences. Otherwise it opens ActivityLogin. In
 * both cases the splash activity finishes, so Back does not return to it.
 */
package com.zaltavel.torvivel;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.google.android.gcm.GCMRegistrar;
import com.torvivel.ActivityLogin;
import com.torvivel.FoldersList;
import com.torvivel.constants.Attributes;
import com.torvivel.prefrences.PreferenceConnector;
import com.splunk.mint.Mint;

public class ActivitySplash extends Activity {

	// Splash screen timer
	private static final int SPLASH_TIME_OUT = 3000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");

		Attributes.currentListName = "folderFragment";

		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);

		GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
		// GCM registration completes asynchronously, so on a first launch this read can return an
		// empty id that only later becomes available.
		Attributes.registration_ID = GCMRegistrar.getRegistrationId(this);

		new Handler().postDelayed(new Runnable() {

			// Showing splash screen during time_out_value milliseconds

			@Override
			public void run() {
				// This method will be executed once the timer is over

				String Corporate_authkey = PreferenceConnector
						.getStringFromSharedPref(ActivitySplash.this,
								"Corporate_authkey", "");

				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(ActivitySplash.this);
				String userName = prefs.getString("UserEmailAddress", "");

				// If the username length=Zero that means login activity is
				// required
				if (userName.length() > 0 || Corporate_authkey.length() > 0) {
					Intent intent = new Intent(ActivitySplash.this,
							FoldersList.class);

					String kgzPlan = prefs.getString("kgzplan", "");
					String userLevel = PreferenceConnector
							.getStringFromSharedPref(ActivitySplash.this,
									"USERLEVEL", "0");

					// Plan "1" with level "4" is the only case that gets just the ceo extra. Every
					// other combination gets directLoad true, and the following plan check only
					// puts that same extra again.
					if (kgzPlan.equals("1") && userLevel.equals("4")) {
						intent.putExtra("ceo", true);
					} else {
						intent.putExtra("directLoad", true);
					}
					if (!kgzPlan.equals("1")) {
						intent.putExtra("directLoad", true);
					}
					startActivity(intent);
				} else {
					Intent i = new Intent(ActivitySplash.this,
							ActivityLogin.class);
					startActivity(i);
				}

				// close this activity
				finish();
			}
		}, SPLASH_TIME_OUT);
	}
}
