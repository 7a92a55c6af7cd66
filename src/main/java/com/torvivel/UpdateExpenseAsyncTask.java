/*
 * Background task that sends an expense update to the service and, on success, writes the server's
 * receipt id and sync flags into the local record. The caller's request JSON is posted as form
 * field "data" with the method name from the update_expense string resource. The reply's root.data
 * values are copied into the caller's data object, which is then saved through the supplied
 * database helper under idToUpdate. doInBackground returns that data object's text when the reply
 * has a data block, and null otherwise.
 */
package com.torvivel;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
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
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UpdateExpenseAsyncTask extends AsyncTask<String, String, String> {
    /**
     * Form fields built in doInBackground; replaced on every run.
     */
    ArrayList<NameValuePair> nameValuePairs;
    JSONObject json,data;
    ProgressDialog progressDialog;
    String mAction,rResponceMessage;
    int success;
    MyDatabaseHelper mdbHelper;
    long idToUpdate;
    Context context;
    /**
     * The context must stay usable until doInBackground finishes, since it is used there for
     * preferences, resources and the database write.
     */
    public  UpdateExpenseAsyncTask(Context context,long idToUpdate,JSONObject json,JSONObject data,MyDatabaseHelper mdbHelper,String mAction){
        this.idToUpdate = idToUpdate;
        this.context = context;
        this.data = data;
        this.mdbHelper = mdbHelper;
        this.json = json;
        this.mAction = mAction;
    }

    protected String doInBackground(String... params) {
        HttpEntity entity;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String app_url = sharedPrefs.getString("app_url", null);
        // This local shadows the mAction field, so the name sent and passed to the database is the
        // resource string, not the constructor argument.
        String mAction = context.getString(R.string.update_expense);
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(app_url);
        try
        {
            nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("method", mAction));
            nameValuePairs.add(new BasicNameValuePair("data", json.toString()));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            // Making HTTP Request
            HttpResponse response = httpclient.execute(httppost);
            entity = response.getEntity();

            if (entity != null) {

                InputStream inputStream = entity.getContent();

                JsonParser jsonparser = new JsonParser();

                // This local shadows the request field json; from here on json means the server's
                // reply.
                JSONObject json = jsonparser.jsonParser(inputStream);
                inputStream.close();

                JSONObject rootjson = json.getJSONObject("root");
                Log.e("rootjson FolderList class", rootjson + "");


                // getInt and getString throw when the reply lacks status or message, which jumps
                // to the catch and returns null.
                success = rootjson.getInt("status");
                rResponceMessage = rootjson.getString("message");
                JSONObject data_obj = null;

                if (rootjson.has("data")) {
                    data_obj = rootjson.getJSONObject("data");
                    Log.e("data_obj====", rootjson + "");


                    String mReceiptId = data_obj.getString("receipt_uid");

                    // These puts modify the data object the caller passed in, so the caller's own
                    // reference sees the server values too.
                    data.put("receipt_uid", mReceiptId);

                    data.put("integration_partner_name", data_obj.getString("integration_partner_name"));
                    Log.e("integration_partner_name", data_obj.getString("integration_partner_name"));
                    data.put("is_integrated", data_obj.getString("is_integrated"));
                    Log.e("is_integrated", data_obj.getString("is_integrated"));
                    data.put("is_synced", data_obj.getString("is_synced"));
                    data.put("isSyncedToServer", String.valueOf(1));
                    Log.e("is_synced", data_obj.getString("is_synced"));
                    data.put("updateExpense", String.valueOf(0));

                // This check and the return sit inside the data branch, so a reply without data
                // skips the save and returns null even on status 1.
                if (success == 1) {
                    try {
                        // Save failures are logged and swallowed, so the task still returns the
                        // updated data text.
                        long noOfRowsAffected = mdbHelper.insertUserReceipt(context, data.toString(), mAction, idToUpdate);
                        Log.e("updated id", noOfRowsAffected+"");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return data.toString();
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
