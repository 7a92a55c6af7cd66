/*
 * Asks the server for the account's server address, derives the service endpoints from it, stores
 * them, and chains a LoggingTask that logs in against the new app_url with the same login data and
 * connection. Outcomes are read from the static Connection.json, except that a status other than 1
 * passes the returned code straight to LoginResponse. Any parse error reports -6.
 */
package com.torvivel.background;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zaltavel.torvivel.R;
import com.torvivel.ActivityLogin;
import com.torvivel.interfaces.LoginResponse;
import com.torvivel.json.Connection;
import com.torvivel.prefrences.PreferenceConnector;

import org.json.JSONObject;

public class ServerSetting extends AsyncTask<String, Void, Integer> {

	Connection loginValidation;
	String loginData;
	Activity mActivity;
	LoginResponse mLoginResponse;

	public ServerSetting(Activity activity, String data,
			Connection loginValidation) {
		mActivity = activity;
		loginData = data;
		this.loginValidation = loginValidation;
		// The activity must implement LoginResponse or this cast throws.
		mLoginResponse = (LoginResponse) mActivity;
	}

	@Override
	protected Integer doInBackground(String... params) {
		// params[0] is the URL to call; the resource label is passed as the first doValidation
		// argument.
		return loginValidation.doValidation(mActivity.getString(R.string.label_server_url),loginData, params[0]);
	}

	@Override
	protected void onPostExecute(final Integer success) {
		try {
			JSONObject user_json_object = Connection.json.getJSONObject("root");

			Log.e("Server_Setting_Response", "" + user_json_object);

			if (user_json_object.getInt("status") == 1) {

				JSONObject data = user_json_object.getJSONObject("data");

				if (data.has("server_url")) {

					String app_URL, thumbImage_URL, viewImage_URL, freeagent_URL, ocr_URL, timesheet_URL, mileage_URL;

					String link = data.getString("server_url").replaceAll(
							"[^\\x20-\\x7e]", "");
					link = link.trim();

					System.out.println("server_url===" + link);

					// Removes every character outside printable ASCII 0x20 to 0x7E, so embedded
					// newlines or tabs vanish, and trim then drops surrounding spaces; a value
					// ending in a tab and a space ends up with neither.
					String server_url = data.getString("server_url").replaceAll(
							"[^\\x20-\\x7e]", "");
					server_url = server_url.trim();

					// With server_url S, app_url becomes
					// S/torvivel/ng_service.cfm?requesttimeout=999999; the other endpoints hang off
					// the same prefix.
					app_URL = server_url + "/torvivel/ng_service.cfm"+ "?requesttimeout=999999";
					viewImage_URL = server_url+ "/torvivel/viewimage3.cfm?issmall=true&authkey=";
					thumbImage_URL = server_url+ "/torvivel/viewimage.cfm?auth_key=";
					freeagent_URL = server_url+ "/torvivel/integrate_freeagent.cfm?auth_key=";
					timesheet_URL = server_url+ "/torvivel/timesheet_service.cfm";
					mileage_URL = server_url + "/torvivel/mileage_service6.cfm";
					ocr_URL = server_url + "/torvivel/run_ocr.cfm";

					// Each URL goes both into the default SharedPreferences and through
					// PreferenceConnector; readers such as Refresh use PreferenceConnector, so key
					// spellings like the lowercase mileage_url must match exactly.
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
					SharedPreferences.Editor edit = preferences.edit();

					edit.putString("app_url", app_URL);
					edit.putString("viewImage_URL", viewImage_URL);
					edit.putString("thumbImage_URL", thumbImage_URL);
					edit.putString("freeagent_URL", freeagent_URL);
					edit.putString("timesheet_URL", timesheet_URL);
					edit.putString("ocr_URL", ocr_URL);
					edit.putString("mileage_url", mileage_URL);
					edit.commit();

					PreferenceConnector.writeString(mActivity, "app_url",app_URL);
					PreferenceConnector.writeString(mActivity, "thumbImage_URL",thumbImage_URL);
					PreferenceConnector.writeString(mActivity, "viewImage_URL",viewImage_URL);
					PreferenceConnector.writeString(mActivity, "freeagent_URL",freeagent_URL);
					PreferenceConnector.writeString(mActivity, "ocr_URL",ocr_URL);
					PreferenceConnector.writeString(mActivity, "mileage_url",mileage_URL);
					PreferenceConnector.writeString(mActivity, "timesheet_URL",timesheet_URL);

					// The new task reuses loginData and the same Connection, and is pointed at the
					// app_url read back from PreferenceConnector.
					LoggingTask login = new LoggingTask(mActivity, loginData,loginValidation);
					login.execute(PreferenceConnector.readString(mActivity,"app_url"));

				} else if (user_json_object.getInt("success") == -2) {

					Intent intent = new Intent(mActivity, ActivityLogin.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					intent.putExtra("loginfailure", "loginfail");
					intent.putExtra("login_status", "-2");
					mActivity.startActivity(intent);
					// finish() removes the current activity, so going back from the login screen
					// does not return here.
					mActivity.finish();
				}

			} else {
				mLoginResponse.loginResponse(success);
			}

		} catch (Exception e) {
			e.printStackTrace();
			mLoginResponse.loginResponse(-6);
		}
	}
}
