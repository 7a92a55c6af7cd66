/*
 * Drives the app end to end under Robolectric against ReplacementServer. Each test resets the
 * server, signs in through ActivityLogin, then builds FoldersList from the intent the login screen
 * started and waits until a fragment fills the container. The static post helper acts as a second
 * client, changing server data behind the app so that refresh and duplicate-name checks can be
 * exercised. Footer tabs are checked by clicking them and reading the fragment class shown.
 */
package com.torvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torvivel.constants.Attributes;
import com.torvivel.fragment.ApprovedUserListFragment;
import com.torvivel.fragment.FolderFragment;
import com.torvivel.fragment.MileageFragment;
import com.torvivel.fragment.SettingFragment;
import com.torvivel.receipt.ReceiptDetails;
import com.zaltavel.torvivel.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import replacementserver.ReplacementServer;

/** The main screen (FoldersList) by role and its footer tabs; the expense folders: list, refresh, create. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenAndFoldersTest {

	/** Another client of the replacement server: one POST of its own HTTP API; returns the reply's root. */
	private static JSONObject post(String method, String authKey, JSONObject data) throws Exception {
		// The request is a form with two fields: method names the API call, and data carries JSON
		// of the shape {"root": {"auth_key", "data"}}.
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("method", method));
		form.add(new BasicNameValuePair("data", new JSONObject().put("root",
				new JSONObject().put("auth_key", authKey).put("data", data)).toString()));
		HttpPost request = new HttpPost("https://mobile.expenses.example/service/ng_service.cfm");
		request.setEntity(new UrlEncodedFormEntity(form));
		// Sends synchronously and returns only the "root" object; a reply without it throws
		// JSONException and fails the test.
		return new JSONObject(EntityUtils.toString(new DefaultHttpClient().execute(request).getEntity())).getJSONObject("root");
	}

	private static String authKey(String email, String password) throws Exception {
		// Logs in through post and returns data.auth_key, which later posts use to act as that
		// user.
		return post("login", "", new JSONObject().put("email_id", email).put("password", password))
				.getJSONObject("data").getString("auth_key");
	}

	/** The main screen that mainScreen() opened last. */
	private static ActivityController<FoldersList> screen;

	/** Signs in through the login screen on the server as it is now (TestSupport.signIn also resets it). */
	private static FoldersList mainScreen(String email, String password) {
		// setup() runs create, start and resume, so the login views exist before they are filled
		// in.
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		((EditText) login.findViewById(R.id.email)).setText(email);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.layoutlogin).performClick();
		// Login completes asynchronously, so the looper is idled until an activity start is
		// queued.
		TestSupport.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		// Building from the started intent carries its extras over; the controller is kept in
		// screen for later lifecycle calls.
		screen = Robolectric.buildActivity(FoldersList.class, shadowOf(login).getNextStartedActivity()).setup();
		FoldersList main = screen.get();
		TestSupport.idleUntil(() -> shown(main) != null);
		return main;
	}

	private static void freshServer() {
		ReplacementServer.start();
		// Called first by every test, so expenses or registrations added by an earlier test do not
		// carry over.
		ReplacementServer.reset();
	}

	private static Fragment shown(FoldersList main) {
		return main.getFragmentManager().findFragmentById(R.id.container);
	}

	private static void tab(FoldersList main, int id, Class<?> screen) {
		main.findViewById(id).performClick();
		// Waits for the fragment to change, then checks the exact class, so a subclass would fail.
		TestSupport.idleUntil(() -> screen.isInstance(shown(main)));
		assertEquals(screen, shown(main).getClass());
	}

	private static boolean visible(FoldersList main, int id) {
		return main.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The folder rows as "name = total" lines. */
	private static String rows(FoldersList main) {
		ListView list = main.findViewById(R.id.swipe_listview);
		StringBuilder text = new StringBuilder();
		// The adapter is re-read on each pass, and a null adapter means no rows and an empty
		// string.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// Asking for each row with no view to reuse covers every item, not only those on
			// screen.
			View row = list.getAdapter().getView(i, null, list);
			text.append(((TextView) row.findViewById(R.id.tv_receiptFolder)).getText()).append(" = ")
					.append(((TextView) row.findViewById(R.id.tv_folderSum)).getText()).append("\n");
		}
		return text.toString();
	}

	@Test
	public void mainScreenByRoleAndEachFooterTabOpensItsScreen() {
		freshServer();
		FoldersList plain = mainScreen("tom.baker@example.com", "baker2026");
		// A plain user lands on the expense folders and gets no approvals tab.
		assertEquals(FolderFragment.class, shown(plain).getClass());
		assertTrue(!visible(plain, R.id.linear_approved_layout));

		FoldersList approver = mainScreen("ravi.menon@example.com", "menon2026");
		tab(approver, R.id.linear_mileage_layout, MileageFragment.class);
		tab(approver, R.id.linear_approved_layout, ApprovedUserListFragment.class);
		tab(approver, R.id.linear_setting_layout, SettingFragment.class);
		tab(approver, R.id.linear_help_layout, FoldersList.HelpFragment.class);
		WebView help = approver.findViewById(R.id.webView_help);
		assertEquals(Attributes.help_url, shadowOf(help).getLastLoadedUrl());
		tab(approver, R.id.linear_expense_layout, FolderFragment.class);

		FoldersList ceo = mainScreen("grace.holt@example.com", "holt20266");
		// The approvals fragment may arrive after the container first fills, so it is waited for.
		TestSupport.idleUntil(() -> shown(ceo) instanceof ApprovedUserListFragment);
		assertEquals(ApprovedUserListFragment.class, shown(ceo).getClass());
		assertTrue(!visible(ceo, R.id.linear_expense_layout) && !visible(ceo, R.id.linear_mileage_layout));
		assertTrue(visible(ceo, R.id.linear_approved_layout) && !visible(ceo, R.id.lay_menu));
	}

	@Test
	public void foldersWithTotalsInTheUsersCurrencyOrTheEmptyView() throws Exception {
		freshServer();
		FoldersList main = mainScreen("alice.walker@example.com", "walker2026");
		String rows = rows(main);
		// Totals show with the saved default currency's symbol and two decimals.
		assertTrue(rows, rows.contains("Office = £ 36.40\n") && rows.contains("Client visits = £ 58.00\n"));
		assertTrue(visible(main, R.id.swipe_listview) && !visible(main, R.id.linear_firstViewLayout));
		// without a saved default currency the totals show in the list's fallback, INR
		PreferenceManager.getDefaultSharedPreferences(main).edit().remove("user_default_currency").commit();
		// Leaving and returning to the expense tab shows the folder list again, now without the
		// saved currency.
		tab(main, R.id.linear_mileage_layout, MileageFragment.class);
		tab(main, R.id.linear_expense_layout, FolderFragment.class);
		assertTrue(rows(main), rows(main).contains("Office = \u20B9 36.40\n"));

		// Registers a new user through the API, so the next sign-in has no folders at all.
		post("register", "", new JSONObject().put("email_id", "new.starter@example.com")
				.put("password", "starter2026").put("name", "New Starter"));
		FoldersList empty = mainScreen("new.starter@example.com", "starter2026");
		assertTrue(!visible(empty, R.id.swipe_listview) && visible(empty, R.id.linear_firstViewLayout));

		// the first expense, made from the "+" menu, is listed on the return
		Attributes.selected_folderName = "";
		// The menu items are found by content description, and every item that matches is clicked.
		ViewGroup menu = empty.findViewById(R.id.menu);
		for (int i = 0; i < menu.getChildCount(); i++)
			if ("Without Reciept".equals(String.valueOf(menu.getChildAt(i).getContentDescription())))
				menu.getChildAt(i).performClick();
		// The latest dialog is the folder-name prompt opened by that menu item.
		Dialog folder = ShadowDialog.getLatestDialog();
		((EditText) folder.findViewById(R.id.editText1)).setText("First trip");
		folder.findViewById(R.id.ok).performClick();
		ReceiptDetails form = TestSupport.follow(empty, ReceiptDetails.class);
		((TextView) form.findViewById(R.id.et_merchant_name)).setText("Station Cafe");
		((TextView) form.findViewById(R.id.expensecurrency)).setText("3.20");
		((TextView) form.findViewById(R.id.expnse_desc)).setText("Coffee");
		((TextView) form.findViewById(R.id.expense_category)).setText("Meals");
		form.findViewById(R.id.savereceipt).performClick();
		TestSupport.idleUntil(form::isFinishing);
		// screen now holds the controller from the last mainScreen call, this new user's, and
		// pausing and resuming it brings the list back up to date.
		screen.pause().resume();
		// The typed "First trip" is expected back in capitals.
		assertTrue(rows(empty), rows(empty).contains("FIRST TRIP = £ 3.20\n"));
		assertTrue(visible(empty, R.id.swipe_listview) && !visible(empty, R.id.linear_firstViewLayout));
	}

	@Test
	public void refreshShowsAnExpenseAddedOnTheServerSince() throws Exception {
		freshServer();
		FoldersList main = mainScreen("alice.walker@example.com", "walker2026");
		assertTrue(!rows(main).contains("Conference trip"));

		// Adds the expense as the same user, directly on the server, after the app has already
		// loaded its list.
		post("add_expense", authKey("alice.walker@example.com", "walker2026"), new JSONObject()
				.put("receipt_key", "20261215120000999").put("store_name", "Expo Centre").put("amount", "42.50")
				.put("folder_name", "Conference trip").put("currency_id", "GBP"));
		main.findViewById(R.id.refresh).performClick();
		TestSupport.idleUntil(() -> rows(main).contains("Conference trip"));
		// The new folder is listed next to the existing ones rather than replacing them.
		assertTrue(rows(main), rows(main).contains("Conference trip = £ 42.50\n") && rows(main).contains("Office = £ 36.40\n"));
	}

	private static String createFolder(FoldersList main, String name) {
		main.findViewById(R.id.add).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Checks the title so that a different dialog is not filled in by mistake.
		assertEquals("Make New Receipt Folder", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		((EditText) dialog.findViewById(R.id.editText1)).setText(name);
		dialog.findViewById(R.id.ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A refused name opens an alert over the prompt; if the latest dialog is still the prompt,
		// no alert was shown and null is returned.
		Dialog alert = ShadowDialog.getLatestDialog();
		if (alert == dialog)
			return null;
		alert.findViewById(R.id.textView_ok).performClick();
		return ((TextView) alert.findViewById(R.id.textView_text)).getText().toString();
	}

	@Test
	public void createFolderRefusesBlankAndExistingNamesAndOpensCreateExpense() throws Exception {
		freshServer();
		// The app names folders in capitals (AllCaps); one made that way on another device.
		post("add_expense", authKey("alice.walker@example.com", "walker2026"), new JSONObject()
				.put("receipt_key", "20261214120000998").put("amount", "5.00").put("folder_name", "TEAM TRIP"));
		FoldersList main = mainScreen("alice.walker@example.com", "walker2026");

		assertEquals("Invalid Folder Name", createFolder(main, "  "));
		// The lower-case name is refused because it matches the server's "TEAM TRIP", so the check
		// ignores case.
		assertEquals("Folder Already Exist", createFolder(main, "team trip"));
		assertEquals(null, createFolder(main, "Night shift"));
		// An accepted name replaces the folder list with CreateExpense in the same container.
		assertEquals(CreateExpense.class, shown(main).getClass());
		// The name is passed on under FOLDER_NAME in capitals.
		assertEquals("NIGHT SHIFT", shown(main).getArguments().getString("FOLDER_NAME"));
	}
}
