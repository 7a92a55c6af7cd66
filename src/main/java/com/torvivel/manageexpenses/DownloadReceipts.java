/*
 * Pulls data from the server in one of six modes chosen by an integer and writes it into the local
 * database and shared preferences, with all work done inside the three-argument constructor. Each
 * mode builds a JSON payload fragment from stored preferences, such as the auth key, sends it
 * through Connection.doValidation with a service name, and treats a return of 1 as success. After
 * a successful call it reads the reply from the static Connection.json field, so that read must
 * come after the call in the same mode. Failure codes 0 and -4, and a missing network, are
 * reported only by setting the static Attributes.status_message. Cases 1 and 4 both read and
 * advance the same LAST_UPDATE_TIME preference, and case 6 sends it too.
 */
package com.torvivel.manageexpenses;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.torvivel.bean.BankAccount;
import com.torvivel.bean.Client;
import com.torvivel.bean.Projects;
import com.torvivel.constants.Attributes;
import com.torvivel.database.DatabaseHelper;
import com.torvivel.json.Connection;
import com.torvivel.prefrences.PreferenceConnector;
import com.torvivel.serialize.ObjectSerializer;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Although it extends Activity, the code shown uses it as a plain object: creating it with new and
 * the three-argument constructor runs the whole download at once.
 */
public class DownloadReceipts extends Activity {

	
	/**
	 * Holds the "data" object of the latest reply, taken from root; each case overwrites it.
	 */
	JSONObject data = null;
	JSONObject root = null;
	/**
	 * Built in the three-argument constructor with the context passed to it, since this instance
	 * is never attached to a context of its own.
	 */
	DatabaseHelper db;
	/**
	 * Result code of the last doValidation call in cases 1, 4, 5 and 6; it starts at 0, so a call
	 * that throws inside its try leaves 0 and the "Something went wrong" message is set.
	 */
	int success = 0;
	/**
	 * Filled by case 2 and then stored in serialized form; it is cleared first, so repeated runs
	 * do not pile up entries.
	 */
	ArrayList<BankAccount> bankAccountList = new ArrayList<BankAccount>();
	
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	Connection downloadvalidation ;
	/**
	 * Payload fragment for the current request; it starts with a comma and ends with extra closing
	 * braces, so it is not a full JSON document by itself.
	 */
	String data_download;
	
	

    /**
     * A public no-argument constructor is what Android needs to create an Activity; built this
     * way, prefs, editor, db and downloadvalidation are all left null.
     */
    public DownloadReceipts(){}
	
	/**
	 * flag is not used for branching; it is only passed through to setAllBills in case 1 and
	 * setAllUserBills in case 4. servic_download_id selects the mode from 1 to 6, and any other
	 * value does no work after the setup lines.
	 */
	public DownloadReceipts(Context context, boolean flag, int servic_download_id)
	{
		// Default shared preferences supply the auth key, server URLs and sync cursor for every
		// case, and the editor made from them writes back status flags and cursors.
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		downloadvalidation = new Connection(context);
		editor = prefs.edit();
		db = new DatabaseHelper(context);
		
		
		// Case 1 syncs the user's own receipts, 2 base tables, 3 countries and currencies, 4
		// company user receipts, 5 timesheets and 6 clients and projects, following the service
		// names each one sends.
		switch(servic_download_id)
		{
				// get_user_bill
				case 1:
						Log.e("case 1", "handleintent");
						downloadvalidation = new Connection(context);
						// Without a network the request is skipped and only the status message is
						// set, so no database table is touched.
						if(downloadvalidation.isNetworkAvailable(context)){
									try {
										// latest_records, record_id, date_start, date_end and
										// store_name are sent as fixed literal text, while
										// last_updated_time comes from the stored cursor and falls
										// back to Attributes.start_time on the first sync.
										data_download = ",\"auth_key\":\"" + prefs.getString("AUTH_KEY", "1")
																									+ "\",\"data\":{"+"\"latest_records\":\""+"LATESTRECORDS"+"\",\"record_id\":\""
		    					            				 					+ "REORDID" +"\",\"date_start\":\"" + "DATESTRT"
									    					                 + "\",\"date_end\":\"" + "DATEEND"   
									                                         + "\",\"store_name\":\"" + "STORENAME"
									                                         + "\",\"last_updated_time\":\"" + prefs.getString("LAST_UPDATE_TIME", Attributes.start_time)+"\"}} }";								            				 										
										// Any exception here is swallowed, so success keeps its
										// earlier value and the branch below runs with it.
										success = downloadvalidation.doValidation("get_user_bill", data_download, prefs.getString("app_url", ""));	
									} catch (Exception e) {
									}
									
								// Only codes 1, 0 and -4 lead to action; any other return value
								// falls through without a status message.
								if (success == 1) {
								try {
							
										// The reply is read from a static field on Connection
										// instead of a return value, so it is only valid right
										// after doValidation has run.
										root = Connection.json.getJSONObject("root");
										data = root.getJSONObject("data");
										JSONArray recordsArray = data.getJSONArray("expenses");
										
										// This break leaves the whole switch, not a loop, so an
										// empty "expenses" array ends the constructor with no
										// database or preference change.
										if(recordsArray.length() == 0){
											break;
										}
										
										for (int i = 0; i < recordsArray.length(); i++)
										{
											JSONObject record = new JSONObject();
											
											record = recordsArray.getJSONObject(i);
											
											// Every field is fetched with getString or getDouble,
											// which throw JSONException when a key is missing; the
											// catch below then stops the loop and skips the
											// remaining records.
											String modified_on_millis = record.getString("modified_on_millis");
											String created_on = record.getString("created_on");
											String modified_on = record.getString("modified_on");
											String receipt_id = record.getString("receipt_id");
											String bill_key = record.getString("receipt_key");
											String bill_store = record.getString("store_name");
											         // Each single quote is doubled, the SQL literal
											         // escape, so a store name like Joe's becomes Joe''s
											         // before it reaches the database helper; amount and
											         // date get the same treatment.
											         bill_store = bill_store.trim().replace("'", "''");
											String bill_amount = record.getString("amount");
											         bill_amount = bill_amount.trim().replace("'", "''");
											String bill_date = record.getString("date_purchase");
											         bill_date = bill_date.trim().replace("'", "''");
											// getDouble also turns numeric strings such as "1"
											// into numbers, and the comparisons below unbox the
											// Double, so 1.0 equals 1.
											Double isProcessed = record.getDouble("is_processed");
											String user_folder = record.getString("user_folder");
											String currency_iso = record.getString("currency_id");
											String category_id = record.getString("category_id");
											Double isDeleted = record.getDouble("is_deleted");
											String is_synced = record.getString("is_synced");
											String is_approved = record.getString("is_approved");
											String is_integrated = record.getString("is_integrated");
											String integration_partner_name = record.getString("integration_partner_name");
											String user_default_currency = record.getString("user_default_currency");
											// The default currency and active VAT rate are stored
											// for each record, so after the loop they hold the
											// values from the last record in the array.
											editor.putString("DCURRENCY", user_default_currency);
											String active_vat_percentage = record.getString("active_vat_percentage");
											editor.putString("AVAT", active_vat_percentage);
											editor.commit();
											String vat_percentage = record.getString("vat_percentage");
											String vat_qualify = record.getString("vat_qualified");
											String net_expense = record.getString("net_expense");
											String vat_amount = record.getString("vat_amount");
											String payment_id = record.getString("payment_method");
											String comments = record.getString("comments");
											String admin_name = record.getString("admin_name");
											String item_name = record.getString("item_name");
											String is_processed = record.getString("is_processed");
											String bank_account_id = record.getString("bank_account_id");
											String is_fuel = record.getString("is_fuel");
											String fuel_type =record.getString("fuel_type");
											String fuel_rate = record.getString("fuel_rate");
											String fuel_quantity = record.getString("fuel_quantity");
											String fuel_amount = record.getString("fuel_amount");
											String is_paid = record.getString("is_paid");
											String project_id = record.getString("project_id");
											String approved_by_name = record.getString("approved_by_name");

											// The cursor moves forward and is committed before
											// this record is written to the database; if a later
											// step for this record throws, the next sync still
											// starts after it.
											editor.putString("LAST_UPDATE_TIME",modified_on_millis);
											editor.commit();
											
											// This local prefs shadows the field but reads the
											// same default preferences; userName falls back to "no
											// email id" when no email is stored.
											SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
											String userName = prefs.getString("UserEmailAddress", "no email id");
												// A record that is not processed is not written or
												// deleted as a receipt, but its item_array is still
												// handled below.
												if(isProcessed == 1)
												{
													if(isDeleted != 1)
													{
														db.setAllBills("0",created_on,modified_on,bill_key,receipt_id,bill_store,bill_amount,bill_date,user_folder,"0",currency_iso,category_id,flag,is_synced,is_processed,is_approved,is_integrated,integration_partner_name,user_default_currency,active_vat_percentage,vat_percentage,vat_qualify,net_expense,vat_amount,payment_id,comments,user_folder,item_name,bank_account_id,is_fuel,fuel_type ,fuel_rate,fuel_quantity,fuel_amount,is_paid,project_id,approved_by_name,userName);
													}
													else{
														// Deleted receipts are removed by their receipt key,
														// while the item rows below are keyed by
														// receipt_item_id.
														db.deleteReceipt(bill_key);
													}
												}									
												// item_array is optional; records without it skip
												// item handling without any error.
												if(record.has("item_array"))
											{
													JSONArray itemArray = record.getJSONArray("item_array");
													
													if(itemArray.length() != 0)
													{
														for (int j = 0; j < itemArray.length(); j++)
														{
															JSONObject items = new JSONObject();
															
														items =  itemArray.getJSONObject(j);
														String item_Name = items.getString("item_name");
														String receipt_item_id =items.getString("receipt_item_id");
														String item_amount = items.getString("amount");
														String item_vatqualified = items.getString("vat_qualified");
														String item_vatamount = items.getString("vat_amount");
														String item_netexpense = items.getString("net_expense");
														String item_vatpercentage = items.getString("vat_percentage");
														String item_issynced = items.getString("is_synced");
														Double item_isdeleted = items.getDouble("is_deleted");
														// The creation time saved for an item is the parent
														// receipt's created_on, not a value from the item.
														String itemCreated_on = record.getString("created_on");
														
														// A deleted item is removed by its id; any other
														// item is passed to setAllReceipt_Items, linked to
														// its receipt through receipt_id.
														if(item_isdeleted != 1)
														{
															db.setAllReceipt_Items(receipt_item_id,item_vatpercentage,item_amount,modified_on,"0","0",item_vatqualified,item_vatamount,item_Name,itemCreated_on,item_netexpense,item_issynced,"",receipt_id);
														}
														else
														{
															db.deleteUserReceipt_Items(receipt_item_id);
														}
													}
												}
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
							} 
										else if (success == 0) 
										{
											// Code 0 is mapped to a request to log in again.
											Attributes.status_message="Something went wrong. Please log in and continue";
										}
										else if (success == -4) 
										{
											Attributes.status_message="You have reached your monthly limit or image upload. Please upgrade your plan";
											// Code -4 also sets a persistent MONTHLY_UPGRADE flag,
											// which stays true here until other code clears it.
											editor.putBoolean("MONTHLY_UPGRADE", true);
											editor.commit();
										}
						}
						else{
										// The same message is set by cases 1, 4, 5 and 6 when no
										// network is found.
										Attributes.status_message = "Please check your internet connection";
									}
						
				break;
				
		// get_base_table_data
			case 2:
				
				Log.e("case 2", "handleintent");
				downloadvalidation = new Connection(context);
				// Base table data needs only the auth key, so the data object is empty.
				String baseData = ",\"auth_key\":\"" + prefs.getString("AUTH_KEY", "1")+ "\",\"data\":{}} }";							
				// No network check or try block surrounds this call, unlike cases 1 and 4; a
				// return other than 1 sets no status message.
				int baseSuccess = downloadvalidation.doValidation("get_base_table_data", baseData, prefs.getString("app_url", ""));	
				
						if (baseSuccess == 1)
						{
										try 
										{
										
											root = Connection.json.getJSONObject("root");
											data = root.getJSONObject("data");
											
											JSONArray categoryArray = data.getJSONArray("categories");
											
											// The category table is replaced only when the reply
											// lists at least one category, so an empty list keeps
											// the old categories.
											if(categoryArray.length() != 0)
											{
												db.dropCategoryTable();
											
											for (int i = 0; i < categoryArray.length(); i++) 
											{
												JSONObject category = new JSONObject();
												category = categoryArray.getJSONObject(i);
												String category_id = category.getString("category_id");
												String category_name = category.getString("category_name");
												
												// Quotes in category names are removed, not doubled
												// as store names are, so Meals 'n' Drinks becomes
												// Meals n Drinks.
												category_name = category_name.replace("'", ""); 
												// Integer.parseInt throws NumberFormatException on a
												// non-numeric id, and the JSONException handler
												// below does not catch it; the same holds for the
												// other parseInt calls.
												db.addCategory(Integer.parseInt(category_id), category_name);
											}
											}
											
											// The payment table is dropped before payment_methods
											// is read, so a reply without that key leaves it
											// empty, and an empty array also leaves it empty.
											db.dropPaymentTable();
											
											JSONArray paymentArray = data.getJSONArray("payment_methods");
											
											if(paymentArray.length() != 0)
											{
											   for (int i = 0; i < paymentArray.length(); i++) 
											   {
													JSONObject payment = new JSONObject();
													payment = paymentArray.getJSONObject(i);
													
													String method_id = payment.getString("method_id");
													String payment_method = payment.getString("payment_method");
													String type = payment.getString("type");
													db.addPayment(Integer.parseInt(method_id), payment_method,type);
												}
											}
										   
										   JSONArray bank_accountsArray = data.getJSONArray("bank_accounts");
												
												// Bank accounts are rebuilt from scratch each run,
												// and the serialized list is written even when it is
												// empty, which clears the stored accounts.
												bankAccountList.clear();
												
												if (bank_accountsArray.length()  > 0) {
													
													for (int i = 0; i < bank_accountsArray.length(); i++) {
														
														JSONObject items = bank_accountsArray.getJSONObject(i);
														
														String bank_account = items.getString("bank_account");
														String bank_account_id = items.getString("bank_account_id");
														
														BankAccount bankAccount = new BankAccount(bank_account,bank_account_id);
														bankAccountList.add(bankAccount);
												}
													
												}
												try {
										            // The list is serialized into the "bank_accounts"
										            // preference through PreferenceConnector; an
										            // IOException from serializing is only printed.
										            PreferenceConnector.writeString(context, "bank_accounts", ObjectSerializer.serialize(bankAccountList));
										            editor.commit();
										        } catch (IOException e) {
										            e.printStackTrace();
										        }
												
									} 
									catch (JSONException e) 
									{
										e.printStackTrace();
									}
						
				}
				
				break;
				
				case 3:
					Log.e("case 3", "handleintent");
					downloadvalidation = new Connection(context);
					String CountryData = ",\"auth_key\":\"" + prefs.getString("AUTH_KEY", "1")
						+ "\",\"data\":{}} }";							
						// Countries use the same app URL and empty data payload as case 2, and a
						// code other than 1 is ignored without a message.
						int countrySuccess = downloadvalidation.doValidation("get_countries", CountryData, prefs.getString("app_url", ""));	
							
						if (countrySuccess == 1){
								try {
									
									root = Connection.json.getJSONObject("root");
									data = root.getJSONObject("data");
									
									JSONArray countryArray = data.getJSONArray("countries");
									
									// As with categories, the currency table is cleared only when
									// at least one country comes back, and each entry adds one
									// country and currency pair.
									if(countryArray.length() != 0)
									{
										db.dropCurrencyTable();
										
									for (int i = 0; i < countryArray.length(); i++) 
									{
										JSONObject countryJson = new JSONObject();
										countryJson = countryArray.getJSONObject(i);
										String country = countryJson.getString("country");
										String currency = countryJson.getString("currency");
										
										
										db.addCurrency(country,currency);
									}
									}
									
				
				} catch (JSONException e) {
				e.printStackTrace();
				}
			} 
 
 
			break;
			
			
			//get_company_user_receipts
			case 4:
				
				
				Log.e("case 4", "handleintent");
				downloadvalidation = new Connection(context);
				// Company receipts follow the same flow as case 1, but they go to the user bill
				// table and do not update the stored default currency.
				if(downloadvalidation.isNetworkAvailable(context)){
					prefs = PreferenceManager.getDefaultSharedPreferences(context);
					
					downloadvalidation = new Connection(context);
 					editor = prefs.edit();
 					
							try {
								// This case uses the same LAST_UPDATE_TIME cursor as case 1, so
								// running either one moves the start point for the other.
								data_download = ",\"auth_key\":\"" + prefs.getString("AUTH_KEY", "1")
					    					   + "\",\"data\":{"+"\"last_updated_time\":\"" + prefs.getString("LAST_UPDATE_TIME", Attributes.start_time)  +"\"}} }";	
								success = downloadvalidation.doValidation("get_company_user_receipts", data_download, prefs.getString("app_url", ""));	
							} catch (Exception e) {
							}
					if (success == 1) {
						try {
					
								root = Connection.json.getJSONObject("root");
								data = root.getJSONObject("data");
								// The records sit under "records" here, not "expenses" as in case
								// 1; an empty array again breaks out of the whole switch.
								JSONArray recordsArray = data.getJSONArray("records");
								
								if(recordsArray.length() == 0){
									break;
								}
								
								for (int i = 0; i < recordsArray.length(); i++)
								{
									JSONObject record = new JSONObject();
									
									record = recordsArray.getJSONObject(i);
									
									String modified_on_millis = record.getString("modified_on_millis");
									String created_on = record.getString("created_on");
									String modified_on = record.getString("modified_on");
									String receipt_id = record.getString("receipt_id");
									String bill_key = record.getString("receipt_key");
									String bill_store = record.getString("store_name");
									         bill_store = bill_store.trim().replace("'", "''");
									String bill_amount = record.getString("amount");
									         bill_amount = bill_amount.trim().replace("'", "''");
									String bill_date = record.getString("date_purchase");
									         bill_date = bill_date.trim().replace("'", "''");
									Double isProcessed = record.getDouble("is_processed");
									String user_folder = record.getString("user_folder");
									String currency_iso = record.getString("currency_id");
									String category_id = record.getString("category_id");
									Double isDeleted = record.getDouble("is_deleted");
									String is_synced = record.getString("is_synced");
									String is_approved = record.getString("is_approved");
									String is_integrated = record.getString("is_integrated");
									String integration_partner_name = record.getString("integration_partner_name");
									String active_vat_percentage = record.getString("active_vat_percentage");
									editor.putString("AVAT", active_vat_percentage);
									editor.commit();
									String user_default_currency = record.getString("user_default_currency");
									String vat_percentage = record.getString("vat_percentage");
									String vat_qualify = record.getString("vat_qualified");
									String net_expense = record.getString("net_expense");
									String vat_amount = record.getString("vat_amount");
									String user_id = record.getString("user_id");
									String email = record.getString("email");
									String name = record.getString("name");
									String payment_id = record.getString("payment_method");
									String comments = record.getString("comments");
									String admin_name = record.getString("admin_name");
									String item_name = record.getString("item_name");
									String bank_account_id = record.getString("bank_account_id");
									String is_fuel = record.getString("is_fuel");
									String fuel_type =record.getString("fuel_type");
									String fuel_rate = record.getString("fuel_rate");
									String fuel_quantity = record.getString("fuel_quantity");
									String fuel_amount = record.getString("fuel_amount");
									String is_paid = record.getString("is_paid");
									String project_id = record.getString("project_id");
									
									// As in case 1, the cursor is committed per record before the
									// database write, so the last record read sets the next start
									// point.
									editor.putString("LAST_UPDATE_TIME",modified_on_millis);
									editor.commit();
									
										
											if(isProcessed == 1)
											{
												if(isDeleted !=1)
												{
												
													// The user id, email and name from the record go to
													// setAllUserBills, which case 1's call does not
													// receive.
													db.setAllUserBills("0",created_on,modified_on,bill_key,receipt_id,bill_store,bill_amount,bill_date,user_folder,"0",currency_iso,category_id,flag,is_synced,is_approved,is_integrated,integration_partner_name,user_default_currency,active_vat_percentage,vat_percentage,vat_qualify,net_expense,vat_amount,user_id,email,name,payment_id,comments,admin_name,item_name,bank_account_id,is_fuel,fuel_type ,fuel_rate,fuel_quantity,fuel_amount,is_paid,project_id);
													
												}
												else{
													// Deleted company receipts are removed by
													// receipt_id, whereas case 1 deletes by receipt key.
													db.deleteUserReceipt(receipt_id);
												}
											}									
											if(record.has("item_array"))
									{
											JSONArray itemArray = record.getJSONArray("item_array");
											
											if(itemArray.length() != 0)
											{
												for (int j = 0; j < itemArray.length(); j++)
												{
													JSONObject items = new JSONObject();
													
												items =  itemArray.getJSONObject(j);
												// Each item must carry all fields; only deletions are applied here
												String item_Name = items.getString("item_name");
												String receipt_item_id =items.getString("receipt_item_id");
												String item_amount = items.getString("amount");
												String item_vatqualified = items.getString("vat_qualified");
												String item_vatamount = items.getString("vat_amount");
												String item_netexpense = items.getString("net_expense");
												String item_vatpercentage = items.getString("vat_percentage");
												String item_issynced = items.getString("is_synced");
												Double item_isdeleted = items.getDouble("is_deleted");
												String itemCreated_on = record.getString("created_on");
												
												// Items that are not marked deleted are read but not
												// stored by this case.
												if(item_isdeleted == 1)
												{
													db.deleteUserReceipt_Items(receipt_item_id);
												}
											}
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} 
						else if (success == 0) 
						{
							Attributes.status_message="Something went wrong. Please log in and continue";
						}
						else if (success == -4) 
						{
							Attributes.status_message="You have reached your monthly limit or image upload. Please upgrade your plan";
							editor.putBoolean("MONTHLY_UPGRADE", true);
							editor.commit();
						}
			}
			else{
									Attributes.status_message = "Please check your internet connection";
								}
				break;
					
				
				case 5:
					
					
					Log.e("case 5", "handleintent");
					downloadvalidation = new Connection(context);
					if(downloadvalidation.isNetworkAvailable(context)){
								prefs = PreferenceManager.getDefaultSharedPreferences(context);
								
								downloadvalidation = new Connection(context);
		 						editor = prefs.edit();
		 				
								try {
									data_download = ",\"auth_key\":\"" + prefs.getString("AUTH_KEY", "1")
					    					+ "\",\"data\":{}} }";
									// Timesheets go to the URL stored under "timesheet_URL", not
									// "app_url", and no last-update cursor is sent.
									success = downloadvalidation.doValidation("get_latest_timesheets", data_download, prefs.getString("timesheet_URL", ""));	
								} catch (Exception e) {
								}
						if (success == 1) {
							try {
								root = Connection.json.getJSONObject("root");
								data = root.getJSONObject("data");
								JSONArray timesheetarray = data.getJSONArray("timesheet");
								// Both timesheet tables are cleared as soon as a successful reply
								// arrives, before the "timesheet" array is walked.
								db.deleteTimesheetTable();
								db.deleteTimesheethourTable();
								
								// Each element is copied into a new JSONObject through its string
								// form, and its numeric fields are read as strings and parsed as
								// ints.
								for (int k = 0;k<timesheetarray.length();k++)
								{
								    JSONObject arrayobj = new JSONObject(timesheetarray.get(k).toString());
								  
								    int timesheet_id = Integer.parseInt(arrayobj.getString("timesheet_id"));
								    int project_id = Integer.parseInt(arrayobj.getString("project_id"));
								    int client_id = Integer.parseInt(arrayobj.getString("client_id"));
								    int user_project_id = Integer.parseInt(arrayobj.getString("user_project_id"));
								    String task_details = arrayobj.getString("task_details");
								    int timesheet_week_id = Integer.parseInt(arrayobj.getString("timesheet_week_id"));
								    int is_deleted = Integer.parseInt(arrayobj.getString("is_deleted"));
								    int is_approved = Integer.parseInt(arrayobj.getString("is_approved"));
								    String timesheet_date = arrayobj.getString("timesheet_date");
								    String sign_in = arrayobj.getString("start_time");
								    String sign_out= arrayobj.getString("end_time");
								    int timesheet_server_id = Integer.parseInt(arrayobj.getString("timesheet_id"));
								    
								     JSONArray hour =arrayobj.getJSONArray("hour_id");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} 
						else if (success == 0) 
						{
							Attributes.status_message="Something went wrong. Please log in and continue";
						}
						else if (success == -4) 
						{
							Attributes.status_message="You have reached your monthly limit or image upload. Please upgrade your plan";
							editor.putBoolean("MONTHLY_UPGRADE", true);
							editor.commit();
						}
					}
					else
					 {
						Attributes.status_message = "Please check your internet connection";
					 }
				break;
				
				case 6:
					
					
					Log.e("case 6", "handleintent");
					downloadvalidation = new Connection(context);
					if(downloadvalidation.isNetworkAvailable(context)){
								prefs = PreferenceManager.getDefaultSharedPreferences(context);
								
								downloadvalidation = new Connection(context);
		 						editor = prefs.edit();
		 		
								try {
									data_download = ",\"auth_key\":\"" + prefs.getString("AUTH_KEY", "1")
														  + "\",\"data\":{"+"\"last_updated_time\":\"" + prefs.getString("LAST_UPDATE_TIME", Attributes.start_time)  +"\"}} }";	
									// The stored cursor is sent here, but this case does not
									// update it afterwards.
									success = downloadvalidation.doValidation("get_client_project_data", data_download, prefs.getString("app_url", ""));
								} catch (Exception e) {
								}
								
						if (success == 1) {
							
							// The old clients and projects are replaced only by a successful reply.
							db.deleteClientTable();
							db.deleteProjecTable();
							try {
							
								root = Connection.json.getJSONObject("root");
								data = root.getJSONObject("data");
								
								JSONArray clientarray = data.getJSONArray("clients");
							
							// Each client gets only its id, name and deleted flag from the reply;
							// the other constructor arguments are fixed zeros.
							for (int j = 0;j<clientarray.length();j++){
								
								    JSONObject arrayobj = new JSONObject(clientarray.get(j).toString());
									int client_id = Integer.parseInt(arrayobj.getString("client_id"));
									String client_name = arrayobj.getString("client_name");
									String is_deleted = arrayobj.getString("is_deleted");
									
								 	// is_deleted is kept as the server's string instead of being
								 	// parsed, so deleted clients are still inserted with that
								 	// flag.
								 	Client client = new Client(client_id,0,client_name,0L,0L,is_deleted,0,0);
								
								db.insertClientTable(client);
								
							}

						
							JSONArray projectarray = data.getJSONArray("projects");
							for (int k = 0;k<projectarray.length();k++)
							{
							    JSONObject arrayobj = new JSONObject(projectarray.get(k).toString());
							    int project_id = Integer.parseInt(arrayobj.getString("project_id"));
							    int client_id = Integer.parseInt(arrayobj.getString("client_id"));
							    int user_project_id = Integer.parseInt(arrayobj.getString("user_project_id"));
							    String project_name = arrayobj.getString("project_name");
							    String project_code = arrayobj.getString("project_code");
							    String project_description = arrayobj.getString("project_description");
							    
								// Projects keep id, client link, user project id, name, code and
								// description; the remaining fields are an empty string and zeros.
								Projects project = new Projects(project_id,client_id,user_project_id,project_name,project_code,project_description,"",0L,0L,0,0);
								 db.insertProjectTable(project);
							}
							
							} catch (JSONException e) {
							e.printStackTrace();
							}
						} 
						else if (success == 0) 
						{
							Attributes.status_message="Something went wrong. Please log in and continue";
						}
						else if (success == -4) 
						{
							Attributes.status_message="You have reached your monthly limit or image upload. Please upgrade your plan";
							editor.putBoolean("MONTHLY_UPGRADE", true);
							editor.commit();
						}
					}
					else
					 {
						Attributes.status_message = "Please check your internet connection";
					 }
					// This is the last case, so an id outside 1 to 6 leaves the switch without any
					// request being sent.
					break;
						
					
		}
  }
		    
	}
