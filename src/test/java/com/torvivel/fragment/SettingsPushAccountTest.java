/*
 * Robolectric tests of the Settings screen, logout, push registration, push message delivery and
 * the account authenticator, with the user's data read back from ReplacementServer. settings()
 * starts and resets the server, signs in through the login form, opens the Settings tab and clears
 * recorded dialogs, so dialog checks see only what the test caused. freshProcess resets static
 * fields before each test, because a value left by an earlier test would change what sign-in and
 * logout do. Server-side state is checked by parsing ReplacementServer.user as JSON, as
 * gcmKeyOnServer does for polling.
 */
package com.torvivel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.torvivel.ActivityLogin;
import com.torvivel.FoldersList;
import com.torvivel.TestSupport;
import com.torvivel.constants.Attributes;
import com.torvivel.services.UpdateGcm;
import com.zaltavel.torvivel.AuthenticatationService;
import com.zaltavel.torvivel.GCMIntentService;
import com.zaltavel.torvivel.GCMMessageView;
import com.zaltavel.torvivel.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import replacementserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsPushAccountTest {

	/**
	 * The one account every test here signs in with.
	 */
	static final String EMAIL = "alice.walker@example.com", PASSWORD = "walker2026";

	/**
	 * Static fields can keep values from an earlier test, so the remember-me flag and stored
	 * registration id are put back before each one.
	 */
	@Before
	public void freshProcess() {
		// statics, as at the app's start
		ActivityLogin.remeberMeCahecked = false;
		Attributes.registration_ID = "";
	}

	@Test
	public void settingsShowTheProfileAndRatesAndTheRowsOpenAndClose() throws Exception {
		FoldersList main = settings(false);
		assertEquals("Alice Walker", text(main, R.id.textView_username));
		assertEquals(EMAIL, text(main, R.id.textView_emailaddress));
		assertEquals("20", text(main, R.id.editText_sub_vat));
		assertEquals("1.45", text(main, R.id.edittext_petrol));
		assertEquals("1.52", text(main, R.id.editText_diesel));
		assertEquals("0.28", text(main, R.id.edittext_kilometer));
		assertEquals("0.45", text(main, R.id.edittext_mile));
		// The currency label carries other text before the code, so only its two-space-and-code
		// ending is checked.
		assertTrue(text(main, R.id.currency_setting).endsWith("  GBP"));

		// Each pair is a header row and the section it expands; a first click shows the section
		// and a second hides it.
		int[][] rows = {{R.id.linear_vat_layout1, R.id.linear_vat_sub_layout},
				{R.id.linear_fuel_layout_setting, R.id.linear_fuel_sub_layout},
				{R.id.linear_mileage_layout1, R.id.linear_mileage_sub_layout}};
		for (int[] row : rows) {
			main.findViewById(row[0]).performClick();
			assertEquals(View.VISIBLE, main.findViewById(row[1]).getVisibility());
			main.findViewById(row[0]).performClick();
			assertEquals(View.GONE, main.findViewById(row[1]).getVisibility());
		}
	}

	@Test
	public void savingSendsTheRatesAndShowsTheServersValues() throws Exception {
		FoldersList main = settings(false);
		((EditText) main.findViewById(R.id.edittext_mile)).setText("");
		// With a rate left blank the save stops at a toast and shows no dialog.
		main.findViewById(R.id.textViewsave).performClick();
		assertEquals("Please Fill necessary fields", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());

		((EditText) main.findViewById(R.id.edittext_mile)).setText("0.52");
		((EditText) main.findViewById(R.id.editText_sub_vat)).setText("17.5");
		Fragment before = main.getFragmentManager().findFragmentById(R.id.container);
		main.findViewById(R.id.textViewsave).performClick();
		// The save puts a new fragment in the container, so waiting for a different instance marks
		// the save as done.
		TestSupport.idleUntil(() -> main.getFragmentManager().findFragmentById(R.id.container) != before);

		Fragment after = main.getFragmentManager().findFragmentById(R.id.container);
		assertTrue(after instanceof SettingFragment);
		// The new SettingFragment shows the values it loaded back, and the server's user record
		// holds the new rates.
		assertEquals("0.52", text(main, R.id.edittext_mile));
		assertEquals("17.5", text(main, R.id.editText_sub_vat));
		JSONObject user = new JSONObject(ReplacementServer.user(EMAIL));
		assertEquals("0.52", user.getString("mile_rate"));
		assertEquals("17.5", user.getString("active_vat_percentage"));

		// the server can't be reached: the save says so
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("app_url", "https://127.0.0.1:1/").commit();
		main.findViewById(R.id.textViewsave).performClick();
		String failed = "An error occurred. Please try again.";
		TestSupport.idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(failed, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logOutAsksThenOpensTheLoginScreenAlsoForARememberedUser() {
		// Signs in with Remember me ticked, to check that logout still leads to the login screen.
		FoldersList main = settings(true);
		main.findViewById(R.id.linear_logout_layout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Answering No closes the dialog and leaves the main screen open.
		dialog.findViewById(R.id.textView_no).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());

		// Logging out with Yes clears the selected folder name, finishes the main screen and
		// starts the login activity.
		Attributes.selected_folderName = "OFFICE"; // as after opening a folder
		main.findViewById(R.id.linear_logout_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.textView_yes).performClick();
		assertTrue(main.isFinishing());
		assertEquals("", Attributes.selected_folderName);
		assertEquals(ActivityLogin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// A fresh launch of the login screen stays open and starts nothing, so the remembered
		// sign-in does not skip past it after logout.
		ActivityLogin nextLaunch = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		assertFalse(nextLaunch.isFinishing());
		assertNull(shadowOf(nextLaunch).getNextStartedActivity());
	}

	@Test
	public void theRegistrationIdReachesTheServerOnceTheMainScreenOpens() throws Exception {
		FoldersList main = TestSupport.follow(TestSupport.signIn(EMAIL, PASSWORD), FoldersList.class);
		// A registration id is already stored once the main screen has opened.
		String id = GCMRegistrar.getRegistrationId(main);
		assertFalse(id.isEmpty());
		Intent started;
		// Other services may be started first, so the queue is drained until the UpdateGcm start
		// turns up.
		do {
			started = shadowOf(main.getApplication()).getNextStartedService();
		} while (!UpdateGcm.class.getName().equals(started.getComponent().getClassName()));
		// Robolectric does not run started services, so the test creates UpdateGcm from its intent
		// and delivers the start command itself.
		Robolectric.buildService(UpdateGcm.class, started).create().startCommand(0, 1);
		// The upload is asynchronous; the server's gcm_key field is polled until it equals the
		// device's id.
		TestSupport.idleUntil(() -> id.equals(gcmKeyOnServer()));
		assertEquals(id, gcmKeyOnServer());
	}

	@Test
	public void aPushMessageIsNotifiedAndItsTapShowsTheMessage() {
		Application app = RuntimeEnvironment.getApplication();
		// The push broadcast is sent with the C2DM send permission granted, and is addressed to
		// the app's package by its category.
		shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.addCategory("com.zaltavel.torvivel").putExtra("message", "Your expense was approved"));
		TestSupport.idleUntil(() -> shadowOf(app).peekNextStartedService() != null);
		// The started GCMIntentService is built and run by hand, as with UpdateGcm.
		Robolectric.buildService(GCMIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		TestSupport.idleUntil(() -> shadowOf(notifications).size() > 0);

		// The notification is posted under the app-name string resource id, which is how it is
		// looked up here.
		Notification n = shadowOf(notifications).getNotification(R.string.app_name);
		assertEquals("Your expense was approved", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		try {
			// PendingIntent.send declares a checked exception; any failure is turned into a test
			// failure.
			n.contentIntent.send();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		GCMMessageView view = Robolectric.buildActivity(GCMMessageView.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals("Your expense was approved", text(view, R.id.msglbl));
	}

	@Test
	public void addingAnAccountFromTheSystemSettingsOpensTheLoginScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
		// Resolving the authenticator action within the app's own package confirms the manifest
		// routes it to AuthenticatationService.
		Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
		ResolveInfo found = app.getPackageManager().resolveService(bind, 0);
		assertEquals(AuthenticatationService.class.getName(), found.serviceInfo.name);

		Bundle[] result = new Bundle[1];
		// The service's binder is wrapped as the authenticator interface, so addAccount is called
		// as the system's account manager would call it.
		IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
				Robolectric.buildService(AuthenticatationService.class, bind).create().get().onBind(bind));
		// Only onResult stores anything; an error or continuation leaves result[0] null.
		authenticator.addAccount(new IAccountAuthenticatorResponse.Stub() {
			@Override
			public void onResult(Bundle value) {
				result[0] = value;
			}

			@Override
			public void onRequestContinued() {
			}

			@Override
			public void onError(int errorCode, String errorMessage) {
			}
		}, "com.zaltavel.torvivel", null, null, new Bundle());
		// The returned bundle carries an intent for the login screen rather than a finished
		// account.
		Intent login = result[0].getParcelable(AccountManager.KEY_INTENT);
		assertEquals(ActivityLogin.class.getName(), login.getComponent().getClassName());
	}

	/** Signs in (ticking Remember me if asked) and opens Settings from the main screen's footer tab. */
	static FoldersList settings(boolean remember) {
		// Started and then reset before every sign-in, so each test begins from the server's
		// initial data and not from what an earlier test saved.
		ReplacementServer.start();
		ReplacementServer.reset();
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		if (remember)
			login.findViewById(R.id.remember).performClick();
		((EditText) login.findViewById(R.id.email)).setText(EMAIL);
		((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
		login.findViewById(R.id.layoutlogin).performClick();
		// Pressing the login layout signs in asynchronously; the wait ends once an activity has
		// been started from it.
		TestSupport.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		FoldersList main = TestSupport.follow(login, FoldersList.class);
		main.findViewById(R.id.linear_setting_layout).performClick();
		// The logout row exists only once the Settings fragment has been laid out.
		TestSupport.idleUntil(() -> main.findViewById(R.id.linear_logout_layout) != null);
		// Clears the dialogs recorded so far, so getShownDialogs and getLatestDialog reflect only
		// the test's own steps.
		ShadowDialog.reset();
		return main;
	}

	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String gcmKeyOnServer() {
		try {
			// optString yields an empty string while the server has no key yet, so polling keeps
			// waiting instead of throwing; parse failures become assertion errors, since the
			// lambda that calls this cannot throw checked exceptions.
			return new JSONObject(ReplacementServer.user(EMAIL)).optString("gcm_key");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
