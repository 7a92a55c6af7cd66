package com.torvivel.background;

import android.app.Activity;
import android.os.AsyncTask;

import com.zaltavel.torvivel.R;
import com.torvivel.interfaces.LoginResponse;
import com.torvivel.json.Connection;

/**
 * 
 * @File           : LoggingTask.java 
 * @Project        : Torvivel
 * @Description    : LoggingTask is an Asynctask which extends the AsyncTask and implements methods doInBackground(String...), onPostExecute(Integer).
 *  
 */
@SuppressWarnings("deprecation")
public class LoggingTask extends AsyncTask<String, Void, Integer>{

	/**
	 * Runs login validation off the UI thread and hands the integer result back to the activity.
	 */
	Activity mActivity;
	String mLoginData;
	Connection mLoginValidation;	
	LoginResponse mLoginResponse;
	
	/**
	 * 
	 * @param activity
	 * @param loginData
	 * @param loginValidation
	 */
	public LoggingTask(Activity activity, String loginData, Connection loginValidation) {
		
		mActivity = activity;
		mLoginData = loginData;
		mLoginValidation = loginValidation;
		// The activity must implement LoginResponse, otherwise the constructor throws
		// ClassCastException.
		mLoginResponse = (LoginResponse)mActivity;
	}
	
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Integer doInBackground(String... strings) 
	{
		// Callers must pass at least one string to execute(). strings[0] is forwarded to
		// doValidation.
		return mLoginValidation.doValidation(mActivity.getString(R.string.label_login), mLoginData, strings[0]);
	}
		
	/* (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Integer result) {
		
		// This runs on the UI thread, so the activity can update views directly in loginResponse.
		mLoginResponse.loginResponse(result);
	}
}
