/*
 * Covers the splash screen's routing and the login screen's local behaviour: the Remember me
 * toggle, the forgotten-password link, Back, and the input checks that stop a sign-in before any
 * request is sent. None of these tests reach the server. splashOpens runs the splash timer and
 * returns the Intent of the screen it starts, and loginWith types the fields, taps Login and reads
 * the dialog that validation shows.
 */
package com.torvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivel.prefrences.PreferenceConnector;
import com.zaltavel.torvivel.ActivitySplash;
import com.zaltavel.torvivel.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start (splash routing) and the login screen's offline parts and validation. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginScreenTest {

	private Intent splashOpens() {
		Activity splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
		// Three seconds of main-looper time let the splash's delayed start run, after which the
		// splash finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void freshInstallGoesFromSplashToLogin() {
		assertEquals(ActivityLogin.class.getName(), splashOpens().getComponent().getClassName());
	}

	@Test
	public void savedUserGoesFromSplashToMainScreenByPlanAndLevel() {
		// A plain Activity is used only as a Context, to write preferences before the splash reads
		// them.
		Activity app = Robolectric.setupActivity(Activity.class);
		// A stored email together with kgzplan 1 is what sends the splash to the main screen with
		// directLoad.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("UserEmailAddress", "a@b.example")
				.putString("kgzplan", "1").commit();
		Intent plain = splashOpens();
		assertEquals(FoldersList.class.getName(), plain.getComponent().getClassName());
		assertTrue(plain.getBooleanExtra("directLoad", false));
		// Adding USERLEVEL 4 to plan 1 switches the route to the approvals start, which carries
		// ceo and no directLoad.
		PreferenceConnector.writeString(app, "USERLEVEL", "4");
		Intent approverOnly = splashOpens();
		assertTrue(approverOnly.getBooleanExtra("ceo", false));
		assertTrue(!approverOnly.hasExtra("directLoad"));
	}

	@Test
	public void rememberMeForgotPasswordAndBack() {
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		ImageView check = login.findViewById(R.id.remember);
		// The icon and its label toggle the same setting. The drawable's resource id shows the
		// state after each click.
		login.findViewById(R.id.remember).performClick();
		assertEquals(R.drawable.checked, shadowOf(check.getDrawable()).getCreatedFromResId());
		login.findViewById(R.id.remember_text).performClick();
		assertEquals(R.drawable.uncheck, shadowOf(check.getDrawable()).getCreatedFromResId());

		login.findViewById(R.id.forget_password).performClick();
		Intent browser = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://portal.receipts.example/myaccount/forgotpassword.cfm", browser.getDataString());

		// Back on the login screen starts the home screen instead of going back to the splash.
		login.onBackPressed();
		assertTrue(shadowOf(login).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	private String loginWith(ActivityLogin login, String email, String password) {
		((EditText) login.findViewById(R.id.email)).setText(email);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.layoutlogin).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Validation fails before any request is made, so no screen is started.
		assertNull(shadowOf(login).getNextStartedActivity());
		return ((TextView) dialog.findViewById(R.id.textView_desc)).getText().toString();
	}

	@Test
	public void invalidEntriesShowTheDialogAndSendNothing() {
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		// The checks run in order, so each case trips only one message: an empty email, then a
		// malformed email, then a password that is too short.
		assertEquals(login.getString(R.string.label_enter_email), loginWith(login, "", ""));
		assertEquals(login.getString(R.string.label_email_not_valid), loginWith(login, "not-an-email", "password1"));
		assertEquals(login.getString(R.string.label_enter_password_length), loginWith(login, "a@b.example", "short"));
	}
}
