/*
 * Holds the shared steps the tests build on. signIn resets ReplacementServer and the app's static
 * state, then signs in through the real login screen. idleUntil lets main-looper and background
 * work run until a condition holds, and follow builds the activity that an earlier one started.
 */
package com.torvivel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.torvivel.constants.Attributes;
import com.torvivel.database.DatabaseHelper;
import com.zaltavel.torvivel.R;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import replacementserver.ReplacementServer;

/** Shared steps of the tests: a fresh replacement server and signing in through the real login screen. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Runs the main looper and the app's background work until the condition holds (at most about 20 s). */
	public static void idleUntil(BooleanSupplier condition) {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// The loop runs at most 400 rounds of idle plus a 50 ms sleep, about twenty seconds in
		// all; the sleep gives background threads time to progress. On timeout it ends silently,
		// leaving the caller's asserts to fail.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			main.idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// One more idle runs any work posted by the step that made the condition true.
		main.idle();
	}

	/** Signs in on the login screen; returns the login activity once it has started the next screen. */
	public static ActivityLogin signIn(String email, String password) {
		ReplacementServer.start();
		ReplacementServer.reset();
		// The app's one database handle and selected folder are static: a new process starts without
		// them, so each test does too.
		DatabaseHelper.db = null;
		Attributes.selected_folderName = "";
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		((EditText) login.findViewById(R.id.email)).setText(email);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.layoutlogin).performClick();
		// The method returns as soon as the next screen's Intent is queued, leaving that Intent
		// for the caller to take.
		idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		return login;
	}

	/** Starts the activity that the given one started last. */
	public static <T extends Activity> T follow(Activity from, Class<T> type) {
		// The Intent is taken off the shared queue, so each call uses a different start.
		Intent next = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(type, next).setup().get();
	}
}
