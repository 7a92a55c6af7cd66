/*
 * Posts a prepared expense update to the service URL saved in preferences and, when the service
 * accepts it, writes the server's sync details back onto the local expense row. The caller
 * supplies the form fields ready to send; this method only encodes and posts them, parses
 * root.status and root.message, and reads root.data for the receipt id and integration flags. The
 * local update runs only when the reply carries data, the status is 1 and _id is positive. It
 * performs blocking network I/O and so belongs off the main thread.
 */
package com.torvivel;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zaltavel.torvivel.R;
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
import org.json.JSONObject;

public class SyncUpdateExpenseToDatabase {


    void webServiceCall(final Context activity,final String mJsonStringToSend
            ,ArrayList<NameValuePair> nameValuePairs,final int _id){
        HttpEntity entity;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The URL comes from the "app_url" preference; there is no fallback address here.
        String app_url = sharedPrefs.getString("app_url", null);
        String mAction = activity.getString(R.string.update_expense);
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(app_url);
        try {
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpResponse response = httpclient.execute(httppost);
            entity = response.getEntity();
            int sucessStatus;
            if (entity != null) {
                InputStream inputStream = entity.getContent();
                JsonParser jsonparser = new JsonParser();
                JSONObject json = jsonparser.jsonParser(inputStream);
                inputStream.close();
                JSONObject rootjson = json.getJSONObject("root");
                Log.e("rootjson FolderList class", rootjson + "");
                sucessStatus = rootjson.getInt("status");
                // getString throws when "message" is absent, so a reply without it skips the local
                // update through the outer catch.
                String rResponceMessage = rootjson.getString("message");
                if (rootjson.has("data")) {
                    JSONObject data_obj = rootjson.getJSONObject("data");
                    Log.e("data_obj====", rootjson + "");
                    String mReceiptId = data_obj.getString("receipt_uid");
                    JSONObject data = new JSONObject();
                    data.put("receipt_uid", mReceiptId);

                    data.put("integration_partner_name", data_obj.getString("integration_partner_name"));
                    data.put("is_integrated", data_obj.getString("is_integrated"));
                    data.put("is_synced", data_obj.getString("is_synced"));
                    // Sets the local flags to synced ("1") and no pending update ("0"), both
                    // stored as strings.
                    data.put("isSyncedToServer", String.valueOf(1));
                    data.put("updateExpense", String.valueOf(0));
                    // An _id of 0 or below names no local row, so the update is skipped then even
                    // on status 1.
                    if (sucessStatus == 1 && _id>0){
                        try {
                            MyDatabaseHelper mdbHelper = new MyDatabaseHelper();
                            mdbHelper.updateExpenseIfAddSucessful(activity, data,_id);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Releases the client's connections whether or not the request succeeded.
            httpclient.getConnectionManager().shutdown();
        }
    }
}
