/*
 * Background service that sends the stored registration_ID to the server URL saved in default
 * preferences as app_url. It wraps the key in a JSON envelope holding app metadata, the stored
 * auth key and a data.gcm_key field. It posts the envelope as the form fields
 * method=update_gcm_key and data. It then reads root.status and root.message from the reply for
 * logging only. IntentService handles each intent on its worker thread, one at a time, and any
 * failure is printed and swallowed with no retry.
 */
package com.torvivel.services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.torvivel.constants.Attributes;
import com.torvivel.json.JsonParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UpdateGcm extends IntentService {
	static String NAME = "DOWNLOAD SERVICE";

	public UpdateGcm() {
		super(NAME);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		SharedPreferences spx = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		// A missing app_url leaves this null, and the request then fails inside the try, where the
		// error is only logged.
		String url = spx.getString("app_url", null);
		JSONObject jsn = new JSONObject();
		JSONObject root = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			System.out.println("Attributes.registration_ID=="
					+ Attributes.registration_ID);
			Log.e("datain", "Attributes.registration_ID=="
					+ Attributes.registration_ID);
			data.put("gcm_key", Attributes.registration_ID);
			root.put("appversion", "5");
			root.put("appid", "com.zaltavel.torvivel.android");
			root.put("appname", "Torvivel");
			// An empty string is sent when no AUTH_KEY has been stored.
			root.put("auth_key", spx.getString("AUTH_KEY", ""));
			root.put("data", data);
			// The result has the shape
			// {"root":{"appversion":"5",...,"auth_key":...,"data":{"gcm_key":...}}}.
			jsn.put("root", root);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("method",
					"update_gcm_key"));
			nameValuePairs.add(new BasicNameValuePair("data", jsn.toString()));
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			// The form body is URL-encoded as UTF-8, with the whole JSON text in the single data
			// field.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			final HttpEntity entity = response.getEntity();
			InputStream inputstream = null;
			JSONObject rootjson = null, json;
			// A response without an entity is ignored.
			if (entity != null) {
				inputstream = entity.getContent();
				json = new JsonParser().jsonParser(inputstream);
				inputstream.close();
				rootjson = json.getJSONObject("root");
				Log.e("datain", rootjson + "");
				// getInt and getString throw JSONException when root lacks status or message,
				// which ends in the catch below.
				int success = rootjson.getInt("status");
				String msg = rootjson.getString("message");

				Log.e("datain", rootjson.toString());

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
