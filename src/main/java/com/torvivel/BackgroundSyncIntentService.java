/*
 * Keeps the local bill_record table and the server in step from a background worker. Each pass
 * uploads new rows, then edited rows, then soft-deleted rows, and then downloads expenses,
 * mileages, categories and account settings into the local database and preferences. Each get
 * method reads one queue with a query, refills a single ReceiptDetails per row, and either hands
 * it to a builder that wraps the fields in a root/data JSON envelope and posts it, or, for
 * deletes, passes it straight to the delete sender. A get method leaves its flag true only if
 * fewer rows match its query after the pass than before, and onHandleIntent repeats passes while
 * any flag is true. onDestroy broadcasts a sync request if any flag is still true.
 */
package com.torvivel;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.zaltavel.torvivel.R;
import com.torvivel.bean.Mileage;
import com.torvivel.bean.ReceiptDetails;
import com.torvivel.constants.Attributes;
import com.torvivel.database.DatabaseHelper;
import com.torvivel.json.Connection;
import com.torvivel.prefrences.PreferenceConnector;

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
 * IntentService that repeatedly pushes local adds, then updates, then deletes of bill_record rows,
 * and then pulls expenses, mileages and categories from the server. It keeps going for as long as
 * any of the three local queues sent a row in its last pass.
 */
public class BackgroundSyncIntentService extends IntentService {
	/**
	 * Row id of the receipt being sent, set by both payload builders from ReceiptDetails.get_id()
	 * just before it goes to the sender; it holds only the last row handled.
	 */
	int _id;
	/**
	 * Each intent sets all three flags true so the loop runs at least once. Each get method then
	 * sets its own flag to whether its pass sent any row.
	 */
	boolean serviceDestroyflagForAddExpns = true;
	boolean serviceDestroyflagForUpdateExpns = true;
	boolean serviceDestroyflagForDelExpns = true;

	/**
	 * The name given to IntentService names its worker thread; onHandleIntent runs there one
	 * intent at a time, so passes of different intents never overlap.
	 */
	public BackgroundSyncIntentService() {
		super("BackgroundSyncIntentService");
	}

	/**
	 * Runs once per service instance before its first intent; one instance may handle several
	 * queued intents before onDestroy.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		Log.e("intent service", "created");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// Flags are instance fields, so they are set again for every intent that this same
		// instance handles. The loop ends when no queue sent a row in one pass, or when the device
		// is offline or syncing is disabled.
		serviceDestroyflagForAddExpns = true;
		serviceDestroyflagForUpdateExpns = true;
		serviceDestroyflagForDelExpns = true;
		// The download runs on every pass, not only the last. A run that sends rows in three
		// passes and none in a fourth downloads four times.
		while (serviceDestroyflagForAddExpns || serviceDestroyflagForUpdateExpns || serviceDestroyflagForDelExpns) {
			// Checked at the start of every pass. Going offline or clearing the sync flag between
			// passes ends the loop at the next check and leaves unsent rows in their queues.
			if (CheckNetwork.isOnline(getApplicationContext()) && isSyncingAllowed()) {
				// for add expense
				getAndSendReceipts();
				// for update detials
				getAndUpdateReceipts();
				// for delete expense card
				getAndDeleteReceipts();
				// for downloading expenses, mileages and categories from the server
				downloadOnBackground(this);
			} else {
				serviceDestroyflagForAddExpns = false;
				serviceDestroyflagForUpdateExpns = false;
				serviceDestroyflagForDelExpns = false;
			}
		}
	}
	
	/**
	 * Reads the static flag on every call rather than caching it, so a change made during a pass
	 * is seen by the next check in getAndSendReceipts or gettingAllFieldDataForAddExpense. The
	 * update and delete paths see it only through onHandleIntent at the start of a pass.
	 */
	public static boolean isSyncingAllowed() {
		return Attributes.BACKGROUND_SYNC_FLAG;
	}
	
	/**
	 * Asks the server for everything changed since the stored LAST_UPDATE_TIME and hands the
	 * numeric reply code to manageResponse, which acts only on code 1.
	 */
	private void downloadOnBackground(Context activity) {

		Connection mFolderValidation = new Connection(activity);
		String data_billRecods;
		int response;
		SharedPreferences prefs = null;
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// The stored text must parse as a long. When LAST_UPDATE_TIME is absent,
		// Attributes.start_time is parsed instead, and a NumberFormatException here is not caught
		// inside this method.
		long last_updatedTime = Long.parseLong(prefs.getString("LAST_UPDATE_TIME", Attributes.start_time));
		Attributes.status_message = activity.getString(R.string.label_receipts_being_downloading);

		// Only a fragment: it starts with a comma and has one opening brace but three closing
		// ones, so it forms JSON only when joined after text that opens the two outer objects. The
		// time sent is the stored string itself. last_updatedTime is used only as the fallback for
		// a missing key, so a start_time of "0500" would be sent as "500".
		data_billRecods = ",\"auth_key\":\""
				+ PreferenceConnector.readString(activity, "AUTH_KEY")
				+ "\",\"data\":{\"last_updated_time\":\""
				+ prefs.getString("LAST_UPDATE_TIME", String.valueOf(last_updatedTime)) + "\"}} }";

		// The returned int is all this call gives back directly; manageResponse reads the reply
		// body separately from Connection.json.
		response = mFolderValidation.doValidation("get_user_expenses_mileage", data_billRecods,

		PreferenceConnector.readString(activity, "app_url"));

		manageResponse(response, activity);
	}

	public void getAndSendReceipts() {
		// Selects rows never sent that are neither soft-deleted nor marked for update. Because the
		// delete query needs softDelete = 1 and the update query needs updateExpense = 1, a row in
		// this queue is never in either of the other two at the same time.
		String query = "SELECT _id,receipt_key,receipt_id,created_on,modified_on,store,amount,date,user_folder,currency_id,currency_iso,category_id,softDelete,is_synced,is_processed,updateExpense,userName,is_approved,is_integrated,integration_partner_name,user_default_currency,active_vat_percentage,vat_percentage,vat_qualify,net_expense,vat_amount,payment_id,comments,folder_name,item_name,bank_account_id,is_fuel,fuel_type,fuel_rate,fuel_quantity,fuel_amount,is_paid,project_id,approved_by_name,isSyncedToServer,image_name,description from bill_record where isSyncedToServer = 0 and softDelete = 0 and updateExpense=0";

		// One object is refilled for each row instead of being created per row, so any field this
		// loop does not set keeps whatever value it already had.
		ReceiptDetails receiptDetails = new ReceiptDetails();
		// cursor.getCount() stays the count at this moment even after rows leave the table, and
		// finally compares it with a fresh count. For example, 3 rows here and 2 on the recount
		// means one was sent and another pass runs; 3 and 3 means none was.
		Cursor cursor = DatabaseHelper.getInstance(this).executeQuery(query);
		// A row stays in this query until its isSyncedToServer, softDelete or updateExpense column
		// changes. The flag set here is set again in finally from what this pass sent.
		if (cursor.getCount() <= 0) {
			serviceDestroyflagForAddExpns = false;
		} else {
			serviceDestroyflagForAddExpns = true;
		}
		try {
			// moveToFirst is false for an empty result, so nothing is sent and finally compares 0
			// with 0.
			if (cursor.moveToFirst()) {
				// When syncing is disabled no rows are sent, so the flag ends false.
				if (isSyncingAllowed()) {
					do {
						receiptDetails
								.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
						receiptDetails.setUserName(cursor
								.getString(cursor.getColumnIndex("userName")));
						receiptDetails.setReceipt_key(cursor
								.getString(cursor.getColumnIndex("receipt_id")));

						receiptDetails.setReceipt_key(cursor
								.getString(cursor.getColumnIndex("receipt_key")));

						receiptDetails.setStore(cursor.getString(cursor.getColumnIndex("store")));
						receiptDetails.setDate(cursor.getString(cursor.getColumnIndex("date")));
						receiptDetails.setUser_folder(cursor.getString(cursor.getColumnIndex("user_folder")));

						receiptDetails.setCurrencyId(cursor.getString(cursor.getColumnIndex("currency_id")));
						receiptDetails.setCurrency_iso(cursor.getString(cursor.getColumnIndex("currency_iso")));
						receiptDetails.setCategory_id(cursor.getString(cursor.getColumnIndex("category_id")));
						receiptDetails.setIs_approved(cursor
								.getString(cursor.getColumnIndex("is_approved")));
						receiptDetails.setIs_integrated(cursor
								.getString(cursor.getColumnIndex("is_integrated")));
						receiptDetails.setIntegration_partner_name(cursor
								.getString(cursor.getColumnIndex("integration_partner_name")));
						receiptDetails.setUser_default_currency(cursor.getString(cursor.getColumnIndex("user_default_currency")));

						receiptDetails
								.setPayment_id(cursor.getString(cursor.getColumnIndex("payment_id")));
						receiptDetails.setComments(cursor.getString(cursor.getColumnIndex("comments")));
						receiptDetails.setFolder_name(cursor.getString(cursor.getColumnIndex("folder_name")));

						receiptDetails.setBank_account_id(cursor.getString(cursor.getColumnIndex("bank_account_id")));
						receiptDetails.setIs_fuel(cursor.getString(cursor.getColumnIndex("is_fuel")));
						receiptDetails.setFuel_type(cursor.getString(cursor.getColumnIndex("fuel_type")));
						receiptDetails.setFuel_rate(cursor.getString(cursor.getColumnIndex("fuel_rate")));

						receiptDetails
								.setFuel_quantity(cursor.getString(cursor.getColumnIndex("fuel_quantity")));
						receiptDetails.setFuel_amount(cursor.getString(cursor.getColumnIndex("fuel_amount")));
						receiptDetails.setIs_paid(cursor.getString(cursor.getColumnIndex("is_paid")));
						receiptDetails.setIs_processed(cursor.getString(cursor.getColumnIndex("is_processed")));
						receiptDetails.setIsSyncedToServer(cursor.getString(cursor.getColumnIndex("isSyncedToServer")));
						receiptDetails.setSoftDelete(cursor.getString(cursor.getColumnIndex("softDelete")));
						receiptDetails.setUpdateExpense(cursor.getString(cursor.getColumnIndex("updateExpense")));
						receiptDetails.setDescription(cursor.getString(cursor.getColumnIndex("description")));
						String receipId = cursor.getString(cursor.getColumnIndex("receipt_id"));
						receiptDetails.setProject_id(cursor.getString(cursor.getColumnIndex("project_id")));
						receiptDetails.setReceiptItemUid(receipId);
						receiptDetails.setVatPercentage(cursor.getString(cursor.getColumnIndex("vat_percentage")));
						// Amount is read as a double and turned back into text, so a stored 12 is
						// sent as "12.0".
						receiptDetails.setAmount(String.valueOf(cursor.getDouble(cursor.getColumnIndex("amount"))));
						receiptDetails.setModifiedOn(cursor.getString(cursor.getColumnIndex("modified_on")));
						receiptDetails.setCurrencyId(cursor.getString(cursor.getColumnIndex("currency_id")));
						receiptDetails.setIsDeleted(cursor.getString(cursor.getColumnIndex("softDelete")));
						receiptDetails.setVatQualified(cursor.getString(cursor.getColumnIndex("vat_qualify")));
						receiptDetails.setVatAmount(cursor.getString(cursor.getColumnIndex("vat_amount")));
						receiptDetails.setItemName(cursor.getString(cursor.getColumnIndex("item_name")));
						receiptDetails.setCreatedOn(cursor.getString(cursor.getColumnIndex("created_on")));
						receiptDetails.setNetExpense(cursor.getString(cursor.getColumnIndex("net_expense")));
						receiptDetails.setIsSynced(cursor.getString(cursor.getColumnIndex("is_synced")));
						receiptDetails.setActiveVatPercentage(cursor.getString(cursor.getColumnIndex("active_vat_percentage")));
						receiptDetails.setApproved_by_name(cursor.getString(cursor.getColumnIndex("approved_by_name")));
						receiptDetails.setImage_name((cursor.getString(cursor.getColumnIndex("image_name"))));
						// Each row is built and posted as soon as it is read, while this cursor is
						// still open. The builder catches its own exceptions, so a failed send
						// does not stop the rows after it.
						gettingAllFieldDataForAddExpense(receiptDetails);
					} while (cursor.moveToNext());
				}
				

			}

		} catch (Exception e) {
			Log.e("ex", e.getMessage());

		} finally {
			// The cursor is closed even when a row throws, which skips the remaining rows for this
			// pass. Another pass runs only if this one sent a row: a row the server refuses, or one
			// that throws, waits for the next start instead of being resent at once.
			serviceDestroyflagForAddExpns = countRows(query) < cursor.getCount();
			cursor.close();

		}
	}

	public void getAndUpdateReceipts() {
		// Rows are chosen by updateExpense alone, whatever their isSyncedToServer or softDelete
		// values. A row with both updateExpense = 1 and softDelete = 1 is therefore sent as an
		// update and then, in the same pass, as a delete, because onHandleIntent runs this method
		// first.
		String query = "SELECT _id,receipt_key,receipt_id,created_on,modified_on,store,amount,date,user_folder,currency_id,currency_iso,category_id,softDelete,is_synced,is_processed,is_approved,is_integrated,integration_partner_name,user_default_currency,active_vat_percentage,vat_percentage,vat_qualify,net_expense,vat_amount,payment_id,comments,folder_name,item_name,bank_account_id,is_fuel,fuel_type,fuel_rate,fuel_quantity,fuel_amount,is_paid,project_id,approved_by_name,isSyncedToServer,image_name,description from bill_record where updateExpense = 1";

		ReceiptDetails receiptDetails = new ReceiptDetails();
		Cursor cursor = DatabaseHelper.getInstance(this).executeQuery(query);
		if (cursor.getCount() <= 0) {
			serviceDestroyflagForUpdateExpns = false;
		} else {
			serviceDestroyflagForUpdateExpns = true;
		}
		try {
			if (cursor.moveToFirst()) {
				// Unlike the add path, this loop does not check isSyncingAllowed per row. The
				// check in onHandleIntent at the start of the pass is its only gate.
				do {
					receiptDetails.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
					receiptDetails.setReceipt_id(cursor.getString(cursor.getColumnIndex("receipt_id")));
					receiptDetails.setReceipt_key(cursor.getString(cursor.getColumnIndex("receipt_key")));

					receiptDetails.setStore(cursor.getString(cursor.getColumnIndex("store")));
					receiptDetails.setDate(cursor.getString(cursor.getColumnIndex("date")));
					receiptDetails.setUser_folder(cursor.getString(cursor.getColumnIndex("user_folder")));

					receiptDetails.setCurrencyId(cursor.getString(cursor.getColumnIndex("currency_id")));
					receiptDetails.setCurrency_iso(cursor.getString(cursor.getColumnIndex("currency_iso")));
					receiptDetails.setCategory_id(cursor.getString(cursor.getColumnIndex("category_id")));
					receiptDetails.setIs_approved(cursor.getString(cursor.getColumnIndex("is_approved")));
					receiptDetails.setIs_integrated(cursor.getString(cursor.getColumnIndex("is_integrated")));
					receiptDetails.setIntegration_partner_name(cursor.getString(cursor.getColumnIndex("integration_partner_name")));
					receiptDetails.setUser_default_currency(cursor.getString(cursor.getColumnIndex("user_default_currency")));

					receiptDetails.setPayment_id(cursor.getString(cursor.getColumnIndex("payment_id")));
					receiptDetails.setComments(cursor.getString(cursor.getColumnIndex("comments")));
					receiptDetails.setFolder_name(cursor.getString(cursor.getColumnIndex("folder_name")));

					receiptDetails.setBank_account_id(cursor.getString(cursor.getColumnIndex("bank_account_id")));
					receiptDetails.setIs_fuel(cursor.getString(cursor.getColumnIndex("is_fuel")));
					receiptDetails.setFuel_type(cursor.getString(cursor.getColumnIndex("fuel_type")));
					receiptDetails.setFuel_rate(cursor.getString(cursor.getColumnIndex("fuel_rate")));

					receiptDetails.setFuel_quantity(cursor.getString(cursor.getColumnIndex("fuel_quantity")));
					receiptDetails.setFuel_amount(cursor.getString(cursor.getColumnIndex("fuel_amount")));
					receiptDetails.setIs_paid(cursor.getString(cursor.getColumnIndex("is_paid")));
					receiptDetails.setIs_processed(cursor.getString(cursor.getColumnIndex("is_processed")));
					receiptDetails.setIsSyncedToServer(cursor.getString(cursor.getColumnIndex("isSyncedToServer")));
					receiptDetails.setSoftDelete(cursor.getString(cursor.getColumnIndex("softDelete")));
					receiptDetails.setDescription(cursor.getString(cursor.getColumnIndex("description")));
					String receipId = cursor.getString(cursor.getColumnIndex("receipt_id"));
					receiptDetails.setProject_id(cursor.getString(cursor.getColumnIndex("project_id")));
					receiptDetails.setReceiptItemUid(receipId);
					receiptDetails.setVatPercentage(cursor.getString(cursor.getColumnIndex("vat_percentage")));
					receiptDetails.setAmount(String.valueOf(cursor.getDouble(cursor.getColumnIndex("amount"))));
					receiptDetails.setModifiedOn(cursor.getString(cursor.getColumnIndex("modified_on")));
					receiptDetails.setCurrencyId(cursor.getString(cursor.getColumnIndex("currency_id")));
					receiptDetails.setIsDeleted(cursor.getString(cursor.getColumnIndex("receipt_key")));
					receiptDetails.setVatQualified(cursor.getString(cursor.getColumnIndex("vat_qualify")));
					receiptDetails.setVatAmount(cursor.getString(cursor.getColumnIndex("vat_amount")));
					receiptDetails.setItemName(cursor.getString(cursor.getColumnIndex("item_name")));
					receiptDetails.setCreatedOn(cursor.getString(cursor.getColumnIndex("created_on")));
					receiptDetails.setNetExpense(cursor.getString(cursor.getColumnIndex("net_expense")));
					receiptDetails.setIsSynced(cursor.getString(cursor.getColumnIndex("is_synced")));
					receiptDetails.setActiveVatPercentage(cursor.getString(cursor.getColumnIndex("active_vat_percentage")));
					receiptDetails.setApproved_by_name(cursor.getString(cursor.getColumnIndex("approved_by_name")));

					// The update payload carries no image data, so only the row's fields are sent.
					gettingAllFieldDataForUpdateExpense(receiptDetails);

				} while (cursor.moveToNext());

			}

		} catch (Exception e) {
			Log.e("ex", e.getMessage());

		} finally {
			// As in the add path, another pass runs only if this one sent a row.
			serviceDestroyflagForUpdateExpns = countRows(query) < cursor.getCount();
			cursor.close();

		}
	}

	public void getAndDeleteReceipts() {
		// Chosen by softDelete alone, so a soft-deleted row is sent here whether or not it ever
		// reached the server. The add query excludes such rows, so they are never added first.
		String query = "SELECT _id,receipt_key,receipt_id,created_on,modified_on,store,amount,date,user_folder,currency_id,currency_iso,category_id,softDelete,is_synced,is_processed,is_approved,is_integrated,integration_partner_name,user_default_currency,active_vat_percentage,vat_percentage,vat_qualify,net_expense,vat_amount,payment_id,comments,folder_name,item_name,bank_account_id,is_fuel,fuel_type,fuel_rate,fuel_quantity,fuel_amount,is_paid,project_id,approved_by_name,isSyncedToServer,image_name,description from bill_record where softDelete = 1";

		ReceiptDetails receiptDetails = new ReceiptDetails();
		Cursor cursor = DatabaseHelper.getInstance(this).executeQuery(query);
		if (cursor.getCount() <= 0) {
			serviceDestroyflagForDelExpns = false;
		} else {
			serviceDestroyflagForDelExpns = true;
		}
		try {
			if (cursor.moveToFirst()) {

				do {
					receiptDetails.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
					receiptDetails.setReceipt_key(cursor.getString(cursor.getColumnIndex("receipt_id")));

					receiptDetails.setReceipt_key(cursor.getString(cursor.getColumnIndex("receipt_key")));

					receiptDetails.setStore(cursor.getString(cursor.getColumnIndex("store")));
					receiptDetails.setDate(cursor.getString(cursor.getColumnIndex("date")));
					receiptDetails.setUser_folder(cursor.getString(cursor.getColumnIndex("user_folder")));

					receiptDetails.setCurrencyId(cursor.getString(cursor.getColumnIndex("currency_id")));
					receiptDetails.setCurrency_iso(cursor.getString(cursor.getColumnIndex("currency_iso")));
					receiptDetails.setCategory_id(cursor.getString(cursor.getColumnIndex("category_id")));
					receiptDetails.setIs_approved(cursor.getString(cursor.getColumnIndex("is_approved")));
					receiptDetails.setIs_integrated(cursor.getString(cursor.getColumnIndex("is_integrated")));
					receiptDetails.setIntegration_partner_name(cursor.getString(cursor.getColumnIndex("integration_partner_name")));
					receiptDetails.setUser_default_currency(cursor.getString(cursor.getColumnIndex("user_default_currency")));

					receiptDetails.setPayment_id(cursor.getString(cursor.getColumnIndex("payment_id")));
					receiptDetails.setComments(cursor.getString(cursor.getColumnIndex("comments")));
					receiptDetails.setFolder_name(cursor.getString(cursor.getColumnIndex("folder_name")));

					receiptDetails.setBank_account_id(cursor.getString(cursor.getColumnIndex("bank_account_id")));
					receiptDetails.setIs_fuel(cursor.getString(cursor.getColumnIndex("is_fuel")));
					receiptDetails.setFuel_type(cursor.getString(cursor.getColumnIndex("fuel_type")));
					receiptDetails.setFuel_rate(cursor.getString(cursor.getColumnIndex("fuel_rate")));

					receiptDetails.setFuel_quantity(cursor.getString(cursor.getColumnIndex("fuel_quantity")));
					receiptDetails.setFuel_amount(cursor.getString(cursor.getColumnIndex("fuel_amount")));
					receiptDetails.setIs_paid(cursor.getString(cursor.getColumnIndex("is_paid")));
					receiptDetails.setIs_processed(cursor.getString(cursor.getColumnIndex("is_processed")));
					receiptDetails.setIsSyncedToServer(cursor.getString(cursor.getColumnIndex("isSyncedToServer")));
					receiptDetails.setSoftDelete(cursor.getString(cursor.getColumnIndex("softDelete")));
					receiptDetails.setDescription(cursor.getString(cursor.getColumnIndex("description")));
					String receipId = cursor.getString(cursor.getColumnIndex("receipt_id"));
					receiptDetails.setProject_id(cursor.getString(cursor.getColumnIndex("project_id")));
					receiptDetails.setReceiptItemUid(receipId);
					receiptDetails.setVatPercentage(cursor.getString(cursor.getColumnIndex("vat_percentage")));
					receiptDetails.setAmount(String.valueOf(cursor.getDouble(cursor.getColumnIndex("amount"))));
					receiptDetails.setModifiedOn(cursor.getString(cursor.getColumnIndex("modified_on")));
					receiptDetails.setCurrencyId(cursor.getString(cursor.getColumnIndex("currency_id")));
					receiptDetails.setIsDeleted(cursor.getString(cursor.getColumnIndex("receipt_key")));
					receiptDetails.setVatQualified(cursor.getString(cursor.getColumnIndex("vat_qualify")));
					receiptDetails.setVatAmount(cursor.getString(cursor.getColumnIndex("vat_amount")));
					receiptDetails.setItemName(cursor.getString(cursor.getColumnIndex("item_name")));
					receiptDetails.setCreatedOn(cursor.getString(cursor.getColumnIndex("created_on")));
					receiptDetails.setNetExpense(cursor.getString(cursor.getColumnIndex("net_expense")));
					receiptDetails.setIsSynced(cursor.getString(cursor.getColumnIndex("is_synced")));
					receiptDetails.setActiveVatPercentage(cursor.getString(cursor.getColumnIndex("active_vat_percentage")));
					receiptDetails.setApproved_by_name(cursor.getString(cursor.getColumnIndex("approved_by_name")));
					// An offline row is skipped silently and stays for the next start.
					if (CheckNetwork.isOnline(this)) {
						SyncDeleteExpenseToDatabase objSyncDeleteExpenseToDatabase = new SyncDeleteExpenseToDatabase();

						// The filled object itself goes to the sender rather than a JSON payload
						// built here. The same object is refilled for the next row once this call
						// returns.
						objSyncDeleteExpenseToDatabase.webServiceCall(this, receiptDetails);
					}

				} while (cursor.moveToNext());

			}

		} catch (Exception e) {
			Log.e("ex", e.getMessage());

		} finally {
			// As in the add path, another pass runs only if this one sent a row.
			serviceDestroyflagForDelExpns = countRows(query) < cursor.getCount();
			cursor.close();

		}
	}

	/**
	 * Number of rows the query finds now.
	 */
	private int countRows(String query) {
		// Runs the same query a second time so the caller can compare the count with its earlier
		// cursor. This cursor is closed before returning, so only the number leaves the method.
		Cursor cursor = DatabaseHelper.getInstance(this).executeQuery(query);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Builds the add_expense payload for one row, with the receipt image as Base64 text, and posts
	 * it together with the row id. Nothing is built or sent when syncing is off, and any failure
	 * is logged and ends the attempt for this row only.
	 */
	private void gettingAllFieldDataForAddExpense(ReceiptDetails receiptDetails) {

		try {
			if (isSyncingAllowed()) {
				JSONObject data = new JSONObject();
				Bitmap myBitmap = null;
				byte[] byteArray;
				// Stays empty when encoding fails and is then sent as an empty image_original.
				String image_original = "";
				JSONObject root = new JSONObject();
				JSONObject json = new JSONObject();
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

				// Read from the default preferences under AUTH_KEY and null when absent.
				// JSONObject.put with a null value removes the key, so auth_key is then left out
				// of root.
				String AUTH_KEY = pref.getString("AUTH_KEY", null);
				SharedPreferences prefrs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
				// The file name is the directory string from MyPrefsFile, then the row's
				// image_name, then .png. With no stored path the name starts with noImg, and a
				// null image_name gives a name ending in null.png. When no such file exists, the
				// placeholder is used.
				String permanentImagePath = prefrs.getString("permanentImagePath", "noImg");

				String file_path = permanentImagePath + receiptDetails.getImage_name() + ".png";
				File imgFile = new File(file_path);
				if (imgFile.exists() && isSyncingAllowed()) {
					// convertFileToByteArray returns null on a read error. Encoding null then
					// throws inside the try below, so image_original stays empty.
					byteArray = convertFileToByteArray(imgFile);
				} else {
					// The add_receipt drawable is decoded and recompressed to PNG. recycle
					// releases the bitmap after compress has copied its pixels into the stream,
					// which toByteArray then reads.
					myBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.add_receipt);
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					myBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
					myBitmap.recycle();
					byteArray = stream.toByteArray();

				}

				try {
					// Base64.DEFAULT wraps lines. The text is about a third
					// larger than the image: 3000 bytes become 4000 characters before line breaks.
					image_original = Base64.encodeToString(byteArray, Base64.DEFAULT);
				

				} catch (Exception e) {
					Log.e("image", "" + e.getMessage());
				}
				// The image name sent is new on each attempt and built from the current time. The
				// stored image_name is used only to find the file, and two sends within the same
				// second get the same name.
				SimpleDateFormat mg = new SimpleDateFormat("yyyymmddhhmmss");
				String format_data = mg.format(Calendar.getInstance().getTime());
				String image_name = "img" + format_data;
				String receipt_uid = "";
				String receipt_format;
				receipt_format = "png"; // only PNG
				_id = receiptDetails.get_id();
				// Any getter that returns null leaves its key out of data, since org.json drops a
				// key put with a null value.
				data.put("receipt_key", receiptDetails.getReceipt_key());
				data.put("receipt_uid", receipt_uid);
				data.put("store_name", receiptDetails.getStore());
				data.put("amount", receiptDetails.getAmount());
				data.put("date_purchase", receiptDetails.getDate());
				// A null or empty vat_qualify falls back to "1", so such a row is sent as
				// qualified.
				if (receiptDetails.getVatQualified() != null && !receiptDetails.getVatQualified().equals("")) {
					data.put("vat_qualified", receiptDetails.getVatQualified());
				} else {
					data.put("vat_qualified", "1");
				}

				data.put("vat_percentage", receiptDetails.getVatPercentage());
				data.put("fuel_type", receiptDetails.getFuel_type());
				// This put is replaced by the currency_iso put below, so currency_id carries the
				// ISO text. If getCurrency_iso returns null, the key is removed altogether rather
				// than keeping this value.
				data.put("currency_id", receiptDetails.getCurrencyId());

				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

				// The expense's own currency (ISO) is kept in the currency_iso column.
				data.put("currency_id", receiptDetails.getCurrency_iso());
				data.put("project_id", receiptDetails.getProject_id());
				data.put("category_id", receiptDetails.getCategory_id());
				data.put("bank_account_id", receiptDetails.getBank_account_id());
				data.put("payment_method", receiptDetails.getPayment_id());
				data.put("is_processed", receiptDetails.getIs_processed());
				// The add query pins softDelete to 0, and getAndSendReceipts copies that column
				// into isDeleted, so this is "0" for every row sent.
				data.put("is_deleted", receiptDetails.getIsDeleted());
				data.put("is_fuel", receiptDetails.getIs_fuel());
				data.put("is_paid", receiptDetails.getIs_paid());

				// kgzplan is written into the default preferences by savePrefrenceValues during a
				// download. Before any download it reads as "", which keeps is_synced in the
				// payload; only the value "2" drops it.
				String kgzPlan = prefs.getString("kgzplan", "");

				if (!kgzPlan.equals("2")) {

					data.put("is_synced", receiptDetails.getIsSynced());

				}
				data.put("is_approved", receiptDetails.getIs_approved());
				data.put("active_vat_percentage", receiptDetails.getActiveVatPercentage());
				data.put("vat_amount", receiptDetails.getVatAmount());
				data.put("net_expense", receiptDetails.getNetExpense());
				data.put("item_name", receiptDetails.getItemName());
				data.put("fuel_quantity", receiptDetails.getFuel_quantity());
				data.put("fuel_amount", receiptDetails.getFuel_amount());
				data.put("fuel_rate", receiptDetails.getFuel_rate());
				data.put("description", receiptDetails.getDescription());
				data.put("image_name", image_name);
				data.put("receipt_format", receipt_format);
				data.put("folder_name", receiptDetails.getFolder_name());
				data.put("user_folder", receiptDetails.getUser_folder());
				data.put("image_original", image_original);

				// Envelope shared with the update payload: fixed app fields plus auth_key in root,
				// row fields under root.data, all wrapped in an outer object whose single key is
				// root.
				root.put("appversion", "5");
				root.put("appid", "com.zaltavel.torvivel.android");
				root.put("appname", "Torvivel");
				root.put("auth_key", AUTH_KEY);
				root.put("data", data);
				json.put("root", root);
				// The request body is two form pairs, method and data, where data holds the whole
				// JSON envelope as text.
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("method", "add_expense"));
				nameValuePairs.add(new BasicNameValuePair("data", json.toString()));

				// If the device is offline at this moment, nothing is sent and the row stays in
				// its queue, so the count check in getAndSendReceipts sees no drop for it.
				if (CheckNetwork.isOnline(this)) {
					SyncAddExpenseToDatabase objSyncAddExpenseToDatabase = new SyncAddExpenseToDatabase();
					objSyncAddExpenseToDatabase.webServiceCall(this, "https://mobile.expense-sync.example/service/ng_service.cfm?requesttimeout=999999", nameValuePairs,
							_id);
				}

			}
		} catch (Exception e) {
			Log.e("ex", e.getMessage());

		}

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	protected int sizeOfBitmap(Bitmap data) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
			return data.getRowBytes() * data.getHeight();
		} else {
			return data.getByteCount();
		}
	}

	/**
	 * Builds the update payload for one row and posts it with the row id, using the method name
	 * from the update_expense string resource. It sends no image, does not check isSyncingAllowed
	 * itself, and logs any failure without rethrowing.
	 */
	private void gettingAllFieldDataForUpdateExpense(ReceiptDetails receiptDetails) {

		try {
			JSONObject data = new JSONObject();
			JSONObject root = new JSONObject();
			JSONObject json = new JSONObject();
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
			
			String AUTH_KEY = pref.getString("AUTH_KEY", null);
			SimpleDateFormat mg = new SimpleDateFormat("yyyymmddhhmmss");
			String format_data = mg.format(Calendar.getInstance().getTime());
			String image_name = "img" + format_data;

			_id = receiptDetails.get_id();

			data.put("receipt_key", receiptDetails.getReceipt_key());
			// The update sends the row's receipt_id as receipt_uid, where the add payload sends an
			// empty string.
			data.put("receipt_uid", receiptDetails.getReceipt_id());
			data.put("store_name", receiptDetails.getStore());
			data.put("amount", receiptDetails.getAmount());
			data.put("date_purchase", receiptDetails.getDate());
			// The second put of each repeated key wins: is_deleted is always "0" and is_synced
			// always "0" in an update, whatever the receipt holds.
			data.put("vat_qualified", receiptDetails.getVat_qualify());
			
			data.put("vat_percentage", receiptDetails.getVatPercentage());
			data.put("fuel_type", receiptDetails.getFuel_type());
			// Replaced by the currency_iso put below, as in the add payload.
			data.put("currency_id", receiptDetails.getCurrencyId());
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

			data.put("currency_id", receiptDetails.getCurrency_iso());
			data.put("project_id", receiptDetails.getProject_id());
			data.put("category_id", receiptDetails.getCategory_id());
			data.put("bank_account_id", receiptDetails.getBank_account_id());
			data.put("payment_method", receiptDetails.getPayment_id());
			data.put("is_processed", receiptDetails.getIs_processed());
			data.put("is_deleted", receiptDetails.getIsDeleted());
			data.put("is_deleted", "0");
			data.put("is_fuel", receiptDetails.getIs_fuel());
			data.put("is_paid", receiptDetails.getIs_paid());
			data.put("is_synced", receiptDetails.getIsSynced());
			data.put("is_synced", "0");
			data.put("is_approved", receiptDetails.getIs_approved());
			data.put("active_vat_percentage", receiptDetails.getActiveVatPercentage());
			data.put("vat_amount", receiptDetails.getVatAmount());
			data.put("net_expense", receiptDetails.getNetExpense());
			data.put("item_name", receiptDetails.getItemName());
			data.put("fuel_quantity", receiptDetails.getFuel_quantity());
			data.put("fuel_amount", receiptDetails.getFuel_amount());
			data.put("fuel_rate", receiptDetails.getFuel_rate());
			// An empty or null description is sent as the literal "isa", so the update never sends
			// an empty one. The add payload has no such fallback and omits a null description.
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
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			// The method name comes from a string resource rather than a literal as in the add
			// path, so editing that resource changes which server method receives updates.
			nameValuePairs.add(new BasicNameValuePair("method", getString(R.string.update_expense)));
			nameValuePairs.add(new BasicNameValuePair("data", json.toString()));
			if (CheckNetwork.isOnline(this)) {
				SyncUpdateExpenseToDatabase updateExpense = new SyncUpdateExpenseToDatabase();
				updateExpense.webServiceCall(this, "https://mobile.expense-sync.example/service/ng_service.cfm?requesttimeout=999999", nameValuePairs, _id);
			}

		} catch (Exception e) {
			Log.e("ex in update", e.getMessage());

		}

	}

	/**
	 * True for null or "", false for whitespace such as " ", since isEmpty checks only the length.
	 */
	public boolean isNullOrEmpty(String s) {
		return s == null || s.isEmpty();
	}

	/**
	 * Null in gives null out, and BitmapFactory also returns null when the bytes are not a
	 * decodable image.
	 */
	Bitmap bitmapFromByteArray(byte[] chartData) {
		return chartData != null ? BitmapFactory.decodeByteArray(chartData, 0, chartData.length) : null;
	}

	/**
	 * PNG is lossless, so the quality of 100 has no effect on the output; the whole stream is
	 * returned as one array.
	 */
	byte[] bitmapToByteArray(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return stream.toByteArray();
	}

	/**
	 * After communicating with server do Process on Response
	 * 
	 * @param response
	 *            Response code of API reference
	 * @param mActivity
	 *            Context used for the database and preferences
	 */

	public void manageResponse(int response, Context mActivity) {
		// The reply body is read from the static Connection.json rather than from a parameter, so
		// this method depends on that field still holding the reply that produced this response
		// code.
		DatabaseHelper mDatabase = new DatabaseHelper(mActivity);
		ArrayList<Mileage> mileageList = new ArrayList<Mileage>();
		try {
			 // Any other code leaves the database and preferences untouched.
			 if (response == 1) {
				
				JSONObject root = Connection.json.getJSONObject("root");
				// Settings are saved before any record. savePrefernces catches its own errors, so
				// a missing setting stops only the settings after it, and the records below are
				// still read.
				JSONObject data = root.getJSONObject("data");

				// set preferences
				savePrefernces(data,mActivity);

				// A missing mileages array, or a mileage missing any of these keys, throws
				// JSONException and ends the whole method in the catch below. Later mileages, all
				// expenses and all categories are then skipped for this download.
				JSONArray recordsArrayMileage = data.getJSONArray("mileages");
				for (int i = 0; i < recordsArrayMileage.length(); i++) {

					JSONObject jsonObject = recordsArrayMileage.getJSONObject(i);
					String mileage_uid = jsonObject.getString("mileage_uid");
					String approved_by_name = jsonObject.getString("approved_by_name");
					String created_on = jsonObject.getString("created_on");
					String mileage_id = jsonObject.getString("mileage_id");
					String mileage_currency = jsonObject.getString("mileage_currency");
					String approved_on = jsonObject.getString("approved_on");
					String mileage_amount = jsonObject.getString("mileage_amount");
					String mileage_unit = jsonObject.getString("mileage_unit");
					String is_deleted = jsonObject.getString("is_deleted");
					String mileage_date = jsonObject.getString("mileage_date");
					String user_comment = jsonObject.getString("user_comment");
					String updated_on = jsonObject.getString("updated_on");
					String is_approved = jsonObject.getString("is_approved");
					String user_id = jsonObject.getString("user_id");
					String mileage_distance = jsonObject.getString("mileage_distance");
					String mileage_rate = jsonObject.getString("mileage_rate");
					String comments = jsonObject.getString("comments");
					Mileage mileage = new Mileage(mileage_id, mileage_uid, user_id, mileage_date, mileage_unit, mileage_rate, mileage_distance,
							mileage_currency, mileage_amount, is_approved, created_on, updated_on, is_deleted, approved_by_name, approved_on,
							user_comment, comments);

					mileageList.add(mileage);
					// Mileages marked "1" are skipped; any other value, such as "0" or "", is
					// stored.
					if (!is_deleted.equals("1")) {

						mDatabase.addMileage(mileage);
					}

				}

				// Expenses are stored in array order, and both preference writes below run once
				// per record.
				JSONArray recordsArray = data.getJSONArray("expenses");
				
				if (recordsArray.length() != 0) {

					for (int i = 0; i < recordsArray.length(); i++) {

						JSONObject record = recordsArray.getJSONObject(i);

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
						// is_deleted is read as a number, so "1", 1 and 1.0 all count as deleted.
						// A non-numeric value throws JSONException and ends the method.
						Double isDeleted = record.getDouble("is_deleted");
						String is_synced = record.getString("is_synced");
						String is_approved = record.getString("is_approved");

						String active_vat_percentage = record.getString("active_vat_percentage");
						// AVAT is overwritten by every expense, so after the loop it holds the
						// last expense's active_vat_percentage instead of the value savePrefernces
						// wrote.
						PreferenceConnector.writeString(mActivity, "AVAT", active_vat_percentage);

						String vat_percentage = record.getString("vat_percentage");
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
						String project_id = record.getString("project_id");

						String approved_by_name = record.getString("approved_by_name");
						

						// LAST_UPDATE_TIME, the start point of the next download, is set and
						// committed per record. It ends as the modified_on of the last record in
						// the array, not the largest: records with 100, 300 and 200 leave 200.
						// downloadOnBackground later parses it as a long, and it changes only when
						// at least one expense arrives.
						PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putString("LAST_UPDATE_TIME", modified_on).commit();
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
						
						// Stored rows take the user name from UserEmailAddress, or the text "no
						// email id" when it is absent.
						String userName = prefs.getString("UserEmailAddress", "no email id");

						// A record marked deleted is not stored, but its line items below are
						// still applied.
						if (isDeleted != 1) {
							// currency_iso fills two argument positions, and several positions get
							// fixed values ("0", false, "Unknown") instead of reply fields.
							mDatabase.setAllBills("0", created_on, modified_on, bill_key, receipt_id, bill_store, bill_amount, bill_date, user_folder, "0",
									currency_iso, category_id, false, is_synced, is_processed, is_approved, "0", "Unknown", currency_iso, active_vat_percentage,
									vat_percentage, vat_qualify, net_expense, vat_amount, payment_id, comments, folderName, item_name, bank_account_id,
									is_fuel, fuel_type, fuel_rate, fuel_quantity, fuel_amount, is_paid, project_id, approved_by_name, userName);
						}

						// line_items is optional; a record without it stores only the expense.
						if (record.has("line_items")) {

							JSONArray itemArray = record.getJSONArray("line_items");

							if (itemArray.length() != 0) {

								for (int j = 0; j < itemArray.length(); j++) {

									JSONObject items = itemArray.getJSONObject(j);

									String item_vatpercentage = items.getString("vat_percentage");
									String item_amount = items.getString("amount");
									// Each item takes modified_on from its parent expense, not
									// from the item itself, and is linked to the parent through
									// receipt_id as the last argument.
									String modified_receipt_on = record.getString("modified_on");
									String currency_id = items.getString("currency_id");
									String item_isdeleted = items.getString("is_deleted");
									String item_vatqualified = items.getString("vat_qualified");
									String item_vatamount = items.getString("vat_amount");
									String item_Name = items.getString("item_name");
									String created_receipt_on = items.getString("created_on");
									String receipt_item_id = items.getString("receipt_item_uid");
									String item_netexpense = items.getString("net_expense");
									String item_issynced = items.getString("is_synced");

									// Items marked "1" are deleted locally by receipt_item_uid.
									// Any other value is stored, with an empty string in the
									// second-to-last argument.
									if (!item_isdeleted.equals("1")) {
										mDatabase.setAllReceipt_Items(receipt_item_id, item_vatpercentage, item_amount, modified_receipt_on, currency_id,
												item_isdeleted, item_vatqualified, item_vatamount, item_Name, created_receipt_on, item_netexpense,
												item_issynced, "", receipt_id);
									} else {
										mDatabase.deleteUserReceipt_Items(receipt_item_id);

									}

								}

							}

						}

					}
				}
				
				// Categories are read last, so a JSONException in any mileage or expense leaves
				// them unstored. A category_id that cannot be read as an integer also throws and
				// stops the remaining categories.
				JSONArray category = data.getJSONArray("categories");
				if (category.length() != 0) {

					for (int i = 0; i < category.length(); i++) {
						JSONObject mCATjsonobject = category.getJSONObject(i);

						mDatabase.addCategory(mCATjsonobject.getInt("category_id"), mCATjsonobject.getString("category_name"));
					}

				}
					
			}

		} catch (JSONException e) {
			// Only JSONException is caught here, and everything written before the failure stays
			// written.
			e.printStackTrace();
			

		}

	}
	
	/**
	 * Saving Preferences
	 * 
	 * @param jObject
	 *            Saves important values to preferences by using this JSONObject
	 */
	private void savePrefernces(JSONObject jObject,Context mActivity) {
		// Settings go to two stores: PreferenceConnector under its own key names first, then the
		// default preferences under the reply's names through savePrefrenceValues. Keys are read
		// in order and the first missing one throws, so every write before it stays and none after
		// it runs. Without user_uid, all PreferenceConnector values and auth_key through user_id
		// are written, but integration_status, the rates and the company values are not.
		try {
			PreferenceConnector.writeString(mActivity, "AUTH_KEY",
					jObject.getString("auth_key"));
			PreferenceConnector.writeString(mActivity, "USERLEVEL",
					jObject.getString("user_level"));
			PreferenceConnector.writeString(mActivity, "AVAT",
					jObject.getString("active_vat_percentage"));
			PreferenceConnector.writeString(mActivity, "DCOUNTRY",
					jObject.getString("user_default_country"));
			PreferenceConnector.writeString(mActivity, "DCURRENCY",
					jObject.getString("user_default_currency"));
			PreferenceConnector.writeString(mActivity, "USER_ID",
					jObject.getString("user_id"));			
			PreferenceConnector.writeString(mActivity, "kgzplan",
					jObject.getString("kgzplan"));
			PreferenceConnector.writeString(mActivity, "user_name",
					jObject.getString("name"));
			PreferenceConnector.writeString(mActivity, "petrol_rate",
					jObject.getString("petrol_rate"));
			PreferenceConnector.writeString(mActivity, "diesel_rate",
					jObject.getString("diesel_rate"));

			// The default-preferences copy written from here is where the add path reads kgzplan.
			savePrefrenceValues("auth_key",
					jObject.getString("auth_key"),mActivity);
			savePrefrenceValues("user_level",
					jObject.getString("user_level"),mActivity);
			savePrefrenceValues("active_vat_percentage",
					jObject.getString("active_vat_percentage"),mActivity);
			savePrefrenceValues("user_default_country",
					jObject.getString("user_default_country"),mActivity);
			savePrefrenceValues("user_default_currency",
					jObject.getString("user_default_currency"),mActivity);
			savePrefrenceValues("user_id",
					jObject.getString("user_id"),mActivity);
			savePrefrenceValues("user_uid",
					jObject.getString("user_uid"),mActivity);
			
			savePrefrenceValues("kgzplan",
					jObject.getString("kgzplan"),mActivity);
			savePrefrenceValues("name",
					jObject.getString("name"),mActivity);

			savePrefrenceValues("petrol_rate",
					jObject.getString("petrol_rate"),mActivity);
			savePrefrenceValues("diesel_rate",
					jObject.getString("diesel_rate"),mActivity);

			savePrefrenceValues("integration_status",
					jObject.getString("integration_status"),mActivity);
			savePrefrenceValues("integration_partner_name",
					jObject.getString("integration_partner_name"),mActivity);
			savePrefrenceValues("km_rate",
					jObject.getString("km_rate"),mActivity);
			savePrefrenceValues("mile_rate",
					jObject.getString("mile_rate"),mActivity);
			savePrefrenceValues("is_businessuser",
					jObject.getString("is_businessuser"),mActivity);
			savePrefrenceValues("company_id",
					jObject.getString("company_id"),mActivity);
			savePrefrenceValues("company_name",
					jObject.getString("company_name"),mActivity);
			
			
			


		} catch (Exception e) {
			e.printStackTrace();
			
		}

	}

	/**
	 * Writes a string value into the default shared preferences
	 * 
	 * @param key
	 *            Name of the field to save into Preference
	 * @param value
	 *            Value of the Field to save into Preference
	 */
	@SuppressLint("CommitPrefEdits")
	private void savePrefrenceValues(String key, String value,Context mActivity) {
		// Each call opens and commits its own editor. commit writes synchronously, and its boolean
		// result is dropped, so a failed write is not reported.
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(mActivity);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();

	}

	/**
	 * Converts a file to byte Array
	 * 
	 * @param f
	 *            The file to convert
	 * @return The Byte Array of file,Null return if not get Converted to byte
	 *         array.
	 */

	public static byte[] convertFileToByteArray(File f) {
		// Null is returned when the file cannot be opened or read, so callers must expect it.
		byte[] byteArray = null;
		// try-with-resources closes the stream on both success and failure.
		try (InputStream inputStream = new FileInputStream(f)) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			int bytesRead = 0;

			// read returns up to 8192 bytes at a time and -1 at end of file. Only bytesRead bytes
			// are copied, so a short final read, such as 3616 bytes after two full reads of a
			// 20000-byte file, adds no stale bytes from the buffer.
			while ((bytesRead = inputStream.read(b)) != -1) {
				bos.write(b, 0, bytesRead);
			}
			byteArray = bos.toByteArray();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return byteArray;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The loop in onHandleIntent exits only once all three flags are false, so after a normal
		// return nothing is broadcast. The broadcast below goes out only when handling stopped
		// some other way while a flag was still true.
		if (serviceDestroyflagForAddExpns == false && serviceDestroyflagForUpdateExpns == false && serviceDestroyflagForDelExpns == false) {
			Log.e("intentService_ondestroy", "yes");
		} else {
			Log.e("intentService_ondestroy", "not");
			// No target component is set, so any receiver registered for this action gets it, and
			// the intent carries no extras.
			Intent expBroadcastIntent = new Intent();
			expBroadcastIntent.setAction("expense.background.sync");
			sendBroadcast(expBroadcastIntent);
		}
	}
}
