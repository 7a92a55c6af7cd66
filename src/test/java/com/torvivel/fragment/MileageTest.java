/*
 * Robolectric tests that sign in, open the Mileage tab of the main screen and check the trip list,
 * the add/edit form, currency conversion, swipe-to-delete and date pickers against what the server
 * at the stored app_url holds. openMileage sets the shared main and screen fields, which every
 * helper reads, so it must run before any of them. Form steps go through click and type and then
 * wait on the fragment shown in the container. The server and serverTrip helpers post to the same
 * server with the signed-in user's key, both to plant trips behind the app's back and to confirm
 * what a save or delete sent.
 */
package com.torvivel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;
import com.torvivel.ActivityLogin;
import com.torvivel.FoldersList;
import com.torvivel.TestSupport;
import com.torvivel.database.DatabaseHelper;
import com.torvivel.receipt.ReceiptDetails;
import com.zaltavel.torvivel.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Mileage trips: list, refresh, add, edit, convert, swipe-delete and the date pickers, after signing in. */
@RunWith(RobolectricTestRunner.class)
public class MileageTest {

	/**
	 * The main screen of the current sign-in; replaced by each openMileage call and by recreate.
	 */
	private FoldersList main;
	/**
	 * Controller of the main screen, kept so a test can recreate the activity as after a process
	 * restart.
	 */
	private ActivityController<FoldersList> screen;

	/** Signs in and taps the footer's Mileage tab. */
	private void openMileage(String email, String password) {
		// The login activity's next started intent is used to launch the main screen, and setup
		// runs it through create, start, resume and visible.
		ActivityLogin login = TestSupport.signIn(email, password);
		screen = Robolectric.buildActivity(FoldersList.class, shadowOf(login).getNextStartedActivity()).setup();
		main = screen.get();
		// Waits for any fragment in the container, because the Mileage tab exists only once the
		// main screen has laid out its first fragment.
		TestSupport.idleUntil(() -> shown() != null);
		main.findViewById(R.id.linear_mileage_layout).performClick();
		// Waits until every adapter row is laid out as a child view, so rows() and getChildAt see
		// the whole list rather than part of it.
		TestSupport.idleUntil(() -> shown() instanceof MileageFragment && list().getChildCount() == list().getCount());
	}

	private Fragment shown() {
		return main.getFragmentManager().findFragmentById(R.id.container);
	}

	private ListView list() {
		// The trip list of the currently shown MileageFragment; it is looked up again on every
		// call because recreate and navigation replace the view.
		return main.findViewById(R.id.swipe_listview);
	}

	/** Each row as "date | distance | amount". */
	private List<String> rows() {
		List<String> rows = new ArrayList<>();
		// Only laid-out children are read, so callers first wait for getChildCount to equal
		// getCount.
		for (int i = 0; i < list().getChildCount(); i++) {
			View row = list().getChildAt(i);
			rows.add(text(row, R.id.textView_date) + " | " + text(row, R.id.textView_distance) + " | "
					+ text(row, R.id.textView_amount));
		}
		return rows;
	}

	private static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	private String text(int id) {
		// Searches the whole window, so ids from the form, the list or the heading can all be read
		// through one helper.
		return text(main.getWindow().getDecorView(), id);
	}

	private void type(int id, String value) {
		((EditText) main.findViewById(id)).setText(value);
	}

	private void click(int id) {
		// Clicks synchronously; anything the click posts still needs a TestSupport.idleUntil to
		// run.
		main.findViewById(id).performClick();
	}

	private void openRow(int position) {
		// Passes the position as the row id as well, and then waits for the edit form to replace
		// the list.
		list().performItemClick(list().getChildAt(position), position, position);
		TestSupport.idleUntil(() -> shown() instanceof MileageAddFragment);
	}

	/** Opens the form's currency picker and taps the currency; returns the picker. */
	private Dialog pickCurrency(String currency) {
		// The id spelling matches the layout and must stay as written.
		click(R.id.currencySeletct);
		Dialog picker = ShadowDialog.getLatestDialog();
		HorizontalListView currencies = picker.findViewById(R.id.horizontal_listview);
		// The dialog fills its currency strip after it opens, so the loop waits until at least one
		// item is laid out.
		TestSupport.idleUntil(() -> currencies.getChildCount() > 0);
		// Taps every item whose label matches, without stopping at the first; the dialog is left
		// open so the caller decides when to press OK.
		for (int i = 0; i < currencies.getChildCount(); i++)
			if (text(currencies.getChildAt(i), R.id.textView_currency_item).equals(currency))
				currencies.performItemClick(currencies.getChildAt(i), i, i);
		return picker;
	}

	/** Saves the form and waits for the list that the save shows. */
	private void saveAndWait(String toast) {
		click(R.id.save);
		// Waits for all three: the save's toast, the list back in the container, and every row
		// laid out, so rows() right after reflects the save.
		TestSupport.idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()) && shown() instanceof MileageFragment
				&& list().getChildCount() == list().getCount());
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** A call to the replacement server as another device of the signed-in user. */
	private JSONObject server(String method, JSONObject data) throws Exception {
		// The key the app stored at sign-in, so this request acts as another device of the same
		// user.
		String key = PreferenceManager.getDefaultSharedPreferences(main).getString("AUTH_KEY", "");
		// The request body nests appid, auth_key and data under a root object, sent as the form's
		// data field next to the method name.
		JSONObject root = new JSONObject().put("appid", "test").put("auth_key", key).put("data", data);
		List<NameValuePair> form = new ArrayList<>();
		form.add(new BasicNameValuePair("method", method));
		form.add(new BasicNameValuePair("data", new JSONObject().put("root", root).toString()));
		HttpPost post = new HttpPost(PreferenceManager.getDefaultSharedPreferences(main).getString("app_url", ""));
		post.setEntity(new UrlEncodedFormEntity(form));
		try (InputStream in = new DefaultHttpClient().execute(post).getEntity().getContent()) {
			// The \A delimiter makes Scanner read the whole reply as one token; only the reply's
			// root object is returned.
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject("root");
		}
	}

	/** The user's trips on the server, by comment. */
	private JSONObject serverTrip(String comment) throws Exception {
		// Fetches the user's full trip list and scans it on each call; the first trip with the
		// exact comment wins.
		JSONArray trips = server("get_mileage_list", new JSONObject()).getJSONObject("data").getJSONArray("mileages");
		for (int i = 0; i < trips.length(); i++)
			if (trips.getJSONObject(i).getString("user_comment").equals(comment))
				return trips.getJSONObject(i);
		// Null means no trip with that comment exists, which the delete test relies on.
		return null;
	}

	@Test
	public void listShowsTripsNewestFirstAndEmptyViewWithoutTrips() {
		openMileage("alice.walker@example.com", "walker2026");
		assertEquals(List.of("09/12/2026 | 65 KM | £ 18.20", "04/12/2026 | 42 Mile | £ 18.90"), rows());
		// The empty-state layout stays hidden while there are trips.
		assertEquals(View.GONE, main.findViewById(R.id.linear_firstViewLayout).getVisibility());

		// restored in a new process, before anything opened the database
		DatabaseHelper.db = null;
		main = screen.recreate().get();
		TestSupport.idleUntil(() -> shown() instanceof MileageFragment && list().getChildCount() == 2);
		assertEquals(2, list().getChildCount());

		// A second user with no trips: the empty-state layout shows and the list is hidden.
		openMileage("tom.baker@example.com", "baker2026");
		assertEquals(View.VISIBLE, main.findViewById(R.id.linear_firstViewLayout).getVisibility());
		assertEquals(View.GONE, list().getVisibility());
	}

	@Test
	public void refreshBringsTripAddedOnServer() throws Exception {
		openMileage("alice.walker@example.com", "walker2026");
		// The trip is added on the server only, so it reaches the app just through the refresh
		// button; the date uses the server's all-digit year-first form, which the row shows as
		// day/month/year.
		server("manage_mileage", new JSONObject().put("mileage_uid", "").put("mileage_date", "20261212100000")
				.put("mileage_unit", "K").put("mileage_rate", "0.28").put("mileage_distance", "20")
				.put("mileage_amount", "5.60").put("user_comment", "Depot run").put("mileage_currency", "GBP"));
		click(R.id.refresh_mileage);
		// Newest first puts the planted trip at the top, giving three rows; 20 × 0.28 = 5.60.
		TestSupport.idleUntil(() -> list().getChildCount() == 3);
		assertEquals("12/12/2026 | 20 KM | £ 5.60", rows().get(0));
	}

	@Test
	public void addTripInMilesSendsItAndListsIt() throws Exception {
		openMileage("alice.walker@example.com", "walker2026");
		click(R.id.add);
		TestSupport.idleUntil(() -> shown() instanceof MileageAddFragment);
		assertEquals("New Mileage", text(R.id.heading));
		// A new form starts with the kilometre rate and the user's currency; choosing miles
		// switches the rate, 0.28 to 0.45.
		assertEquals("0.28", text(R.id.txetview_rate));
		assertEquals("GBP", text(R.id.currencySeletct));
		click(R.id.ctextview_miles);
		assertEquals("0.45", text(R.id.txetview_rate));

		// An empty distance stops the save with an error on that field and no toast; the same
		// happens next for an empty comment.
		click(R.id.save);
		assertEquals("Please enter distance", ((EditText) main.findViewById(R.id.txetview_distance)).getError().toString());
		type(R.id.txetview_distance, "10");
		// The amount is worked out as the distance is typed: 10 × 0.45 = 4.50.
		assertEquals("4.50", text(R.id.currency_inr));
		click(R.id.save);
		assertEquals("Please enter Comment", ((EditText) main.findViewById(R.id.txetview_comment)).getError().toString());
		type(R.id.txetview_comment, "Warehouse visit");
		saveAndWait("Mileage Added Successfully");

		JSONObject trip = serverTrip("Warehouse visit");
		// The distance goes to the server as a decimal, "10.0", although the row shows "10"; the
		// unit is sent as a single letter.
		assertEquals("M 0.45 10.0 4.50 GBP", trip.getString("mileage_unit") + " " + trip.getString("mileage_rate") + " "
				+ trip.getString("mileage_distance") + " " + trip.getString("mileage_amount") + " "
				+ trip.getString("mileage_currency"));
		// The uid the server gave the new trip is stored on the list's first entry, which later
		// edits and deletes address.
		assertEquals(trip.getString("mileage_uid"), MileageFragment.mileageList.get(0).getServer_id());
		// The form's date defaults to today, so the expected row is built from today's date in the
		// row's day/month/year format.
		String today = new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date());
		assertEquals(today + " | 10 Mile | £ 4.50", rows().get(0));
	}

	@Test
	public void editTripFillsFormAndUpdatesServerAndList() throws Exception {
		openMileage("alice.walker@example.com", "walker2026");
		openRow(0);
		assertEquals("Mileage Details", text(R.id.heading));
		// Opening a row fills every field from the stored trip, with the amount already formatted
		// to two decimals.
		assertEquals("09/12/2026 65 0.28 18.20 GBP Site visit", text(R.id.txetview_calender) + " "
				+ text(R.id.txetview_distance) + " " + text(R.id.txetview_rate) + " " + text(R.id.currency_inr) + " "
				+ text(R.id.currencySeletct) + " " + text(R.id.txetview_comment));
		type(R.id.txetview_distance, "70");
		// Changing the distance recalculates at the trip's kilometre rate: 70 × 0.28 = 19.60.
		assertEquals("19.60", text(R.id.currency_inr));
		saveAndWait("Mileage Updated Successfully");

		assertEquals("09/12/2026 | 70 KM | £ 19.60", rows().get(0));
		JSONObject trip = serverTrip("Site visit");
		// The update goes to the same server trip, found again by its unchanged comment.
		assertEquals("70.0 19.60", trip.getString("mileage_distance") + " " + trip.getString("mileage_amount"));
	}

	@Test
	public void convertTripAmountFromPickedCurrency() {
		openMileage("alice.walker@example.com", "walker2026");
		openRow(0);
		Dialog picker = pickCurrency("EUR");
		assertEquals("EUR", text(R.id.currencySeletct));
		// Picking a currency other than the user's own reveals the convert button once the picker
		// is closed with OK.
		picker.findViewById(R.id.button_ok).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.ctextView_convertInr).getVisibility());

		click(R.id.ctextView_convertInr);
		// The convert button hides itself when the converted amount is filled in, so its
		// visibility marks the end of the conversion.
		TestSupport.idleUntil(() -> main.findViewById(R.id.ctextView_convertInr).getVisibility() == View.GONE);
		// 18.20 EUR at 1.17 EUR to the pound, shown in the user's own currency.
		assertEquals("15.56 GBP", text(R.id.currency_inr) + " " + text(R.id.currencySeletct));
	}

	@Test
	public void amountsWithACommaSaveAndConvert() throws Exception {
		openMileage("alice.walker@example.com", "walker2026");
		click(R.id.add);
		TestSupport.idleUntil(() -> shown() instanceof MileageAddFragment);
		Locale language = Locale.getDefault();
		// Defaults to a locale with decimal commas while the form computes and saves, to check the
		// amount is still written with a point: 10 × 0.28 = 2.80.
		Locale.setDefault(Locale.GERMANY); // a language that writes decimal commas
		try {
			type(R.id.txetview_distance, "10");
			type(R.id.txetview_comment, "Depot");
			assertEquals("2.80", text(R.id.currency_inr));
			saveAndWait("Mileage Added Successfully");
		} finally {
			// Restored in finally so a failed assertion cannot leave other tests running under the
			// German locale.
			Locale.setDefault(language);
		}
		assertEquals("2.80", serverTrip("Depot").getString("mileage_amount"));

		// an amount with a thousands separator, as a converted amount may come
		openRow(0);
		// The grouping comma must be dropped before parsing: 1218.20 EUR at 1.17 to the pound is
		// 1041.197, shown as 1041.20 GBP.
		type(R.id.currency_inr, "1,218.20");
		pickCurrency("EUR").findViewById(R.id.button_ok).performClick();
		click(R.id.ctextView_convertInr);
		TestSupport.idleUntil(() -> main.findViewById(R.id.ctextView_convertInr).getVisibility() == View.GONE);
		assertEquals("1041.20 GBP", text(R.id.currency_inr) + " " + text(R.id.currencySeletct));
		type(R.id.currency_inr, "1,218.20");
		// Saving an amount typed with a grouping comma sends it to the server as 1218.20.
		saveAndWait("Mileage Updated Successfully");
		assertEquals("1218.20", serverTrip("Depot").getString("mileage_amount"));
	}

	@Test
	public void swipeDeleteRemovesTripFromServerAndList() throws Exception {
		openMileage("alice.walker@example.com", "walker2026");
		ListView list = list();
		ViewGroup row = (ViewGroup) list.getChildAt(0);
		// Touches the vertical middle of the first row, 10 px in from the list's right edge.
		float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 10;
		long t = SystemClock.uptimeMillis();
		// Ten moves of 25 px each over 100 ms, then a release 250 px to the left at 120 ms, make a
		// fast leftward swipe.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 10; step++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x - step * 25, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 250, y, 0));
		// Advances the main looper by a second so the row's slide animation finishes before its
		// position is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View deleteItem = ((ViewGroup) row.getChildAt(1)).getChildAt(0);
		// The row's front view has slid left by exactly the width of the delete item behind it,
		// within half a pixel.
		assertEquals(-deleteItem.getWidth(), row.getChildAt(0).getTranslationX(), 0.5);
		deleteItem.performClick();
		// Deleting the top trip leaves one row and removes that trip from the server, so
		// serverTrip returns null.
		TestSupport.idleUntil(() -> list().getChildCount() == 1);

		assertEquals(List.of("04/12/2026 | 42 Mile | £ 18.90"), rows());
		assertEquals(null, serverTrip("Site visit"));
	}

	@Test
	public void pickDateInMileageFormAndTodayMarkedInDateLists() throws Exception {
		openMileage("alice.walker@example.com", "walker2026");
		click(R.id.add);
		TestSupport.idleUntil(() -> shown() instanceof MileageAddFragment);
		click(R.id.txetview_calender);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar now = Calendar.getInstance();
		// DatePicker and Calendar both count months from zero, so the raw indexes compare
		// directly: the picker opens on today.
		assertEquals(now.get(Calendar.YEAR) + "/" + now.get(Calendar.MONTH) + "/" + now.get(Calendar.DAY_OF_MONTH),
				picker.getDatePicker().getYear() + "/" + picker.getDatePicker().getMonth() + "/"
						+ picker.getDatePicker().getDayOfMonth());
		// Month index 10 is the eleventh month; the field shows the day and month without padding
		// while the list row pads them.
		picker.updateDate(2026, 10, 3);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the date-set callback the button posted before the field is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3/11/2026", text(R.id.txetview_calender));
		type(R.id.txetview_distance, "5");
		type(R.id.txetview_comment, "Ferry");
		saveAndWait("Mileage Added Successfully");
		assertTrue(rows().contains("03/11/2026 | 5 KM | £ 1.40"));
		// The server date starts with the year, month and day as digits, so a prefix check
		// confirms the picked day.
		assertTrue(serverTrip("Ferry").getString("mileage_date").startsWith("20261103"));

		// The expense form's day / month / year lists mark today. The form fills them in onCreate but
		// never shows them, so they are shown here (the form is not resumed: that is another area's).
		// With no folder open, the new expense's folder is named first.
		ViewGroup menu = main.findViewById(R.id.menu);
		// The menu item is found by its content description, spelled as in the app.
		for (int i = 0; i < menu.getChildCount(); i++)
			if ("Without Reciept".equals(String.valueOf(menu.getChildAt(i).getContentDescription())))
				menu.getChildAt(i).performClick();
		Dialog folder = ShadowDialog.getLatestDialog();
		((EditText) folder.findViewById(R.id.editText1)).setText("FERRIES");
		// Confirming a folder name starts the receipt form, read here as the main screen's next
		// started activity.
		folder.findViewById(R.id.ok).performClick();
		ReceiptDetails form = Robolectric.buildActivity(ReceiptDetails.class,
				shadowOf(main).getNextStartedActivity()).create().start().visible().get();
		String[] months = {"January", "February", "March", "April", "May", "June", "July", "August", "September",
				"October", "November", "December"};
		String[] today = {String.valueOf(now.get(Calendar.DAY_OF_MONTH)), months[now.get(Calendar.MONTH)],
				String.valueOf(now.get(Calendar.YEAR))};
		int[] lists = {R.id.listView_day, R.id.listView_month, R.id.listView_year};
		// Indexes into the day, month and year lists: the day list starts at 1, the month list at
		// January and the year list at 2000.
		int[] positions = {now.get(Calendar.DAY_OF_MONTH) - 1, now.get(Calendar.MONTH), now.get(Calendar.YEAR) - 2000};
		for (int i = 0; i < 3; i++) {
			ListView dates = form.findViewById(lists[i]);
			// Scrolls to one row before today's so both today's row and a neighbour get laid out;
			// Math.max keeps the first row in range.
			dates.setSelection(Math.max(0, positions[i] - 1));
		}
		form.findViewById(R.id.linear_layout_date).setVisibility(View.VISIBLE);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 3; i++) {
			ListView dates = form.findViewById(lists[i]);
			// The neighbour is the row above, or the one below when today's row is the first
			// visible.
			int at = positions[i] - dates.getFirstVisiblePosition(), other = at > 0 ? at - 1 : at + 1;
			TextView first = dates.getChildAt(at).findViewById(R.id.textView_date);
			TextView next = dates.getChildAt(other).findViewById(R.id.textView_date);
			assertEquals(today[i], first.getText().toString());
			assertEquals(Color.parseColor("#ED7F1E"), first.getCurrentTextColor());
			assertEquals(Color.parseColor("#9D9D9D"), next.getCurrentTextColor());
			// Tapping the neighbour moves the marked colour to it and returns today's row to the
			// plain colour.
			dates.getChildAt(other).performClick();
			assertEquals(Color.parseColor("#9D9D9D"), first.getCurrentTextColor());
			assertEquals(Color.parseColor("#ED7F1E"), next.getCurrentTextColor());
			// a row reused for another position shows that position's date, unhighlighted
			int last = dates.getAdapter().getCount() - 1;
			// Rebinds the neighbour's view for the last position, as a scrolled list reuses views,
			// to check that the text and colour are reset.
			dates.getAdapter().getView(last, dates.getChildAt(other), dates);
			assertEquals(dates.getAdapter().getItem(last) + " " + Color.parseColor("#9D9D9D"), next.getText() + " " + next.getCurrentTextColor());
		}
	}
}
