/*
 * Posts JSON requests to a server and turns the reply into an integer status, keeping session data
 * in the app's default shared preferences. The constructor builds a request header from stored app
 * details and sets a static preferences editor. doValidation then sends the method name and the
 * header plus input as form fields, and stores the parsed reply in the static json field.
 * validateJson copies user details from such a reply into Attributes and the auth key into
 * preferences, so a Connection must be constructed before it is called. isNetworkAvailable is a
 * separate connectivity check.
 */
package com.torvivel.json;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import com.torvivel.constants.Attributes;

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
import org.json.JSONException;
import org.json.JSONObject;

public class Connection {
	/**
	 * Holds the last parsed reply; it is shared across instances and overwritten by each
	 * doValidation call that gets a body.
	 */
	public static JSONObject json = null;
	/**
	 * Replaced by each constructor call; validateJson writes through it, so it is null until some
	 * Connection exists.
	 */
	public static SharedPreferences.Editor editor;
	SharedPreferences prefs;
	JsonParser jsonparser= new JsonParser();
	String header, server_method;
	static List<NameValuePair> nameValuePairs;
	StringBuilder request;
	static String name;
	public static int userID,authKey;
	public static int id;
	int status;

	public Connection(Context ctx) {
		prefs=PreferenceManager.getDefaultSharedPreferences(ctx);
		editor=prefs.edit();

		// Leaves the root object and the JSON text open, so the input passed to doValidation must
		// continue and close them.
		header = "{  \"root\": { \"appid\":\""+prefs.getString("APP_ID", "YOUR_APP_ID")+"\",\"appname\":\""+prefs.getString("APP_NAME", "ExampleApp")+"\","
				+ " \"appversion\":\""+prefs.getString("APP_VERSION","5")+"\" ";
	}

	public int doValidation(String method,String input,String url) {
		int result = 0;
		request = new StringBuilder();
		nameValuePairs = new ArrayList<NameValuePair>(2);
		
		server_method=method;

		request.append(header).append(input);
		

		nameValuePairs.add(new BasicNameValuePair("method", server_method.trim()));
		nameValuePairs.add(new BasicNameValuePair("data", request.toString().trim()));
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url.trim());

		try {
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			httppost.setHeader("host", httppost.getURI().getAuthority());

			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			// A reply with no body gets the same code as a failed request.
			if (entity == null)
				result = -6;
			else {
				InputStream inputstream = entity.getContent();

				json = jsonparser.jsonParser(inputstream);				
				inputstream.close();

				JSONObject rootjson = json.getJSONObject("root");

				// only the status is logged; the response may carry the auth key
				Log.e("rootjson connection class", "status: " + rootjson.opt("status"));


				// A reply without a status counts as success and returns 1, while a missing root
				// throws and ends up as -6.
				if(rootjson.has("status")){
					status=rootjson.getInt("status");

					result = status;
				}

				else 
					result = 1;

			}
		} catch (Exception e) {
			e.printStackTrace();
			// Network, encoding and JSON errors all give -6.
			result = -6;
		}

		return result;

	}
	public static void validateJson(JSONObject json) {
		try {
			JSONObject rootjson = json.getJSONObject("root");
			// Only status 1 is applied; any other status leaves the stored values unchanged.
			if (rootjson.getInt("status") == 1) {

				JSONObject datajson = rootjson.getJSONObject("data");

				if(datajson.has("userid"))
					Attributes.sever_userID = datajson.getString("userid");
				if(datajson.has("name"))
					Attributes.server_name = datajson.getString("name");
				if(datajson.has("auth_key"))
					editor.putString("AUTH_KEY", datajson.getString("auth_key"));
				// Commits even when the reply carried no auth key.
				editor.commit();
				
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	public boolean isNetworkAvailable(Context context){
		 
	    ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	 
	    if (connectivity != null){ 
	        NetworkInfo[] info = connectivity.getAllNetworkInfo();
	 
	        // Returns true as soon as any network reports the CONNECTED state.
	        if (info != null) 
	            for (int i = 0; i < info.length; i++) 
	                if (info[i].getState() == NetworkInfo.State.CONNECTED)
	                {
	                    return true;
	                }
	    }
	 
	    return false;
	}
}
