/*
 * Exercises the background sync and the download services against ReplacementServer. Each test
 * signs in through TestSupport, then changes the local database through MyDatabaseHelper or the
 * server through call. It then runs a sync pass with sync() and compares both sides: row reads
 * bill_record directly, and serverExpense asks the server for all of the user's expenses.
 * setOnline swaps the shadow ConnectivityManager's active network, which the app checks before
 * sending. The helpers rely on the static DatabaseHelper.db opened during sign-in and on the
 * AUTH_KEY it stored.
 */
package com.torvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.torvivel.bean.BankAccount;
import com.torvivel.bean.Mileage;
import com.torvivel.database.DatabaseHelper;
import com.torvivel.database.MyDatabaseHelper;
import com.torvivel.json.Connection;
import com.torvivel.json.DownloadService;
import com.torvivel.prefrences.PreferenceConnector;
import com.torvivel.serialize.ObjectSerializer;
import com.zaltavel.torvivel.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import replacementserver.ReplacementServer;

/** Offline changes pushed by the background sync, the pull, the network's return and the downloads. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	static final String ALICE = "alice.walker@example.com", ALICE_PASSWORD = "walker2026";
	static final String SERVICE_URL = "https://mobile.expense-sync.example/service/ng_service.cfm";

	/**
	 * This is the Robolectric application. Services and broadcasts started by the app are recorded
	 * on its shadow, which sync and runDownloads read.
	 */
	final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void anExpenseSavedOfflineIsSentByTheSyncOnce() throws Exception {
		TestSupport.signIn(ALICE, ALICE_PASSWORD);
		// The seeded data does not hold this receipt key, so serverExpense returns null until a
		// sync sends the expense.
		String key = "20261210120000555";
		setOnline(false);
		// The expense is inserted with the add-expense action and id 0 as a new row; the returned
		// _id is compared with the row after the sync.
		long id = new MyDatabaseHelper().insertUserReceipt(app, expense(key, "", "Corner Cafe", "EUR", "0")
				.put("description", "Обед с клиентом").toString(), app.getString(R.string.add_expense), 0);
		sync();
		// Offline, the pass sends nothing.
		assertNull(serverExpense(key));

		setOnline(true);
		sync();
		JSONObject sent = serverExpense(key);
		assertEquals("Corner Cafe", sent.getString("store_name"));
		assertEquals("EUR", sent.getString("currency_id"));
		assertEquals("Обед с клиентом", sent.getString("comments"));
		ContentValues row = row(key);
		// The row is marked as synced, and its receipt_id now holds the uid the server assigned.
		assertEquals("1", row.getAsString("isSyncedToServer"));
		assertEquals(sent.getString("receipt_uid"), row.getAsString("receipt_id"));
		assertEquals(id, (long) row.getAsLong("_id"));   // the saved row itself, not one the pull put in its place

		// SyncAddExpenseToDatabase.counter rises with each post, so an unchanged value after a
		// third pass shows the synced row was not sent again.
		int posts = SyncAddExpenseToDatabase.counter;
		sync();
		assertEquals(posts, SyncAddExpenseToDatabase.counter);
	}

	@Test
	public void anExpenseEditedOfflineIsUpdatedOnTheServer() throws Exception {
		TestSupport.signIn(ALICE, ALICE_PASSWORD);
		// This key belongs to an expense that is seeded both locally and on the server; its local
		// row supplies the _id and receipt_id for the update.
		String key = "20261208124500321";
		ContentValues before = row(key);
		// This uses the update action on the existing row, passing updateExpense 1 so the row is
		// marked as edited.
		new MyDatabaseHelper().insertUserReceipt(app, expense(key, before.getAsString("receipt_id"), "Brasserie Soleil Лион", "EUR", "1").toString(),
				app.getString(R.string.update_expense), before.getAsLong("_id"));
		assertEquals("1", row(key).getAsString("updateExpense"));

		sync();
		JSONObject updated = serverExpense(key);
		assertEquals("Brasserie Soleil Лион", updated.getString("store_name"));
		assertEquals("EUR", updated.getString("currency_id"));
		// vat_qualified is sent as 0, the value that expense() fills in.
		assertEquals("0", updated.getString("vat_qualified"));
		// The edited flag is cleared once the server has taken the update.
		assertEquals("0", row(key).getAsString("updateExpense"));
	}

	@Test
	public void anExpenseDeletedOfflineIsDeletedOnTheServerThenLocally() throws Exception {
		TestSupport.signIn(ALICE, ALICE_PASSWORD);
		String key = "20261202081500123";
		// softDelete only marks the row, so the row stays until the sync reaches the server.
		new MyDatabaseHelper().softDeleteExpense(app, row(key).getAsLong("_id"));

		sync();
		// The server keeps the expense but marks it deleted, which is why serverExpense still
		// finds it.
		assertEquals("1", serverExpense(key).getString("is_deleted"));
		// The local row is removed only after the server has confirmed the delete.
		assertNull(row(key));
	}

	@Test
	public void eachSyncIntentRunsAndAPassTheServerRefusesEnds() throws Exception {
		TestSupport.signIn(ALICE, ALICE_PASSWORD);
		// create() followed by handleIntent() runs the service's handling once on the test thread.
		IntentServiceController<BackgroundSyncIntentService> service = Robolectric.buildIntentService(BackgroundSyncIntentService.class)
				.create().handleIntent();   // nothing waits
		String key = "20261211090000444";
		new MyDatabaseHelper().insertUserReceipt(app, expense(key, "", "Night Bus", "GBP", "0").toString(),
				app.getString(R.string.add_expense), 0);
		service.handleIntent();   // a second start reaches the same service
		assertNotNull(serverExpense(key));

		// the server restarts, so the session is gone and the next expense is refused
		String refused = "20261211100000555";
		new MyDatabaseHelper().insertUserReceipt(app, expense(refused, "", "Ferry", "GBP", "0").toString(),
				app.getString(R.string.add_expense), 0);
		// Resetting the server drops the session, so the next post is refused.
		ReplacementServer.reset();
		// The pass runs on its own thread, so the test can stop waiting for it after twenty
		// seconds.
		Thread pass = new Thread(() -> service.get().onHandleIntent(new Intent(app, BackgroundSyncIntentService.class)));   // its worker
		pass.start();
		pass.join(20000);
		// ended is read before the network goes away, so it reflects the server's refusal and not
		// the lost connection.
		boolean ended = !pass.isAlive();
		setOnline(false);   // ends a pass that would go on resending
		// This join has no timeout. It can return once going offline has ended any pass that was
		// still running.
		pass.join();
		assertTrue(ended);
		assertEquals("0", row(refused).getAsString("isSyncedToServer"));
	}

	@Test
	public void thePullAddsServerChangesAndAsksOnlyForNewerOnes() throws Exception {
		TestSupport.signIn(ALICE, ALICE_PASSWORD);
		String key = "20261214093000777";
		// The expense and the mileage are added on the server directly, outside the app's sync, so
		// only a pull can bring them in.
		assertEquals(1, call("add_expense", new JSONObject().put("receipt_key", key).put("store_name", "Harbour Books")
				.put("amount", "22.00").put("folder_name", "Office")));
		assertEquals(1, call("manage_mileage", new JSONObject().put("mileage_date", "20261214080000").put("mileage_unit", "K")
				.put("mileage_rate", "0.28").put("mileage_distance", "10").put("mileage_amount", "2.80").put("user_comment", "Depot run")));

		sync();
		assertEquals("Harbour Books", row(key).getAsString("store"));
		boolean mileagePulled = false;
		// The pulled mileage is searched for by its user comment.
		for (Mileage m : new DatabaseHelper(app).getAllMileages())
			mileagePulled |= "Depot run".equals(m.getUser_comment());
		assertTrue(mileagePulled);
		// The pull stores the newest modified_on it received as LAST_UPDATE_TIME in the default
		// preferences.
		assertEquals(serverExpense(key).getString("modified_on"),
				PreferenceManager.getDefaultSharedPreferences(app).getString("LAST_UPDATE_TIME", ""));

		// the next pull does not send that expense again
		DatabaseHelper.db.delete("bill_record", "receipt_key=?", new String[] {key});
		// The row was deleted locally, so a pull that asked for everything would bring it back.
		// Its absence shows the pull asked only for newer changes.
		sync();
		assertNull(row(key));
	}

	@Test
	public void theNetworksReturnStartsTheSync() {
		ActivityLogin login = TestSupport.signIn(ALICE, ALICE_PASSWORD);
		// Going offline before the main screen opens means its first check finds no network.
		setOnline(false);
		FoldersList.mNetworkReachability = null;   // one per process: this test's application gets its own
		TestSupport.follow(login, FoldersList.class);
		// The main screen's start-up work runs first, and the services it started are then
		// cleared, so only the broadcast's effect is seen.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(app).clearStartedServices();

		// A connectivity broadcast while still offline must start nothing; the wait below idles
		// for about one second to let it run.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		long end = System.currentTimeMillis() + 1000;
		// This condition depends only on the clock, so idleUntil simply keeps the loopers running
		// until a second has passed.
		TestSupport.idleUntil(() -> System.currentTimeMillis() > end);
		assertNull(shadowOf(app).peekNextStartedService());

		setOnline(true);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Once the network is back, the same broadcast must start the sync service.
		TestSupport.idleUntil(() -> shadowOf(app).peekNextStartedService() != null);
		assertEquals(BackgroundSyncIntentService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void theDownloadServicesStoreBaseTablesCountriesAndClientProjects() throws Exception {
		// an approver-level business user gets base tables (2) and countries (3) at sign-in
		TestSupport.signIn("ravi.menon@example.com", "menon2026");
		DatabaseHelper local = DatabaseHelper.getInstance(app);
		// The tables and the stored bank accounts that the downloads fill are emptied, so the
		// checks below see only what this run wrote.
		local.dropCategoryTable();
		local.dropPaymentTable();
		local.dropCurrencyTable();
		PreferenceConnector.writeString(app, "bank_accounts", "");
		DatabaseHelper.db = null;   // as in a new process: the downloads open the database themselves
		// runDownloads runs every DownloadService start that the sign-in queued and returns their
		// ids.
		TreeSet<Integer> ids = runDownloads();
		assertTrue(ids.toString(), ids.containsAll(Arrays.asList(2, 3)));
		// get(0) is the first list that each getter returns, and its size counts the downloaded
		// rows.
		assertEquals(8, local.getAllCategories().get(0).size());
		assertEquals(4, local.getAllPayments().get(0).size());
		// Bank accounts are kept as a serialized list in a preference and read back with
		// ObjectSerializer.
		ArrayList<BankAccount> accounts = (ArrayList<BankAccount>) ObjectSerializer.deserialize(
				PreferenceConnector.readString(app, "bank_accounts"));
		assertEquals("Company card 5521", accounts.get(0).getBank_account());
		assertTrue(local.getAllCurrencies().containsAll(Arrays.asList("GBP", "EUR", "JPY")));

		// clients and projects (6) come for a plan 2 user; Robolectric keeps the started Intent
		// itself, and ActivityLogin reuses it for 2 and 6, so both starts read 6 here
		while (shadowOf(app).getNextStartedActivity() != null)
			;   // ravi's main screen: signIn waits for the next one
		// A plan 2 account; its sign-in queues its own downloads.
		TestSupport.signIn("lena.fischer@example.com", "fischer26");
		// The instance is fetched again after signIn has cleared the static database handle.
		local = DatabaseHelper.getInstance(app);
		local.deleteClientTable();
		local.deleteProjecTable();
		ids = runDownloads();
		assertTrue(ids.toString(), ids.contains(6));
		assertTrue(local.getAllClientProjects().get(1).contains("Northgate Retail-Store refit"));

		// a refused refresh (the server restarted and forgot the session) keeps them
		ReplacementServer.reset();
		// Service 6 runs directly with the stale session, and the stored client projects must
		// survive the refused reply.
		Robolectric.buildIntentService(DownloadService.class, new Intent(app, DownloadService.class).putExtra("service", 6))
				.create().handleIntent().destroy();
		assertTrue(local.getAllClientProjects().get(1).contains("Northgate Retail-Store refit"));
	}

	// ---- steps

	/** The app's way to start the sync: its broadcast, its receiver, then the started service runs. */
	void sync() {
		// Services recorded earlier are cleared so the next one taken is the sync started below.
		shadowOf(app).clearStartedServices();
		// startSyncServiceIfNotRunning sends a broadcast. Idling the main looper delivers it to
		// the receiver, which starts the service.
		Utility.startSyncServiceIfNotRunning(app);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(BackgroundSyncIntentService.class.getName(), started.getComponent().getClassName());
		// The recorded start is only an Intent, so the service is built here, its handling is run
		// synchronously, and it is then destroyed.
		Robolectric.buildIntentService(BackgroundSyncIntentService.class, started).create().handleIntent().destroy();
	}

	/** Runs the DownloadService starts waiting in the application; returns their service ids. */
	TreeSet<Integer> runDownloads() {
		TreeSet<Integer> ids = new TreeSet<>();
		// Queued services are taken one at a time. Any that are not DownloadService are taken but
		// not run.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;)
			if (i.getComponent().getClassName().equals(DownloadService.class.getName())) {
				// A start without a service extra counts as service 1.
				ids.add(i.getIntExtra("service", 1));
				Robolectric.buildIntentService(DownloadService.class, i).create().handleIntent().destroy();
			}
		return ids;
	}

	void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The choice is a connected Wi-Fi network or no active network at all; the app treats null
		// as offline.
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Own expense row as ReceiptDetails hands it to MyDatabaseHelper.insertUserReceipt. */
	static JSONObject expense(String key, String uid, String store, String currency, String updateExpense) throws JSONException {
		// Every flag and numeric field starts at 0. The fields that vary are then set, along with
		// fixed values for the rest.
		JSONObject e = new JSONObject();
		for (String k : new String[] {"is_fuel", "fuel_rate", "fuel_quantity", "fuel_amount", "is_paid", "is_approved", "is_integrated",
				"is_synced", "vat_qualified", "vat_percentage", "vat_amount", "project_id", "softDelete", "isSyncedToServer"})
			e.put(k, "0");
		// image_name is built from the key, so each test expense gets its own image name.
		return e.put("receipt_key", key).put("receipt_uid", uid).put("store_name", store).put("amount", "12.50")
				.put("net_expense", "12.50").put("currency_id", currency).put("date_purchase", "20261210120000")
				.put("user_folder", "Office").put("folder_name", "Office").put("is_processed", "1")
				.put("integration_partner_name", "").put("active_vat_percentage", "20").put("description", store)
				.put("item_name", store).put("fuel_type", "P").put("category_id", "2").put("payment_method", "1")
				.put("bank_account_id", "11").put("user_default_currency", "GBP").put("image_name", "img" + key)
				.put("updateExpense", updateExpense);
	}

	static ContentValues row(String key) {
		// The query goes through the static handle opened at sign-in and returns null when no row
		// has the key. try-with-resources closes the cursor.
		try (Cursor c = DatabaseHelper.db.rawQuery("SELECT * FROM bill_record WHERE receipt_key=?", new String[] {key})) {
			if (!c.moveToFirst())
				return null;
			ContentValues v = new ContentValues();
			DatabaseUtils.cursorRowToContentValues(c, v);
			return v;
		}
	}

	/** A server call made as the signed-in user from another device; returns the status. */
	int call(String method, JSONObject data) {
		String key = PreferenceManager.getDefaultSharedPreferences(app).getString("AUTH_KEY", "");
		// The fragment starts with a comma and ends by closing two objects, so it continues a JSON
		// text that doValidation builds around the method name.
		return new Connection(app).doValidation(method, ",\"auth_key\":\"" + key + "\",\"data\":" + data + "} }", SERVICE_URL);
	}

	/** The expense as the server holds it (deleted ones included), or null. */
	JSONObject serverExpense(String key) throws JSONException {
		// An empty last_updated_time asks for every expense. The reply is then read from
		// Connection.json, the static field the call left behind.
		assertEquals(1, call("get_user_expenses_mileage", new JSONObject().put("last_updated_time", "")));
		JSONArray all = Connection.json.getJSONObject("root").getJSONObject("data").getJSONArray("expenses");
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getString("receipt_key").equals(key))
				return all.getJSONObject(i);
		return null;
	}
}
