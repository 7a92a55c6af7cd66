/*
 * Runs the login screen: it validates the typed email and password, posts them with a
 * ServerSetting task, and then acts on the JSON left in the static Connection.json. loginResponse
 * and manageResponse, the methods of the two implemented interfaces, read that JSON. They store
 * profile values in preferences, rebuild the local tables, start DownloadService jobs and open
 * FoldersList. A corporate path starts OneLogin and resumes in onActivityResult with a
 * OneLoginLoggingTask. Static fields (activity, dialogs, edit texts, mLoginValidation, the
 * remember flag, the bank account list) carry state into the static login method. onCreate must
 * have run before anything calls login.
 */
package com.torvivel;

import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.zaltavel.torvivel.R;
import com.torvivel.alertdialog.AlertDialogManager;
import com.torvivel.background.OneLoginLoggingTask;
import com.torvivel.background.Refresh;
import com.torvivel.background.ServerSetting;
import com.torvivel.bean.BankAccount;
import com.torvivel.bean.Client;
import com.torvivel.bean.Mileage;
import com.torvivel.bean.Projects;
import com.torvivel.bean.ReceiptDetails;
import com.torvivel.constants.Attributes;
import com.torvivel.database.DatabaseHelper;
import com.torvivel.interfaces.LoginResponse;
import com.torvivel.interfaces.ManageResponse;
import com.torvivel.json.Connection;
import com.torvivel.json.DownloadService;
import com.torvivel.prefrences.PreferenceConnector;
import com.torvivel.serialize.ObjectSerializer;
import com.neopixl.pixlui.components.edittext.EditText;
import com.splunk.mint.Mint;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * NewApi is suppressed for the whole class; the only API-dependent call shown, the cookie removal
 * in onClick, is guarded by an SDK_INT check.
 */
@SuppressLint("NewApi")
public class ActivityLogin extends Activity implements OnClickListener,
		LoginResponse, ManageResponse {
	/**
	 * Layout that acts as the login button; its click handler is set in initIds, not in
	 * setClickListener.
	 */
	RelativeLayout layoutlogin;
	private AccountManager mAccountManager;
	private String mAuthTokenType;
	// true current state of remember
	public static boolean remeberMeCahecked = false;
	/**
	 * Built in a field initializer with this, before onCreate runs; onCreate calls dbCheck on it
	 * before auto-login can leave the screen.
	 */
	DatabaseHelper mDatabase = new DatabaseHelper(this);
	/**
	 * Filled from the trimmed fields when the user submits, or from stored preferences in
	 * autoLoginMethod; the non-business branch of loginResponse saves them as the remembered pair.
	 */
	private String mUserID, mPassword;
	/**
	 * Shared with the static login method; it stays null until getClassInstance runs, so login
	 * depends on onCreate having completed.
	 */
	static Connection mLoginValidation;
	/**
	 * The most recent instance; showAlertDialog always shows against it, whichever activity was
	 * passed to login.
	 */
	static Activity activity;
	static AlertDialogManager mAlertDialog;
	/**
	 * Shown by login or onActivityResult and dismissed by the response handlers; being static, the
	 * field can hold a dialog from an earlier instance.
	 */
	static ProgressDialog mProgressDialog;
	/**
	 * Both intents target DownloadService and the "service" extra picks the job; the same Intent
	 * object is reused, so each putExtra overwrites the previous value before the next
	 * startService.
	 */
	Intent mUpdateBaseTableService, mDownloadReceiptsService;
	/**
	 * Keys for the remembered credentials that fillUserCredentials reads back; BLANK is what
	 * counts as "nothing stored".
	 */
	private static final String USERNAME = "username";
	private static final String PASSWORD = "password";
	private static final String BLANK = "";
	/**
	 * Layout ids copied into constants so onClick can switch on v.getId().
	 */
	private static final int CORPORATE_LOGIN = R.id.corporate_login;
	private static final int FORGET_PASSWORD = R.id.forget_password;
	private static final int REMEMBER_TEXT = R.id.remember_text;
	private static final int REMEMBER_BUTTON = R.id.remember;
	/**
	 * Tag values kept on the remember image, separate from the remeberMeCahecked flag.
	 */
	private static final String CHECK = "Check";
	private static final String UNCHECK = "Uncheck";
	/**
	 * Static so the static login method can call setError on the fields.
	 */
	static EditText mUserNameEt;
	static EditText mPasswordEt;
	static ImageView mRememberMe;
	TextView mRememberText;
	RelativeLayout mLogin;
	RelativeLayout mForgetPassword;
	RelativeLayout mCorporateLogin;
	RelativeLayout relative_main;
	/**
	 * Cleared and refilled by fillBankAccountList and manageResponse, then serialized into the
	 * "bank_accounts" preference.
	 */
	public static ArrayList<BankAccount> mBankAccountList = new ArrayList<BankAccount>();
	/**
	 * Holds every mileage parsed in manageResponse, including deleted ones; only the non-deleted
	 * ones reach the database.
	 */
	ArrayList<Mileage> mileageList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters below: activity is set before any static helper runs, dialogs and
		// Connection exist before a click can call login, and autoLoginMethod comes last because
		// it may finish the screen.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// A new list on each creation, so a recreated screen does not carry mileages over from a
		// previous refresh.
		mileageList= new ArrayList<Mileage>();
		// Registers with GCM only when no id is cached in Attributes. If the id read back after
		// register is still empty, the check passes again on the next creation and registration is
		// attempted again.
		if (Attributes.registration_ID == null
				|| Attributes.registration_ID.trim().equals("")) {
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);
			GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
			Attributes.registration_ID = GCMRegistrar.getRegistrationId(this);

		}
		// Must precede initIds and getClassInstance, because the static login and showAlertDialog
		// use this reference.
		activity = this;
		initIds();
		setClickListener();
		getClassInstance();
		// Runs after setClickListener, which sets the tag to UNCHECK; this call changes it to
		// CHECK only when both stored credentials are present.
		fillUserCredentials();
		createDir();
		mDatabase.dbCheck();
		// May finish this activity and open FoldersList at once, so it must stay the last step.
		autoLoginMethod();

	}

	private void initIds() {

		/* FROM FOLDER LIST */
		Attributes.currentListName = "folderFragment";

		// The edit texts and remember image go into static fields here; a new instance replaces
		// the references held for an older one.
		relative_main = (RelativeLayout) findViewById(R.id.relative_main);
		mUserNameEt = (EditText) findViewById(R.id.email);
		mPasswordEt = (EditText) findViewById(R.id.password);
		mRememberMe = (ImageView) findViewById(R.id.remember);
		mRememberText = (TextView) findViewById(R.id.remember_text);
		mForgetPassword = (RelativeLayout) findViewById(R.id.forget_password);
		mCorporateLogin = (RelativeLayout) findViewById(R.id.corporate_login);
		layoutlogin = (RelativeLayout) findViewById(R.id.layoutlogin);

		// Tapping the login layout hides the keyboard, trims both fields and picks one of three
		// paths: the stored post-signup pair, an online login, or an offline error.
		layoutlogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard(v);
				mUserID = mUserNameEt.getText().toString().trim();
				mPassword = mPasswordEt.getText().toString().trim();
				/*********************** for temp load after signup ******************************/
				String tempPassword = PreferenceConnector.readString(
						ActivityLogin.this, "TempPassword");
				// The shortcut needs a non-empty temp email and both trimmed fields equal to the
				// stored temp pair. It then records the email and opens FoldersList with no server
				// call.
				String tempEmailAddress = PreferenceConnector.readString(
						ActivityLogin.this, "TempUserEmailAddress");

				/*********************** for temp load after signup end ******************************/
				if (tempEmailAddress.length() > 0 && mUserID.equals(tempEmailAddress)
						&& mPassword.equals(tempPassword)) {
					// for temp load after signup

					SharedPreferences pref = PreferenceManager
							.getDefaultSharedPreferences(ActivityLogin.this);
					Editor editor = pref.edit();
					editor.putString("UserEmailAddress", mUserID);// EmailAddress
					editor.commit();
					Intent intent = new Intent(ActivityLogin.this,FoldersList.class);
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		        	// Routing rule shared with loginResponse and manageResponse: kgzplan "1"
		        	// together with USERLEVEL "4" sends the "ceo" extra, and any other pair sends
		        	// "directLoad". For example, plan "1" with level "3" gets directLoad.
		        	String kgzPlan 		= prefs.getString("kgzplan","");
					String userLevel = PreferenceConnector.getStringFromSharedPref(ActivityLogin.this, "USERLEVEL", "0");
					if (kgzPlan.equals("1") && userLevel.equals("4")){
						intent.putExtra("ceo", true);
					}else
					intent.putExtra("directLoad", true);
					startActivity(intent);
				} else {
					// Passes a null dialog, so login creates its own through showProgressDialog.
					if (CheckNetwork.isOnline(ActivityLogin.this)) {
						Utility.stopSyncServiceIfNotRunning(ActivityLogin.this);
						login(null, activity, mUserID, mPassword);
					} else {
						// Shown when offline and the typed pair is not the stored temp pair.
						mAlertDialog
								.showAlertDialog(
										ActivityLogin.this,
										getString(R.string.label_login_fail),
										"Please check your email ID and password and try again. If you are not existing user then try login with internet",
										false);
					}
				}
			}
		});
		// The same three-way flow as the layout click, run when the keyboard's Done action fires
		// on the password field; a change to one copy needs the same change in the other.
		mPasswordEt.setOnEditorActionListener(new OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					hideKeyboard(v);
					mUserID = mUserNameEt.getText().toString().trim();
					mPassword = mPasswordEt.getText().toString().trim();
					/*********************** for temp load after signup ******************************/
					String tempPassword = PreferenceConnector.readString(
							ActivityLogin.this, "TempPassword");
					String tempEmailAddress = PreferenceConnector.readString(
							ActivityLogin.this, "TempUserEmailAddress");

					/*********************** for temp load after signup end ******************************/
					if (tempEmailAddress.length() > 0 && mUserID.equals(tempEmailAddress)
							&& mPassword.equals(tempPassword)) {
						// for temp load after signup

						SharedPreferences pref = PreferenceManager
								.getDefaultSharedPreferences(ActivityLogin.this);
						Editor editor = pref.edit();
						editor.putString("UserEmailAddress", mUserID);// EmailAddress
						editor.commit();
						Intent intent = new Intent(ActivityLogin.this,FoldersList.class);
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			        	String kgzPlan 		= prefs.getString("kgzplan","");
						String userLevel = PreferenceConnector.getStringFromSharedPref(ActivityLogin.this, "USERLEVEL", "0");
						if (kgzPlan.equals("1") && userLevel.equals("4")){
							intent.putExtra("ceo", true);
						}else
						intent.putExtra("directLoad", true);
						startActivity(intent);

					} else {
						if (CheckNetwork.isOnline(ActivityLogin.this)) {
							Utility.stopSyncServiceIfNotRunning(ActivityLogin.this);
							login(null, activity, mUserID, mPassword);
						} else {
							mAlertDialog
									.showAlertDialog(
											ActivityLogin.this,
											getString(R.string.label_login_fail),
											"Please check your email ID and password and try again. If you are not existing user then try login with internet",
											false);
						}
					}
					// Only IME_ACTION_DONE is consumed; other actions return false and get default
					// handling.
					handled = true;
				}
				return handled;
			}
		});
	}

	public void autoLoginMethod() {
		SharedPreferences prefrences = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		// AUTO_LOGIN is written by loginResponse from the remember flag and cleared on result -6.
		boolean autoLogin = prefrences.getBoolean("AUTO_LOGIN", false);
		Log.e("autoLogin====", "" + autoLogin);
		try {
			// getStringExtra gives null when the extra is absent, so equals throws
			// NullPointerException and control moves to the catch block. A plain launch with
			// AUTO_LOGIN true therefore auto-forwards from there.
			if (getIntent().getStringExtra("loginfailure")
					.equals("loginfail")) {
				// After a reported failure the screen stays open; with auto-login on, the fields
				// are refilled from storage and remember is checked, so the user can resubmit.
				AlertDialogManager alertDialogManager = new AlertDialogManager();
				alertDialogManager.showAlertDialog(this, "torvivel Error!",
						"Login failure,Please try again", false);
				if (autoLogin) {
					Log.e("autoLogin=inner====", "" + autoLogin);
					mUserID = prefrences.getString("UserEmailAddress", "");
					mPassword = prefrences.getString("UserPassword", "");
					mUserNameEt.setText(mUserID);
					mPasswordEt.setText(mPassword);
					mRememberMe.setImageResource(R.drawable.checked);
					remeberMeCahecked = true;
				}
			} else if (autoLogin) {
				// finish only schedules the close, so the intent below is still built and started.
				// The stored email and password travel as extras and CLEAR_TOP clears any
				// activities above an existing FoldersList.
				finish();
				mUserID = prefrences.getString("UserEmailAddress", "");
				mPassword = prefrences.getString("UserPassword", "");
				Intent intent = new Intent(activity, FoldersList.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("mUserID", mUserID);
				intent.putExtra("mPassword", mPassword);
				startActivity(intent);
			}
		} catch (Exception e) {
			// Reached on launches without the "loginfailure" extra; it repeats the auto-forward of
			// the branch above.
			if (autoLogin) {
				finish();
				mUserID = prefrences.getString("UserEmailAddress", "");
				mPassword = prefrences.getString("UserPassword", "");
				Intent intent = new Intent(activity, FoldersList.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("mUserID", mUserID);
				intent.putExtra("mPassword", mPassword);
				startActivity(intent);
			}
		}
	}

	private void getClassInstance() {
		// Creates the shared helpers that the static login depends on; until this runs,
		// mLoginValidation and mAlertDialog are null.
		mLoginValidation = new Connection(this);
		mAlertDialog = new AlertDialogManager();
		mAccountManager = AccountManager.get(getBaseContext());
		mDownloadReceiptsService = new Intent(this, DownloadService.class);
		mUpdateBaseTableService = new Intent(this, DownloadService.class);
	}

	private void setClickListener() {
		// The login layout and the password field get their listeners in initIds; only the
		// remember controls and the two links use this class's onClick.
		mRememberMe.setOnClickListener(this);
		mRememberText.setOnClickListener(this);
		mForgetPassword.setOnClickListener(this);
		mCorporateLogin.setOnClickListener(this);
		mRememberMe.setTag(UNCHECK);
	}

	private void fillUserCredentials() {
		// Both values must be non-blank before anything is filled in. They are written only by the
		// non-business success path and blanked on results 0, -1 and -6.
		String username = PreferenceConnector.readString(this, USERNAME);
		String password = PreferenceConnector.readString(this, PASSWORD);
		if (!username.equals(BLANK) && !password.equals(BLANK)) {
			mUserNameEt.setText(username);
			mPasswordEt.setText(password);
			mRememberMe.setImageResource(R.drawable.checked);
			mRememberMe.setTag(CHECK);
		}
	}

	private void createDir() {
		// The mkdirs result is not checked, so a directory that cannot be created goes unnoticed
		// here.
		File appDir = new File(Attributes.APPDIR, "Torvivel");
		if (!appDir.exists()) {
			appDir.mkdirs();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// The image and its label toggle the same flag and image, so either one acts as the
		// checkbox.
		case REMEMBER_BUTTON:
			hideKeyboard(v);
			if (remeberMeCahecked) {
				mRememberMe.setImageResource(R.drawable.uncheck);
				remeberMeCahecked = false;
			} else {
				mRememberMe.setImageResource(R.drawable.checked);
				remeberMeCahecked = true;
			}
			break;
		case REMEMBER_TEXT:
			hideKeyboard(v);
			if (remeberMeCahecked) {
				mRememberMe.setImageResource(R.drawable.uncheck);
				remeberMeCahecked = false;
			} else {
				mRememberMe.setImageResource(R.drawable.checked);
				remeberMeCahecked = true;
			}
			break;
		case FORGET_PASSWORD:
			forgotPassword(v);
			break;
		case CORPORATE_LOGIN:
			// Clears WebView cookies before OneLogin opens, so it does not reuse an earlier web
			// session. On API 21 and above removal is asynchronous and the callback only logs the
			// outcome; older versions use the synchronous call.
			CookieManager cookieManager = CookieManager.getInstance();
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
					@Override
					public void onReceiveValue(Boolean aBoolean) {
						Log.d("Cookie removed:", "Cookie removed: " + aBoolean);

					}
				});
			} else
				cookieManager.removeAllCookie();
			// Request code 1400; onActivityResult compares resultCode, not requestCode, with 1400.
			startActivityForResult(new Intent(this, OneLogin.class), 1400);
			break;

		default:
			break;
		}
	}

	/*****************************************
	 * LOGIN
	 ******************************************************************/
	public static void login(ProgressDialog mProgressDialog, Activity actvity_obj,String mUserID,String mPassword) {
		// Checks run in order, and the first failure sets an error on the field and shows an
		// alert: empty email, email not matching Attributes.emailPattern, then a password under 8
		// characters. For example, a valid email with a 7-character password stops at the length
		// check.
		Activity actvity_object = actvity_obj;
		String User_Name = mUserID, User_Password = mPassword;
		if (User_Name.equals("")) {
			mUserNameEt.setError(actvity_object.getResources().getString(
					R.string.label_enter_email));
			showAlertDialog(
					actvity_object.getString(R.string.label_registration_fail),
					actvity_object.getString(R.string.label_enter_email));
		} else if (!User_Name.matches(Attributes.emailPattern)) {
			mUserNameEt.setError(actvity_object.getResources().getString(
					R.string.label_email_not_valid));
			showAlertDialog(
					actvity_object.getString(R.string.label_registration_fail),
					actvity_object.getString(R.string.label_email_not_valid));

		} else if (User_Password.length() < 8) {

			mPasswordEt.setError(actvity_object.getResources().getString(
					R.string.label_enter_password_length));
			showAlertDialog(
					actvity_object.getString(R.string.label_registration_fail),
					actvity_object.getString(R.string.label_enter_password_length));
		} else {
			// JSONObject.quote wraps each value in quotes and escapes quotes and backslashes, so
			// credentials cannot break the text. The fragment opens with a comma and closes three
			// braces, so it is not a complete JSON document on its own.
			String loginData = " , \"data\":{ \"email_id\":" + JSONObject.quote(User_Name)
					+ ", \"password\":" + JSONObject.quote(User_Password) + "}} } ";

			if (mLoginValidation.isNetworkAvailable(actvity_object)) {
				// Reuses the caller's dialog when one is given; otherwise the static one is
				// created, so the response handlers can dismiss it.
				if (mProgressDialog != null)
					mProgressDialog.show();
				else
					showProgressDialog(actvity_object);
				// The network check uses the static Connection, and the same Connection goes to
				// the task along with the payload.
				ServerSetting serverSettingTask = new ServerSetting(actvity_object,
						loginData, mLoginValidation);
				serverSettingTask.execute(Attributes.SERVER_URL);
			} else {
				showAlertDialog(
						actvity_object.getString(R.string.label_login_fail),
						actvity_object.getString(R.string.label_check_internet));
			}
		}
	}

	private static void showProgressDialog(Activity actvity_object) {
		// Indeterminate and stored in the static field, which the response handlers dismiss.
		mProgressDialog = ProgressDialog.show(actvity_object,
				"", "Please wait..", true);
	}

	private static void showAlertDialog(String title, String msg) {
		// Uses the static activity, not the activity passed to login.
		mAlertDialog.showAlertDialog(activity, title, msg, false);

	}

	/**
	 * Handles result codes 1 (success), 0 (server message or a default), -1, -6 (also turns off
	 * auto-login) and -2 (mismatch); any other code does nothing. Any exception escaping the
	 * branches is only logged.
	 */
	@Override
	public void loginResponse(int result) {
		try {
			if (result == 1) {

				SharedPreferences prefrence = PreferenceManager
						.getDefaultSharedPreferences(activity);
				SharedPreferences.Editor editor = prefrence.edit();
				// Must run before the new email is committed, because it compares the typed email
				// with the stored UserEmailAddress.
				boolean newUser = checkForNewUser();
				editor.putString("UserEmailAddress", mUserNameEt.getText()
						.toString());
				editor.putString("UserPassword", mPasswordEt.getText()
						.toString());
				// The remember flag becomes AUTO_LOGIN, which autoLoginMethod checks on the next
				// launch.
				editor.putBoolean("AUTO_LOGIN", remeberMeCahecked);
				editor.commit();

				Connection.validateJson(Connection.json);
				JSONObject rootjson1 = null;
				try {
					rootjson1 = Connection.json.getJSONObject("root");
					// A result of 1 can still carry status -2 in the root JSON, handled below as a
					// mismatch.
					if (rootjson1.getInt("status") == 1) {
						JSONObject jObject = rootjson1
								.getJSONObject("data");
						savePrefernces(jObject);
						
						// When launched with a login_status extra, only preferences and lookup
						// data are saved, with no table reset. The screen finishes for "-2", and
						// the early return also skips generateUserDetails.
						if(getIntent().hasExtra("login_status"))
						{
							parseJsonAndSaveToDb(jObject);
							Log.e("login_status", getIntent().getStringExtra("login_status"));
							if(getIntent().getStringExtra("login_status").equals("-2"))
							{
								finish();
							}
							return;
						}

						// Wipes the local tables before the fresh lookup data is inserted; a
						// failure here is logged and parsing continues.
						try{
							mDatabase.dropTables();
							mDatabase.createTables();
						}catch (Exception e) {
							e.printStackTrace();
						}
						parseJsonAndSaveToDb(jObject);

						// Plan "2" requires bank_accounts (getJSONArray throws if it is absent).
						// It starts service 2, then service 6 on the same intent. A new user also
						// gets NEW_USER and LAST_UPDATE_TIME.
						if (jObject.getString("kgzplan").equals("2")) {
							JSONArray bankAccountsArray = jObject
									.getJSONArray("bank_accounts");
							if (bankAccountsArray.length() > 0)
								fillBankAccountList(bankAccountsArray);

							if (newUser) {
								savePrefrenceBoolean("NEW_USER", true);
								
								savePrefrenceValues("LAST_UPDATE_TIME",
										Attributes.start_time);
							}
							updateCategoryTable();
							mUpdateBaseTableService.putExtra("service", 6);
							startService(mUpdateBaseTableService);
						} else {
							// For other plans bank_accounts is optional, checked with has().
							if (jObject.has("bank_accounts")) {
								JSONArray bankAccountsArray = jObject
										.getJSONArray("bank_accounts");
								if (bankAccountsArray.length() > 0)
									fillBankAccountList(bankAccountsArray);
							}

							// For business users, user_level above 2 starts updateDatabase(4) for
							// a new user or updateBaseTable otherwise. Lower levels start
							// updateDatabase(1) only for a new user. For example, level "3" and
							// the same stored email calls updateBaseTable.
							if (jObject.getString("is_businessuser").equals("1")) {
								PreferenceConnector.writeBoolean((ActivityLogin.this), "ISBUSINNESUSER",true);
								 // parseInt throws on a non-numeric level, and the outer catch
								 // swallows it, so nothing after this point runs.
								 if(Integer.parseInt(jObject.getString("user_level")) > 2  )
								{
									if (newUser) {
										updateDatabase(4);
									} else {
										updateBaseTable();
									}
								}
								else if (newUser) {
									updateDatabase(1);
								} else {
									savePrefrenceBoolean("NEW_USER", false);
								}
							} else {
								// Non-business users always need bank_accounts and get their
								// credentials saved under the remembered keys, which
								// fillUserCredentials reads on the next launch.
								savePrefrenceBoolean("ISBUSINNESUSER", false);
								savePrefrenceValues("USERLEVEL", jObject
										.getString("user_level"));
								savePrefrenceValues("AVAT", jObject
										.getString("active_vat_percentage"));
								JSONArray bankAccountsArray = jObject
										.getJSONArray("bank_accounts");
								if (bankAccountsArray.length() > 0)
									fillBankAccountList(bankAccountsArray);

								savePrefrenceValues(USERNAME, mUserID);
								savePrefrenceValues(PASSWORD,
										mPassword);

								if (newUser) {
									updateDatabase(1);
								} else {
									savePrefrenceBoolean("NEW_USER", false);
								}
							}

						}

						// Existing bill rows for this email send the user straight to FoldersList;
						// with none, a Refresh task runs and manageResponse handles the refreshed
						// data.
						int totalRecord = mDatabase.checkIfBillRecordExists(mUserID);
						if(totalRecord != 0)
						{
							SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
							String kgzPlan 		= prefs.getString("kgzplan","");
							String userLevel = PreferenceConnector.getStringFromSharedPref(ActivityLogin.this, "USERLEVEL", "0");
							Intent intent = new Intent(ActivityLogin.this,FoldersList.class);
							if (kgzPlan.equals("1") && userLevel.equals("4")){
								intent.putExtra("ceo", true);
							} else {
								intent.putExtra("directLoad", true);
							}
							startActivity(intent);
							
						}else{
							new Refresh(this).execute();
						}
												
						
					} else if (rootjson1.getInt("status") == -2) {
						if (mProgressDialog != null)
							mProgressDialog.dismiss();
						mAlertDialog
								.showAlertDialog(
										ActivityLogin.this,
										getString(R.string.label_login_fail),
										"User Name Or Password Don't Match",
										false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Runs after the status handling unless the login_status early return was taken;
				// it stores the id and name held in Attributes.
				generateUserDetails(Attributes.sever_userID, Attributes.server_name);

			} else if (result == 0) {
				// Clears the remembered credentials and shows the server's root message, or a
				// default string when the JSON lacks one.
				if (mProgressDialog != null)
					mProgressDialog.dismiss();

				savePrefrenceValues(USERNAME, "");
				savePrefrenceValues(PASSWORD, "");
				// parse response
				Connection.validateJson(Connection.json);

				String message = "";
				try {
					JSONObject rootjson1 = Connection.json
							.getJSONObject("root");
					message = rootjson1.getString("message");

				} catch (Exception e) {
					message = getString(R.string.label_incorrect_combination);
				}

				mAlertDialog.showAlertDialog(this,
						getString(R.string.label_login_fail), message, false);
			} else if (result == -1) {
				// Clears the remembered credentials and shows a fixed failure message.
				if (mProgressDialog != null)
					mProgressDialog.dismiss();

				savePrefrenceValues(USERNAME, "");
				savePrefrenceValues(PASSWORD, "");
				// parse response
				Connection.validateJson(Connection.json);

				String message;
				try {
					JSONObject rootjson1 = Connection.json
							.getJSONObject("root");

					message = rootjson1.getString("message");

				} catch (Exception e) {
					message = getString(R.string.label_upgrading_);
				}

				mAlertDialog.showAlertDialog(this,
						getString(R.string.label_login_fail),
						"Login failed Please try again", false);

			} else if (result == -6) {
				// Besides clearing the remembered credentials, turns AUTO_LOGIN off through
				// PreferenceConnector.
				if (mProgressDialog != null)
					mProgressDialog.dismiss();

				savePrefrenceValues(USERNAME, "");
				savePrefrenceValues(PASSWORD, "");
				PreferenceConnector.writeBoolean(this, "AUTO_LOGIN", false);

				// parse response
				Connection.validateJson(Connection.json);

				String message;
				try {
					JSONObject rootjson1 = Connection.json
							.getJSONObject("root");
					message = rootjson1.getString("message");

				} catch (Exception e) {
					message = getString(R.string.label_error_occurred);
				}
				mAlertDialog.showAlertDialog(this,
						getString(R.string.label_login_fail),
						"Login failed Please try again", false);

			} else if (result == -2) {
				// Dismisses the dialog and reports a mismatch without touching stored values.
				if (mProgressDialog != null)
					mProgressDialog.dismiss();
				mAlertDialog.showAlertDialog(this,
						getString(R.string.label_login_fail),
						"User Name Or Password Don't Match", false);
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}

	private void parseJsonAndSaveToDb(JSONObject jObject) {
		// Each field is read with getString, so one missing key throws and skips everything after
		// it, including the category, currency and login-details inserts; the exception is only
		// logged.
		try {
			String companyId = jObject.getString("company_id");
			String userLevel = jObject.getString("user_level");
			String integration_partner_name = jObject.getString("integration_partner_name");
			String timezone = jObject.getString("timezone");
			String userDefaultCurrency = jObject.getString("user_default_currency");
			String companyName = jObject.getString("company_name");
			String name = jObject.getString("name");
			String dieselRate = jObject.getString("diesel_rate");
			String userId = jObject.getString("user_id");
			String kmRate = jObject.getString("km_rate");
			String receipt_deletion_day = jObject.getString("receipt_deletion_day");
			String mileRate = jObject.getString("mile_rate");
			String user_default_country = jObject.getString("user_default_country");
			String petrol_rate = jObject.getString("petrol_rate");
			String isBuisnessUser = jObject.getString("is_businessuser");
			String auth_key = jObject.getString("auth_key");
			String activeVatPercentage = jObject.getString("active_vat_percentage");
			String kgzPlan = jObject.getString("kgzplan");
			String user_uid = jObject.getString("user_uid");

			System.out.println("kmRate====" + kmRate + "   mileRate" + mileRate
					+ "     dieselRate" + dieselRate + "  petrolRate"
					+ petrol_rate);
			savePrefrenceValues("AUTH_KEY", auth_key);
			savePrefrenceValues("USER_ID", userId);
			savePrefrenceValues("diesel_rate", dieselRate);
			savePrefrenceValues("petrol_rate", petrol_rate);
			savePrefrenceValues("user_id", userId);
			savePrefrenceValues("is_businessuser", isBuisnessUser);
			savePrefrenceValues("auth_key", auth_key);
			savePrefrenceValues("kgzplan", kgzPlan);
			savePrefrenceValues("user_uid", user_uid);
			savePrefrenceValues("user_default_currency",userDefaultCurrency);
			savePrefrenceValues("company_name", companyName);

			// insert categories
			JSONArray categoriesArray = jObject
					.getJSONArray("categories");
			// category_id arrives as text and is parsed to int, so a non-numeric id ends the loop
			// through the catch.
			for (int i = 0; i < categoriesArray.length(); i++) {
				JSONObject c = categoriesArray.getJSONObject(i);
				String categoryName = c.getString("category_name");
				String categoryId = c.getString("category_id");

				mDatabase.addCategory(Integer.parseInt(categoryId), categoryName);
			}
			// insert currencies
			JSONArray currenciesArray = jObject
					.getJSONArray("currencies");
			for (int i = 0; i < currenciesArray.length(); i++) {
				JSONObject c = currenciesArray.getJSONObject(i);
				String currencyIso = c
						.getString("currency_iso");
				// The first argument is empty here; manageResponse passes the ISO code in both
				// positions.
				mDatabase.addCurrency("", currencyIso);
			}

			mDatabase.insertLoginDetails(companyId, userLevel,
					integration_partner_name, timezone, userDefaultCurrency,
					companyName, name, dieselRate, userId, kmRate,
					receipt_deletion_day, mileRate, user_default_country,
					petrol_rate, isBuisnessUser, auth_key, activeVatPercentage,
					kgzPlan, user_uid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean checkForNewUser() {

		boolean newUser = false;
		SharedPreferences prefrences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		String storedEmail = prefrences.getString("UserEmailAddress", "");
		if (!storedEmail.equals(mUserNameEt.getText().toString().trim())) {
			newUser = true;
		}
		return newUser;
	}

	/**
	 * Stores the id and name under USERID and NAME; if anything throws, the activity finishes and
	 * restarts with its own intent.
	 */
	public void generateUserDetails(String userID, String name) {
		try {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			Editor editor = prefs.edit();
			editor.putString("USERID", userID);
			editor.putString("NAME", name);
			editor.commit();
		} catch (Exception e) {
			finish();
			startActivity(getIntent());
		}
	}

	/**
	 * Clears the static list first. A bad entry stops the loop, leaving a partial list and
	 * skipping the serialization into "bank_accounts".
	 */
	private void fillBankAccountList(JSONArray list) {

		try {
			mBankAccountList.clear();
			for (int i = 0; i < list.length(); i++) {
				JSONObject items = list.getJSONObject(i);
				String bankAccount = items.getString("bank_account");
				String bankAccountId = items.getString("bank_account_id");
				Log.e("bankAccountId", bankAccountId);
				BankAccount bankAccountBean = new BankAccount(bankAccount,
						bankAccountId);
				mBankAccountList.add(bankAccountBean);
			}
			PreferenceConnector.writeString(this, "bank_accounts",
					ObjectSerializer.serialize(mBankAccountList));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Service 2 goes on the shared intent and service 3 on a fresh one; both carry flag true.
	 */
	public void updateBaseTable() {
		mUpdateBaseTableService.putExtra("flag", true);
		mUpdateBaseTableService.putExtra("service", 2);
		startService(mUpdateBaseTableService);
		Intent updateBaseCurrency_service = new Intent(this,
				DownloadService.class);
		updateBaseCurrency_service.putExtra("flag", true);
		updateBaseCurrency_service.putExtra("service", 3);
		startService(updateBaseCurrency_service);
	}

	/**
	 * Starts only service 2, on the shared intent.
	 */
	public void updateCategoryTable() {
		mUpdateBaseTableService.putExtra("flag", true);
		mUpdateBaseTableService.putExtra("service", 2);
		startService(mUpdateBaseTableService);
	}

	private void savePrefernces(JSONObject jObject) {
		// Writes the same values twice: under uppercase keys through PreferenceConnector, and
		// under the server's names in the default preferences. One missing key stops every write
		// after it; for example, a missing "integration_status" leaves the later keys, from
		// integration_partner_name through company_name, unsaved.
		try {
			PreferenceConnector.writeString(ActivityLogin.this,
					"AUTH_KEY",
					jObject.getString("auth_key"));

			PreferenceConnector.writeString(ActivityLogin.this,
					"USERLEVEL",
					jObject.getString("user_level"));

			PreferenceConnector.writeString(ActivityLogin.this, "AVAT",
					jObject.getString("active_vat_percentage"));

			PreferenceConnector.writeString(ActivityLogin.this, "DCOUNTRY",
					jObject.getString("user_default_country"));

			PreferenceConnector.writeString(ActivityLogin.this,
					"DCURRENCY",
					jObject.getString("user_default_currency"));

			PreferenceConnector.writeString(ActivityLogin.this, "USER_ID",
					jObject.getString("user_id"));

			PreferenceConnector.writeString(ActivityLogin.this, "kgzplan",
					jObject.getString("kgzplan"));

			PreferenceConnector.writeString(ActivityLogin.this,
					"user_name", jObject.getString("name"));

			PreferenceConnector.writeString(ActivityLogin.this,
					"petrol_rate",
					jObject.getString("petrol_rate"));

			PreferenceConnector.writeString(ActivityLogin.this,
					"diesel_rate",
					jObject.getString("diesel_rate"));

			savePrefrenceValues("auth_key",
					jObject.getString("auth_key"));

			savePrefrenceValues("user_level",
					jObject.getString("user_level"));

			savePrefrenceValues("active_vat_percentage",
					jObject.getString("active_vat_percentage"));

			savePrefrenceValues("user_default_country",
					jObject.getString("user_default_country"));

			savePrefrenceValues("user_default_currency",
					jObject.getString("user_default_currency"));

			savePrefrenceValues("user_id",
					jObject.getString("user_id"));
			savePrefrenceValues("user_uid",
					jObject.getString("user_uid"));
			savePrefrenceValues("kgzplan",
					jObject.getString("kgzplan"));

			savePrefrenceValues("name",
					jObject.getString("name"));

			savePrefrenceValues("petrol_rate",
					jObject.getString("petrol_rate"));

			savePrefrenceValues("diesel_rate",
					jObject.getString("diesel_rate"));

			savePrefrenceValues("integration_status",
					jObject.getString("integration_status"));

			savePrefrenceValues("integration_partner_name",
					jObject.getString("integration_partner_name"));

			savePrefrenceValues("km_rate",
					jObject.getString("km_rate"));

			savePrefrenceValues("mile_rate",
					jObject.getString("mile_rate"));

			savePrefrenceValues("is_businessuser",
					jObject.getString("is_businessuser"));

			savePrefrenceValues("company_id",
					jObject.getString("company_id"));

			savePrefrenceValues("company_name",
					jObject.getString("company_name"));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks a new user, records Attributes.start_time as LAST_UPDATE_TIME, then starts the given
	 * service. updateBaseTable then reuses the same intent: flag 4 starts service 4, then service
	 * 2, then service 3 on its own intent.
	 */
	public void updateDatabase(int flag) {

		PreferenceConnector.writeBoolean(this, "NEW_USER", true);
		// record last start time
		PreferenceConnector.writeString(this, "LAST_UPDATE_TIME",
				Attributes.start_time);

		mUpdateBaseTableService.putExtra("flag", true);
		mUpdateBaseTableService.putExtra("service", flag);
		startService(mUpdateBaseTableService);
		updateBaseTable();
	}

	/**
	 * Writes to the default preferences with commit, which is synchronous on the calling thread.
	 */
	@SuppressLint("CommitPrefEdits")
	private void savePrefrenceValues(String key, String value) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Boolean writes go through PreferenceConnector, not the default preferences used by
	 * savePrefrenceValues.
	 */
	private void savePrefrenceBoolean(String key, boolean value) {
		PreferenceConnector.writeBoolean(this, key, value);
	}

	private void forgotPassword(View view) {

		String url = "https://portal.receipts.example/myaccount/forgotpassword.cfm";
		// ACTION_VIEW with the page address lets the system browser, or another app that handles
		// it, open the page.
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}

	private void hideKeyboard(View view) {
		// Uses the clicked view's window token; any view on the same window works for this.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles only resultCode 1400 with data, or missing data. A different result code that
		// comes with data does nothing.
		if (resultCode == 1400 && data != null) {
			mProgressDialog = ProgressDialog.show(
					activity,
					getString(R.string.label_please_wait),
					getString(R.string.label_onelogin_in), true);
			// "-1", an empty string and "null" all count as a failed corporate sign-in.
			String accessDetails = data.getStringExtra("ACCESS_DETAILS");

			if (accessDetails != null) {
				if (!accessDetails.equals("-1")
						&& !accessDetails.equals("")
						&& !accessDetails.equals("null")) {
					// access details arrive as "authKey|serverUrl"
					StringTokenizer tokens = new StringTokenizer(
							accessDetails, "|");
					// The first token is stored as Corporate_authkey and the second is the server
					// base used for every endpoint below.
					String authKey = tokens.nextToken();
					String serverUrl = tokens.nextToken();
					PreferenceConnector.writeString(this,
							"Corporate_authkey", authKey);
					mUserID = mUserNameEt.getText().toString().trim();

					Log.e("onelogin_url", serverUrl);

					// Each endpoint is the server base plus a fixed path. For a base S, the
					// service URL becomes S + "/torvivel/ng_service.cfm?requesttimeout=999999".
					String appUrl = serverUrl + "/torvivel/ng_service.cfm"
							+ "?requesttimeout=999999";
					String viewImageUrl = serverUrl
							+ "/torvivel/viewimage3.cfm?issmall=true&authkey=";
					String thumbImageUrl = serverUrl
							+ "/torvivel/viewimage.cfm?auth_key=";
					String freeagentUrl = serverUrl
							+ "/torvivel/integrate_freeagent.cfm?auth_key=";
					String timesheet_URL = serverUrl
							+ "/torvivel/timesheet_service.cfm";
					String mileageUrl = serverUrl
							+ "/torvivel/mileage_service6.cfm";
					String ocrUrl = serverUrl + "/torvivel/run_ocr.cfm";

					// The URLs are written both through PreferenceConnector and into the default
					// preferences under the same keys.
					PreferenceConnector.writeString(getBaseContext(),
							"app_url", appUrl);
					PreferenceConnector.writeString(getBaseContext(),
							"viewImage_URL", viewImageUrl);
					PreferenceConnector.writeString(getBaseContext(),
							"thumbImage_URL", thumbImageUrl);
					PreferenceConnector.writeString(getBaseContext(),
							"freeagent_URL", freeagentUrl);
					PreferenceConnector.writeString(getBaseContext(),
							"ocr_URL", ocrUrl);
					PreferenceConnector.writeString(getBaseContext(),
							"mileage_url", mileageUrl);
					PreferenceConnector.writeString(getBaseContext(),
							"timesheet_URL", timesheet_URL);

					savePrefrenceValues("app_url", appUrl);
					savePrefrenceValues("viewImage_URL",
							viewImageUrl);
					savePrefrenceValues("thumbImage_URL",
							thumbImageUrl);
					savePrefrenceValues("freeagent_URL",
							freeagentUrl);
					savePrefrenceValues("ocr_URL", ocrUrl);
					savePrefrenceValues("mileage_url", mileageUrl);
					savePrefrenceValues("timesheet_URL",
							timesheet_URL);

					// Same fragment shape as the password login, carrying only the auth key; the
					// task posts it to the per-server appUrl.
					String oneLoginData = " , \"data\":{ \"auth_key\":\""
							+ authKey + "\"}} } ";

					OneLoginLoggingTask oneloginTask = new OneLoginLoggingTask(
							this, oneLoginData, mLoginValidation);
					oneloginTask.execute(appUrl);
				} else {
					Log.e("accessDetails", accessDetails);
					// Dismisses the dialog opened above and reports failure with a toast.
					if (mProgressDialog != null)
						mProgressDialog.dismiss();

					Toast.makeText(this,
							getString(R.string.label_login_fail),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// ACCESS_DETAILS was missing from the returned data.
				if (mProgressDialog != null)
					mProgressDialog.dismiss();

				Log.e("accessDetails if real null", String.valueOf(accessDetails));
				Toast.makeText(this, getString(R.string.label_login_fail),
						Toast.LENGTH_SHORT).show();
			}
		} else if (data == null) {
			// Reached when OneLogin returns no data; the result code is logged to Mint before the
			// toast.
			if (mProgressDialog != null)
				mProgressDialog.dismiss();
			Mint.logException(new Exception("resultCode " + resultCode));

			Toast.makeText(this, getString(R.string.label_login_fail),
					Toast.LENGTH_SHORT).show();
		}
	}

    @Override
    public void onBackPressed()
    {
        // Back goes to the home screen instead of returning to an earlier activity; this activity
        // is not finished.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(startMain);
        return;
    }
 @Override
    public void onResume() {
        super.onResume();
        // Every resume empties the text clipboard through the older android.text ClipboardManager
        // API.
        android.text.ClipboardManager clipboard = (android.text.ClipboardManager)
                getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(null);
    }
// for refresh data
	@Override
	public void manageResponse(int response) {
		// On success this wipes and rebuilds the local tables from root.data: mileages, expenses
		// with line items, categories, payment methods, currencies and bank accounts. A
		// JSONException in any section stops the later sections, but projects are still refreshed
		// and FoldersList still opens.
		if(response==1)
		{
			try {
				if (ActivityLogin.mProgressDialog  != null)
				{ActivityLogin.mProgressDialog.dismiss();}
				try {
					mDatabase.dropTables();
					mDatabase.createTables();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					JSONObject root = Connection.json.getJSONObject("root");
					JSONObject data = root.getJSONObject("data");
					savePrefernces(data);
					//parse mileages
					
					JSONArray recordsArrayMileage = data
					.getJSONArray("mileages");
					// Every mileage field is read as text; a record with is_deleted "1" joins
					// mileageList but is not stored.
					for (int i = 0; i < recordsArrayMileage.length(); i++) {
						JSONObject jsonObject = recordsArrayMileage.getJSONObject(i);

						String mileage_uid = jsonObject
								.getString("mileage_uid");
						String approved_by_name = jsonObject
								.getString("approved_by_name");
						String created_on = jsonObject
								.getString("created_on");
						String mileage_id = jsonObject
								.getString("mileage_id");
						String mileage_currency = jsonObject
								.getString("mileage_currency");
						String approved_on = jsonObject
								.getString("approved_on");
						String mileage_amount = jsonObject
								.getString("mileage_amount");
						String mileage_unit = jsonObject
								.getString("mileage_unit");
						String is_deleted = jsonObject
								.getString("is_deleted");
						String mileage_date = jsonObject
								.getString("mileage_date");
						String user_comment = jsonObject
								.getString("user_comment");

						String updated_on = jsonObject
								.getString("updated_on");
						String is_approved = jsonObject
								.getString("is_approved");
						String user_id = jsonObject
								.getString("user_id");
						String mileage_distance = jsonObject
								.getString("mileage_distance");
						String mileage_rate = jsonObject
								.getString("mileage_rate");
						String comments = jsonObject
								.getString("comments");
						Mileage mileage = new Mileage(mileage_id, mileage_uid, user_id,
								mileage_date, mileage_unit, mileage_rate,
								mileage_distance, mileage_currency, mileage_amount,
								is_approved, created_on, updated_on, is_deleted,
								approved_by_name, approved_on, user_comment,comments);
						mileageList.add(mileage);
						if (!is_deleted.equals("1"))
							mDatabase.addMileage(mileage);
					}

					// Each receipt's values go both into a ReceiptDetails bean and into locals;
					// only the locals are passed to setAllBills.
					JSONArray recordsArray = data
							.getJSONArray("expenses");
					if (recordsArray.length() != 0) {
						for (int i = 0; i < recordsArray.length(); i++) {
							JSONObject record = recordsArray.getJSONObject(i);
							ReceiptDetails myReceiptDetails = new ReceiptDetails();

							String created_on = record
									.getString("created_on");
							myReceiptDetails.setCreatedOn(record
									.getString("created_on"));
							String modified_on = record
									.getString("modified_on");
							myReceiptDetails.setModifiedOn(record
									.getString("modified_on"));

							String receipt_id = record
									.getString("receipt_uid");
							myReceiptDetails.setReceipt_id(record
									.getString("receipt_uid"));

							String bill_key = record
									.getString("receipt_key");
							myReceiptDetails.setReceipt_key(record
									.getString("receipt_key"));

							String bill_store = record
									.getString("store_name");
							myReceiptDetails.setStore(record
									.getString("store_name"));

							String bill_amount = record
									.getString("amount");
							myReceiptDetails.setAmount(record
									.getString("amount"));

							String bill_date = record
									.getString("date_purchase");
							myReceiptDetails.setBill_date(record
									.getString("date_purchase"));

							String user_folder = record
									.getString("user_folder");
							myReceiptDetails.setUser_folder(record
									.getString("user_folder"));

							String currency_iso = record
									.getString("currency_id");
							myReceiptDetails.setCurrency_iso(record
									.getString("currency_id"));

							String category_id = record
									.getString("category_id");
							myReceiptDetails.setCategory_id(record
									.getString("category_id"));

							String is_processed = record
									.getString("is_processed");
							myReceiptDetails.setIs_processed(record
									.getString("is_processed"));

							// is_deleted is read as a double, so text "1" or a number 1 both give
							// 1.0. The bean receives the text form, such as "1.0". For example,
							// 0.0 passes the check below and the bill is stored.
							Double isDeleted = record
									.getDouble("is_deleted");
							myReceiptDetails.setIsDeleted(String.valueOf(record
									.getDouble("is_deleted")));

							String is_synced = record
									.getString("is_synced");
							myReceiptDetails.setIsSynced(record
									.getString("is_synced"));

							String is_approved = record
									.getString("is_approved");
							myReceiptDetails.setIs_approved(record
									.getString("is_approved"));

							// AVAT is overwritten once per receipt, so it ends up holding the last
							// receipt's value.
							String active_vat_percentage = record
									.getString("active_vat_percentage");
							PreferenceConnector.writeString(ActivityLogin.this,
									"AVAT", active_vat_percentage);

							String vat_percentage = record
									.getString("vat_percentage");
							myReceiptDetails.setVatPercentage(record
									.getString("vat_percentage"));

							String vat_qualify = record
									.getString("vat_qualified");
							myReceiptDetails.setVat_qualify(record
									.getString("vat_qualified"));

							String net_expense = record
									.getString("net_expense");
							myReceiptDetails.setNetExpense(record
									.getString("net_expense"));

							String vat_amount = record
									.getString("vat_amount");
							myReceiptDetails.setVatAmount(record
									.getString("vat_amount"));

							String payment_id = record
									.getString("payment_method");
							myReceiptDetails.setPayment_id(record
									.getString("payment_method"));

							String comments = record
									.getString("comments");
							myReceiptDetails.setComments(record
									.getString("comments"));

							String folderName = record
									.getString("folder_name");
							myReceiptDetails.setFolder_name(record
									.getString("folder_name"));


							String item_name = record
									.getString("item_name");
							myReceiptDetails.setFolder_name(record
									.getString("item_name"));

							String bank_account_id = record
									.getString("bank_account_id");
							myReceiptDetails.setBank_account_id(record
									.getString("bank_account_id"));

							String is_fuel = record
									.getString("is_fuel");
							myReceiptDetails.setIs_fuel(record
									.getString("is_fuel"));

							String fuel_type = record
									.getString("fuel_type");
							myReceiptDetails.setFuel_type(record
									.getString("fuel_type"));

							String fuel_rate = record
									.getString("fuel_rate");
							myReceiptDetails
									.setFuel_rate(record
											.getString("fuel_rate"));

							String fuel_quantity = record
									.getString("fuel_quantity");
							myReceiptDetails
									.setFuel_quantity(record
											.getString("fuel_quantity"));

							String fuel_amount = record
									.getString("fuel_amount");
							myReceiptDetails
									.setFuel_amount(record
											.getString("fuel_amount"));

							String is_paid = record
									.getString("is_paid");
							myReceiptDetails.setIs_paid(record
									.getString("is_paid"));

							String project_id = record
									.getString("project_id");
							myReceiptDetails.setProject_id(record
									.getString("project_id"));

							String approved_by_name = record
									.getString("approved_by_name");
							myReceiptDetails
									.setApproved_by_name(record
											.getString("approved_by_name"));

							// update date of last sync
							PreferenceConnector.writeString(ActivityLogin.this,
									"LAST_UPDATE_TIME", modified_on);

							// save bills to database
							int eventsID = 0;
							SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ActivityLogin.this);
							// Bills are tagged with the stored login email, or "no email id" when
							// none is saved.
							String userName = prefs.getString("UserEmailAddress", "no email id");
							
							// Deleted receipts (1.0) are skipped; the unboxed Double is compared
							// numerically.
							if (isDeleted != 1)
								mDatabase.setAllBills(Integer.valueOf(eventsID)
										.toString(), created_on, modified_on,
										bill_key, receipt_id, bill_store,
										bill_amount, bill_date, user_folder, "0",
										currency_iso, category_id, false,
										is_synced, is_processed, is_approved, "0",
										"Unknown", currency_iso,
										active_vat_percentage, vat_percentage,
										vat_qualify, net_expense, vat_amount,
										payment_id, comments,
										folderName, item_name, bank_account_id,
										is_fuel, fuel_type, fuel_rate,
										fuel_quantity, fuel_amount, is_paid,
										project_id, approved_by_name,
										userName);

							// parse line items
							if (record.has("line_items")) {
								// Each line item is keyed to its receipt by receipt_uid and takes
								// the receipt's modified_on. Deleted items ("1") are removed by
								// their id instead of inserted.
								JSONArray itemArray = record
										.getJSONArray("line_items");
								if (itemArray.length() != 0) {
									for (int j = 0; j < itemArray.length(); j++) {
										JSONObject items = itemArray
												.getJSONObject(j);
										String item_vatpercentage = items
												.getString("vat_percentage");
										String item_amount = items
												.getString("amount");
										String modified_receipt_on = record
												.getString("modified_on");
										String currency_id = items
												.getString("currency_id");
										String item_isdeleted = items
												.getString("is_deleted");
										String item_vatqualified = items
												.getString("vat_qualified");
										String item_vatamount = items
												.getString("vat_amount");
										String item_Name = items
												.getString("item_name");
										String created_receipt_on = items
												.getString("created_on");

										String receipt_item_id = items
												.getString("receipt_item_uid");
										String item_netexpense = items
												.getString("net_expense");
										String item_issynced = items
												.getString("is_synced");

										if (!item_isdeleted.equals("1"))
											mDatabase
													.setAllReceipt_Items(

															receipt_item_id,
															item_vatpercentage,
															item_amount,
															modified_receipt_on,
															currency_id,
															item_isdeleted,
															item_vatqualified,
															item_vatamount,
															item_Name,
															created_receipt_on,
															item_netexpense,
															item_issynced, "",
															receipt_id);
										else
											mDatabase.deleteUserReceipt_Items(receipt_item_id);

									}
								}
							}
						}
					}
					// Category ids are read with getInt here, while parseJsonAndSaveToDb parses
					// them from text.
					JSONArray category = data
							.getJSONArray("categories");
					if (category.length() != 0) {
						for (int i = 0; i < category.length(); i++) {
							JSONObject mCATjsonobject = category.getJSONObject(i);
							mDatabase
									.addCategory(
											mCATjsonobject
													.getInt("category_id"),
											mCATjsonobject
													.getString("category_name"));
						}
					}
					JSONArray payment_methods = data
							.getJSONArray("payment_methods");
					if (payment_methods.length() != 0) {
						for (int i = 0; i < payment_methods.length(); i++) {
							JSONObject mpaymentjsonobject = payment_methods
									.getJSONObject(i);
							// Each payment method row stores the method id, its name and its type.
							mDatabase.addPayment(
									mpaymentjsonobject
											.getInt("method_id"),
									mpaymentjsonobject
											.getString("payment_method"),
									mpaymentjsonobject
											.getString("type"));
						}
					}
					JSONArray clients = data
							.getJSONArray("clients");
					if (clients.length() != 0) {
						for (int i = 0; i < clients.length(); i++) {
							JSONObject mCLIENTjsonobject = clients
									.getJSONObject(i);
						}
					}
					data.getJSONArray("projects");
					JSONArray currencies = data
							.getJSONArray("currencies");
					if (currencies.length() != 0) {
						for (int i = 0; i < currencies.length(); i++) {
							JSONObject mCURRENCYjsonobject = currencies
									.getJSONObject(i);
							// The ISO code fills both arguments of addCurrency.
							mDatabase.addCurrency(mCURRENCYjsonobject
									.getString("currency_iso"),
									mCURRENCYjsonobject
											.getString("currency_iso"));
						}
					}
					JSONArray bank_accountsArray = data
							.getJSONArray("bank_accounts");
					
					Log.e("bank_accountsArray.size==", ""+bank_accountsArray.length());
					
					// The static list is emptied even when the response has no accounts, so a
					// refresh with an empty array leaves it empty.
					if(ActivityLogin.mBankAccountList != null)
						ActivityLogin.mBankAccountList.clear();
					
					if (bank_accountsArray != null
							&& bank_accountsArray.length() > 0) {
						for (int i = 0; i < bank_accountsArray.length(); i++) {
							JSONObject items = bank_accountsArray
									.getJSONObject(i);
							String bank_account = items
									.getString("bank_account");
							String bank_account_id = items
									.getString("bank_account_id");
							BankAccount bankAccount = new BankAccount(
									bank_account, bank_account_id);
							ActivityLogin.mBankAccountList.add(bankAccount);

						}
					}
					try {
						SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
						Editor editor = pref.edit();
						// The serialized list goes to PreferenceConnector and to the default
						// preferences under the same "bank_accounts" key.
						PreferenceConnector.writeString(getApplicationContext(),
								"bank_accounts",
								ObjectSerializer
										.serialize(ActivityLogin.mBankAccountList));
						editor.putString("bank_accounts",
								ObjectSerializer
										.serialize(ActivityLogin.mBankAccountList));

						editor.commit();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				

				// Reads Connection.json again when the task completes, so it relies on that field
				// still holding this refresh response.
				refreshProject(); // project and clients are refresh
				//start folderlist here
				
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	        	// Same plan and level routing as the other FoldersList launches.
	        	String kgzPlan 		= prefs.getString("kgzplan","");
				String userLevel = PreferenceConnector.getStringFromSharedPref(ActivityLogin.this, "USERLEVEL", "0");
				Intent intent = new Intent(ActivityLogin.this,FoldersList.class);
				if (kgzPlan.equals("1") && userLevel.equals("4")){
					intent.putExtra("ceo", true);
				}else
				intent.putExtra("directLoad", true);
				startActivity(intent);
			
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} else {
			// Any response other than 1 dismisses the dialog and shows a fixed failure message.
			if (mProgressDialog != null)
				mProgressDialog.dismiss();
			mAlertDialog.showAlertDialog(this, getString(R.string.label_login_fail),
					"Login failed Please try again", false);
		}
	}
	
	public void refreshProject(){
		// Runs the project refresh only when a network is available; otherwise the client and
		// project tables keep their current rows.
		Connection myfoldervalidation = new Connection(getApplicationContext());
		
		if(myfoldervalidation.isNetworkAvailable(getApplicationContext()))
		{
			RefreshProjects refreshProjectTask = new RefreshProjects();
			refreshProjectTask.execute("");
		}
	}
	
	/**
	 * The client and project rebuild happens in onPostExecute, which runs on the main thread after
	 * the background step returns.
	 */
	class RefreshProjects extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
		 
		 return null;
		}
		
		
		@Override
		protected void onPostExecute(Integer result) {
			
		 // Both tables are cleared before the null check, so a null Connection.json leaves them
		 // empty.
		 mDatabase.deleteClientTable();
		 mDatabase.deleteProjecTable();
		 
		    
			try{
			if (Connection.json != null) {
				JSONObject root = Connection.json.getJSONObject("root");
				JSONObject data = root.getJSONObject("data");
				
				JSONArray clientarray = data.getJSONArray("clients");
				for (int index = 0; index < clientarray.length(); index++) {
					// Each element is turned back into text and parsed again into a new JSONObject
					// before its fields are read.
					JSONObject arrayobj = new JSONObject(clientarray.get(index).toString());
					int client_id = Integer.parseInt(arrayobj.getString("client_id"));
					String client_name = arrayobj.getString("client_name");
					String is_deleted = arrayobj.getString("is_deleted");
					// Only the id, name and deleted flag come from the response; the other Client
					// fields are zeros.
					Client client = new Client(client_id, 0,client_name, 0L, 0L, is_deleted,0,0);
					mDatabase.insertClientTable(client);
				}
				
				JSONArray projectarray = data.getJSONArray("projects");
				for (int index = 0; index < projectarray.length(); index++) {
					JSONObject arrayobj = new JSONObject(projectarray.get(index).toString());
					// project_id, client_id and user_project_id arrive as text and are parsed to
					// int; the description string and time fields are left empty or zero in the
					// Projects row.
					int project_id = Integer.parseInt(arrayobj.getString("project_id"));
					int client_id = Integer.parseInt(arrayobj.getString("client_id"));
					int user_project_id = Integer.parseInt(arrayobj.getString("user_project_id"));
					String project_name = arrayobj.getString("project_name");
					String project_code = arrayobj.getString("project_code");
					String project_description = arrayobj.getString("project_description");
					Projects project = new Projects(project_id, client_id, user_project_id, project_name, project_code, project_description, "", 0L, 0L,0,0);
					mDatabase.insertProjectTable(project);
				}
			}
			
			} catch (JSONException e) {
			e.printStackTrace();
			}
			
		}
		
		
	}
}
