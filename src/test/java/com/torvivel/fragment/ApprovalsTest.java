/*
 * Walks through the approver's part of the app: the team list and one member's receipts in
 * FoldersList, the read-only ApprovalsDetail_Activity, approve and reject against
 * ReplacementServer, the detail's side menu, and adding an expense from the approvals list.
 * approvals() signs in, opens the main screen and waits for ApprovedUserListFragment. openMember
 * and detail then go one and two levels deeper by tapping rows found through tap. Results are read
 * from the views, from toasts, from the local database through DatabaseHelper.db, and from the
 * server's copy of a user through ownersExpense. The static screen field keeps the last controller
 * so a test can recreate or pause the main screen.
 */
package com.torvivel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvivel.ActivityLogin;
import com.torvivel.FoldersList;
import com.torvivel.TestSupport;
import com.torvivel.database.DatabaseHelper;
import com.torvivel.receipt.ReceiptDetails;
import com.zaltavel.torvivel.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import replacementserver.ReplacementServer;

/** Approvals: team list, one member's receipts, the read-only detail, approve / reject, its menu, add. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalsTest {

	/** The main screen that approvals() opened last. */
	private static ActivityController<FoldersList> screen;

	/**
	 * The fragment that fills the container; tests compare both its class and its identity.
	 */
	private static Fragment shown(FoldersList main) {
		return main.getFragmentManager().findFragmentById(R.id.container);
	}

	/** Signs in and waits for the downloaded team list (opened by the Approvals tab unless the start shows it). */
	private static FoldersList approvals(String email, String password) {
		ActivityLogin login = TestSupport.signIn(email, password);
		// The main screen opens as after a new start: no database handle is open yet.
		DatabaseHelper.db = null;
		// The main screen is built from the Intent the sign-in started, and its controller is kept
		// in screen.
		screen = Robolectric.buildActivity(FoldersList.class, shadowOf(login).getNextStartedActivity()).setup();
		FoldersList main = screen.get();
		// The Approvals row is tapped only when the expense row is showing, because for some
		// levels the start already shows the approvals.
		if (main.findViewById(R.id.linear_expense_layout).getVisibility() == View.VISIBLE)
			main.findViewById(R.id.linear_approved_layout).performClick();
		TestSupport.idleUntil(() -> shown(main) instanceof ApprovedUserListFragment);
		return main;
	}

	/** Taps the row of the list whose text view shows the given text. */
	private static void tap(ListView list, int textId, String text) {
		// populateItems lays out the list's rows, so getChildAt works without a real screen.
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++)
			if (text.equals(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString())) {
				// The position and the id are both passed as the row index.
				list.performItemClick(list.getChildAt(i), i, i);
				return;
			}
		fail(text + " is not listed");
	}

	private static int rows(FoldersList main) {
		ListView list = main.findViewById(R.id.lv_folders);
		// A list with no adapter yet counts as zero rows.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	private static void openMember(FoldersList main, String member) {
		tap(main.findViewById(R.id.lv_folders), R.id.tv_receiptFolder, member);
		TestSupport.idleUntil(() -> shown(main) instanceof ApprovedUserFragment);
	}

	private static ApprovalsDetail_Activity detail(FoldersList main, String member, String store) {
		openMember(main, member);
		tap(main.findViewById(R.id.lv_folders), R.id.tv_oct_store, store);
		// Tapping a receipt row starts the detail screen, which follow then builds.
		return TestSupport.follow(main, ApprovalsDetail_Activity.class);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int width(ImageView view) {
		Drawable d = view.getDrawable();
		// The method returns -1 when the drawable is not a bitmap, so an image that never loaded
		// compares differently from a loaded one.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	/** The owner's expense at the given store as the replacement server now holds it. */
	private static JSONObject ownersExpense(String email, String store) throws Exception {
		// ReplacementServer.user returns the account's JSON text; its expenses array holds the
		// owner's copy of each expense.
		JSONArray expenses = new JSONObject(ReplacementServer.user(email)).getJSONArray("expenses");
		for (int i = 0; i < expenses.length(); i++)
			if (store.equals(expenses.getJSONObject(i).getString("store_name")))
				return expenses.getJSONObject(i);
		return null;
	}

	@Test
	public void teamMembersWithWaitingExpensesAreListedAndRefreshed() {
		FoldersList main = approvals("ravi.menon@example.com", "menon2026");
		assertEquals(2, rows(main));
		assertEquals(View.GONE, main.findViewById(R.id.txtpendingapproval).getVisibility());
		// The shown fragment is kept, so the wait below can tell when the refresh has replaced it.
		Fragment first = shown(main);
		main.findViewById(R.id.refresh).performClick();
		// A refresh puts in a new fragment of the same class, so the wait checks for a new
		// instance, not just the class.
		TestSupport.idleUntil(() -> shown(main) != first && shown(main) instanceof ApprovedUserListFragment);
		assertEquals(2, rows(main));
		// a line item keeps its own modified time
		Cursor c = DatabaseHelper.db.rawQuery("SELECT modified_on FROM Userreceipt_Lineitem WHERE item_name=?", new String[] {"Dinner"});
		// The line item kept its own modified time instead of taking the receipt's time.
		assertTrue(c.moveToFirst());
		assertEquals("20261209213000", c.getString(0));
		c.close();

		// the server can't be reached: a message, and the stored list stays
		PreferenceManager.getDefaultSharedPreferences(main).edit().putString("app_url", "https://127.0.0.1:1/").commit();
		Fragment second = shown(main);
		main.findViewById(R.id.refresh).performClick();
		TestSupport.idleUntil(() -> shown(main) != second);
		assertEquals("An error occurred. Please try again.", ShadowToast.getTextOfLatestToast());
		// The rows stored before the failed refresh are still listed.
		assertEquals(2, rows(main));
	}

	@Test
	public void tappingAMemberListsTheirReceiptsWithThumbnails() {
		FoldersList main = approvals("ravi.menon@example.com", "menon2026");
		openMember(main, "Tom Baker");
		assertEquals("Tom Baker", text(main, R.id.heading));
		assertEquals(2, rows(main));
		ListView list = main.findViewById(R.id.lv_folders);
		shadowOf(list).populateItems();
		ImageView thumb = list.getChildAt(0).findViewById(R.id.iv_folder_image);
		// Thumbnails load in the background. The wait ends once the bitmap reaches the 150-pixel
		// width the list shows.
		TestSupport.idleUntil(() -> width(thumb) == 150);
		assertEquals(150, width(thumb));
		// offline, the row reused for the other receipt shows what a new row shows, not the first one's picture
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// A row built from scratch while offline is the reference for what a reused row must show.
		ImageView fresh = list.getAdapter().getView(1, null, list).findViewById(R.id.iv_folder_image);
		// Binding position 1 into the first row's view must replace the thumbnail that view had
		// loaded.
		list.getAdapter().getView(1, list.getChildAt(0), list);
		assertEquals(width(fresh), width(thumb));

		// restored in a new process, before anything opened the database
		DatabaseHelper.db = null;
		// recreate keeps the saved state, so the member's fragment comes back and must load its
		// rows with no handle open yet.
		FoldersList restored = screen.recreate().get();
		assertTrue(shown(restored) instanceof ApprovedUserFragment);
		assertEquals(2, rows(restored));
	}

	@Test
	public void detailShowsTheReceiptReadOnlyWithTabsLineItemsAndZoom() {
		ApprovalsDetail_Activity d = detail(approvals("ravi.menon@example.com", "menon2026"), "Nina Patel", "Harbour Hotel");
		assertEquals("Harbour Hotel", text(d, R.id.et_merchant_name));
		// The merchant field is disabled because the detail is read-only.
		assertFalse(d.findViewById(R.id.et_merchant_name).isEnabled());
		assertEquals("310.00", text(d, R.id.expensecurrency));
		assertEquals("09/12/2026", text(d, R.id.expense_date));
		assertEquals("Accommodation", text(d, R.id.expense_category));
		assertEquals("Company card", text(d, R.id.payment_method_txt));
		assertEquals("Company card 8841", text(d, R.id.expense_payment_bankaccount));
		assertEquals("No Project", text(d, R.id.billable_project));
		// Each tab shows its own section and hides the others.
		d.findViewById(R.id.vat).performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.vat_details).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.payment_details).getVisibility());
		assertEquals("51.67", text(d, R.id.vat_amount));
		d.findViewById(R.id.fuel).performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.scroll_view2).getVisibility());
		d.findViewById(R.id.billable).performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.billable_details).getVisibility());

		ListView items = d.findViewById(R.id.swipe_listview);
		assertEquals(2, items.getAdapter().getCount());
		// Tapping a line item opens the slide that shows its amount.
		tap(items, R.id.lineitemname, "Two nights");
		assertEquals(View.VISIBLE, d.findViewById(R.id.linear_slide_data_holder).getVisibility());
		assertEquals("260.00", text(d, R.id.currency_inr_slide));

		ImageView small = d.findViewById(R.id.add_receipt);
		// The small image loads at 150 pixels wide; clicking it loads the zoom image at 275.
		TestSupport.idleUntil(() -> width(small) == 150);
		assertEquals(150, width(small));
		small.performClick();
		ImageView zoom = d.findViewById(R.id.imageView_receipt_zoom);
		TestSupport.idleUntil(() -> width(zoom) == 275);
		assertEquals(275, width(zoom));
		// Once the zoom image has loaded, the dialog shown last is no longer showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void detailWithoutFuelTypeOpensAndAFailedZoomClosesItsDialog() {
		FoldersList main = approvals("ravi.menon@example.com", "menon2026");
		openMember(main, "Tom Baker");
		tap(main.findViewById(R.id.lv_folders), R.id.tv_oct_store, "Corner Deli");
		// The Intent is taken before the detail is built, so its extras can be changed first.
		Intent intent = shadowOf(main).getNextStartedActivity();
		intent.removeExtra("fuel_type");
		// receipt_uid in the image address is rewritten to 1, so the zoom requests a different
		// image from the receipt's own.
		intent.putExtra("IMAGE_URL", intent.getStringExtra("IMAGE_URL").replaceAll("receipt_uid=\\d+", "receipt_uid=1"));
		ApprovalsDetail_Activity d = Robolectric.buildActivity(ApprovalsDetail_Activity.class, intent).setup().get();
		// Robolectric now fails to decode invalid image data instead of returning a blank bitmap,
		// so the zoom's load fails.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		d.findViewById(R.id.add_receipt).performClick();
		Dialog zooming = ShadowDialog.getLatestDialog();
		TestSupport.idleUntil(() -> !zooming.isShowing());
		assertFalse(zooming.isShowing());
	}

	@Test
	public void approveSendsIsApproved1AndTheExpenseLeavesTheList() throws Exception {
		FoldersList main = approvals("ravi.menon@example.com", "menon2026");
		ApprovalsDetail_Activity d = detail(main, "Tom Baker", "Fuel Stop Leeds");
		d.findViewById(R.id.accept).performClick();
		TestSupport.idleUntil(d::isFinishing);
		assertEquals("Expense approved", ShadowToast.getTextOfLatestToast());
		// The owner's copy on the server is marked with is_approved 1.
		assertEquals("1", ownersExpense("tom.baker@example.com", "Fuel Stop Leeds").getString("is_approved"));
		// Approving finishes the detail and starts the main screen, which reopens the approvals.
		FoldersList again = TestSupport.follow(d, FoldersList.class);
		TestSupport.idleUntil(() -> shown(again) instanceof ApprovedUserListFragment);
		openMember(again, "Tom Baker");
		// Only one of the member's two receipts still waits.
		assertEquals(1, rows(again));
	}

	@Test
	public void rejectSendsTheCommentAndOfflineSendsNothing() throws Exception {
		FoldersList main = approvals("ravi.menon@example.com", "menon2026");
		ApprovalsDetail_Activity d = detail(main, "Nina Patel", "Harbour Hotel");
		ConnectivityManager cm = (ConnectivityManager) d.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be restored after the offline checks.
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// This dialog must still be the latest after the offline taps, which shows that no comment
		// dialog was opened.
		Dialog before = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.accept).performClick();
		assertEquals("You must be online to accept the expense.", ShadowToast.getTextOfLatestToast());
		d.findViewById(R.id.reject).performClick();
		assertEquals("You must be online to reject the expense.", ShadowToast.getTextOfLatestToast());
		assertEquals(before, ShadowDialog.getLatestDialog());
		// The owner's copy keeps the is_approved value it already had.
		assertEquals("3", ownersExpense("nina.patel@example.com", "Harbour Hotel").getString("is_approved"));

		shadowOf(cm).setActiveNetworkInfo(online);
		d.findViewById(R.id.reject).performClick();
		Dialog comment = ShadowDialog.getLatestDialog();
		((EditText) comment.findViewById(R.id.editText1)).setText("Receipt is missing ");
		comment.findViewById(R.id.ok).performClick();
		TestSupport.idleUntil(d::isFinishing);
		assertEquals("Expense rejected", ShadowToast.getTextOfLatestToast());
		JSONObject held = ownersExpense("nina.patel@example.com", "Harbour Hotel");
		assertEquals("2", held.getString("is_approved"));
		// The trailing space typed in the comment is trimmed before sending.
		assertEquals("Receipt is missing", held.getString("comments"));

		// back on the member's list, now empty: no row is left to tap
		screen.pause().resume();
		assertEquals(0, ((ListView) main.findViewById(R.id.lv_folders)).getChildCount());
	}

	@Test
	public void sideMenuShowsTheRowsOfTheLevelAndEachOpensItsScreen() {
		// The account signed in here is a plan 1, level 4 user, whose detail menu shows only the
		// Approvals row.
		ApprovalsDetail_Activity d = detail(approvals("grace.holt@example.com", "holt20266"), "Omar Said", "Liffey Office Supplies");
		assertEquals("EUR", text(d, R.id.imageView_inr_new));
		assertEquals(View.GONE, d.findViewById(R.id.linear_expense_layout).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.linear_mileage_layout).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.linear_approved_layout).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.extralayout).getVisibility());
		d.findViewById(R.id.imageView_menu).performClick();
		assertTrue(d.getSlidingMenu().isMenuShowing());

		FoldersList main = approvals("ravi.menon@example.com", "menon2026");
		ApprovalsDetail_Activity first = detail(main, "Tom Baker", "Corner Deli");
		// The same start Intent builds a new detail screen for each row, because every tap
		// finishes the screen.
		Intent start = first.getIntent();
		int[] rows = {R.id.linear_expense_layout, R.id.linear_mileage_layout, R.id.linear_approved_layout,
				R.id.linear_help_layout, R.id.linear_setting_layout};
		Class<?>[] screens = {FolderFragment.class, MileageFragment.class,
				ApprovedUserListFragment.class, FoldersList.HelpFragment.class, SettingFragment.class};
		for (int i = 0; i < rows.length; i++) {
			ApprovalsDetail_Activity a = Robolectric.buildActivity(ApprovalsDetail_Activity.class, start).setup().get();
			assertEquals(View.VISIBLE, a.findViewById(rows[i]).getVisibility());
			a.findViewById(rows[i]).performClick();
			assertTrue(a.isFinishing());
			FoldersList screen = TestSupport.follow(a, FoldersList.class);
			// The class is copied into a local variable so the lambda below can capture it.
			Class<?> want = screens[i];
			TestSupport.idleUntil(() -> want.isInstance(shown(screen)));
			assertTrue(want.getSimpleName(), want.isInstance(shown(screen)));
		}
	}

	@Test
	public void addFromTheApprovalsListSavesTheExpenseToTheServer() throws Exception {
		FoldersList main = approvals("ravi.menon@example.com", "menon2026");
		// Add opens a dialog that asks for a folder name; OK then starts ReceiptDetails.
		main.findViewById(R.id.add).performClick();
		Dialog folder = ShadowDialog.getLatestDialog();
		((EditText) folder.findViewById(R.id.editText1)).setText("TEAM COFFEE");
		folder.findViewById(R.id.ok).performClick();
		ReceiptDetails form = TestSupport.follow(main, ReceiptDetails.class);
		// The form opens with Action set to AddEXPENSE, its add mode.
		assertEquals("AddEXPENSE", form.getIntent().getStringExtra("Action"));
		((TextView) form.findViewById(R.id.et_merchant_name)).setText("Harbour Cafe");
		((TextView) form.findViewById(R.id.expensecurrency)).setText("18.40");
		((TextView) form.findViewById(R.id.expnse_desc)).setText("Team coffee");
		((TextView) form.findViewById(R.id.expense_category)).setText("Meals");
		form.findViewById(R.id.savereceipt).performClick();
		// A one-element array lets the lambda pass the found expense back out.
		JSONObject[] saved = new JSONObject[1];
		// The test polls the server's copy until the save reaches it. Checked exceptions are
		// rethrown unchecked because a BooleanSupplier cannot throw them.
		TestSupport.idleUntil(() -> {
			try {
				saved[0] = ownersExpense("ravi.menon@example.com", "Harbour Cafe");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return saved[0] != null;
		});
		assertNotNull(saved[0]);
		assertEquals("18.40", saved[0].getString("amount"));
		// The folder name typed in the dialog is saved with the expense exactly as typed.
		assertEquals("TEAM COFFEE", saved[0].getString("folder_name"));
	}
}
