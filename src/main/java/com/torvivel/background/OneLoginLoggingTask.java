/*
 * Runs one login validation off the main thread and reports the outcome to the starting activity
 * through its LoginResponse callback. The integer from doValidation is only logged; the reported
 * code comes from the static Connection.json, so it reflects whatever that call left there.
 */
package com.torvivel.background;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.zaltavel.torvivel.R;
import com.torvivel.interfaces.LoginResponse;
import com.torvivel.json.Connection;

import org.json.JSONObject;

public class OneLoginLoggingTask extends AsyncTask<String, Void, Integer>{
	
	Connection mLoginValidation;
	String mLoginData;	
	Activity mActivity;	
	LoginResponse mLoginResponse;
	/**
	 * The activity must implement LoginResponse, or this cast throws ClassCastException before the
	 * task ever runs.
	 */
	public OneLoginLoggingTask(Activity activity,String loginData,Connection loginValidation){
		mActivity=activity;
		mLoginData=loginData;
		mLoginValidation=loginValidation;
		mLoginResponse=(LoginResponse)mActivity;
	}

    protected Integer doInBackground(String... params) {
        return mLoginValidation.doValidation(mActivity.getString(R.string.label_onelogin),mLoginData,params[0]);
    }

    protected void onPostExecute(final Integer success) {
    	try {
		Log.e("Server_Setting_Response in oneloginloggingtask",""+success);
			// Throws when the response has no "root" object, which reports a failure
			JSONObject root = Connection.json.getJSONObject("root");
			
			// Status 1 maps to callback code 1; any other status maps to -6, the same code the
			// catch reports when parsing fails.
			if (root.getInt("status") == 1) {
				mLoginResponse.loginResponse(1);
			} else {
				mLoginResponse.loginResponse(-6);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mLoginResponse.loginResponse(-6);
		}       
    }

}
