/*
 * Shows the user's VAT, fuel and mileage rates for editing and offers a logout. onCreateView seeds
 * the fields from the default SharedPreferences and registers this fragment as the click listener.
 * onClick either toggles one of three collapsible sections, goes back to FolderFragment, validates
 * and posts the rates, or opens a logout confirmation. UpdateSetting sends the rates to the URL
 * stored under "app_url" and reacts to the status the server returns. On success it starts a
 * Refresh task; on status -2 it sends the user to the login screen.
 */
package com.torvivel.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltavel.torvivel.R;
import com.torvivel.ActivityLogin;
import com.torvivel.CircularImageView;
import com.torvivel.FoldersList;
import com.torvivel.background.Refresh;
import com.torvivel.bean.BeanFolders;
import com.torvivel.constants.Attributes;
import com.torvivel.database.DatabaseHelper;
import com.torvivel.fonts.CustomText;
import com.torvivel.json.JsonParser;
import com.torvivel.prefrences.PreferenceConnector;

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

public class SettingFragment extends Fragment implements OnClickListener {

	ImageView back;
	CircularImageView image_user;
	ImageView imageView_mileage_arrow,imageView_fuel_arrow,imageView_vat_arrow;
	EditText editText_sub_vat,edittext_petrol,editText_diesel,edittext_mile,edittext_kilometer,currency_setting;
	LinearLayout linear_vat_layout1,linear_mileage_layout1,linear_fuel_layout_setting,
	linear_fuel_sub_layout,linear_vat_sub_layout,linear_mileage_sub_layout,linear_logout_layout;
	CustomText textViewsave,textView_emailaddress ,textView_username;
	ArrayList<BeanFolders> mUserFolderList = new ArrayList<BeanFolders>();
	DatabaseHelper mDatabase = new DatabaseHelper(getActivity());
	ProgressDialog mProgressDialog;
	/**
	 * Each flag is true while its section is collapsed, so the first click on a header expands it;
	 * onClick flips the flag after changing visibility.
	 */
	boolean isFuelVisible = true, isVetVisible = true, isMileageVisible = true;
	/**
	 * These are read from preferences only when the view is created, and are used only to fill the
	 * matching fields.
	 */
	String active_vat_percentage,diesel_rate,petrol_rate,km_rate,mile_rate,user_default_currency;


	/**
	 * AUTH_KEY is read again from preferences on every UpdateSetting run, just before it goes into
	 * the request.
	 */
	String AUTH_KEY = "",username="",userEmailAddress = "",user_level = "",kgzplan = "";
	SharedPreferences preferences;




	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.fragemnt_setting, container, false);


		Attributes.currentListName.equals("settingFragment");
		// The cast throws ClassCastException unless the host activity is FoldersList; opening
		// settings also resets its isNewFolder flag.
		FoldersList folderlistActivity = (FoldersList)getActivity();
		folderlistActivity.isNewFolder = false;
		imageView_mileage_arrow = (ImageView)rootView.findViewById(R.id.imageView_mileage_arrow);
		imageView_fuel_arrow = (ImageView)rootView.findViewById(R.id.imageView_fuel_arrow);
		imageView_vat_arrow = (ImageView)rootView.findViewById(R.id.imageView_vat_arrow);
		linear_fuel_layout_setting = (LinearLayout)rootView.findViewById(R.id.linear_fuel_layout_setting);
		linear_fuel_sub_layout = (LinearLayout)rootView.findViewById(R.id.linear_fuel_sub_layout);
		linear_vat_layout1 = (LinearLayout)rootView.findViewById(R.id.linear_vat_layout1);
		linear_vat_sub_layout = (LinearLayout)rootView.findViewById(R.id.linear_vat_sub_layout);
		linear_mileage_layout1 = (LinearLayout)rootView.findViewById(R.id.linear_mileage_layout1);
		linear_mileage_sub_layout = (LinearLayout)rootView.findViewById(R.id.linear_mileage_sub_layout);
		linear_logout_layout = (LinearLayout)rootView.findViewById(R.id.linear_logout_layout);
		back = (ImageView)rootView.findViewById(R.id.SettingBack);
		back.setOnClickListener(this);
		editText_sub_vat = (EditText)rootView.findViewById(R.id.editText_sub_vat);
		edittext_petrol = (EditText)rootView.findViewById(R.id.edittext_petrol);
		editText_diesel = (EditText)rootView.findViewById(R.id.editText_diesel);
		edittext_mile = (EditText)rootView.findViewById(R.id.edittext_mile);
		edittext_kilometer = (EditText)rootView.findViewById(R.id.edittext_kilometer);
		currency_setting = (EditText)rootView.findViewById(R.id.currency_setting);
		textViewsave = (CustomText)rootView.findViewById(R.id.textViewsave);

		// Long-press and text selection are turned off so the copy and paste menu cannot open on
		// these fields; onResume also empties the clipboard.
		copyPasteDisable(editText_sub_vat);
		copyPasteDisable(edittext_petrol);
		copyPasteDisable(editText_diesel);
		copyPasteDisable(edittext_mile);
		copyPasteDisable(currency_setting);


		// Touching the background hides the keyboard; returning false leaves the event unconsumed
		// so other handlers still see it.
		rootView.findViewById(R.id.relative_setting_layout).setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				hideKeyboard();
				return false;
			}
		});
		
	 image_user = (CircularImageView)rootView.findViewById(R.id.image_user);
	 textView_emailaddress = (CustomText)rootView.findViewById(R.id.textView_emailaddress);
	 textView_username = (CustomText)rootView.findViewById(R.id.textView_username);

		
		
		linear_fuel_layout_setting.setOnClickListener(this);
		linear_vat_layout1.setOnClickListener(this);
		linear_mileage_layout1.setOnClickListener(this);
		linear_logout_layout.setOnClickListener(this);
		textViewsave.setOnClickListener(this);
		image_user.setOnClickListener(this);




		// Any exception here, such as a missing font asset, is only printed; fields not yet set
		// keep the text from the layout.
		try{




			preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
			// When a key is absent, the field shows the fallback word given here (for example
			// "Vet" or "Petrol") instead of a number.
			active_vat_percentage=preferences.getString("active_vat_percentage", "Vet");
			diesel_rate=preferences.getString("diesel_rate", "Diesel");
			petrol_rate=preferences.getString("petrol_rate", "Petrol");
			km_rate=preferences.getString("km_rate", "Km");
			mile_rate=preferences.getString("mile_rate", "Mile");
			user_default_currency =preferences.getString("user_default_currency", "$ USD");


			editText_sub_vat.setText(active_vat_percentage);
			editText_diesel.setText(diesel_rate);
			edittext_petrol.setText(petrol_rate);
			edittext_kilometer.setText(km_rate);
			edittext_mile.setText(mile_rate);

			// The rs string resource is drawn with this asset font, followed by two spaces and the
			// stored currency; with no stored value the field reads the rs string, then "  $ USD".
			Typeface type = Typeface.createFromAsset(getActivity().getAssets(),"Rupee_Foradian.ttf");
			currency_setting.setTypeface(type);
			currency_setting.setText(getActivity().getResources().getString(R.string.rs)+"  "+user_default_currency);

					

			// These four values are read into fields; only the name and email address are
			// displayed.
			user_level = preferences.getString("user_level","");
			kgzplan =preferences.getString("kgzplan", "");
			username =preferences.getString("name","");
			userEmailAddress = preferences.getString("UserEmailAddress","");
			textView_emailaddress.setText(userEmailAddress);
			textView_username.setText(username);



		}catch(Exception ex){
			ex.printStackTrace();
		}


		// The same hide-keyboard behaviour is added on the root view, again without consuming the
		// touch.
		rootView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent arg1) {
				hideKeyboard();
				return false;
			}
		});

		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){

		case R.id.linear_vat_layout1:

			// A true flag means collapsed: the down arrow and the sub layout are shown. The else
			// branch restores the plain arrow and uses GONE, so the collapsed section takes no
			// space.
			if(isVetVisible)
			{
				imageView_vat_arrow.setImageResource(R.drawable.ic_arrow_down);
				linear_vat_sub_layout.setVisibility(View.VISIBLE);
				isVetVisible =false;
			}
			else{	
				imageView_vat_arrow.setImageResource(R.drawable.ic_arrow);
				linear_vat_sub_layout.setVisibility(View.GONE);
				isVetVisible = true;
			}

			break;
		case R.id.linear_fuel_layout_setting:

			if(isFuelVisible)
			{
				imageView_fuel_arrow.setImageResource(R.drawable.ic_arrow_down);
				linear_fuel_sub_layout.setVisibility(View.VISIBLE);
				isFuelVisible =false;
			}
			else{	
				imageView_fuel_arrow.setImageResource(R.drawable.ic_arrow);
				linear_fuel_sub_layout.setVisibility(View.GONE);
				isFuelVisible = true;
			}

			break;
		case R.id.linear_mileage_layout1:

			if(isMileageVisible)
			{
				imageView_mileage_arrow.setImageResource(R.drawable.ic_arrow_down);
				linear_mileage_sub_layout.setVisibility(View.VISIBLE);
				isMileageVisible =false;
			}
			else{	
				imageView_mileage_arrow.setImageResource(R.drawable.ic_arrow);
				linear_mileage_sub_layout.setVisibility(View.GONE);
				isMileageVisible = true;
			}

			break;

		case R.id.SettingBack:
			 // FoldersList swaps in a new FolderFragment through its static replaceFragment.
			 FoldersList.replaceFragment(new FolderFragment());

			break;

		case R.id.textViewsave:
			// The fields are checked in order, and the first empty one stops the save with the
			// same toast. Only text of length zero counts as empty, so a single space passes. The
			// currency field is not checked.
			if(TextUtils.isEmpty(editText_sub_vat.getText().toString())){
				Toast.makeText(getActivity(), "Please Fill necessary fields", Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(edittext_petrol.getText().toString())){
				Toast.makeText(getActivity(), "Please Fill necessary fields", Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(editText_diesel.getText().toString())){
				Toast.makeText(getActivity(), "Please Fill necessary fields", Toast.LENGTH_SHORT).show();
			}
			else if(TextUtils.isEmpty(edittext_mile.getText().toString())){
				Toast.makeText(getActivity(), "Please Fill necessary fields", Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(edittext_kilometer.getText().toString())){
				Toast.makeText(getActivity(), "Please Fill necessary fields", Toast.LENGTH_SHORT).show();
			}
			else{
				// The keyboard is hidden before the task starts, so it does not stay over the
				// progress dialog that onPreExecute shows.
				hideKeyboard();
				new UpdateSetting().execute();
			}

			break;

		case R.id.linear_logout_layout:
			// A full-screen translucent dialog with no title bar holds the yes/no confirmation,
			// centred in its window.
			final Dialog dialog = new Dialog(getActivity(),android.R.style.Theme_Translucent_NoTitleBar);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.custom_logout_dailog);
			Window window = dialog.getWindow(); 
			WindowManager.LayoutParams wlp = window.getAttributes();
			wlp.gravity = Gravity.CENTER;
			wlp.flags &= WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
			window.setAttributes(wlp);

			dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

			// Both views come from custom_logout_dailog; findViewById returns null if that layout
			// lacks these ids.
			TextView textView_no = (TextView)dialog.findViewById(R.id.textView_no);
			TextView textView_yes = (TextView)dialog.findViewById(R.id.textView_yes);

			textView_no.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dialog.dismiss();

				}
			});
			textView_yes.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					
					// The email and password are read before anything is cleared, so they can be
					// copied to the Temp keys below.
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
					String userName = prefs.getString("UserEmailAddress", "");
					String UserPassword = prefs.getString("UserPassword", "");

					PreferenceConnector.writeString(getActivity(), "UserEmailAddress", "");

					//=======clean saved pref
					
					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
					SharedPreferences.Editor editor = pref.edit();
					editor.putString("UserEmailAddress","");
					editor.putBoolean("AUTO_LOGIN", false);
					editor.commit();

					// The old credentials move to TempPassword and TempUserEmailAddress, the
					// corporate key is emptied and the selected folder name is reset.
					PreferenceConnector.writeString(getActivity(), "TempPassword",UserPassword);
					PreferenceConnector.writeString(getActivity(), "TempUserEmailAddress", userName);
					PreferenceConnector.writeString(getActivity(), "Corporate_authkey","");
					Attributes.selected_folderName = "";


					// The hosting activity is finished and the login activity is started from its
					// context.
					getActivity().finish();
					startActivity(new Intent(getActivity(),ActivityLogin.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					dialog.dismiss();

				}
			});



			dialog.show();

			break;

		default:
			break;

		}

	}

	/**
	 * The current list name is logged, a progress dialog is shown if requested, and a Refresh task
	 * is started with the activity as its context. The only call shown passes false.
	 */
	private void executeAsync(boolean showDialog) {

		Log.i("Attributes.currentListName====",""+Attributes.currentListName);
		if(showDialog){
			showProgressDialog();
		}
		new Refresh(getActivity()).execute();
	}

	/**
	 * Shows an indeterminate dialog with an empty title and keeps it in mProgressDialog.
	 */
	private void showProgressDialog() {
		mProgressDialog = ProgressDialog.show(getActivity(),
				"","Please wait.." , true);
	}

	/**
	 * Public helper that turns off long-click and text selection on the given field.
	 */
	public void copyPasteDisable(EditText et) {
		et.setLongClickable(false);
		et.setTextIsSelectable(false);
	}

	@Override
	public void onResume() {
		// Each time the fragment resumes, the clipboard text is set to null, so text copied
		// elsewhere cannot be pasted into the fields.
		super.onResume();
		ClipboardManager clipboard = (ClipboardManager) getActivity()
		.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(null);
	}





	/**
	 * hideSoftInputFromWindow needs the window token of a focused view; with no focus nothing
	 * happens. Flag value 0 requests no special hide behaviour.
	 */
	private void hideKeyboard() {   
		// Check if no view has focus:
		View view = getActivity().getCurrentFocus();
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(),
					0);
		}
	}


	/**
	 * The task takes no parameters and its result is always null. The outcome goes through the
	 * success and rResponceMessage fields, which doInBackground sets and onPostExecute reads.
	 */
	class UpdateSetting extends AsyncTask<String, String, String>{		

		ProgressDialog progressDialog;
		int success;
		String rResponceMessage;

		@Override
		protected String doInBackground(String... params) {

			  // With no "app_url" stored, url is null.
			  SharedPreferences spx = PreferenceManager.getDefaultSharedPreferences(getActivity());
				String url = spx.getString("app_url", null);
				AUTH_KEY = spx.getString("AUTH_KEY","");


				try {
					// The request body has this shape:
					// {"root":{"appversion","appid","appname","auth_key","data":{the VAT, fuel and
					// mileage values, plus receipt_deletion_day fixed at "90"}}}. All values are
					// sent as strings.
					JSONObject jsn = new JSONObject();

					JSONObject root = new JSONObject();
					JSONObject data = new JSONObject();

					data.put("active_vat_percentage",editText_sub_vat.getText().toString());
					data.put("receipt_deletion_day","90");
					data.put("petrol_rate",edittext_petrol.getText().toString());
					data.put("diesel_rate",editText_diesel.getText().toString());
					data.put("km_rate",edittext_kilometer.getText().toString());
					data.put("mile_rate",edittext_mile.getText().toString());

					root.put("appversion","5");
					root.put("appid","com.zaltavel.torvivel.android");
					root.put("appname","Torvivel");
					root.put("auth_key",AUTH_KEY);
					root.put("data", data);
					jsn.put("root",root);


					// The POST is a UTF-8 URL-encoded form with two fields, method=update_settings
					// and data=<the JSON text>.
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
					nameValuePairs.add(new BasicNameValuePair("method","update_settings"));
					nameValuePairs.add(new BasicNameValuePair("data",jsn.toString()));

					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(url);
					try {
						httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
						// Any failure from here on is caught by the inner catch, including network
						// errors and a reply without root, status or message. status is read
						// before message, so a reply missing only message sets success but leaves
						// rResponceMessage null.
						HttpResponse response = httpclient.execute(httppost);

						HttpEntity entity = response.getEntity();
						if (entity != null) {
							InputStream inputstream = entity.getContent();
							JsonParser jsonPar = new JsonParser();
							JSONObject json = jsonPar.jsonParser(inputstream);
							inputstream.close();

							JSONObject rootjson = json.getJSONObject("root");
							Log.d("rootjson_response==",""+rootjson.toString());
							success = rootjson.getInt("status");
							rResponceMessage = rootjson.getString("message");

						
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				} catch (JSONException e1) {
					e1.printStackTrace();
				}



			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog from onPreExecute is closed before the result is handled, whatever the
			// outcome.
			progressDialog.dismiss();


			// success starts at 0 and changes only when the server replies with root.status. A
			// network error, an empty entity or a reply without that key leaves it at 0, and then
			// an error message is shown, as is the server's message for any other status.
			if(success==1)
			{

				// On status 1 the list name is set to "settingFragment" and Refresh is started
				// without a second progress dialog.
				Attributes.currentListName ="settingFragment";
				executeAsync(false);

			}else if(success==-2){
				// Status -2 opens the login screen with CLEAR_TOP and NO_HISTORY, passing
				// login_status "-2" and loginfailure "loginfail" as extras.
				Intent in = new Intent(getActivity(), ActivityLogin.class);
				in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				in.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				in.putExtra("login_status", "-2");
				in.putExtra("loginfailure", "loginfail");
				startActivity(in);

			}else{
				Toast.makeText(getActivity(), rResponceMessage != null ? rResponceMessage : getString(R.string.label_error_occurred), Toast.LENGTH_SHORT).show();
			}


		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();	
			// Runs on the UI thread before doInBackground and shows an indeterminate dialog that
			// stays open until onPostExecute.
			progressDialog = ProgressDialog.show(getActivity(), "Please wait ...",
					"Task in progress ...", true);




		}

	}


}
