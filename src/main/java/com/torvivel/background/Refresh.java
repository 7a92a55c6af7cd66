/*
 * Sends a get_user_expenses_mileage request with the stored auth key and last update time, then
 * gives the result code to the activity and opens the login screen when the code is -2. The
 * request goes to the app_url that ServerSetting writes through PreferenceConnector.
 */
package com.torvivel.background;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.zaltavel.torvivel.R;
import com.torvivel.ActivityLogin;
import com.torvivel.constants.Attributes;
import com.torvivel.interfaces.ManageResponse;
import com.torvivel.json.Connection;
import com.torvivel.prefrences.PreferenceConnector;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Refresh extends AsyncTask<String, Void, Integer> {
	Activity mActivity;
	Connection mFolderValidation;
	ManageResponse mManageResponse;
	ProgressDialog Pd;
	public Refresh(Activity activity){
		mActivity=activity;
		mFolderValidation=new Connection(activity);
		// Fails with ClassCastException unless the activity implements ManageResponse.
		mManageResponse=(ManageResponse)activity;
	}
    protected Integer doInBackground(String... params) {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
    	// A missing LAST_UPDATE_TIME falls back to Attributes.start_time; a stored value that is
    	// not a whole number makes parseLong throw on the background thread.
    	long last_updatedTime=Long.parseLong(prefs.getString("LAST_UPDATE_TIME", Attributes.start_time));
    	Calendar syncCalendar=Calendar.getInstance();
    	SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyymmddhhmmss");

		// Publishes a status text in the static Attributes.status_message before the request
		// starts.
		Attributes.status_message=mActivity.getString(R.string.label_receipts_being_downloading);
		// Example: with AUTH_KEY k and LAST_UPDATE_TIME 20 the payload is
		// ,"auth_key":"k","data":{"last_updated_time":"20"}} }, a fragment that opens with a comma
		// rather than a complete JSON object.
		String data_billRecods=",\"auth_key\":"+"\""+PreferenceConnector.readString(mActivity,"AUTH_KEY")+"\""+",\"data\":{\"last_updated_time\":"+"\""+prefs.getString("LAST_UPDATE_TIME",last_updatedTime+"")+"\""+"}} }";
		return mFolderValidation.doValidation("get_user_expenses_mileage",data_billRecods,PreferenceConnector.readString(mActivity,"app_url"));
		
		
    	
    }
    protected void onPostExecute(final Integer success) {
    	// The activity receives every result, including -2, before the login screen is opened.
    	mManageResponse.manageResponse(success);
    	if(success==-2){
			Intent intent=new Intent(mActivity,ActivityLogin.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.putExtra("loginfailure","loginfail");
			intent.putExtra("login_status", "-2");
			mActivity.startActivity(intent);
		}
    }
}
