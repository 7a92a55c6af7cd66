/*
 * Marks one expense as deleted on the expense service and, once the service confirms, removes it
 * from the local database. The expense's fields are copied into a data object with is_deleted
 * forced to "1". That object is wrapped with app identification and the stored auth key under
 * "root", then posted as the form field "data" alongside method "update_expense". Only a reply
 * with root.status 1 triggers the local hard delete by the expense's _id; on any other status or
 * any exception the local row is left as it was. The call blocks on the network, so it has to run
 * off Android's main thread.
 */
package com.torvivel;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.torvivel.bean.ReceiptDetails;
import com.torvivel.database.MyDatabaseHelper;
import com.torvivel.json.JsonParser;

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
import org.json.JSONObject;

public class SyncDeleteExpenseToDatabase {
    /**
     * JSON building and the request both run inside the outer try, so a JSONException while
     * building skips the request but still reaches the finally that shuts down the client.
     */
    public void webServiceCall(final Context activity, ReceiptDetails detailsObj){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        String app_url = "https://mobile.expense-service.example/expense/ng_service.cfm?requesttimeout=999999";
        HttpClient httpclient = new DefaultHttpClient();
        JSONObject obj = new JSONObject();
        JSONObject root_obj = new JSONObject();
        JSONObject data_obj = new JSONObject();
        try {
            data_obj.put("receipt_key", detailsObj.getReceipt_key());
            data_obj.put("receipt_uid", detailsObj.getReceiptItemUid());
            data_obj.put("is_processed", detailsObj.getIs_processed());
            // Sent as a literal regardless of the expense's stored flag; this is what turns the
            // update call into a delete.
            data_obj.put("is_deleted", "1");
            data_obj.put("vat_qualified", detailsObj.getVatQualified());
            data_obj.put("vat_percentage", detailsObj.getVatPercentage());
            data_obj.put("store_name", detailsObj.getStore());
            data_obj.put("amount", detailsObj.getAmount());
            data_obj.put("date_purchase", detailsObj.getDate());
            data_obj.put("is_fuel", detailsObj.getIs_fuel());
            data_obj.put("is_paid", detailsObj.getIs_paid());
            data_obj.put("item_name", detailsObj.getItemName());
            data_obj.put("user_folder", detailsObj.getFolder_name());
            data_obj.put("active_vat_percentage", detailsObj.getActiveVatPercentage());
            data_obj.put("vat_amount", detailsObj.getVatAmount());
            data_obj.put("net_expense", detailsObj.getNetExpense());
            data_obj.put("fuel_type", detailsObj.getFuel_type());
            data_obj.put("fuel_quantity", detailsObj.getFuel_quantity());
            data_obj.put("fuel_amount", detailsObj.getFuel_amount());
            data_obj.put("fuel_rate", detailsObj.getFuel_rate());
            // The description is filled from the item name, the same value already sent as
            // item_name.
            data_obj.put("description", detailsObj.getItemName());
            data_obj.put("folder_name", detailsObj.getFolder_name());
            data_obj.put("currency_id", detailsObj.getCurrencyId());
            data_obj.put("category_id", detailsObj.getCategory_id());
            data_obj.put("bank_account_id", detailsObj.getBank_account_id());
            data_obj.put("project_id", detailsObj.getProject_id());
            // org.json's put with a null value removes the key rather than storing JSON null, so
            // neither image field appears in the request.
            data_obj.put("image_name", null);
            data_obj.put("image_original", null);
            // put replaces any existing value for a key, so these repeat the earlier folder_name
            // and user_folder entries with the same value.
            data_obj.put("folder_name", detailsObj.getFolder_name());
            data_obj.put("user_folder", detailsObj.getFolder_name());
            data_obj.put("receipt_format", "png");
            data_obj.put("is_approved",detailsObj.getIs_approved());
            root_obj.put("appversion", "5");
            root_obj.put("appid", "YOUR_APP_ID");
            root_obj.put("appname", "ExpenseApp");
            // Falls back to an empty string when no key has been saved, so the request is still
            // sent and the server's reply decides the outcome.
            root_obj.put("auth_key", sharedPrefs.getString("AUTH_KEY", ""));
            root_obj.put("data", data_obj);
            // The service expects the whole payload nested under a single "root" key.
            obj.put("root",root_obj);
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>(2);
            nameValuePairs.add(new BasicNameValuePair("method", "update_expense"));
            nameValuePairs.add(new BasicNameValuePair("data", obj.toString()));
            // log only the expense data, the request also carries the auth key
            Log.d("nameValuePairs", "" + data_obj);
            HttpPost httppost = new HttpPost(app_url);
            HttpEntity entity;
            int sucessStatus;
            try {
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                HttpResponse response = httpclient.execute(httppost);
                entity = response.getEntity();
                if (entity != null) {
                    InputStream inputStream = entity.getContent();
                    JsonParser jsonparser = new JsonParser();
                    // getJSONObject and getInt throw if "root" or "status" is missing, which lands
                    // in the inner catch and skips the delete.
                    JSONObject json = jsonparser.jsonParser(inputStream);
                    inputStream.close();
                    JSONObject rootjson = json.getJSONObject("root");
                    Log.e("rootjson FolderList class", rootjson + "");

                    sucessStatus = rootjson.getInt("status");
                    // Only a confirmed status of 1 removes the row; a status of 0, for example,
                    // keeps it locally.
                    if(sucessStatus == 1){
                        // A failure in the local delete is logged and swallowed, so the
                        // server-side deletion stands while the local row may remain.
                        try {
                            MyDatabaseHelper mdHelper = new MyDatabaseHelper();
                            mdHelper.hardDeleteExpense(activity,detailsObj.get_id());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including failures, so the client's connections are released
            // after each call.
            httpclient.getConnectionManager().shutdown();
        }
    }
}
