/*
 * Watches for network connectivity changes and, whenever a connection becomes active, starts
 * BackgroundSyncIntentService. The same class also holds the two directions of receipt sync.
 * Downward, a download request's result is read from the static Connection.json and written into
 * the local database and into SharedPreferences. Upward, the inner receiver reads rows from the
 * bill_record table that are unsynced, flagged for update or soft-deleted, and sends each row to
 * the server as its own JSON request. The downward and upward paths share preference keys such as
 * AUTH_KEY, LAST_UPDATE_TIME, kgzplan and user_default_currency, and they share the _id field for
 * the row being sent.
 */
package com.torvivel;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.zaltavel.torvivel.R;
import com.torvivel.bean.BankAccount;
import com.torvivel.bean.Mileage;
import com.torvivel.bean.ReceiptDetails;
import com.torvivel.constants.Attributes;
import com.torvivel.database.DatabaseHelper;
import com.torvivel.json.Connection;
import com.torvivel.prefrences.PreferenceConnector;
import com.torvivel.serialize.ObjectSerializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be built with a Context that outlives the registration, because the receiver created in the
 * constructor keeps that Context and uses it for every later database and preference access.
 */
public class NetworkReachability {
	/**
	 * Read only by the log line that runs when Base64 encoding of a receipt image throws in the
	 * add-expense builder.
	 */
	byte[] imgToUpdate;
	/**
	 * Local row id of the receipt whose request is being built. The inner receiver writes it in
	 * both the add and update builders just before it passes it to the matching webServiceCall, so
	 * the request travels with the row it came from.
	 */
	int _id;
	JSONObject json;
	JSONObject data;

	/**
	 * Each instance starts its own HandlerThread and registers its own receiver. Building two
	 * instances therefore gives two deliveries of every connectivity broadcast, one on each
	 * thread.
	 */
	public NetworkReachability(Context activity) {

		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		// The receiver gets a Handler whose looper belongs to this new thread, so onReceive runs
		// off the main thread and the database work it triggers does not block the UI.
		HandlerThread handlerThread = new HandlerThread("ht");
		handlerThread.start();
		Looper looper = handlerThread.getLooper();
		Handler handler = new Handler(looper);
		// A null broadcast permission puts no sender restriction on this registration.
		activity.registerReceiver(new Recivier(activity), filter, null,
				handler);

	}

	/**
	 * Returns true for null and for "", but not for whitespace-only strings: " " has length 1 and
	 * is kept. The update builder uses it to decide whether to substitute a default description.
	 */
	public boolean isNullOrEmpty(String s) {
		return s == null || s.isEmpty();
	}

	/**
	 * A null input gives null without calling the decoder. Bytes that BitmapFactory cannot decode
	 * also give null, so callers must null-check either way.
	 */
	Bitmap bitmapFromByteArray(byte[] chartData) {
		if (chartData != null) {
			return BitmapFactory.decodeByteArray(chartData, 0,
					chartData.length);
		} else {
			return null;
		}
	}

	/**
	 * PNG is lossless, so the quality argument 100 has no effect on the output. The bitmap must be
	 * non-null, or compress is called on null.
	 */
	byte[] bitmapToByteArray(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return stream.toByteArray();
	}

	/**
	 * This Method is used to manage the response code of service.
	 * 
	 * @param response
	 *            Service response code.
	 */
	public void manageResponse(int response, Context mActivity) {

		// manageResponse stores data only when response is 1. It then reads the static
		// Connection.json, so it must run after the request that filled it. It stores user
		// settings, mileages, expenses with their line items, categories, payment methods,
		// currencies and the bank account list, in that order. A JSONException anywhere, such as a
		// missing key, skips every later section, but rows already written to the database stay.
		DatabaseHelper mDatabase = new DatabaseHelper(mActivity);
		// Holds every parsed mileage, including deleted ones; the list lives only for this call.
		ArrayList<Mileage> mileageList = new ArrayList<Mileage>();
		ArrayList<BankAccount> mBankAccountList = new ArrayList<BankAccount>();

		// Any other response code leaves the database and the preferences untouched.
		if (response == 1) {
			try {

				JSONObject root = Connection.json.getJSONObject("root");

				JSONObject data = root.getJSONObject("data");

				// This runs before any array is read. It has its own catch, so a missing user
				// field stops only the remaining preference writes and never the database sync
				// below.
				savePrefernces(data, mActivity);

				// getJSONArray throws if "mileages" is absent. Control then jumps to the outer
				// catch, so expenses and every later section are skipped as well.
				JSONArray recordsArrayMileage = data.getJSONArray("mileages");
				for (int i = 0; i < recordsArrayMileage.length(); i++) {

					JSONObject jsonObject = recordsArrayMileage.getJSONObject(i);

					// org.json getString turns a numeric value into its text form, so 12.5 arrives
					// as "12.5". It throws when the key is missing, which ends the whole sync at
					// the outer catch.
					String mileage_uid = jsonObject.getString("mileage_uid");
					String approved_by_name = jsonObject.getString("approved_by_name");
					String created_on = jsonObject.getString("created_on");
					String mileage_id = jsonObject.getString("mileage_id");
					String mileage_currency = jsonObject.getString("mileage_currency");
					String approved_on = jsonObject.getString("approved_on");
					String mileage_amount = jsonObject.getString("mileage_amount");
					String mileage_unit = jsonObject.getString("mileage_unit");
					String is_deleted=jsonObject.getString("is_deleted");
					String mileage_date = jsonObject.getString("mileage_date");
					String user_comment = jsonObject.getString("user_comment");
					String updated_on = jsonObject.getString("updated_on");
					String is_approved=jsonObject.getString("is_approved");
					String user_id = jsonObject.getString("user_id");
					String mileage_distance = jsonObject.getString("mileage_distance");
					String mileage_rate = jsonObject.getString("mileage_rate");
					String comments = jsonObject.getString("comments");

					Mileage mileage = new Mileage(mileage_id , mileage_uid, user_id, mileage_date,
							mileage_unit, mileage_rate, mileage_distance, mileage_currency,
							mileage_amount, is_approved, created_on,
							updated_on, is_deleted, approved_by_name, approved_on,user_comment, comments);

					// Records flagged as deleted are still collected here; only the database
					// insert below is guarded.
					mileageList.add(mileage);

					// insert Mileage data to DB
					if(!is_deleted.equals("1")){
					mDatabase.addMileage(mileage);
					}

				}

				JSONArray recordsArray = data.getJSONArray("expenses");

				// An empty expenses array goes straight on to categories.
				if (recordsArray.length() == 0) {

				} else {
					for (int i = 0; i < recordsArray.length(); i++) {
						JSONObject record = recordsArray
								.getJSONObject(i);

						String created_on = record.getString("created_on");
						String modified_on = record.getString("modified_on");
						String receipt_id = record.getString("receipt_uid");
						String bill_key = record.getString("receipt_key");
						String bill_store = record.getString("store_name");
						String bill_amount = record.getString("amount");
						String bill_date = record.getString("date_purchase");
						String user_folder = record.getString("user_folder");
						String currency_iso = record.getString("currency_id");
						String category_id = record.getString("category_id");
						String is_processed = record.getString("is_processed");
						// The deleted flag is read as a number, so "1", 1 and 1.0 all compare
						// equal to 1 below. A non-numeric value throws JSONException and ends the
						// sync at the outer catch.
						Double isDeleted = record.getDouble("is_deleted");
						String is_synced = record.getString("is_synced");
						String is_approved = record.getString("is_approved");

						String active_vat_percentage = record
								.getString("active_vat_percentage");
						// AVAT is rewritten for every expense, so after the loop it holds the last
						// record's value, replacing the one savePrefernces wrote from the user
						// block.
						PreferenceConnector.writeString(mActivity, "AVAT",
								active_vat_percentage);
						String vat_percentage = record
								.getString("vat_percentage");
						String vat_qualify = record.getString("vat_qualified");
						String net_expense = record.getString("net_expense");
						String vat_amount = record.getString("vat_amount");
						String payment_id = record.getString("payment_method");
						String comments = record.getString("comments");
						String folderName = record.getString("folder_name");
						String item_name = record.getString("item_name");
						String bank_account_id = record.getString("bank_account_id");
						String is_fuel = record.getString("is_fuel");
						String fuel_type = record.getString("fuel_type");
						String fuel_rate = record.getString("fuel_rate");
						String fuel_quantity = record.getString("fuel_quantity");
						String fuel_amount = record.getString("fuel_amount");
						String is_paid = record.getString("is_paid");
						String project_id= record.getString("project_id");
						String approved_by_name= record.getString("approved_by_name");

						// LAST_UPDATE_TIME is overwritten on each record and ends as the last
						// record's modified_on. downloadOnBackground later sends that value as
						// last_updated_time. Each commit is a separate synchronous disk write.
						PreferenceManager.getDefaultSharedPreferences(mActivity).edit()
								.putString("LAST_UPDATE_TIME", modified_on).commit();

						SharedPreferences prefs = PreferenceManager
								.getDefaultSharedPreferences(mActivity);
						// Rows stored below get "no email id" as their user name when no address
						// is saved.
						String userName = prefs.getString("UserEmailAddress",
								"no email id");

						// The Double is unboxed and compared numerically. Line items are still
						// processed for a deleted parent, because that block sits outside this
						// condition.
						if (isDeleted != 1) {
						
								// Several positions get fixed literals ("0", false, "Unknown")
								// instead of payload values, and currency_iso fills two slots.
								// Their meaning follows setAllBills's parameter order, so keep
								// that order if the signature changes.
								mDatabase.setAllBills("0",
										created_on, modified_on, bill_key,
										receipt_id, bill_store, bill_amount,
										bill_date, user_folder, "0",
										currency_iso, category_id, false,
										is_synced, is_processed, is_approved,
										"0", "Unknown", currency_iso,
										active_vat_percentage, vat_percentage,
										vat_qualify, net_expense, vat_amount,
										payment_id, comments, folderName,
										item_name, bank_account_id,is_fuel,fuel_type, fuel_rate, fuel_quantity,
										fuel_amount, is_paid, project_id,approved_by_name,
										userName);
							}

						// line_items is optional and guarded by has(), unlike the top-level
						// arrays, whose absence aborts the sync.
						if (record.has("line_items")) {
							JSONArray itemArray = record
									.getJSONArray("line_items");
							if (itemArray.length() == 0) {
							} else {
								for (int j = 0; j < itemArray.length(); j++) {
									JSONObject items = itemArray
											.getJSONObject(j);

									String item_vatpercentage = items
											.getString("vat_percentage");
									String item_amount = items
											.getString("amount");
									// This timestamp comes from the parent record, not the item,
									// so every item of one expense gets the same modified_on.
									String modified_receipt_on = record
											.getString("modified_on");
									String currency_id = items
											.getString("currency_id");
									String item_isdeleted = items
											.getString("is_deleted");
									String item_vatqualified = items
											.getString("vat_qualified");
									String item_vatamount = items
											.getString("vat_amount");
									String item_Name = items
											.getString("item_name");
									String created_receipt_on = items
											.getString("created_on");
									String receipt_item_id = items
											.getString("receipt_item_uid");
									String item_netexpense = items
											.getString("net_expense");
									String item_issynced = items
											.getString("is_synced");
									// An item whose is_deleted is "1" is removed locally by its
									// receipt_item_uid. Any other item is stored with the parent's
									// receipt_uid as the last argument, which ties it to its
									// expense.
									if (!item_isdeleted.equals("1")) {
										mDatabase.setAllReceipt_Items(
												receipt_item_id,
												item_vatpercentage,
												item_amount,
												modified_receipt_on,
												currency_id, item_isdeleted,
												item_vatqualified,
												item_vatamount, item_Name,
												created_receipt_on,
												item_netexpense, item_issynced,
												"", receipt_id);
									} else {
										mDatabase.deleteUserReceipt_Items(receipt_item_id);
									}

								}

							}

						}

					}
				}

				JSONArray category = data.getJSONArray("categories");

				if (category.length() == 0) {

				} else {
					for (int i = 0; i < category.length(); i++) {
						JSONObject mCATjsonobject = category.getJSONObject(i);

						// getInt throws if category_id is not numeric, which ends the sync before
						// payment methods, currencies and bank accounts.
						mDatabase.addCategory(mCATjsonobject.getInt(
								"category_id"),
								mCATjsonobject.getString("category_name"));
					}
				}

				// /// ////////// payment method =============
				JSONArray payment_methods = data
						.getJSONArray("payment_methods");

				if (payment_methods.length() == 0) {

				} else {
					for (int i = 0; i < payment_methods.length(); i++) {

						JSONObject mpaymentjsonobject = payment_methods
								.getJSONObject(i);

						// method_id must be numeric for the same reason.
						mDatabase.addPayment(
								mpaymentjsonobject.getInt("method_id"),
								mpaymentjsonobject.getString("payment_method"),
								mpaymentjsonobject.getString("type"));

					}
				}

				// ////// Client====================>
				JSONArray clients = data.getJSONArray("clients");

				if (clients.length() == 0) {

				} else {
					for (int i = 0; i < clients.length(); i++) {
						JSONObject client = clients.getJSONObject(i);

					}
				}
				// //////// Projects =========>
				data.getJSONArray("projects");

				// /////// currecny =============
				JSONArray currencies = data.getJSONArray("currencies");

				if (currencies.length() == 0) {

				} else {
					for (int i = 0; i < currencies.length(); i++) {
						JSONObject mCURRENCYjsonobject = currencies
								.getJSONObject(i);

						// The ISO code fills both parameters of addCurrency.
						mDatabase.addCurrency(
								mCURRENCYjsonobject.getString("currency_iso"),
								mCURRENCYjsonobject.getString("currency_iso"));
					}
				}
				
				// //////// Bank Account=================
				JSONArray bank_accountsArray = data
						.getJSONArray("bank_accounts");
				Log.e("bank_accountsArray.size==",
						"" + bank_accountsArray.length());
				if (mBankAccountList != null){
					mBankAccountList.clear();
				}
				
				// Each account object must have both bank_account and bank_account_id, or the
				// whole remaining sync stops at getString.
				if (bank_accountsArray != null && bank_accountsArray.length() > 0) {
					for (int i = 0; i < bank_accountsArray.length(); i++) {
						JSONObject items = bank_accountsArray
								.getJSONObject(i);
						Log.e("Bank Account in folder class", items.toString());
						String bank_account = items.getString("bank_account");
						String bank_account_id = items
								.getString("bank_account_id");
						BankAccount bankAccount = new BankAccount(
								bank_account, bank_account_id);
						mBankAccountList.add(bankAccount);
					}
				}

				// The list is serialized into one string preference. An empty array stores an
				// empty serialized list, which replaces any earlier accounts. An IOException here
				// skips only this write.
				try {
					SharedPreferences.Editor editor = PreferenceManager
							.getDefaultSharedPreferences(mActivity).edit();
					editor.putString("bank_accounts",
							ObjectSerializer.serialize(mBankAccountList));
					editor.commit();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

			catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Writes the user block twice: a set of values through PreferenceConnector under short keys
	 * (AUTH_KEY, USERLEVEL, AVAT and others), and all values into default SharedPreferences under
	 * the server's own key names. The upload builders read user_default_currency and kgzplan from
	 * that second set. One catch covers everything, so the first missing key stops all later
	 * writes. For example, if "kgzplan" is absent, AUTH_KEY through USER_ID are written, and
	 * nothing after them is, including every savePrefrenceValues call.
	 */
	private void savePrefernces(JSONObject jObject, Context mActivity) {
		try {

			PreferenceConnector.writeString(mActivity, "AUTH_KEY", jObject.getString("auth_key"));

			PreferenceConnector.writeString(mActivity, "USERLEVEL", jObject.getString("user_level"));

			PreferenceConnector.writeString(mActivity, "AVAT", jObject.getString("active_vat_percentage"));

			PreferenceConnector.writeString(mActivity, "DCOUNTRY", jObject.getString("user_default_country"));

			PreferenceConnector.writeString(mActivity, "DCURRENCY", jObject.getString("user_default_currency"));

			PreferenceConnector.writeString(mActivity, "USER_ID", jObject.getString("user_id"));

			PreferenceConnector.writeString(mActivity, "kgzplan", jObject.getString("kgzplan"));
			
			PreferenceConnector.writeString(mActivity, "user_name", jObject.getString
					("name"));
			
			PreferenceConnector.writeString(mActivity, "petrol_rate", jObject.getString
					("petrol_rate"));
			
			PreferenceConnector.writeString(mActivity, "diesel_rate", jObject.getString
					("diesel_rate"));

			/* contain All values */
			savePrefrenceValues("auth_key", jObject.getString("auth_key"), mActivity);

			savePrefrenceValues("user_level", jObject.getString("user_level"), mActivity);

			savePrefrenceValues("active_vat_percentage",
					jObject.getString("active_vat_percentage"), mActivity);

			savePrefrenceValues("user_default_country",
					jObject.getString("user_default_country"), mActivity);

			savePrefrenceValues("user_default_currency",
					jObject.getString("user_default_currency"), mActivity);

			savePrefrenceValues("user_id", jObject.getString("user_id"), mActivity);

			savePrefrenceValues("user_uid", jObject.getString("user_uid"), mActivity);

			savePrefrenceValues("kgzplan", jObject.getString("kgzplan"), mActivity);

			savePrefrenceValues("name", jObject.getString("name"), mActivity);

			savePrefrenceValues("petrol_rate", jObject.getString("petrol_rate"),
					mActivity);

			savePrefrenceValues("diesel_rate", jObject.getString("diesel_rate"),
					mActivity);

			savePrefrenceValues("integration_status",
					jObject.getString("integration_status"), mActivity);
			savePrefrenceValues("integration_partner_name",
					jObject.getString("integration_partner_name"), mActivity);
			savePrefrenceValues("km_rate", jObject.getString("km_rate"), mActivity);
			savePrefrenceValues("mile_rate", jObject.getString("mile_rate"), mActivity);
			savePrefrenceValues("is_businessuser", jObject.getString("is_businessuser")
					, mActivity);
			savePrefrenceValues("company_id", jObject.getString("company_id")
					, mActivity);
			savePrefrenceValues("company_name", jObject.getString("company_name")
					, mActivity);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@SuppressLint("CommitPrefEdits")
	private void savePrefrenceValues(String key, String value, Context mActivity) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(mActivity);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();

	}

	/**
	 * A non-static inner class, so it can call the outer manageResponse and write the outer _id.
	 * The receipt methods use the Context kept from construction, not the one passed to onReceive.
	 */
	public class Recivier extends BroadcastReceiver {

		/**
		 * Context captured at registration. Every query, preference read and web call made through
		 * this receiver uses it.
		 */
		Context activity;
		AlertDialog.Builder builder;

		public Recivier(Context activity) {
			this.activity = activity;
		}

		/**
		 * Runs on the constructor's HandlerThread. It acts only when an active network exists and
		 * reports connected; broadcasts for a lost connection start nothing.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeConnection = connectivityManager
					.getActiveNetworkInfo();

			if ((activeConnection != null) && activeConnection.isConnected()) {
				 Intent intentStartService = new
				 Intent(context,BackgroundSyncIntentService.class);
				 context.startService(intentStartService);
			}

		}

		/**
		 * Requests every expense and mileage changed since LAST_UPDATE_TIME, then hands the result
		 * code to manageResponse. If the stored value is not a valid long, parseLong throws
		 * NumberFormatException, which this method does not catch.
		 */
		private void downloadOnBackground(Context activity) {

			Connection mFolderValidation = new Connection(activity);
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(activity);
			long last_updatedTime = Long.parseLong(prefs.getString(
					"LAST_UPDATE_TIME", Attributes.start_time));

			// Shared static text, set here before the request so other code reading
			// Attributes.status_message sees the download state.
			Attributes.status_message = activity
					.getString(R.string.label_receipts_being_downloading);
			// The string is a fragment, not a standalone JSON object: it opens with a comma and
			// closes more braces than it opens. With auth key K and stored time 12345 it reads
			// ,"auth_key":"K","data":{"last_updated_time":"12345"}} }. The second getString
			// returns the same stored value, and falls back to the parsed default only when
			// nothing is stored.
			String data_billRecods = ",\"auth_key\":\""
					+ PreferenceConnector.readString(activity, "AUTH_KEY")
					+ "\",\"data\":{\"last_updated_time\":\""
					+ prefs.getString("LAST_UPDATE_TIME",
							last_updatedTime + "") + "\"}} }";

			int response = mFolderValidation.doValidation(
					"get_user_expenses_mileage", data_billRecods,
					PreferenceConnector.readString(activity, "app_url"));

			// manageResponse reads the static Connection.json, so it must run right after
			// doValidation. The returned code decides whether anything is stored.
			manageResponse(response, activity);

		}

		// sends every unsynced receipt to the server as a new expense

		public void getAndSendReceipts() {

			// receipts not yet synced, not deleted and not waiting for an update

			String query = "SELECT _id,receipt_key,receipt_id,created_on,modified_on,store,amount,date,user_folder,currency_id,currency_iso,category_id,softDelete,is_synced,is_processed,updateExpense,userName,is_approved,is_integrated,integration_partner_name,user_default_currency,active_vat_percentage,vat_percentage,vat_qualify,net_expense,vat_amount,payment_id,comments,folder_name,item_name,bank_account_id,is_fuel,fuel_type,fuel_rate,fuel_quantity,fuel_amount,is_paid,project_id,approved_by_name,isSyncedToServer,image_name,description from bill_record where isSyncedToServer = 0 and softDelete = 0 and updateExpense=0";

			// One ReceiptDetails is reused for every row, and each row's setters overwrite the
			// previous values. This works because gettingAllFieldDataForAddExpense copies the
			// fields into JSON before the cursor moves on.
			ReceiptDetails receiptDetails = new ReceiptDetails();
			Cursor cursor = DatabaseHelper.getInstance(activity).executeQuery(
					query);

			try {
				// An empty result skips the loop, so nothing is sent.
				if (cursor.moveToFirst()) {
					do {
						// Index 0 is _id because it comes first in the SELECT list.
						receiptDetails.set_id(cursor.getInt(0));
						receiptDetails.setUserName(cursor.getString(cursor
								.getColumnIndex("userName")));
						receiptDetails
								.setReceipt_key(cursor.getString(cursor
										.getColumnIndex("receipt_id")));
						receiptDetails
								.setReceipt_key(cursor.getString(cursor
										.getColumnIndex("receipt_key")));
						receiptDetails.setStore(cursor.getString(cursor
								.getColumnIndex("store")));
						receiptDetails.setDate(cursor.getString(cursor
								.getColumnIndex("date")));
						receiptDetails
								.setUser_folder(cursor.getString(cursor
										.getColumnIndex("user_folder")));
						receiptDetails
								.setCurrencyId(cursor.getString(cursor
										.getColumnIndex("currency_id")));
						receiptDetails
								.setCurrency_iso(cursor.getString(cursor
										.getColumnIndex("currency_iso")));
						receiptDetails
								.setCategory_id(cursor.getString(cursor
										.getColumnIndex("category_id")));
						receiptDetails
								.setIs_approved(cursor.getString(cursor
										.getColumnIndex("is_approved")));
						receiptDetails
								.setIs_integrated(cursor.getString(cursor
										.getColumnIndex("is_integrated")));
						receiptDetails
								.setIntegration_partner_name(cursor
										.getString(cursor
												.getColumnIndex("integration_partner_name")));
						receiptDetails
								.setUser_default_currency(cursor.getString(cursor
										.getColumnIndex("user_default_currency")));

						receiptDetails
								.setPayment_id(cursor.getString(cursor
										.getColumnIndex("payment_id")));
						receiptDetails
								.setComments(cursor.getString(cursor
										.getColumnIndex("comments")));
						receiptDetails
								.setFolder_name(cursor.getString(cursor
										.getColumnIndex("folder_name")));
						receiptDetails
								.setBank_account_id(cursor.getString(cursor
										.getColumnIndex("bank_account_id")));
						receiptDetails
								.setIs_fuel(cursor.getString(cursor
										.getColumnIndex("is_fuel")));
						receiptDetails
								.setFuel_type(cursor.getString(cursor
										.getColumnIndex("fuel_type")));
						receiptDetails
								.setFuel_rate(cursor.getString(cursor
										.getColumnIndex("fuel_rate")));
						receiptDetails
								.setFuel_quantity(cursor.getString(cursor
										.getColumnIndex("fuel_quantity")));
						receiptDetails
								.setFuel_amount(cursor.getString(cursor
										.getColumnIndex("fuel_amount")));
						receiptDetails
								.setIs_paid(cursor.getString(cursor
										.getColumnIndex("is_paid")));
						receiptDetails
								.setIs_processed(cursor.getString(cursor
										.getColumnIndex("is_processed")));

						receiptDetails
								.setIsSyncedToServer(cursor.getString(cursor
										.getColumnIndex("isSyncedToServer")));

						receiptDetails
								.setSoftDelete(cursor.getString(cursor
										.getColumnIndex("softDelete")));

						receiptDetails
								.setUpdateExpense(cursor.getString(cursor
										.getColumnIndex("updateExpense")));

						receiptDetails
								.setDescription(cursor.getString(cursor
										.getColumnIndex("description")));
						// The server-side receipt id is also stored as the receipt item uid.
						String receipId = cursor.getString(cursor
								.getColumnIndex("receipt_id"));
						receiptDetails
								.setProject_id(cursor.getString(cursor
										.getColumnIndex("project_id")));
						receiptDetails.setReceiptItemUid(receipId);
						receiptDetails
								.setVatPercentage(cursor.getString(cursor
										.getColumnIndex("vat_percentage")));

						// The amount is read as a double and turned back into text, so a stored 12
						// is sent as "12.0" and 12.5 as "12.5".
						receiptDetails
								.setAmount(String.valueOf(cursor.getDouble(cursor
										.getColumnIndex("amount"))));
						receiptDetails
								.setModifiedOn(cursor.getString(cursor
										.getColumnIndex("modified_on")));
						receiptDetails
								.setCurrencyId(cursor.getString(cursor
										.getColumnIndex("currency_id")));
						receiptDetails
								.setIsDeleted(cursor.getString(cursor
										.getColumnIndex("softDelete")));

						receiptDetails
								.setVatQualified(cursor.getString(cursor
										.getColumnIndex("vat_qualify")));
						receiptDetails
								.setVatAmount(cursor.getString(cursor
										.getColumnIndex("vat_amount")));
						receiptDetails.setItemName(cursor.getString(cursor
								.getColumnIndex("item_name")));
						receiptDetails
								.setCreatedOn(cursor.getString(cursor
										.getColumnIndex("created_on")));
						receiptDetails
								.setNetExpense(cursor.getString(cursor
										.getColumnIndex("net_expense")));
						receiptDetails
								.setIsSynced(cursor.getString(cursor
										.getColumnIndex("is_synced")));
						receiptDetails
								.setActiveVatPercentage(cursor.getString(cursor
										.getColumnIndex("active_vat_percentage")));
						receiptDetails
								.setApproved_by_name(cursor.getString(cursor
										.getColumnIndex("approved_by_name")));
						receiptDetails
								.setImage_name(cursor.getString(cursor
										.getColumnIndex("image_name")));

						// Each row produces its own add_expense request, sent before the next row
						// is read.
						gettingAllFieldDataForAddExpense(receiptDetails);

					} while (cursor.moveToNext());

				}

			} catch (Exception ex) {
				// Any exception ends the loop, so rows after the failing one wait until the next
				// run.
				Log.e("ex", ex.getMessage());

			} finally {
				// Closed even when the loop throws, so the cursor never stays open.
				cursor.close();

			}

		}

		/**
		 * Picks rows with updateExpense = 1 regardless of their softDelete or sync flags. Unlike
		 * the add path, it sets receipt_id, so the server's receipt_uid goes out with the update.
		 */
		public void getAndUpdateReceipts() {

			// receipts flagged for an update on the server

			String query = "SELECT _id,receipt_key,receipt_id,created_on,modified_on,store,amount,date,user_folder,currency_id,currency_iso,category_id,softDelete,is_synced,is_processed,is_approved,is_integrated,integration_partner_name,user_default_currency,active_vat_percentage,vat_percentage,vat_qualify,net_expense,vat_amount,payment_id,comments,folder_name,item_name,bank_account_id,is_fuel,fuel_type,fuel_rate,fuel_quantity,fuel_amount,is_paid,project_id,approved_by_name,isSyncedToServer,image_name,description from bill_record where updateExpense = 1";

			ReceiptDetails receiptDetails = new ReceiptDetails();
			Cursor cursor = DatabaseHelper.getInstance(activity).executeQuery(
					query);

			try {
				if (cursor.moveToFirst()) {
					do {
						// Same reuse pattern as the add path: one ReceiptDetails per method,
						// refilled per row and copied into JSON before the next move.
						receiptDetails.set_id(cursor.getInt(0));

						receiptDetails
								.setReceipt_id(cursor.getString(cursor
										.getColumnIndex("receipt_id")));
						receiptDetails
								.setReceipt_key(cursor.getString(cursor
										.getColumnIndex("receipt_key")));
						receiptDetails.setStore(cursor.getString(cursor
								.getColumnIndex("store")));
						receiptDetails.setDate(cursor.getString(cursor
								.getColumnIndex("date")));
						receiptDetails
								.setUser_folder(cursor.getString(cursor
										.getColumnIndex("user_folder")));
						receiptDetails
								.setCurrencyId(cursor.getString(cursor
										.getColumnIndex("currency_id")));
						receiptDetails
								.setCurrency_iso(cursor.getString(cursor
										.getColumnIndex("currency_iso")));
						receiptDetails
								.setCategory_id(cursor.getString(cursor
										.getColumnIndex("category_id")));
						receiptDetails
								.setIs_approved(cursor.getString(cursor
										.getColumnIndex("is_approved")));
						receiptDetails
								.setIs_integrated(cursor.getString(cursor
										.getColumnIndex("is_integrated")));
						receiptDetails
								.setIntegration_partner_name(cursor
										.getString(cursor
												.getColumnIndex("integration_partner_name")));
						receiptDetails
								.setUser_default_currency(cursor.getString(cursor
										.getColumnIndex("user_default_currency")));

						receiptDetails
								.setPayment_id(cursor.getString(cursor
										.getColumnIndex("payment_id")));
						receiptDetails
								.setComments(cursor.getString(cursor
										.getColumnIndex("comments")));
						receiptDetails
								.setFolder_name(cursor.getString(cursor
										.getColumnIndex("folder_name")));
						receiptDetails
								.setBank_account_id(cursor.getString(cursor
										.getColumnIndex("bank_account_id")));
						receiptDetails
								.setIs_fuel(cursor.getString(cursor
										.getColumnIndex("is_fuel")));
						receiptDetails
								.setFuel_type(cursor.getString(cursor
										.getColumnIndex("fuel_type")));
						receiptDetails
								.setFuel_rate(cursor.getString(cursor
										.getColumnIndex("fuel_rate")));
						receiptDetails
								.setFuel_quantity(cursor.getString(cursor
										.getColumnIndex("fuel_quantity")));
						receiptDetails
								.setFuel_amount(cursor.getString(cursor
										.getColumnIndex("fuel_amount")));
						receiptDetails
								.setIs_paid(cursor.getString(cursor
										.getColumnIndex("is_paid")));
						receiptDetails
								.setIs_processed(cursor.getString(cursor
										.getColumnIndex("is_processed")));

						receiptDetails
								.setIsSyncedToServer(cursor.getString(cursor
										.getColumnIndex("isSyncedToServer")));

						receiptDetails
								.setSoftDelete(cursor.getString(cursor
										.getColumnIndex("softDelete")));

						receiptDetails
								.setDescription(cursor.getString(cursor
										.getColumnIndex("description")));
						String receipId = cursor.getString(cursor
								.getColumnIndex("receipt_id"));
						receiptDetails
								.setProject_id(cursor.getString(cursor
										.getColumnIndex("project_id")));
						receiptDetails.setReceiptItemUid(receipId);
						receiptDetails
								.setVatPercentage(cursor.getString(cursor
										.getColumnIndex("vat_percentage")));

						// Same numeric round trip as the add path: a stored 7 becomes "7.0".
						receiptDetails
								.setAmount(String.valueOf(cursor.getDouble(cursor
										.getColumnIndex("amount"))));
						receiptDetails
								.setModifiedOn(cursor.getString(cursor
										.getColumnIndex("modified_on")));
						receiptDetails
								.setCurrencyId(cursor.getString(cursor
										.getColumnIndex("currency_id")));
						receiptDetails
								.setIsDeleted(cursor.getString(cursor
										.getColumnIndex("receipt_key")));

						receiptDetails
								.setVatQualified(cursor.getString(cursor
										.getColumnIndex("vat_qualify")));
						receiptDetails
								.setVatAmount(cursor.getString(cursor
										.getColumnIndex("vat_amount")));
						receiptDetails.setItemName(cursor.getString(cursor
								.getColumnIndex("item_name")));
						receiptDetails
								.setCreatedOn(cursor.getString(cursor
										.getColumnIndex("created_on")));
						receiptDetails
								.setNetExpense(cursor.getString(cursor
										.getColumnIndex("net_expense")));
						receiptDetails
								.setIsSynced(cursor.getString(cursor
										.getColumnIndex("is_synced")));
						receiptDetails
								.setActiveVatPercentage(cursor.getString(cursor
										.getColumnIndex("active_vat_percentage")));
						receiptDetails
								.setApproved_by_name(cursor.getString(cursor
										.getColumnIndex("approved_by_name")));
						// Builds and, when online, sends one update request for this row before
						// the cursor advances.
						gettingAllFieldDataForUpdateExpense(receiptDetails);

					} while (cursor.moveToNext());

				}

			} catch (Exception ex) {
				// An exception stops the remaining updates for this run.
				Log.e("ex", ex.getMessage());

			} finally {
				cursor.close();

			}

		}

		/**
		 * Picks every row with softDelete = 1, whether or not it ever reached the server. Each row
		 * goes straight to SyncDeleteExpenseToDatabase with no JSON built here.
		 */
		public void getAndDeleteReceipts() {

			// receipts soft-deleted on the device

			String query = "SELECT _id,receipt_key,receipt_id,created_on,modified_on,store,amount,date,user_folder,currency_id,currency_iso,category_id,softDelete,is_synced,is_processed,is_approved,is_integrated,integration_partner_name,user_default_currency,active_vat_percentage,vat_percentage,vat_qualify,net_expense,vat_amount,payment_id,comments,folder_name,item_name,bank_account_id,is_fuel,fuel_type,fuel_rate,fuel_quantity,fuel_amount,is_paid,project_id,approved_by_name,isSyncedToServer,image_name,description from bill_record where softDelete = 1";

			ReceiptDetails receiptDetails = new ReceiptDetails();
			Cursor cursor = DatabaseHelper.getInstance(activity).executeQuery(
					query);

			try {
				if (cursor.moveToFirst()) {
					do {
						receiptDetails.set_id(cursor.getInt(0));
						receiptDetails
								.setReceipt_key(cursor.getString(cursor
										.getColumnIndex("receipt_id")));
						receiptDetails
								.setReceipt_key(cursor.getString(cursor
										.getColumnIndex("receipt_key")));
						receiptDetails.setStore(cursor.getString(cursor
								.getColumnIndex("store")));
						receiptDetails.setDate(cursor.getString(cursor
								.getColumnIndex("date")));
						receiptDetails
								.setUser_folder(cursor.getString(cursor
										.getColumnIndex("user_folder")));
						receiptDetails
								.setCurrencyId(cursor.getString(cursor
										.getColumnIndex("currency_id")));
						receiptDetails
								.setCurrency_iso(cursor.getString(cursor
										.getColumnIndex("currency_iso")));
						receiptDetails
								.setCategory_id(cursor.getString(cursor
										.getColumnIndex("category_id")));
						receiptDetails
								.setIs_approved(cursor.getString(cursor
										.getColumnIndex("is_approved")));
						receiptDetails
								.setIs_integrated(cursor.getString(cursor
										.getColumnIndex("is_integrated")));
						receiptDetails
								.setIntegration_partner_name(cursor
										.getString(cursor
												.getColumnIndex("integration_partner_name")));
						receiptDetails
								.setUser_default_currency(cursor.getString(cursor
										.getColumnIndex("user_default_currency")));

						receiptDetails
								.setPayment_id(cursor.getString(cursor
										.getColumnIndex("payment_id")));
						receiptDetails
								.setComments(cursor.getString(cursor
										.getColumnIndex("comments")));
						receiptDetails
								.setFolder_name(cursor.getString(cursor
										.getColumnIndex("folder_name")));
						receiptDetails
								.setBank_account_id(cursor.getString(cursor
										.getColumnIndex("bank_account_id")));
						receiptDetails
								.setIs_fuel(cursor.getString(cursor
										.getColumnIndex("is_fuel")));
						receiptDetails
								.setFuel_type(cursor.getString(cursor
										.getColumnIndex("fuel_type")));
						receiptDetails
								.setFuel_rate(cursor.getString(cursor
										.getColumnIndex("fuel_rate")));
						receiptDetails
								.setFuel_quantity(cursor.getString(cursor
										.getColumnIndex("fuel_quantity")));
						receiptDetails
								.setFuel_amount(cursor.getString(cursor
										.getColumnIndex("fuel_amount")));
						receiptDetails
								.setIs_paid(cursor.getString(cursor
										.getColumnIndex("is_paid")));
						receiptDetails
								.setIs_processed(cursor.getString(cursor
										.getColumnIndex("is_processed")));

						receiptDetails
								.setIsSyncedToServer(cursor.getString(cursor
										.getColumnIndex("isSyncedToServer")));

						receiptDetails
								.setSoftDelete(cursor.getString(cursor
										.getColumnIndex("softDelete")));

						receiptDetails
								.setDescription(cursor.getString(cursor
										.getColumnIndex("description")));
						String receipId = cursor.getString(cursor
								.getColumnIndex("receipt_id"));
						receiptDetails
								.setProject_id(cursor.getString(cursor
										.getColumnIndex("project_id")));
						receiptDetails.setReceiptItemUid(receipId);
						receiptDetails
								.setVatPercentage(cursor.getString(cursor
										.getColumnIndex("vat_percentage")));

						receiptDetails
								.setAmount(String.valueOf(cursor.getDouble(cursor
										.getColumnIndex("amount"))));
						receiptDetails
								.setModifiedOn(cursor.getString(cursor
										.getColumnIndex("modified_on")));
						receiptDetails
								.setCurrencyId(cursor.getString(cursor
										.getColumnIndex("currency_id")));
						receiptDetails
								.setIsDeleted(cursor.getString(cursor
										.getColumnIndex("receipt_key")));

						receiptDetails
								.setVatQualified(cursor.getString(cursor
										.getColumnIndex("vat_qualify")));
						receiptDetails
								.setVatAmount(cursor.getString(cursor
										.getColumnIndex("vat_amount")));
						receiptDetails.setItemName(cursor.getString(cursor
								.getColumnIndex("item_name")));
						receiptDetails
								.setCreatedOn(cursor.getString(cursor
										.getColumnIndex("created_on")));
						receiptDetails
								.setNetExpense(cursor.getString(cursor
										.getColumnIndex("net_expense")));
						receiptDetails
								.setIsSynced(cursor.getString(cursor
										.getColumnIndex("is_synced")));
						receiptDetails
								.setActiveVatPercentage(cursor.getString(cursor
										.getColumnIndex("active_vat_percentage")));
						receiptDetails
								.setApproved_by_name(cursor.getString(cursor
										.getColumnIndex("approved_by_name")));
						// A fresh delete helper per row; it receives the shared ReceiptDetails as
						// filled for the current row.
						SyncDeleteExpenseToDatabase objSyncDeleteExpenseToDatabase = new SyncDeleteExpenseToDatabase();
						objSyncDeleteExpenseToDatabase.webServiceCall(activity,
								receiptDetails);

					} while (cursor.moveToNext());

				}

			} catch (Exception ex) {
				// A failure here ends the loop, so later soft-deleted rows are not sent until the
				// next run.
				Log.e("ex", ex.getMessage());

			} finally {
				cursor.close();

			}

		}

		/**
		 * Builds the add_expense payload: a receipt image as Base64, the row's fields, and user
		 * defaults from preferences. These are wrapped as {"root":{app fields, auth_key, data}},
		 * sent as the form fields "method" and "data", and posted together with the row's _id.
		 */
		private void gettingAllFieldDataForAddExpense(
				ReceiptDetails receiptDetails) {

			try {
				JSONObject data = new JSONObject();
				String image_original = "";
				JSONObject root = new JSONObject();
				JSONObject json = new JSONObject();

				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(activity);
				// Read from default SharedPreferences; if the key is absent, auth_key goes into
				// the envelope as JSON null.
				String AUTH_KEY = pref.getString("AUTH_KEY", null);

				SharedPreferences prefrs = activity.getSharedPreferences(
						"MyPrefsFile", Context.MODE_PRIVATE);
				// The path is a plain concatenation: with "/img/" stored and image name "r1" it is
				// "/img/r1.png". If the preference is unset it becomes "noImgr1.png", and the
				// placeholder branch runs whenever that file is missing.
				String permanentImagePath = prefrs.getString("permanentImagePath", "noImg");

				String file_path = permanentImagePath+ receiptDetails.getImage_name() + ".png";
				
				File imgFile = new File(file_path);
				
				byte[] byteArray;
				
				if (imgFile.exists()) {

					// Returns null on any read error. Encoding null then throws inside the try
					// below, so image_original stays "".
					byteArray=convertFileToByteArray(imgFile);
					
				}
				else
				{
					// With no image on disk, the bundled add_receipt drawable is sent as PNG
					// instead.
					Bitmap myBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.add_receipt);
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					myBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
					// The pixels are already in the stream, so the bitmap is released right after
					// compression.
					myBitmap.recycle();
					 byteArray = stream.toByteArray();
				}

				try {
					image_original = Base64.encodeToString(byteArray, Base64.DEFAULT);
				} catch (Exception ex) {

					Log.e("image", imgToUpdate + "");

				}
				SimpleDateFormat mg = new SimpleDateFormat("yyyymmddhhmmss");
				// image_name is "img" followed by 14 digits from the format's fields, so two adds
				// within the same second get the same name.
				String format_data = mg.format(Calendar.getInstance().getTime());
				String image_name = "img" + format_data;
				String receipt_format = "png";
				_id = receiptDetails.get_id();
				data.put("receipt_key", receiptDetails.getReceipt_key());
				// Empty because the server has not yet assigned an id to a new expense. The update
				// builder sends the stored receipt_id here instead.
				data.put("receipt_uid", "");
				data.put("store_name", receiptDetails.getStore());
				data.put("amount", receiptDetails.getAmount());
				data.put("date_purchase", receiptDetails.getDate());
				data.put("vat_qualified", "1");
				data.put("vat_percentage", receiptDetails.getVatPercentage());
				data.put("fuel_type", receiptDetails.getFuel_type());
				data.put("currency_id", receiptDetails.getCurrencyId());

				// ------------user Default Currency
				// ----------------------//
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(activity);
				// put replaces the earlier currency_id, so the user's default currency is sent,
				// "GBP" when unset, not the row's own currency.
				data.put("currency_id",
						prefs.getString("user_default_currency", "GBP"));
				data.put("project_id", receiptDetails.getProject_id());

				// ------------user Default Currency ----------------------//

				data.put("category_id", receiptDetails.getCategory_id());
				data.put("bank_account_id", receiptDetails.getBank_account_id());
				data.put("payment_method", receiptDetails.getPayment_id());
				data.put("is_processed", receiptDetails.getIs_processed());
				data.put("is_deleted", receiptDetails.getIsDeleted());
				data.put("is_fuel", receiptDetails.getIs_fuel());
				data.put("is_paid", receiptDetails.getIs_paid());

				String kgzPlan = prefs.getString("kgzplan", "");
				// is_synced is left out only when kgzplan is exactly "2". The default "" when
				// unset means it is included.
				if (!kgzPlan.equals("2")) {
					data.put("is_synced", receiptDetails.getIsSynced());
				}
				data.put("is_approved", receiptDetails.getIs_approved());
				data.put("active_vat_percentage",
						receiptDetails.getActiveVatPercentage());
				data.put("vat_amount", receiptDetails.getVatAmount());
				data.put("net_expense", receiptDetails.getNetExpense());
				data.put("item_name", receiptDetails.getItemName());
				data.put("fuel_quantity", receiptDetails.getFuel_quantity());
				data.put("fuel_amount", receiptDetails.getFuel_amount());
				data.put("fuel_rate", receiptDetails.getFuel_rate());
				data.put("description", receiptDetails.getDescription());

				data.put("image_name", image_name);
				data.put("image_original", image_original);
				data.put("receipt_format", receipt_format);
				data.put("folder_name", receiptDetails.getFolder_name());
				data.put("user_folder", receiptDetails.getUser_folder());

				root.put("appversion", "5");
				root.put("appid", "com.zaltavel.torvivel.android");
				root.put("appname", "Torvivel");
				root.put("auth_key", AUTH_KEY);
				root.put("data", data);

				json.put("root", root);

				// pass the json parameters to ArrayList....
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);
				nameValuePairs.add(new BasicNameValuePair("method",
						"add_expense"));
				nameValuePairs.add(new BasicNameValuePair("data", json
						.toString()));

				SyncAddExpenseToDatabase objSyncAddExpenseToDatabase = new SyncAddExpenseToDatabase();

				// _id goes with the request so the response handling can refer to the local row.
				objSyncAddExpenseToDatabase.webServiceCall(
						activity,
						"https://api.receipts.example/service/ng_service.cfm?requesttimeout=999999",
						nameValuePairs, _id);

			} catch (Exception ex) {
				// An exception before webServiceCall leaves the row's flags unchanged by this
				// method, so it still matches the unsynced query on the next run.
				Log.e("ex", ex.getMessage());
			}
		}

		/**
		 * getByteCount exists only from API 12. Older versions multiply row bytes by height; for
		 * example, a 100×50 ARGB_8888 bitmap has 400 bytes per row × 50 = 20000.
		 */
		@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
		protected int sizeOfBitmap(Bitmap data) {
			int size = 0;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				size = data.getByteCount();
			} else {
				size = data.getRowBytes() * data.getHeight();
			}
			return size;
		}

		/**
		 * Builds an update_expense payload for an existing server receipt. It sends no image, uses
		 * the stored receipt_id as receipt_uid, and forces is_deleted and is_synced to "0". The
		 * method name comes from a string resource, and the request is sent only when CheckNetwork
		 * reports the device online.
		 */
		private void gettingAllFieldDataForUpdateExpense(
				ReceiptDetails receiptDetails) {
			try {
				JSONObject data = new JSONObject();

				JSONObject root = new JSONObject();
				JSONObject json = new JSONObject();

				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(activity);
				String AUTH_KEY = pref.getString("AUTH_KEY", null);
				SimpleDateFormat mg = new SimpleDateFormat("yyyymmddhhmmss");
				String format_data = mg.format(Calendar.getInstance().getTime());
				// Computed but not put into the update payload.
				String image_name = "img" + format_data;

				_id = receiptDetails.get_id();

				data.put("receipt_key", receiptDetails.getReceipt_key());
				data.put("receipt_uid", receiptDetails.getReceipt_id());
				data.put("store_name", receiptDetails.getStore());
				data.put("amount", receiptDetails.getAmount());
				data.put("date_purchase", receiptDetails.getDate());

				data.put("vat_qualified", receiptDetails.getVat_qualify());
				// The fixed "1" replaces the value put just before, so every update goes out with
				// vat_qualified "1".
				data.put("vat_qualified", "1");
				data.put("vat_percentage", receiptDetails.getVatPercentage());
				data.put("fuel_type", receiptDetails.getFuel_type());
				data.put("currency_id", receiptDetails.getCurrencyId());

				// ------------user Default Currency
				// ----------------------//
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(activity);
				// As in the add path, the user's default currency replaces the row's currency_id.
				data.put("currency_id",
						prefs.getString("user_default_currency", "GBP"));
				data.put("project_id", receiptDetails.getProject_id());
				// ------------user Default Currency ----------------------//

				data.put("category_id", receiptDetails.getCategory_id());
				data.put("bank_account_id", receiptDetails.getBank_account_id());
				data.put("payment_method", receiptDetails.getPayment_id());
				data.put("is_processed", receiptDetails.getIs_processed());
				data.put("is_deleted", receiptDetails.getIsDeleted());
				// Replaces the value from getIsDeleted, so every update goes out with is_deleted
				// "0".
				data.put("is_deleted", "0");
				data.put("is_fuel", receiptDetails.getIs_fuel());
				data.put("is_paid", receiptDetails.getIs_paid());

				data.put("is_synced", receiptDetails.getIsSynced());
				// Likewise forces is_synced to "0" whatever the row holds.
				data.put("is_synced", "0");
				data.put("is_approved", receiptDetails.getIs_approved());
				data.put("active_vat_percentage",
						receiptDetails.getActiveVatPercentage());
				data.put("vat_amount", receiptDetails.getVatAmount());
				data.put("net_expense", receiptDetails.getNetExpense());
				data.put("item_name", receiptDetails.getItemName());
				data.put("fuel_quantity", receiptDetails.getFuel_quantity());
				data.put("fuel_amount", receiptDetails.getFuel_amount());
				data.put("fuel_rate", receiptDetails.getFuel_rate());
				// null or "" becomes "isa"; any non-empty text, even a single space, is sent as
				// stored.
				if (isNullOrEmpty(receiptDetails.getDescription())) {
					data.put("description", "isa");
				} else {
					data.put("description", receiptDetails.getDescription());
				}
				data.put("folder_name", receiptDetails.getFolder_name());
				data.put("user_folder", receiptDetails.getUser_folder());

				root.put("appversion", "5");
				root.put("appid", "com.zaltavel.torvivel.android");
				root.put("appname", "Torvivel");
				root.put("auth_key", AUTH_KEY);
				root.put("data", data);

				json.put("root", root);

				// Store the parameters of Update Record to ArrayList....
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);
				nameValuePairs.add(new BasicNameValuePair("method", activity
						.getString(R.string.update_expense)));
				nameValuePairs.add(new BasicNameValuePair("data", json
						.toString()));

				// When offline, nothing is sent and this method leaves the row as it was, so
				// updateExpense stays 1 for the next run.
				if (CheckNetwork.isOnline(activity)) {
					SyncUpdateExpenseToDatabase objSyncUpdateExpenseToDatabase = new SyncUpdateExpenseToDatabase();
					objSyncUpdateExpenseToDatabase
							.webServiceCall(
									activity,
									"https://api.receipts.example/service/ng_service.cfm?requesttimeout=999999",
									nameValuePairs, _id);
				}

			} catch (Exception ex) {
				// Logs only; the row keeps its updateExpense flag as far as this method is
				// concerned.
				Log.e("ex in update", ex.getMessage());
			}
		}

	}

	/**
	 * Reads the whole file in 8 KB chunks, so a 20000-byte file usually takes reads of 8192, 8192
	 * and 3616 bytes before -1. try-with-resources closes the stream on every path. Any
	 * IOException, including a missing file, gives null instead of throwing, so callers must
	 * handle null.
	 */
	public static  byte[] convertFileToByteArray(File f)
			 {
			byte[] byteArray = null;
			try (InputStream inputStream = new FileInputStream(f))
			{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			int bytesRead =0;

			while ((bytesRead = inputStream.read(b)) != -1)
			{
			bos.write(b, 0, bytesRead);
			}

			byteArray = bos.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return byteArray;
			}

}
