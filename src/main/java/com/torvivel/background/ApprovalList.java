/*
 * Downloads the receipts waiting for approval, stores them locally, and then either shows the
 * approved-user list or sends the user back to login. onPreExecute opens a progress dialog.
 * doInBackground posts a get_receipts_to_approve request to the stored app_url and, when the reply
 * holds expenses, replaces the local receipts and line items in one database transaction.
 * onPostExecute dismisses the dialog and routes on the status. The status and message are fields
 * written on the background thread and read afterwards, and the task must be started with execute
 * so the dialog exists before onPostExecute dismisses it.
 */
package com.torvivel.background;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.torvivel.ActivityLogin;
import com.torvivel.FoldersList;
import com.torvivel.bean.ReceiptDetails;
import com.torvivel.constants.Attributes;
import com.torvivel.database.DatabaseHelper;
import com.torvivel.fragment.ApprovedUserListFragment;
import com.torvivel.json.JsonParser;
import com.zaltavel.torvivel.R;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @File           : ApprovalList.java 
 * @Project        : Torvivel
 * @Description    : Loads the receipts to approve and displays the approved user list
 * 
 * 
 */

public class ApprovalList extends AsyncTask<String, String, String> {

	/**
	 * Values of the record and line item being copied. As fields, they outlive each pass of the
	 * loops below.
	 */
	String item_isdeleted, receipt_item_id,currency_id_Line, created_receipt_on, modified_receipt_on,
			store_name, user_name, comments, vat_qualified, vat_percentage, item_vatpercentage, currency_id,
			vat_amount, item_vatamount, net_expense, is_fuel, fuel_quantity, fuel_amount, project_name, bank_account,
			description, fuel_type, item_vatqualified, client_name, category_name, fuel_rate, 
			category_id, item_name, project_id, receipt_uid, amount, date_purchase,
			is_processed, item_netexpense, created_on, modified_on, is_deleted, is_approved, item_amount, item_Name,
			is_synced, payment_method;

	/**
	 * These three start at "0", so a first record without bank_account_id, payment_method or
	 * is_paid stores "0". The other fields start as null.
	 */
	String payment_id = "0", bank_account_id = "0", is_paid = "0";

	Activity activity;

	/**
	 * success is 0 if the request, the parsing or the import fails.
	 */
	int success, pos;

	ProgressDialog progressDialog;
	
	ReceiptDetails receiptDetails;

	ArrayList<ReceiptDetails> mReceiptDetails = new ArrayList<ReceiptDetails>();

	DatabaseHelper mdatabase;

	/**
	 * receipt_key is filled from each record. rResponceMessage holds the server message or the
	 * error string and is read in onPostExecute.
	 */
	String receipt_key, rResponceMessage;

	/**
	 * Constructor
	 * 
	 * @param activity
	 */
	public ApprovalList(Activity activity) 
	{
		// The helper is used for the delete and insert calls, while the transaction itself runs on
		// the static DatabaseHelper.db.
		mdatabase = DatabaseHelper.getInstance(activity);
		this.activity = activity;
	}

	@Override
	protected String doInBackground(String... params) 
	{
		try 
		{
			SharedPreferences spx = PreferenceManager.getDefaultSharedPreferences(activity);
			// With no stored app_url, url is null and building the HttpPost fails into the catch
			// block, giving status 0 and the error message.
			String url = spx.getString("app_url", null);
			
			JSONObject jsn = new JSONObject();

			JSONObject root = new JSONObject();

			// json node
			JSONObject data = new JSONObject();
			// last_updated_time is taken from Attributes.start_time as it stands when the task
			// runs.
			data.put("last_updated_time", Attributes.start_time);

			// The envelope is root with appversion, appid, appname, auth_key and data. A missing
			// AUTH_KEY sends an empty key.
			root.put("appversion", "5");
			root.put("appid", "com.zaltavel.torvivel.android");
			root.put("appname", "Torvivel");
			root.put("auth_key", spx.getString("AUTH_KEY", ""));
			
			root.put("data", data);
			jsn.put("root", root);

			// The request is a URL-encoded form of two fields: method names the call, and data
			// carries the JSON envelope as text.
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
					2);
			nameValuePairs.add(new BasicNameValuePair("method",
					"get_receipts_to_approve"));
			nameValuePairs.add(new BasicNameValuePair("data", jsn.toString()));

			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse httpresponse = httpclient.execute(httppost);
			HttpEntity entity = httpresponse.getEntity();

			// With no response body nothing is parsed, so success stays 0 and the message stays
			// null. onPostExecute then shows no toast and opens the approved list as stored.
			if (entity != null) 
			{
				InputStream inputstream = entity.getContent();

				JsonParser jsonparser = new JsonParser();
				JSONObject json = jsonparser.jsonParser(inputstream);
				inputstream.close();
				JSONObject rootjson = json.getJSONObject("root");
				// status and message are read before "data". A response without data or expenses
				// fails like any other malformed reply.
				success = rootjson.getInt("status");
				rResponceMessage = rootjson.getString("message");

				// If data is missing, the catch block replaces the status read above with 0, so
				// even a -2 reply does not reach the login redirect.
				JSONObject datas = rootjson.getJSONObject("data");
				JSONArray recordsArray = datas.getJSONArray("expenses");

				// Insert the expense records into the db if any were found.
				if (recordsArray.length() != 0) 
				{
					// Local receipts and line items are replaced only when the server returns at
					// least one expense, so an empty array keeps the existing rows. Line items are
					// deleted before their receipts, in one transaction with the inserts, so a
					// failure keeps the old rows.
					DatabaseHelper.db.beginTransaction();
					mdatabase.deleteAllUserReceipt_LineItems();

					int del = mdatabase.deleteAllUserReceipt();
					System.out.println("del===" + del);
					for (int i = 0; i < recordsArray.length(); i++) 
					{
						JSONObject record = recordsArray.getJSONObject(i);
						Log.i("record===", record + "");

						// Each key is copied only if present. An absent key keeps the value from
						// the previous record, or the field's starting value for the first record.
						if (record.has("receipt_key"))
							receipt_key = record.getString("receipt_key");

						if (record.has("receipt_uid"))
							receipt_uid = record.getString("receipt_uid");

						if (record.has("store_name"))
							store_name = record.getString("store_name");

						if (record.has("user_name"))
							user_name = record.getString("user_name");

						if (record.has("amount"))
							amount = record.getString("amount");

						if (record.has("date_purchase"))
							date_purchase = record.getString("date_purchase");

						if (record.has("is_processed"))
							is_processed = record.getString("is_processed");

						if (record.has("item_name"))
							item_name = record.getString("item_name");

						if (record.has("created_on"))
							created_on = record.getString("created_on");

						if (record.has("modified_on"))
							modified_on = record.getString("modified_on");

						if (record.has("category_id"))
							category_id = record.getString("category_id");

						if (record.has("is_deleted"))
							is_deleted = record.getString("is_deleted");

						if (record.has("is_approved"))
							is_approved = record.getString("is_approved");

						if (record.has("comments"))
							comments = record.getString("comments");

						if (record.has("vat_qualified"))
							vat_qualified = record.getString("vat_qualified");

						if (record.has("vat_percentage"))
							vat_percentage = record.getString("vat_percentage");

						if (record.has("vat_amount"))
							vat_amount = record.getString("vat_amount");

						if (record.has("net_expense"))
							net_expense = record.getString("net_expense");

						if (record.has("is_fuel"))
							is_fuel = record.getString("is_fuel");

						if (record.has("fuel_type"))
							fuel_type = record.getString("fuel_type");

						if (record.has("fuel_rate"))
							fuel_rate = record.getString("fuel_rate");

						if (record.has("fuel_quantity"))
							fuel_quantity = record.getString("fuel_quantity");

						if (record.has("fuel_amount"))
							fuel_amount = record.getString("fuel_amount");

						if (record.has("project_id"))
							project_id = record.getString("project_id");

						if (record.has("description"))
							description = record.getString("description");

						if (record.has("currency_id"))
							currency_id = record.getString("currency_id");

						if (record.has("bank_account_id"))
							bank_account_id = record.getString("bank_account_id");

						// The payment_method key is read into payment_id, which fills both the
						// payment_id and payment_method columns.
						if (record.has("payment_method"))
							payment_id = record.getString("payment_method");

						if (record.has("category_name"))
							category_name = record.getString("category_name");

						if (record.has("client_name"))
							client_name = record.getString("client_name");

						if (record.has("bank_account"))
							bank_account = record.getString("bank_account");

						if (record.has("project_name"))
							project_name = record.getString("project_name");

						if (record.has("is_paid"))
							is_paid = record.getString("is_paid");

						// Several columns are renamed from the JSON: store from store_name, date
						// from date_purchase, name from user_name and receipt_id from receipt_uid.
						// Columns with no JSON source get empty strings, and is_synced is "1" for
						// every downloaded row.
						ContentValues cv = new ContentValues();
						cv.put("receipt_key", receipt_key);
						cv.put("created_on", created_on);
						cv.put("modified_on", modified_on);
						cv.put("is_processed", is_processed);
						cv.put("store", store_name);
						cv.put("amount", amount);
						cv.put("date", date_purchase);
						cv.put("user_folder", "");
						cv.put("currency_iso", "");
						cv.put("is_synced", "1");
						cv.put("is_approved", is_approved);
						cv.put("is_integrated", "");
						cv.put("integration_partner_name", "");
						cv.put("user_default_currency", "");
						cv.put("active_vat_percentage", "");
						cv.put("vat_percentage", vat_percentage);
						cv.put("vat_qualify", vat_qualified);
						cv.put("net_expense", net_expense);
						cv.put("vat_amount", vat_amount);
						cv.put("user_id", "");
						cv.put("email", "");
						cv.put("name", user_name);
						cv.put("comments", comments);
						cv.put("admin_name", "");
						cv.put("item_name", item_name);
						cv.put("is_fuel", is_fuel);
						cv.put("fuel_type", fuel_type);
						cv.put("fuel_rate", fuel_rate);
						cv.put("fuel_quantity", fuel_quantity);
						cv.put("fuel_amount", fuel_amount);
						cv.put("is_paid", is_paid);
						cv.put("currency_id", currency_id);
						cv.put("category_id", category_id);
						cv.put("bank_account_id", bank_account_id);
						cv.put("payment_id", payment_id);
						cv.put("project_id", project_id);
						cv.put("payment_method", payment_id);
						cv.put("category_name", category_name);
						cv.put("client_name", client_name);
						cv.put("bank_account", bank_account);
						cv.put("project_name", project_name);
						cv.put("receipt_id", receipt_uid);

						Log.e("record====", record + "");
						mdatabase.setAllUserBills(cv);

						// line_items is optional, and a record without it gets no item rows.
						if(record.has("line_items")) 
						{
							JSONArray itemArray = record.getJSONArray("line_items");
							for (int j = 0; j < itemArray.length(); j++) 
							{
								JSONObject items = itemArray.getJSONObject(j);

								ContentValues cvalue = new ContentValues();
								Log.i("items===", items + "");

								// Line-item values follow the same rule, so a missing key keeps
								// the previous item's value, even across receipts.
								if (items.has("amount"))
									item_amount = items.getString("amount");

								if (items.has("modified_on"))
									modified_receipt_on = items
											.getString("modified_on");

								if (items.has("is_deleted"))
									item_isdeleted = items.getString("is_deleted");

								if (items.has("vat_qualified"))
									item_vatqualified = items
											.getString("vat_qualified");

								if (items.has("item_name"))
									item_Name = items.getString("item_name");

								if (items.has("created_on"))
									created_receipt_on = items
											.getString("created_on");

								if (items.has("receipt_item_uid"))
									receipt_item_id = items
											.getString("receipt_item_uid");

								if(items.has("currency_id"))
									currency_id_Line = items.getString("currency_id");
								
								if (items.has("vat_amount"))
									item_vatamount = items.getString("vat_amount");

								if (items.has("net_expense"))
									item_netexpense = items.getString("net_expense");

								if (items.has("vat_percentage"))
									item_vatpercentage = items
											.getString("vat_percentage");

								cvalue.put("receipt_item_uid", receipt_item_id);
								cvalue.put("created_on", created_receipt_on);
								cvalue.put("item_name", item_Name);
								cvalue.put("vat_qualified", item_vatqualified);
								cvalue.put("is_deleted", item_isdeleted);
								cvalue.put("modified_on", modified_receipt_on);
								cvalue.put("amount", item_amount);
								cvalue.put("net_expense", item_netexpense);
								cvalue.put("vat_amount", item_vatamount);
								cvalue.put("vat_percentage", item_vatpercentage);
								cvalue.put("currency_id",currency_id_Line);
								// This is the enclosing record's receipt_uid, which links each
								// item row to the receipt row written above.
								cvalue.put("receipt_uid", receipt_uid);
								mdatabase.setAllUserReceipt_LineItems(cvalue);

							}// For Loop
						}// If For line_items
					}// For loop
					// This line is reached only when every record and item was written without an
					// exception. The endTransaction in finally then commits.
					DatabaseHelper.db.setTransactionSuccessful();
				}// iF for RecordsArray length
			}// If for HTTP entity null
		} catch (Exception e) {
			// Any network, JSON or database failure ends as a failure with a message, and the
			// open transaction is rolled back below.
			e.printStackTrace();
			// This overwrites any status already read, so a reply with status 1 whose data failed
			// to import is reported as a failure.
			success = 0;
			rResponceMessage = activity.getString(R.string.label_error_occurred);
		} finally {
			// inTransaction covers the case where no transaction was begun, as with an empty
			// expense array or an error before it.
			if (DatabaseHelper.db.inTransaction())
				DatabaseHelper.db.endTransaction();
		}
		return null;
	}// doinBackground

	@Override
	protected void onPostExecute(String result) 
	{
		super.onPostExecute(result);
		// The dialog from onPreExecute is dismissed before any branch runs, including the redirect
		// that finishes the activity.
		progressDialog.dismiss();
		// Status 1 shows the approved list. Status -2 sends the user to the login screen. Any
		// other status, including 0 after a failure, shows the message and then the approved
		// list as stored.
		if (success==1) 
		{
			// On status 1 the new rows are shown through FoldersList's static replaceFragment.
			FoldersList.replaceFragment(new ApprovedUserListFragment());
		}
		
		else if(success==-2)
		{
			//send intent to Login screen
			Intent intent = new Intent(activity, ActivityLogin.class);
			// CLEAR_TOP with NEW_TASK starts the login screen, and the extras loginfailure and
			// login_status "-2" are passed to it. The current activity is then finished.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("loginfailure", "loginfail");
			intent.putExtra("login_status", "-2");
			activity.startActivity(intent);
			activity.finish();
		}
		
		else if (result != null) 
		{
			 Toast.makeText(activity, rResponceMessage, Toast.LENGTH_SHORT).show();
		} 
		
		else 
		{
			// A null or blank message shows no toast, as after a reply with no body.
			if (rResponceMessage != null && rResponceMessage.trim().length() > 0)
				Toast.makeText(activity, rResponceMessage, Toast.LENGTH_SHORT).show();
			FoldersList.replaceFragment(new ApprovedUserListFragment());
		}
		
	}
	
	
	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();
		// This overload makes an indeterminate dialog that the back key cannot cancel.
		progressDialog = ProgressDialog.show(activity, "","Please wait", true);
	}

}
