/*
 * Downloads the user's full expense data on a background thread and rebuilds the local database
 * from it. doInBackground builds a request from the stored auth key and last update time, sends it
 * through Connection.doValidation, and passes the integer result to manageResponse. manageResponse
 * reads the parsed reply from the static Connection.json rather than from a parameter. On a result
 * of 1 it drops and recreates the tables, saves the user's settings to preferences, then inserts
 * mileages, expenses with their line items, categories, payment methods and currencies in that
 * order. Bank accounts go into a static list that is also serialized into default preferences.
 */
package com.torvivel;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zaltavel.torvivel.R;
import com.torvivel.bean.BankAccount;
import com.torvivel.bean.Mileage;
import com.torvivel.bean.ReceiptDetails;
import com.torvivel.constants.Attributes;
import com.torvivel.database.DatabaseHelper;
import com.torvivel.interfaces.ManageResponse;
import com.torvivel.json.Connection;
import com.torvivel.prefrences.PreferenceConnector;
import com.torvivel.serialize.ObjectSerializer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The String params are never read and no result type is used, so callers see the outcome only
 * through the database, preferences and the static bank account list.
 */
public class RefreshDatabaseInLogin extends AsyncTask<String, Void, Void>{
	Connection mFolderValidation;
	ProgressDialog Pd;
	DatabaseHelper mDatabase;
	Context mActivity;
	ManageResponse mManageResponse;
	ArrayList<Mileage> mileageList;
	/**
	 * Static, so every instance and any other class share one list. Each successful sync clears it
	 * and refills it from the bank_accounts array, and it keeps those entries until the next sync.
	 */
	public static ArrayList<BankAccount> mBankAccountList=new ArrayList<BankAccount>();
	
	
	/**
	 * Only builds the connection and database helpers from the given context; nothing is fetched
	 * until the task is executed.
	 */
	public RefreshDatabaseInLogin(Context activity)
	{
		this.mActivity=activity;
		mFolderValidation=new Connection(mActivity);
		mDatabase=new DatabaseHelper(mActivity);
		mileageList=new ArrayList<Mileage>();
	}

	@Override
	protected Void doInBackground(String... params) {
	
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
		// The stored value must parse as a long, or parseLong throws NumberFormatException. When
		// nothing is stored yet, Attributes.start_time is used as the starting point.
		long last_updatedTime = Long.parseLong(prefs.getString("LAST_UPDATE_TIME", Attributes.start_time));
		Calendar now = Calendar.getInstance();
		SimpleDateFormat format=new SimpleDateFormat("yyyymmddhhmmss");
		// The shared status text is set before the request, so anything reading
		// Attributes.status_message sees the downloading label while the call runs.
		Attributes.status_message = mActivity.getString(R.string.label_receipts_being_downloading);
		// The fragment starts with a comma and ends with closing braces it never opened, so it is
		// not a standalone JSON document. If LAST_UPDATE_TIME is missing, the default used here is
		// the number parsed above, turned back into text, so both reads agree.
		String data_billRecods = ",\"auth_key\":\""+PreferenceConnector.readString(mActivity, "AUTH_KEY")+"\",\"data\":{\"last_updated_time\":\""+prefs.getString("LAST_UPDATE_TIME", last_updatedTime+"")+"\"}} }";
		// The returned code decides everything that follows: only a result of 1 leads to any local
		// change.
		int result =   mFolderValidation.doValidation("get_user_expenses_mileage", data_billRecods, PreferenceConnector.readString(mActivity, "app_url"));
		manageResponse(result);
		return null;
	}

	/**
	 * Replaces local data with the server snapshot. Any JSONException ends processing where it
	 * happens, and by then the tables have already been dropped. Only the sections parsed before
	 * that point are stored; for example, a missing "categories" key leaves mileages and expenses
	 * saved but no categories, payment methods, currencies or bank accounts.
	 */
	public void manageResponse(int result){
		try {
		// Any other result leaves the database and preferences as they were.
		if(result==1){
			try {
				// Dropping before parsing means the inserts below rebuild the tables from nothing.
				// A failure here is printed and parsing still goes ahead.
				mDatabase.dropTables();
				mDatabase.createTables();
			} catch (Exception e) {
				e.printStackTrace();
			}

				// The reply is read from the static Connection.json, so this relies on whatever
				// response is stored there when manageResponse runs.
				JSONObject root = Connection.json.getJSONObject("root");
				JSONObject data = root.getJSONObject("data");
				// User settings, including the auth key for the next request, are written before
				// any records, so they are kept even if a later array is missing.
				savePrefernces(data);
				
				JSONArray recordsArrayMileage = data.getJSONArray("mileages");
				for (int k = 0; k < recordsArrayMileage.length(); k++) {
					
					JSONObject jsonObject = recordsArrayMileage.getJSONObject(k);
					String mileage_uid=jsonObject.getString("mileage_uid");
					String approved_by_name=jsonObject.getString("approved_by_name");
					String created_on=jsonObject.getString("created_on");
					String mileage_id=jsonObject.getString("mileage_id");
					String mileage_currency=jsonObject.getString("mileage_currency");
					String approved_on=jsonObject.getString("approved_on");
					String mileage_amount=jsonObject.getString("mileage_amount");
					String mileage_unit=jsonObject.getString("mileage_unit");
					String is_deleted=jsonObject.getString("is_deleted");
					String mileage_date=jsonObject.getString("mileage_date");
					String user_comment=jsonObject.getString("user_comment");
					String updated_on=jsonObject.getString("updated_on");
					String is_approved=jsonObject.getString("is_approved");
					String user_id=jsonObject.getString("user_id");
					String mileage_distance=jsonObject.getString("mileage_distance");
					String mileage_rate=jsonObject.getString("mileage_rate");
					String comments=jsonObject.getString("comments");
					
					
					Mileage mileage=new Mileage(mileage_id, mileage_uid, user_id, mileage_date, mileage_unit, mileage_rate, mileage_distance, mileage_currency, mileage_amount, is_approved, created_on, updated_on, is_deleted, approved_by_name, approved_on, user_comment, comments);
					
					// Every mileage record, deleted or not, is kept in mileageList. Only records
					// whose is_deleted is not the string "1" reach the database.
					mileageList.add(mileage);
					if(!is_deleted.equals("1"))
					mDatabase.addMileage(mileage);
				
				}

				/*Start  for CLOUD RECEIPTS STORE MAINTAINENCE */
				JSONArray recordsArray = data.getJSONArray("expenses");
				if(recordsArray.length()!=0)
				{
					for (int k = 0; k < recordsArray.length(); k++) {
						JSONObject record = recordsArray.getJSONObject(k);
						ReceiptDetails myReceiptDetails = new ReceiptDetails();
						String created_on = record.getString("created_on");
						myReceiptDetails.setCreatedOn(record.getString("created_on"));
						String modified_on = record.getString("modified_on");
						myReceiptDetails.setModifiedOn(record.getString("modified_on"));
						String receipt_id = record.getString("receipt_uid");
						myReceiptDetails.setReceipt_id(record.getString("receipt_uid"));
						String bill_key = record.getString("receipt_key");
						myReceiptDetails.setReceipt_key(record.getString("receipt_key"));
						String bill_store = record.getString("store_name");
						myReceiptDetails.setStore(record.getString("store_name"));
						String bill_amount = record.getString("amount");
						myReceiptDetails.setAmount(record.getString("amount"));
						String bill_date = record.getString("date_purchase");
						myReceiptDetails.setBill_date(record.getString("date_purchase"));
						String user_folder = record.getString("user_folder");
						myReceiptDetails.setUser_folder(record.getString("user_folder"));
						String currency_iso = record.getString("currency_id");
						myReceiptDetails.setCurrency_iso(record.getString("currency_id"));
						String category_id = record.getString("category_id");
						myReceiptDetails.setCategory_id(record.getString("category_id"));
						String is_processed = record.getString("is_processed");
						myReceiptDetails.setIs_processed(record.getString("is_processed"));
						// is_deleted is read as a number, so a server value of 1 becomes 1.0. The
						// flag stored on the receipt is therefore text such as "1.0" or "0.0", and
						// the check below compares the numeric value.
						Double is_deleted = record.getDouble("is_deleted");
						myReceiptDetails.setIsDeleted(String.valueOf(record.getDouble("is_deleted")));
						String is_synced = record.getString("is_synced");
						myReceiptDetails.setIsSynced(record.getString("is_synced"));
						String is_approved = record.getString("is_approved");
						myReceiptDetails.setIs_approved(record.getString("is_approved"));
						String active_vat_percentage = record.getString("active_vat_percentage");
						// AVAT is rewritten for every expense, so after the loop it holds the
						// active_vat_percentage of the last record in the array. This replaces the
						// value savePrefernces stored from the top-level data.
						PreferenceConnector.writeString(mActivity, "AVAT", active_vat_percentage);
						String vat_percentage = record.getString("vat_percentage");
						myReceiptDetails.setVatPercentage(record.getString("vat_percentage"));
						String vat_qualify = record.getString("vat_qualified");
						myReceiptDetails.setVat_qualify(record.getString("vat_qualified"));
						String net_expense = record.getString("net_expense");
						myReceiptDetails.setNetExpense(record.getString("net_expense"));
						String vat_amount = record.getString("vat_amount");
						myReceiptDetails.setVatAmount(record.getString("vat_amount"));
						String payment_id = record.getString("payment_method");
						myReceiptDetails.setPayment_id(record.getString("payment_method"));
						String comments = record.getString("comments");
						myReceiptDetails.setComments(record.getString("comments"));
						String folderName = record.getString("folder_name");
						myReceiptDetails.setFolder_name(record.getString("folder_name"));
						String item_name = record.getString("item_name");
						myReceiptDetails.setFolder_name(record.getString("item_name"));
						String bank_account_id = record.getString("bank_account_id");
						myReceiptDetails.setBank_account_id(record.getString("bank_account_id"));
						String is_fuel = record.getString("is_fuel");
						myReceiptDetails.setIs_fuel(record.getString("is_fuel"));
						String fuel_type = record.getString("fuel_type");
						myReceiptDetails.setFuel_type(record.getString("fuel_type"));
						String fuel_rate = record.getString("fuel_rate");
						myReceiptDetails.setFuel_rate(record.getString("fuel_rate"));
						String fuel_quantity = record.getString("fuel_quantity");
						myReceiptDetails.setFuel_quantity(record.getString("fuel_quantity"));
						String fuel_amount = record.getString("fuel_amount");
						myReceiptDetails.setFuel_amount(record.getString("fuel_amount"));
						String is_paid = record.getString("is_paid");
						myReceiptDetails.setIs_paid(record.getString("is_paid"));
						String project_id = record.getString("project_id");
						myReceiptDetails.setProject_id(record.getString("project_id"));
						String approved_by_name = record.getString("approved_by_name");
						myReceiptDetails.setApproved_by_name(record.getString("approved_by_name"));
						// LAST_UPDATE_TIME is overwritten on each record, so the next sync sends
						// the modified_on of the last expense in the array, whatever its place in
						// time. For example, with records modified at 5, 9 and 7 in that order, 7
						// is kept. commit writes synchronously.
						PreferenceManager.getDefaultSharedPreferences(mActivity).edit().putString("LAST_UPDATE_TIME", modified_on).commit();
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
						// If no address is stored, the text "no email id" is used and saved with
						// each bill.
						String userName = prefs.getString("UserEmailAddress", "no email id");
						// A numeric is_deleted of 1.0 skips the bill insert, while 0.0 or any
						// other value inserts it. Line items below are still processed for deleted
						// receipts.
						if (is_deleted != 1)
						{
							// Several columns get fixed values here ("0", false, "Unknown"), and
							// currency_iso is passed in two positions.
							mDatabase.setAllBills("0", created_on, modified_on, bill_key, receipt_id, bill_store, bill_amount, bill_date, user_folder, "0", currency_iso,category_id,  false,  is_synced,  is_processed, is_approved, "0", "Unknown", currency_iso, active_vat_percentage, vat_percentage, vat_qualify, net_expense, vat_amount, payment_id, comments, folderName, item_name, bank_account_id, is_fuel, fuel_type, fuel_rate, fuel_quantity, fuel_amount, is_paid, project_id, approved_by_name, userName);
			
						}
						
						
						// ------------------------------------------------------------------------------
						// Start Inserting receipts items
						// ------------------------------------------------------------------------------
						if (record.has("line_items")) {
							JSONArray itemArray = record.getJSONArray("line_items");
							if(itemArray.length()!=0) {
								for (int j = 0; j < itemArray.length(); j++) {
			
									JSONObject items = itemArray.getJSONObject(j);
									String item_vatpercentage = items.getString("vat_percentage");
									String item_amount = items.getString("amount");
									// Each line item takes its parent receipt's modified_on, not a
									// value from the item itself.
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
									// Items flagged "1" are removed by their receipt_item_uid
									// instead of inserted. All others are stored linked to the
									// parent receipt_uid, which is passed as the last argument.
									if (!item_isdeleted.equals("1"))
										mDatabase.setAllReceipt_Items(receipt_item_id, item_vatpercentage, item_amount, modified_receipt_on, currency_id, item_isdeleted, item_vatqualified, item_vatamount, item_Name, created_receipt_on, item_netexpense, item_issynced, "", receipt_id);
									else
										mDatabase.deleteUserReceipt_Items(receipt_item_id);
			
								}

							}
						}
					}
				}
				/*End  for CLOUD RECEIPTS STORE MAINTAINENCE */
				/*Start for CATEGORY STORE MAINTAINENCE */
				JSONArray category = data.getJSONArray("categories");
				if(category.length()!=0)
				{
					for (int l = 0; l < category.length(); l++)	
					{
						JSONObject mCATjsonobject = category.getJSONObject(l);
						// category_id must be an integer; getInt throws if it is missing or not
						// numeric, which ends the sync at this point.
						mDatabase.addCategory(mCATjsonobject.getInt("category_id"), mCATjsonobject.getString("category_name"));
					}
				}
				/*End for CATEGORY STORE MAINTAINENCE */
				/*Start for PAYMENT_METHOD STORE MAINTAINENCE */
				JSONArray payment_methods = data.getJSONArray("payment_methods");
				if(payment_methods.length()!=0)
				{
					for (int l = 0; l < payment_methods.length(); l++) 
					{
						
						JSONObject mpaymentjsonobject = payment_methods.getJSONObject(l);
						// Each payment method is stored with its integer method_id, its name and
						// its type string; a non-numeric id ends the sync the same way.
						mDatabase.addPayment(mpaymentjsonobject.getInt("method_id"), mpaymentjsonobject.getString("payment_method"), mpaymentjsonobject.getString("type"));
					}
				}
				/*End for PAYMENT_METHOD STORE MAINTAINENCE */
				/*Start for CLIENT STORE MAINTAINENCE */
				JSONArray clients = data.getJSONArray("clients");
				if(clients.length()!=0)
				{
					for (int l = 0; l < clients.length(); l++) 
					{
						JSONObject mClientjsonobject = clients.getJSONObject(l);
					}
				}
				/*End for CLIENT STORE MAINTAINENCE */
				/*Start for PROJECT STORE MAINTAINENCE */
				JSONArray projects = data.getJSONArray("projects");
				/*End for PROJECT STORE MAINTAINENCE */

				/* for CURRENCY STORE MAINTAINENCE */
				JSONArray currencies = data.getJSONArray("currencies");
				if(currencies.length()!=0)
				{
					for (int l = 0; l < currencies.length(); l++) 
					{
						JSONObject mCURRENCYjsonobject = currencies.getJSONObject(l);
						mDatabase.addCurrency(mCURRENCYjsonobject.getString("currency_iso"), mCURRENCYjsonobject.getString("currency_iso"));
					}
				}
				
				JSONArray bank_accountsArray = data.getJSONArray("bank_accounts");
				Log.e("bank_accountsArray.size==",""+bank_accountsArray.length());
				// The list is cleared even when the reply has no accounts, so an empty array
				// leaves an empty list, and that empty list is still serialized below.
				if(mBankAccountList!=null)
					mBankAccountList.clear();
				if(bank_accountsArray!=null && bank_accountsArray.length()>0)
				{
					for (int l = 0; l < bank_accountsArray.length(); l++) 
					{
						JSONObject items = bank_accountsArray.getJSONObject(l);
						
						String bank_account = items.getString("bank_account");
						String bank_account_id = items.getString("bank_account_id");
						Log.e("bank_account_id===",bank_account_id);
						
						// Each account is built from the bank_account and bank_account_id strings,
						// in that order.
						BankAccount bankAccount=new BankAccount(bank_account, bank_account_id);
						mBankAccountList.add(bankAccount);
						
					}
					Log.e("mBankAccountList.size==",""+mBankAccountList.size());
				}
				try {
					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mActivity);
					SharedPreferences.Editor editor = pref.edit();
					// The whole list is stored as one serialized string under bank_accounts in
					// default preferences. An IOException only skips this write; the static list
					// stays filled.
					editor.putString("bank_accounts", ObjectSerializer.serialize(mBankAccountList));
					editor.commit();
				} catch (IOException e) {
					e.printStackTrace();
				}


				Log.i("Attributes.currentListName111====", ""+Attributes.currentListName);
			
		} 
		}catch (JSONException e) {
			e.printStackTrace();
		}

	}
	/**
	 * Stores the user's profile fields twice: ten through PreferenceConnector under its own key
	 * names, then eighteen under their JSON names in default preferences. Fields are read one at a
	 * time, so a missing key throws at that point. The exception is printed, and every write
	 * before it has already been committed.
	 */
	private void savePrefernces(JSONObject jObject) {
		try {
			PreferenceConnector.writeString(mActivity, "AUTH_KEY", jObject.getString("auth_key"));
			PreferenceConnector.writeString(mActivity, "USERLEVEL", jObject.getString("user_level"));
			PreferenceConnector.writeString(mActivity, "AVAT", jObject.getString("active_vat_percentage"));
			PreferenceConnector.writeString(mActivity, "DCOUNTRY", jObject.getString("user_default_country"));
			PreferenceConnector.writeString(mActivity, "DCURRENCY", jObject.getString("user_default_currency"));
			PreferenceConnector.writeString(mActivity, "USER_ID", jObject.getString("user_id"));
			PreferenceConnector.writeString(mActivity, "kgzplan", jObject.getString("kgzplan"));
			PreferenceConnector.writeString(mActivity, "user_name", jObject.getString("name"));
			PreferenceConnector.writeString(mActivity, "petrol_rate", jObject.getString("petrol_rate"));
			PreferenceConnector.writeString(mActivity, "diesel_rate", jObject.getString("diesel_rate"));
				// This second set uses the server's key names, and user_uid, the integration
				// fields, km_rate, mile_rate, is_businessuser and the company fields are stored
				// only here.
				savePrefrenceValues("auth_key", jObject.getString("auth_key"));
				savePrefrenceValues("user_level", jObject.getString("user_level"));
				savePrefrenceValues("active_vat_percentage", jObject.getString("active_vat_percentage"));
				savePrefrenceValues("user_default_country", jObject.getString("user_default_country"));
				savePrefrenceValues("user_default_currency", jObject.getString("user_default_currency"));
				savePrefrenceValues("user_id", jObject.getString("user_id"));
				savePrefrenceValues("user_uid", jObject.getString("user_uid"));
				savePrefrenceValues("kgzplan", jObject.getString("kgzplan"));
				savePrefrenceValues("name", jObject.getString("name"));
				savePrefrenceValues("petrol_rate", jObject.getString("petrol_rate"));
				savePrefrenceValues("diesel_rate", jObject.getString("diesel_rate"));
				savePrefrenceValues("integration_status", jObject.getString("integration_status"));
				savePrefrenceValues("integration_partner_name", jObject.getString("integration_partner_name"));
				savePrefrenceValues("km_rate", jObject.getString("km_rate"));
				savePrefrenceValues("mile_rate", jObject.getString("mile_rate"));
				savePrefrenceValues("is_businessuser", jObject.getString("is_businessuser"));
				savePrefrenceValues("company_id", jObject.getString("company_id"));
				savePrefrenceValues("company_name", jObject.getString("company_name"));
				

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@SuppressLint("CommitPrefEdits")
	private void savePrefrenceValues(String key, String value) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(mActivity);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();

	}

}
