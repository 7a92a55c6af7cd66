package com.torvivel.services;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.abbyy.ocrsdk.Client;
import com.abbyy.ocrsdk.ProcessingSettings;
import com.abbyy.ocrsdk.Task;

import java.util.ArrayList;

/**
 * Runs OCR on one image file and gives the extracted text back to EditImage on the UI thread. The
 * result is true only when the remote task completed and its result was downloaded.
 */
public class AsyncProcessTask extends AsyncTask<String, String, Boolean> {
	
	ArrayList<String> list_contents_fromimage = new ArrayList<String>();
	
	private final EditImage activity;

	private ProgressDialog dialog;
	
	public AsyncProcessTask(EditImage activity) {
		this.activity = activity;
		dialog = new ProgressDialog(activity);
	}
	
	@Override
	protected void onPreExecute() {
		activity.view_scanner.setVisibility(View.VISIBLE);
		activity.view_scanner.setAnimation(activity.mAnimation);
	}

	/** The system calls this to perform work in the UI thread and delivers
	* the result from doInBackground() */
	@Override
	protected void onPostExecute(Boolean result) {
		
		activity.view_scanner.setVisibility(View.GONE);
		activity.view_scanner.clearAnimation();
		Log.e("in async", "true");
		// This runs even when the result is false, and the list may then be empty.
		activity.updateResults(result, list_contents_fromimage);
	}
	
	/** The system calls this to perform work in a worker thread and delivers
	 * it the parameters given to AsyncTask.execute() */
	@Override
	protected Boolean doInBackground(String... args) {

		// Only the first argument is used, as the path of the image to process.
		String inputFile = args[0];
		Boolean res;
		Log.e("do IN BACK GROUND", "dO IN BACK GROUND");
		try {
			// Create REST client.
			Client restClient = new Client();
			// Set your application id and password.

			restClient.applicationId = "YOUR_APPLICATION_ID";
			restClient.password = "YOUR_APPLICATION_PASSWORD";
			// Create application settings to work with, for example:
			// - Language of text in the source image
			// - Output document format (txt, pdf, docx, etc.)
			// Using these settings, a digital copy of the original document
			// will be created (with the same text, pictures
			// and tables as appear in the image).
 
			// Reuse installation id that was saved after
			// previous activation.
			// Otherwise, activate copy of the application
			// while during the initialization, and your application
			// will run in trial mode. The application must be
			// activated for correct operation.
			// The activation is performed only once.
			SharedPreferences settings = activity.getPreferences(Context.MODE_PRIVATE);
			String installationIdKey = "installationId";
			String installationId = null;
			if (!settings.contains(installationIdKey)) {
				String uid = Settings.Secure.getString(activity.getContentResolver(), 
				        Settings.Secure.ANDROID_ID);
				Log.e("Get installation id from server using device id", uid);
				publishProgress("Scanning Receipt...");

				installationId = restClient.activateNewInstallation(uid);
				publishProgress("Done. Installation id is '" + installationId + "'");

				// Save activation id for the future use
				SharedPreferences.Editor editor = settings.edit();
				editor.putString(installationIdKey, installationId);
				editor.commit();
			}

			publishProgress("Scanning Receipt...");
			String language = "English";
			ProcessingSettings processingSettings = new ProcessingSettings();
			processingSettings.setOutputFormat(ProcessingSettings.OutputFormat.txt);
			processingSettings.setLanguage(language);

			// Process image, then poll its status until it finishes

			publishProgress("Scanning Receipt...");
			final Task task = restClient.processImage(inputFile, processingSettings);
		
			Task lastTask = task ;
			
			// Polls every five seconds until the service reports the task inactive. There is no
			// time limit, so the worker waits as long as the task stays active.
			while(lastTask.isTaskActive()){
				Log.e("task.Id", lastTask.Id);
				Thread.sleep(5000);
				publishProgress("Scanning Receipt...");
				lastTask = restClient.getTaskStatus(lastTask.Id);
			}
			
			// Only a completed task is downloaded. Every other final status is thrown and turned
			// into false below.
			if(lastTask.Status == Task.TaskStatus.Completed){
				Log.e("Scanning Receipt LIST", list_contents_fromimage+"");
				restClient.downloadResult(lastTask, list_contents_fromimage);
				publishProgress("Scanning Receipt...");
				res = true;
			} else if(lastTask.Status == Task.TaskStatus.NotEnoughCredits){
				throw new Exception("Not enough credits to process task. Add more pages to your application's account.");
			} else {
				throw new Exception("Task failed");
			}
		}catch (Exception e) {
				// Every failure ends here, including an interrupted sleep, and the task returns
				// false.
				String error = "Error: " + e.getMessage();
			publishProgress(error);
			activity.displayMessage(error);
			Log.e("error msg", error+"");
			res = false;
			
 	    }
			return res;
	}
	
	/** The system calls this to perform work in the UI thread and delivers
	 * a progress value update via publishProgress() during the background
	 * running. */
	@Override
	protected void onProgressUpdate(String... progress) {
		String status = progress[0];
		dialog.setMessage(status);
	}
}
