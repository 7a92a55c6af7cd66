/*
 * Robolectric tests that drive a signed-in main screen (FoldersList) and the expense form
 * (ReceiptDetails), then check the rendered lists and the on-device bill_record table. The helpers
 * share two fields, main and screen. openFolder sets them, or a test builds them itself, and every
 * other helper reads main, so one of those must run first. Rows are found by the text they show,
 * through rowWith and textOf. Asynchronous work is awaited with idleUntil, which pumps the main
 * looper while polling a condition. A form is reached by clicking, then calling form(), which
 * builds the activity from the intent the main screen started last.
 */
package com.torvivel.receipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvivel.ActivityLogin;
import com.torvivel.FoldersList;
import com.torvivel.TestSupport;
import com.torvivel.database.DatabaseHelper;
import com.zaltavel.torvivel.R;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A folder's expenses (ReceiptFolders) and the expense form (ReceiptDetails), from the main screen after signing in. */
@RunWith(RobolectricTestRunner.class)
public class ExpensesAndFormTest {

	/**
	 * The main screen every helper searches. It is replaced when openFolder signs in again or the
	 * screen is recreated.
	 */
	private FoldersList main;
	/**
	 * Kept so tests can recreate, pause or resume the same main screen.
	 */
	private ActivityController<FoldersList> screen;
	/** Signs in, waits for the folders and opens the named one. */
	private ListView openFolder(String email, String password, String folder) {
		// The login activity's next started intent is what launches the main screen; setup() runs
		// it through create, start and resume.
		ActivityLogin login = TestSupport.signIn(email, password);
		screen = Robolectric.buildActivity(FoldersList.class, shadowOf(login).getNextStartedActivity()).setup();
		main = screen.get();
		return openFromFolders(folder);
	}

	private ListView openFromFolders(String folder) {
		ListView folders = main.findViewById(R.id.swipe_listview);
		// Folders load asynchronously, so this waits for the row to exist. The position is then
		// looked up again because the lambda cannot hand it back.
		idleUntil(() -> rowWith(folders, folder) >= 0);
		int at = rowWith(folders, folder);
		folders.performItemClick(folders.getChildAt(at), at, at);
		// rows() may be null or empty until the folder's contents arrive, so both cases are
		// polled.
		idleUntil(() -> rows() != null && rows().getChildCount() > 0);
		return rows();
	}

	private ListView rows() {
		// Looked up on every call rather than cached, because main itself changes after recreate
		// or a new sign-in.
		return main.findViewById(R.id.lv_folders);
	}

	/** Position of the first list row that shows the text, or -1. */
	private static int rowWith(ListView list, String text) {
		// Returning -1 for a missing list or adapter lets idleUntil poll before the list exists.
		if (list == null || list.getAdapter() == null)
			return -1;
		// Scans the adapter's rows, built fresh with no recycled view, so it also sees rows that
		// are not laid out. Callers then use getChildAt(position), which only matches when the
		// first visible child is row 0.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (textOf(list.getAdapter().getView(i, null, list)).contains("|" + text + "|"))
				return i;
		return -1;
	}

	private static String textOf(View v) {
		// Each TextView's text is fenced by bars. For a group holding TextViews "A" and "B", the
		// result is "|" + "|A|" + "|B|" = "||A||B|".
		StringBuilder all = new StringBuilder("|");
		if (v instanceof TextView)
			all.append(((TextView) v).getText()).append("|");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				all.append(textOf(((ViewGroup) v).getChildAt(i)));
		return all.toString();
	}

	/** Starts the form that the main screen started last. */
	private ReceiptDetails form() {
		// Each call consumes the next started intent, so every click that opens the form needs
		// exactly one form() call.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ReceiptDetails.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(ReceiptDetails.class, next).setup().get();
	}

	private ReceiptDetails openExpense(String supplier) {
		int at = rowWith(rows(), supplier);
		rows().performItemClick(rows().getChildAt(at), at, at);
		return form();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(android.app.Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Values of one column of the expenses stored on the device for a supplier (null: no row). */
	private String stored(String column, String supplier) {
		// Called first, with its result unused, before the static DatabaseHelper.db is read below.
		DatabaseHelper.getInstance(main);
		// Only the first matching row is read, and only its first column. A SQL NULL in that
		// column also comes back as null, so waits on "!= null" treat an unset value like a
		// missing row.
		Cursor c = DatabaseHelper.db.rawQuery("SELECT " + column + " FROM bill_record WHERE store=?", new String[] {supplier});
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			// Closed in finally, so the cursor is released even if reading the column throws.
			c.close();
		}
	}

	private void offline() {
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, the shadowed ConnectivityManager reports no connection to
		// the app.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** Runs the main looper, its frames and the app's background work until the condition holds (at most about 40 s). */
	private static void idleUntil(BooleanSupplier condition) {
		// Each round advances the looper 100 ms of simulated time and sleeps 100 ms of real time
		// so background threads can progress. At most 400 rounds run. Nothing fails on timeout;
		// the caller's own assertion reports it.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			idle();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// Runs once more even when the condition already held, so work queued by the final change
		// is processed.
		idle();
	}

	private static void idle() {
		// Runs the paused main looper's tasks that fall due within the next 100 ms of its clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private void pick(Dialog dialog, String item) {
		// Lets the dialog lay out its list first; before that getChildAt has no rows to click.
		idle();
		ListView list = dialog.findViewById(R.id.currency_list);
		int at = rowWith(list, item);
		list.performItemClick(list.getChildAt(at), at, at);
	}

	/** Adds "Corner Shop", 4.20 for milk under Meals, to the open folder and waits for its row. */
	private void addCornerShop() {
		main.findViewById(R.id.add).performClick();
		ReceiptDetails form = form();
		type(form, R.id.et_merchant_name, "Corner Shop");
		type(form, R.id.expensecurrency, "4.20");
		type(form, R.id.expnse_desc, "Milk");
		form.findViewById(R.id.expense_category).performClick();
		pick(ShadowDialog.getLatestDialog(), "Meals");
		form.findViewById(R.id.savereceipt).performClick();
		// Saving is asynchronous; the row's _id appearing in the table marks the save as done.
		idleUntil(() -> stored("_id", "Corner Shop") != null);
	}

	@Test
	public void folderListsItsExpensesWithCachedThumbnails() {
		// The screen is built here rather than through openFolder so the image directory can be
		// prepared before the folder opens.
		screen = Robolectric.buildActivity(FoldersList.class,
				shadowOf(TestSupport.signIn("alice.walker@example.com", "walker2026")).getNextStartedActivity()).setup();
		main = screen.get();
		File dir = main.getDir("expenseimages", Context.MODE_PRIVATE);
		// The second expense's image can't be stored: a folder holds its file's name.
		assertTrue(new File(dir, "img20261203193000456.png").mkdir());
		ListView rows = openFromFolders("December travel");
		// Only the two expenses of this folder are listed.
		assertEquals(2, rows.getChildCount());
		String first = textOf(rows.getChildAt(0));
		// The joined row text must hold the supplier, the day/month/year date and the amount with
		// its pound sign and a space.
		assertTrue(first, first.contains("|Great Western Rail|") && first.contains("|02/12/2026|") && first.contains("|£ 84.50|"));
		ImageView thumb = rows.getChildAt(0).findViewById(R.id.iv_folder_image);
		ImageView second = rows.getChildAt(1).findViewById(R.id.iv_folder_image);
		// Waits both for the first expense's image name to be stored and for the second row's
		// thumbnail bitmap to reach its 150-pixel width.
		idleUntil(() -> stored("image_name", "Great Western Rail") != null
				&& ((BitmapDrawable) second.getDrawable()).getBitmap().getWidth() == 150);
		// The first expense's image was cached under its small-suffixed thumbnail name.
		assertTrue(new File(dir, "img20261202081500123_sm.png").exists());
		assertTrue(thumb.getDrawable() instanceof BitmapDrawable);
		// it is still shown, and its row keeps no image name
		assertEquals(150, ((BitmapDrawable) second.getDrawable()).getBitmap().getWidth());
		assertNull(stored("image_name", "The Crown Inn"));

		// restored in a new process, before anything opened the database
		DatabaseHelper.db = null;
		// Recreating with the database handle cleared checks that the restored screen opens the
		// database again and refills the adapter.
		main = screen.recreate().get();
		assertEquals(2, rows().getAdapter().getCount());
	}

	@Test
	public void addAnExpenseByHand() {
		openFolder("alice.walker@example.com", "walker2026", "Office");
		main.findViewById(R.id.add).performClick();
		ReceiptDetails form = form();
		// Saving with every field empty stops at the first missing field, the supplier.
		form.findViewById(R.id.savereceipt).performClick();
		assertEquals("Please Enter Supplier Name", ((EditText) form.findViewById(R.id.et_merchant_name)).getError().toString());
		type(form, R.id.et_merchant_name, "Desk Depot");
		form.findViewById(R.id.savereceipt).performClick();
		// "Please Enter Amount" is set, then the field is emptied and the amount watcher says "Invalid Amount"
		assertNotNull(((EditText) form.findViewById(R.id.expensecurrency)).getError());
		// A failed validation stores nothing.
		assertNull(stored("_id", "Desk Depot"));

		type(form, R.id.expensecurrency, "60.00");
		type(form, R.id.expnse_desc, "Desk lamp");
		form.findViewById(R.id.expense_category).performClick();
		pick(ShadowDialog.getLatestDialog(), "Office supplies");
		form.findViewById(R.id.payment_method_txt).performClick();
		pick(ShadowDialog.getLatestDialog(), "Company card");
		form.findViewById(R.id.expense_payment_bankaccount).performClick();
		pick(ShadowDialog.getLatestDialog(), "Credit card 9032");
		assertEquals("Office supplies", text(form, R.id.expense_category));
		assertEquals("Credit card 9032", text(form, R.id.expense_payment_bankaccount));
		form.findViewById(R.id.vat).performClick();
		// With 60.00 entered, the VAT tap gives one sixth of the amount: 10.00.
		assertEquals("10.00", text(form, R.id.vat_amount));
		form.findViewById(R.id.savereceipt).performClick();
		// receipt_id is read twice, because it must exist and also be non-empty before the save
		// counts as finished.
		idleUntil(() -> stored("receipt_id", "Desk Depot") != null && !stored("receipt_id", "Desk Depot").isEmpty());
		assertEquals("12", stored("bank_account_id", "Desk Depot"));
		// A successful save closes the form.
		assertTrue(form.isFinishing());
		ListView rows = openFolderAgain("Office");
		assertTrue(rowWith(rows, "Desk Depot") >= 0);
	}

	/** Back to the folders (as after saving) and into the folder again. */
	private ListView openFolderAgain(String folder) {
		// The back arrow returns the main screen to its folder list; idle() lets that switch run
		// before the folder is searched.
		main.findViewById(R.id.imageview_back).performClick();
		idle();
		return openFromFolders(folder);
	}

	@Test
	public void saveWhileOfflineKeepsTheExpenseLocally() {
		openFolder("alice.walker@example.com", "walker2026", "Office");
		// Taken offline before the expense is added, so its save cannot reach the server.
		offline();
		addCornerShop();
		// Stays unsynced ("0") but is still listed from the local table.
		assertEquals("0", stored("isSyncedToServer", "Corner Shop"));
		ListView rows = openFolderAgain("Office");
		assertTrue(rowWith(rows, "Corner Shop") >= 0);
	}

	@Test
	public void editAnExpenseAndAnApprovedOneIsReadOnly() {
		openFolder("alice.walker@example.com", "walker2026", "Office");
		ReceiptDetails form = openExpense("Paper Street Stationers");
		// Opening an existing expense fills the form from its stored values.
		assertEquals("36.40", text(form, R.id.expensecurrency));
		assertEquals("Office supplies", text(form, R.id.expense_category));
		type(form, R.id.et_merchant_name, "Paper Street Ltd");
		form.findViewById(R.id.savereceipt).performClick();
		// the server's answer to update_expense marks the row synced again
		idleUntil(() -> "0".equals(stored("updateExpense", "Paper Street Ltd")));
		assertEquals("1", stored("isSyncedToServer", "Paper Street Ltd"));
		ListView rows = openFolderAgain("Office");
		assertTrue(rowWith(rows, "Paper Street Ltd") >= 0);

		// Signs in again as another user, which replaces main and screen.
		openFolder("tom.baker@example.com", "baker2026", "Site visits");
		ReceiptDetails approved = openExpense("Hardware Depot");
		// The supplier field of that user's expense is disabled.
		assertFalse(approved.findViewById(R.id.et_merchant_name).isEnabled());
	}

	@Test
	public void swipeDeletesOnlineAndOffline() {
		ListView rows = openFolder("alice.walker@example.com", "walker2026", "December travel");
		swipeDelete(rows, "Great Western Rail");
		// Online, the deleted row disappears from the table entirely.
		idleUntil(() -> stored("_id", "Great Western Rail") == null);
		assertNull(stored("_id", "Great Western Rail"));
		idle();
		// A fresh lookup, because the list was rebuilt after the delete.
		assertEquals(-1, rowWith(rows(), "Great Western Rail"));
		offline();
		swipeDelete(rows(), "The Crown Inn");
		// Offline, the row is kept but marked with softDelete = "1".
		assertEquals("1", stored("softDelete", "The Crown Inn"));
		// the folder is empty now: its list is hidden
		assertEquals(View.GONE, rows().getVisibility());

		// until an expense is added to it
		addCornerShop();
		// Pausing and resuming reloads the folder, which shows the list again.
		screen.pause().resume();
		assertEquals(View.VISIBLE, rows().getVisibility());
		assertTrue(rowWith(rows(), "Corner Shop") >= 0);
	}

	/** The list's rows as its adapter has them now. */
	private static ListView laidOut(ListView list) {
		// An exact 1080x1800 measure and layout makes the ListView create child views for its
		// current adapter rows. Without it, getChildAt can return null or stale rows.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1800);
		return list;
	}

	private void swipeDelete(ListView rows, String supplier) {
		ViewGroup row = (ViewGroup) laidOut(rows).getChildAt(rowWith(rows, supplier));
		// A row's second child holds the swipe menu; its first item is the one clicked here.
		View item = ((ViewGroup) row.getChildAt(1)).getChildAt(0);
		// the delete item shows its art, not the title "Rename"
		assertFalse(textOf(item), textOf(item).contains("Rename"));
		item.performClick();
		idle();
	}

	@Test
	public void convertTheAmountToAnotherCurrency() {
		openFolder("alice.walker@example.com", "walker2026", "December travel");
		ReceiptDetails form = openExpense("Great Western Rail");
		// Tapping the currency label opens the currency picker dialog.
		form.findViewById(R.id.imageView_inr_new).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		idle();
		AdapterView<?> currencies = picker.findViewById(R.id.horizontal_listview);
		// Keeps the last laid-out child whose text contains "EUR". If none matches, eur stays -1
		// and the click below fails.
		int eur = -1;
		for (int i = 0; i < currencies.getChildCount(); i++)
			if (textOf(currencies.getChildAt(i)).contains("|EUR|"))
				eur = i;
		currencies.performItemClick(currencies.getChildAt(eur), eur, eur);
		// a tapped item is highlighted; reused for another position it shows that currency, unhighlighted
		TextView item = currencies.getChildAt(eur).findViewById(R.id.textView_currency_item);
		item.performClick();
		assertEquals(Color.WHITE, item.getCurrentTextColor());
		// Passing the EUR view as the recycled view for the next position checks that it is
		// rebound to that item and reset to grey.
		currencies.getAdapter().getView(eur + 1, currencies.getChildAt(eur), currencies);
		assertEquals(currencies.getAdapter().getItem(eur + 1) + " " + Color.parseColor("#757575"), item.getText() + " " + item.getCurrentTextColor());
		picker.findViewById(R.id.button_convert).performClick();
		assertEquals("EUR", text(form, R.id.imageView_inr_new));
		form.findViewById(R.id.ctextView_convertInr_new).performClick();
		// The conversion is asynchronous, so the test waits until the amount differs from the
		// original 84.50.
		idleUntil(() -> !text(form, R.id.expensecurrency).equals("84.50"));
		// 84.50 in the picked EUR is 72.22 in the user's GBP at 1.17; the label goes back to GBP
		assertEquals("72.22", text(form, R.id.expensecurrency));
		assertEquals("GBP", text(form, R.id.imageView_inr_new));

		// The sliding panel must be open for its convert button to be shown and clickable.
		form.getSlidingMenu().showMenu();
		assertTrue(form.findViewById(R.id.ctextView_convertInr).isShown());
		form.findViewById(R.id.ctextView_convertInr).performClick();
		Dialog manual = ShadowDialog.getLatestDialog();
		// a tapped row is highlighted and names the From/To currency; a reused row shows its own position's currency
		ListView from = laidOut(manual.findViewById(R.id.listView_currency_type1)), to = laidOut(manual.findViewById(R.id.listView_currency_type2));
		from.getChildAt(rowWith(from, "EUR")).performClick();
		to.getChildAt(rowWith(to, "CHF")).performClick();
		// Each tapped row sets one of the form's labels: the From list fills the first, the To
		// list the second.
		assertEquals("EUR CHF", text(form, R.id.textView_InrCurrency1) + " " + text(form, R.id.textView_InrCurrency2));
		assertEquals(Color.WHITE, ((TextView) from.getChildAt(rowWith(from, "EUR"))).getCurrentTextColor());
		int last = from.getAdapter().getCount() - 1;
		// Rebinding row 0's view to the last position gives the same text as a freshly built view
		// of that position.
		assertEquals(textOf(from.getAdapter().getView(last, null, from)), textOf(from.getAdapter().getView(last, from.getChildAt(0), from)));
		TextView eurRow = (TextView) from.getChildAt(rowWith(from, "EUR"));
		from.getAdapter().getView(last, eurRow, from);
		assertEquals(Color.parseColor("#757575"), eurRow.getCurrentTextColor());
		((EditText) manual.findViewById(R.id.edittext_from)).setText("10");
		((EditText) manual.findViewById(R.id.edittext_to)).setText("11.70");
		// OK closes the dialog and copies the two amounts to the form. The "from" amount goes to
		// currency_inr2 and the "to" amount to currency_inr1.
		manual.findViewById(R.id.button_ok).performClick();
		assertFalse(manual.isShowing());
		assertEquals("10", text(form, R.id.currency_inr2));
		assertEquals("11.70", text(form, R.id.currency_inr1));
	}

	@Test
	public void lineItemsInThePanelBehindTheForm() {
		openFolder("alice.walker@example.com", "walker2026", "December travel");
		ReceiptDetails form = openExpense("The Crown Inn");
		// The menu icon opens the panel behind the form, which lists this expense's two line
		// items.
		form.findViewById(R.id.imageView_menu).performClick();
		assertTrue(form.getSlidingMenu().isMenuShowing());
		ListView items = form.findViewById(R.id.swipe_listview);
		assertEquals(2, items.getAdapter().getCount());

		form.findViewById(R.id.imageViewPlus).performClick();
		type(form, R.id.currency_inr_slide, "12.00");
		type(form, R.id.txetview_desc_slide, "Parking");
		// a new item's VAT switch is off: the first tap (the switch acts on the touch) turns it on
		form.findViewById(R.id.imageView_vat_switch).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(View.VISIBLE, form.findViewById(R.id.linear_vat_amount_layout).getVisibility());
		form.findViewById(R.id.ctextview_save).performClick();
		// Saving a new line item is asynchronous; the adapter growing to 3 marks it as done.
		idleUntil(() -> items.getAdapter().getCount() == 3);
		assertTrue(rowWith(items, "Parking") >= 0);

		int at = rowWith(items, "Parking");
		// Clicking an item loads it into the panel's fields, so the next save edits that item and
		// the count stays the same.
		items.performItemClick(items.getChildAt(at), at, at);
		type(form, R.id.currency_inr_slide, "15.00");
		form.findViewById(R.id.ctextview_save).performClick();
		idleUntil(() -> textOf(items).contains("15.00"));
		assertTrue(textOf(items), textOf(items).contains("15.00"));

		ViewGroup row = (ViewGroup) laidOut(items).getChildAt(rowWith(items, "Parking"));
		((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
		// Swipe-deleting the item brings the list back to its original two.
		idleUntil(() -> items.getAdapter().getCount() == 2);
		assertEquals(-1, rowWith(items, "Parking"));

		// after an item with VAT, a new one starts without
		form.findViewById(R.id.imageViewPlus).performClick();
		type(form, R.id.currency_inr_slide, "3.00");
		type(form, R.id.txetview_desc_slide, "Tea");
		form.findViewById(R.id.ctextview_save).performClick();
		idleUntil(() -> items.getAdapter().getCount() == 3);
		at = rowWith(items, "Tea");
		items.performItemClick(items.getChildAt(at), at, at);
		// Reopening the item saved without a VAT tap shows its VAT amount hidden.
		assertEquals(View.GONE, form.findViewById(R.id.linear_vat_amount_layout).getVisibility());
		// one tap turns an opened item's VAT off
		at = rowWith(items, "Breakfast");
		items.performItemClick(items.getChildAt(at), at, at);
		// The item opened here already has VAT on, so a single touch turns it off.
		form.findViewById(R.id.imageView_vat_switch).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(View.GONE, form.findViewById(R.id.linear_vat_amount_layout).getVisibility());
	}

	@Test
	public void receiptImageOpensFullScreenForZooming() {
		openFolder("alice.walker@example.com", "walker2026", "December travel");
		// Waits until the list has cached the image, so the form can find it locally.
		idleUntil(() -> stored("image_name", "Great Western Rail") != null);
		ReceiptDetails form = openExpense("Great Western Rail");
		ImageView small = form.findViewById(R.id.add_receipt);
		// The form shows the receipt 250 pixels wide, larger than the list's 150-pixel thumbnail.
		assertEquals(250, ((BitmapDrawable) small.getDrawable()).getBitmap().getWidth());
		form.findViewById(R.id.add_receipt).performClick();
		assertEquals(View.VISIBLE, form.findViewById(R.id.relative_image_zoom_layout).getVisibility());
		ImageView zoom = form.findViewById(R.id.imageView_receipt_zoom);
		assertTrue(zoom.getDrawable() instanceof BitmapDrawable);
		// The cross closes the zoom layer again.
		form.findViewById(R.id.imageView_cross).performClick();
		assertEquals(View.GONE, form.findViewById(R.id.relative_image_zoom_layout).getVisibility());

		// without its cached thumbnail the form downloads the list's one (150 wide)
		openFolderAgain("December travel");
		// Removing the cached thumbnail file makes the form fetch the image instead of reading it
		// locally.
		assertTrue(new File(main.getDir("expenseimages", Context.MODE_PRIVATE), "img20261202081500123_sm.png").delete());
		ImageView downloaded = openExpense("Great Western Rail").findViewById(R.id.add_receipt);
		idleUntil(() -> ((BitmapDrawable) downloaded.getDrawable()).getBitmap().getWidth() == 150);
		assertEquals(150, ((BitmapDrawable) downloaded.getDrawable()).getBitmap().getWidth());
	}
}
