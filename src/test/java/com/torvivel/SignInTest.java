package com.torvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.torvivel.database.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	@Test
	public void signInWithEmailAndPasswordOpensTheMainScreen() {
		ActivityLogin login = TestSupport.signIn("alice.walker@example.com", "walker2026");
		Intent next = shadowOf(login).peekNextStartedActivity();
		assertEquals(FoldersList.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("directLoad", false));
		assertEquals("alice.walker@example.com", PreferenceManager.getDefaultSharedPreferences(login).getString("UserEmailAddress", ""));
	}
}
