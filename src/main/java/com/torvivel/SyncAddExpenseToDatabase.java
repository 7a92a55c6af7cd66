/*
 * Posts an expense as a UTF-8 form to the given URL and uses the status in the reply's root object
 * to update the local expense row identified by _id. A status of -12 sets only the sync flags.
 * Otherwise, if the reply has a data object, the server's receipt uid, integration fields and sync
 * flag are added, but they are written only when the status is 1. Any exception before that update
 * leaves the row unchanged.
 */
package com.torvivel;

import android.content.Context;
import android.util.Log;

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

public class SyncAddExpenseToDatabase {

	/**
	 * Static and shared across all callers; it counts requests that returned a response, whether
	 * or not that response has a body.
	 */
	public static int counter = 0;

	void webServiceCall(Context activity, String url,
			ArrayList<NameValuePair> nameValuePairs, int _id) {
		HttpClient httpclient = new DefaultHttpClient();
		// A null or empty URL skips the request, so nothing is posted or updated.
		if (url != null && !url.isEmpty()) {

			HttpPost httppost = new HttpPost(url);
			
			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity;
				counter++;

				if ((entity = response.getEntity()) == null) {
					Log.e("entitiy", "entitiy null");

				} else {

					JsonParser jsonparser = new JsonParser();
					InputStream instream = entity.getContent();
					JSONObject json = jsonparser.jsonParser(instream);
					instream.close();
					JSONObject rootjson = json.getJSONObject("root");
					Log.e("server response", rootjson.toString());
					int status_code = rootjson.getInt("status");
					JSONObject dataToUpdate = new JSONObject();
					// For -12, the row gets the same two flags as a success, isSyncedToServer "1"
					// and updateExpense "0", but no server fields.
					if (status_code == -12) {
						{
							dataToUpdate.put("isSyncedToServer", String.valueOf(1));
							dataToUpdate.put("updateExpense", String.valueOf(0));
							MyDatabaseHelper mdbHelper = new MyDatabaseHelper();
							mdbHelper.updateExpenseIfAddSucessful(activity,dataToUpdate,_id);
						}
	
						
					} else {
						// The message itself is not used, but getString throws if it is missing,
						// which skips the update.
						String mMessage = rootjson.getString("message");
						if (rootjson.has("data")) {
							JSONObject data_obj = rootjson
									.getJSONObject("data");
							String mReceiptId = data_obj.getString("receipt_uid");
							dataToUpdate.put("receipt_uid" , mReceiptId);
							dataToUpdate.put("integration_partner_name",data_obj.getString("integration_partner_name"));
							dataToUpdate.put("is_integrated",data_obj.getString("is_integrated"));
							dataToUpdate.put("is_synced", data_obj.getString("is_synced"));
							dataToUpdate.put("isSyncedToServer", String.valueOf(1));
							dataToUpdate.put("updateExpense", String.valueOf(0));
							// The fields above are gathered for any status other than -12, but
							// only status 1 writes them to the row.
							if (status_code == 1) {
								try {
								    MyDatabaseHelper mdbHelper = new MyDatabaseHelper();
								    mdbHelper.updateExpenseIfAddSucessful(activity,dataToUpdate,_id);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The connection manager is shut down whether the request succeeded or threw.
				httpclient.getConnectionManager().shutdown();
			}
		}

	}

}
