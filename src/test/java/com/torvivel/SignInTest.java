/*
 * Drives the real login screen under Robolectric against ReplacementServer and checks where each
 * sign-in route leads: email and password, wrong credentials, Remember me on the next launch,
 * single sign-on through the WebView page, a stale session caught by a refresh, and an offline
 * sign-in after log-out. Most tests go through TestSupport.signIn or loginScreen, which both reset
 * the server first, and then wait with TestSupport.idleUntil for the next started activity or a
 * dialog. The assertions read what the app leaves behind: the next Intent and its extras, default
 * SharedPreferences, DatabaseHelper rows and the Robolectric log. ActivityLogin keeps its
 * remember-me state in a static field, so freshProcess clears it before every test.
 */
package com.torvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.torvivel.constants.Attributes;
import com.torvivel.database.DatabaseHelper;
import com.torvivel.json.DownloadService;
import com.torvivel.prefrences.PreferenceConnector;
import com.zaltavel.torvivel.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import replacementserver.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	/**
	 * These are the email and password of an account ReplacementServer accepts; most sign-ins in
	 * this class use them.
	 */
	static final String EMAIL = "alice.walker@example.com", PASSWORD = "walker2026";

	/**
	 * JUnit runs this before each test, so a Remember me tick made by one test does not reach the
	 * tests after it.
	 */
	@Before
	public void freshProcess() {
		ActivityLogin.remeberMeCahecked = false;   // a static: as at the app's start
	}

	@Test
	public void signInWithEmailAndPasswordOpensTheMainScreen() {
		// signIn returns only once the login screen has started its next activity, so the Intent
		// read below is already recorded.
		ActivityLogin login = TestSupport.signIn(EMAIL, PASSWORD);
		// getNextStartedActivity takes the Intent off the queue, while peekNextStartedActivity,
		// used further down, leaves it there.
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(FoldersList.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("directLoad", false));
		// The email is saved under UserEmailAddress in the default preferences; the splash routing
		// in StartAndLoginScreenTest reads the same key.
		assertEquals(EMAIL, PreferenceManager.getDefaultSharedPreferences(login).getString("UserEmailAddress", ""));
		// checkIfBillRecordExists returns a count, so any value above zero shows that rows for
		// this user were stored during sign-in.
		assertTrue(new DatabaseHelper(login).checkIfBillRecordExists(EMAIL) > 0);
		assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> String.valueOf(log.msg).contains("4411")));   // a bank account
		// a first sign-in on the device sets up the new user's tables
		assertTrue(shadowOf(login).getAllStartedServices().stream()
				.anyMatch(s -> DownloadService.class.getName().equals(s.getComponent().getClassName())));

		// an approver-only user of plan 1 (level 4) gets the approvals screen
		next = shadowOf(TestSupport.signIn("grace.holt@example.com", "holt20266")).peekNextStartedActivity();
		// The ceo extra marks the start that leads to the approvals screen, in place of the plain
		// start checked above.
		assertTrue(next.getBooleanExtra("ceo", false));
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndStoresNothing() {
		ActivityLogin login = loginScreen(EMAIL, "wrongpass99", false);
		// The server's reply comes back through background work that idleUntil lets run, so the
		// test waits until a dialog with its message view exists.
		TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.textView_desc) != null);
		// The dialog shows the server's own message text.
		assertEquals("Incorrect email address or password", dialogText());
		// No screen was started, so the user stays on the login screen.
		assertNull(shadowOf(login).peekNextStartedActivity());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(login);
		assertEquals("", prefs.getString("UserEmailAddress", ""));
		// No session key was written under auth_key.
		assertFalse(prefs.contains("auth_key"));

		// loginScreen builds a new login activity and resets the server again, so the first
		// failure does not affect this attempt.
		loginScreen("nobody@example.com", PASSWORD, false);   // an address the server does not know
		TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.textView_desc) != null);
		assertEquals("No account uses this e-mail address", dialogText());
	}

	@Test
	public void rememberedUserIsSignedInByTheNextLaunch() {
		ActivityLogin first = loginScreen(EMAIL, PASSWORD, true);
		// Started Intents are kept in one queue shared by every activity. Taking the main screen's
		// Intent here means the check below sees only what the new launch starts.
		TestSupport.idleUntil(() -> shadowOf(first).peekNextStartedActivity() != null);
		shadowOf(first).getNextStartedActivity();

		// An ActivityLogin built with no Intent plays the part of the next app launch. It finishes
		// at once and hands over to the main screen for the remembered user.
		ActivityLogin next = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		assertTrue(next.isFinishing());
		Intent main = shadowOf(next).getNextStartedActivity();
		assertEquals(FoldersList.class.getName(), main.getComponent().getClassName());
		// The main screen receives the remembered email in the mUserID extra.
		assertEquals(EMAIL, main.getStringExtra("mUserID"));
		// The log is cleared so that the wait below, and the check after it, see only this
		// refresh.
		ShadowLog.clear();
		new RefreshDatabaseInLogin(next).execute();   // as the main screen opened by auto-login does
		// The refresh logs under the tag mBankAccountList.size== once it has read the bank
		// accounts, and the wait ends on that entry.
		TestSupport.idleUntil(() -> ShadowLog.getLogs().stream().anyMatch(log -> "mBankAccountList.size==".equals(log.tag)));
		assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> String.valueOf(log.msg).contains("4411")));
	}

	@Test
	public void singleSignOnSignsInThroughTheCompanyPage() throws Exception {
		ReplacementServer.start();
		ReplacementServer.reset();
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		// The corporate_login button starts OneLogin for a result. The request is kept so its
		// Intent can be used both to build OneLogin and to return the result.
		login.findViewById(R.id.corporate_login).performClick();
		ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
		// A start for a result is also listed among the plain started activities. Taking it here
		// stops it from being read later as the screen opened after sign-in.
		shadowOf(login).getNextStartedActivity();
		// OneLogin is built from the request's Intent, just as the system would start it.
		OneLogin oneLogin = Robolectric.buildActivity(OneLogin.class, request.intent).setup().get();

		// The WebView's part: load the page, report it finished, follow the form, run the page's script.
		WebView web = (WebView) ((ViewGroup) oneLogin.findViewById(android.R.id.content)).getChildAt(0);
		// ShadowWebView records loads but fetches nothing. The test therefore fetches each page
		// itself and calls the WebViewClient callbacks that a real WebView would call.
		ShadowWebView shadowWeb = shadowOf(web);
		String formUrl = shadowWeb.getLastLoadedUrl();
		// OneLogin first opens the sign-in form at Attributes.ONELOGIN_URL.
		assertEquals(Attributes.ONELOGIN_URL, formUrl);
		String form = fetch(formUrl, null).body;
		shadowWeb.getWebViewClient().onPageFinished(web, formUrl);
		// The form's action may be relative, so it is resolved against the form's own URL below.
		Matcher action = Pattern.compile("action=\"([^\"]*)\"").matcher(form);
		assertTrue(action.find());
		// This posts the fields as a form submit would. fetch follows redirects and reports the
		// final URL, which is what onPageFinished receives next.
		Page consume = fetch(new URL(new URL(formUrl), action.group(1)).toString(),
				"email=" + URLEncoder.encode("ravi.menon@example.com", "UTF-8") + "&password=menon2026");
		shadowWeb.getWebViewClient().onPageFinished(web, consume.url);
		// The returned page carries its result inside a div; the non-greedy match stops at the
		// first closing tag.
		Matcher div = Pattern.compile("<div>(.*?)</div>").matcher(consume.body);
		assertTrue(div.find());
		((MyJavaScriptInterface) shadowWeb.getJavascriptInterface("HTMLOUT")).showHTML(div.group(1));
		// Five seconds of main-looper time let OneLogin handle what the page script reported and
		// then finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

		assertTrue(oneLogin.isFinishing());
		// OneLogin's result code and Intent are handed back to the login screen, as
		// onActivityResult would receive them.
		shadowOf(login).receiveResult(request.intent, shadowOf(oneLogin).getResultCode(), shadowOf(oneLogin).getResultIntent());
		TestSupport.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).peekNextStartedActivity();
		assertEquals(FoldersList.class.getName(), next.getComponent().getClassName());
		// The display name from the single sign-on result is saved under name.
		assertEquals("Ravi Menon", PreferenceManager.getDefaultSharedPreferences(login).getString("name", ""));
	}

	@Test
	public void expiredSessionSignsInAgainAndReturnsWithoutResettingTheDatabase() {
		ActivityLogin first = TestSupport.signIn(EMAIL, PASSWORD);
		FoldersList main = TestSupport.follow(first, FoldersList.class);
		// The bill count and the session key are recorded before the refresh, so the test can
		// compare them afterwards.
		int bills = new DatabaseHelper(main).checkIfBillRecordExists(EMAIL);
		String oldKey = PreferenceConnector.readString(main, "AUTH_KEY");
		ReplacementServer.reset();   // the server forgets every session: the stored key is stale

		// Refresh calls the server with the stale key; the refusal makes the main screen start the
		// login screen.
		main.findViewById(R.id.refresh).performClick();
		TestSupport.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent again = shadowOf(main).getNextStartedActivity();
		// The refused refresh passes login_status as the string -2. The login screen built from
		// that Intent shows the failure dialog checked next.
		assertEquals("-2", again.getStringExtra("login_status"));
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, again).setup().get();
		assertEquals("Login failure,Please try again", dialogText());
		((EditText) login.findViewById(R.id.email)).setText(EMAIL);
		((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
		login.findViewById(R.id.layoutlogin).performClick();
		// The test waits until the login screen finishes, which happens after the server accepts
		// the new sign-in.
		TestSupport.idleUntil(login::isFinishing);

		assertTrue(login.isFinishing());
		// No new main screen is started. The login screen only finishes, which returns the user to
		// the main screen still open underneath.
		assertNull(shadowOf(login).peekNextStartedActivity());
		assertFalse(main.isFinishing());
		// An unchanged bill count shows that the local data was kept, not rebuilt.
		assertEquals(bills, new DatabaseHelper(main).checkIfBillRecordExists(EMAIL));
		// A new session key replaced the stale one.
		assertNotEquals(oldKey, PreferenceConnector.readString(main, "AUTH_KEY"));
	}

	@Test
	public void afterLogOutTheSameCredentialsOpenTheMainScreenOffline() {
		FoldersList main = TestSupport.follow(TestSupport.signIn(EMAIL, PASSWORD), FoldersList.class);
		main.findViewById(R.id.linear_setting_layout).performClick();
		// The settings view appears only after the click is handled, so the test waits for its
		// log-out row to exist.
		TestSupport.idleUntil(() -> main.findViewById(R.id.linear_logout_layout) != null);
		main.findViewById(R.id.linear_logout_layout).performClick();
		// Confirming the dialog logs out and starts the login screen, which follow then builds.
		ShadowDialog.getLatestDialog().findViewById(R.id.textView_yes).performClick();
		ActivityLogin login = TestSupport.follow(main, ActivityLogin.class);

		ConnectivityManager network = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the login take its offline path.
		shadowOf(network).setActiveNetworkInfo(null);
		((EditText) login.findViewById(R.id.email)).setText(EMAIL);
		((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
		login.findViewById(R.id.layoutlogin).performClick();
		// Offline, the login decides during the click itself, so the Intent can be read without
		// any wait.
		Intent next = shadowOf(login).peekNextStartedActivity();
		assertEquals(FoldersList.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("directLoad", false));
	}

	/** The login screen with the fields typed (and Remember me ticked), after a tap on Login. */
	static ActivityLogin loginScreen(String email, String password, boolean remember) {
		// The server is reset before every call, so sessions and changes left by earlier steps do
		// not carry into this sign-in.
		ReplacementServer.start();
		ReplacementServer.reset();
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		if (remember)
			login.findViewById(R.id.remember).performClick();
		((EditText) login.findViewById(R.id.email)).setText(email);
		((EditText) login.findViewById(R.id.password)).setText(password);
		// The method returns right after the tap without waiting; each caller waits for the dialog
		// or screen it expects.
		login.findViewById(R.id.layoutlogin).performClick();
		return login;
	}

	/**
	 * This reads the message view of the dialog shown last, so callers must wait until that dialog
	 * exists.
	 */
	static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(R.id.textView_desc)).getText().toString();
	}

	/**
	 * A Page holds the final URL after any redirects and the body decoded as UTF-8.
	 */
	static final class Page {
		String url, body;
	}

	/** GET (or form POST) over HTTPS, following redirects as the WebView does. */
	static Page fetch(String url, String form) throws Exception {
		// HttpURLConnection follows redirects by default, so c.getURL() below gives the page
		// finally reached.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// A non-null form switches the request to POST by writing a body, while null leaves a
		// plain GET.
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// getInputStream sends the request and throws on an error status, which makes the calling
		// test fail.
		try (InputStream in = c.getInputStream()) {
			in.transferTo(bytes);
		}
		Page page = new Page();
		page.url = c.getURL().toString();
		page.body = bytes.toString(StandardCharsets.UTF_8);
		return page;
	}
}
