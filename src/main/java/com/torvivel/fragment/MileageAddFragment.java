/*
 * Runs the screen that creates or edits a single mileage claim. The user enters a rate and a
 * distance, the amount is computed as rate × distance and shown rounded, and each unit's last rate
 * is kept in the default SharedPreferences under km_rate and mile_rate. Saving sends a JSON
 * envelope to the URL stored as app_url. When the reply has status 1, the returned record is
 * written to the local DatabaseHelper, the static list in MileageFragment is refreshed and that
 * fragment is shown again. A second request converts the amount between currencies. A status of -2
 * from either request opens the login screen. The touch and click handlers also close the
 * FoldersList menu whenever its background colour is not 0.
 */
package com.torvivel.fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.devsmart.android.ui.HorizontalListView;
import com.zaltavel.torvivel.R;
import com.torvivel.ActivityLogin;
import com.torvivel.FoldersList;
import com.torvivel.adapters.HorizontalListCurrencyAdapter;
import com.torvivel.adapters.MileageListAdapter;
import com.torvivel.bean.Mileage;
import com.torvivel.database.DatabaseHelper;
import com.torvivel.fonts.CustomText;
import com.torvivel.json.JsonParser;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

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

/**
 * A single onClick handles every clickable widget on the form by switching on the view id. The
 * shared onTouch closes the side menu and returns false, so normal touch and click handling still
 * runs afterwards.
 */
public class MileageAddFragment extends Fragment implements OnClickListener,
		OnTouchListener {
	ImageView Back;
	/**
	 * The text shows the date in a display format. The tag holds the same date as a yyyyMMddHHmmss
	 * string, and that tag is what Mileage_AddThread sends when saving.
	 */
	TextView edtxtMil_Calender;
	CustomText mMlieage_save;
	CustomText ctextview_kilometer, ctextview_miles;
	/**
	 * This is the record passed in the arguments under "mileage". It is only read when isNew is
	 * false; on a new record it is never assigned.
	 */
	Mileage mileage;
	EditText mComment;
	DatabaseHelper mdata;
	TextView currencySeletct;
	LinearLayout linearLayoutMenu;
	LinearLayout linear_manage_milage_layout;
	CustomText heading, ctextView_convertInr;

	ArrayList<String> currency_list;
	SharedPreferences prefs;
	SimpleDateFormat systemDate_format;
	/**
	 * Its time zone is set to UTC in onCreateView.
	 */
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat serverDate_format = new SimpleDateFormat("yyyyMMddHHmmss");

	Editor editor;
	EditText edtxtMil_Rate;
	EditText edtxtMil_Distance;
	EditText edtxtMil_Currency;
	/**
	 * These copies of the record's columns are overwritten by setData and the text watchers.
	 * mMileage_Uid is sent as mileage_uid; it stays "" for a new record and holds the record's
	 * server id when editing.
	 */
	String mileage_id, id, mileage_date, mileage_rate, mileage_distance,
			category_id, is_approved, is_deleted, user_comment,
			mileage_currency, approved_by, approved_by_name, approved_on,
			created_by, created_on, updated_by, updated_on, mileage_amount,
			comments, user_id, mMileage_Uid = "";
	ScrollView scrollView_main;
	ImageView imageView_calender;
	/**
	 * mYear, mMonth and mDay seed the date picker. mMonth is zero-based, like Calendar.MONTH,
	 * which is why stored months are decremented before use.
	 */
	int mYear;
	int mMonth;
	int mDay;
	Date gmtDate;

	/**
	 * mileage_unit is "K" or "M" and chooses which preference key a typed rate is saved under.
	 * km_rate and mile_rate are read back from the preferences on resume and on every unit switch.
	 */
	String mileage_unit = "K", mile_rate, km_rate;
	/**
	 * from records the currency shown when the currency chooser opened. to is read when conversion
	 * is requested. Both are reset to null after a successful conversion.
	 */
	String from, to;
	boolean isNew = false;
	Calendar calender = Calendar.getInstance();
	/**
	 * This holds the last colour read from the FoldersList menu background. Any nonzero colour is
	 * taken to mean the menu is open.
	 */
	int colorId=0;
	/**
	 * Builds a Date from the picker's fields and shows it in the device's date format. setYear
	 * takes years since 1900, so a picked year of 2030 is stored as 130.
	 */
	private OnDateSetListener mDateSetListener = new OnDateSetListener() {

		public void onDateSet(DatePicker view, int selectedyear,
				int monthOfYear, int dayOfMonth) {

			gmtDate = new Date();
			gmtDate.setYear(selectedyear - 1900);
			gmtDate.setMonth(monthOfYear);
			gmtDate.setDate(dayOfMonth);
			updateDate(gmtDate);
		}
	};

	/**
	 * Binds the widgets and locks or unlocks the form according to the record's approval state. It
	 * installs the watchers that recompute the amount and then calls setData. The arguments must
	 * be non-null; when "isNew" is absent or false, they must also hold "mileage".
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater
				.inflate(R.layout.fragment_mileage_add, container, false);

		heading = (CustomText) view.findViewById(R.id.heading);
		mComment = (EditText) view.findViewById(R.id.txetview_comment);

		edtxtMil_Calender = (TextView) view.findViewById(R.id.txetview_calender);
		edtxtMil_Calender.setOnClickListener(this);

		edtxtMil_Rate = (EditText) view.findViewById(R.id.txetview_rate);
		edtxtMil_Rate.setOnClickListener(this);

		edtxtMil_Distance = (EditText) view
				.findViewById(R.id.txetview_distance);

		edtxtMil_Currency = (EditText) view.findViewById(R.id.currency_inr);
		edtxtMil_Currency.setOnClickListener(this);

		ctextView_convertInr = (CustomText) view
				.findViewById(R.id.ctextView_convertInr);
		ctextView_convertInr.setOnClickListener(this);

		currencySeletct = (TextView) view.findViewById(R.id.currencySeletct);
		currencySeletct.setOnClickListener(this);

		imageView_calender = (ImageView) view
				.findViewById(R.id.imageView_calender);
		imageView_calender.setOnClickListener(this);

		linear_manage_milage_layout = (LinearLayout) view
				.findViewById(R.id.linear_manage_milage_layout);

		linearLayoutMenu = (LinearLayout) view
				.findViewById(R.id.linearLayoutMenu);
		linearLayoutMenu.setOnTouchListener(menuLayoutTouchListener);

		scrollView_main = (ScrollView) view.findViewById(R.id.scrollView_main);
		scrollView_main.setOnTouchListener(scrollViewTouchListener);

		linear_manage_milage_layout
				.setOnTouchListener(manageLayoutTouchListener);

		// A tap on the empty form area hides the soft keyboard and closes the side menu if it is
		// open.
		linear_manage_milage_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);

				imm.hideSoftInputFromWindow(linear_manage_milage_layout.getWindowToken(), 0);
				try {
					// The cast only succeeds when the menu background is a ColorDrawable. A
					// ClassCastException or null pointer is caught here and simply leaves the menu
					// as it is.
					ColorDrawable viewColor = (ColorDrawable) FoldersList.mLayoutMenu.getBackground();
					colorId = viewColor.getColor();
					// A colour of 0 is fully transparent, which is the state the code below
					// restores when it closes the menu.
					if(colorId != 0){
						FoldersList.mMenu.closeItems();
						FoldersList.mLayoutMenu.setBackgroundColor(Color.TRANSPARENT);
						FoldersList.mMenu.clearAnimation();
						FoldersList.mMenu.clearDisappearingChildren();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
										
			}
		});
		// Long-press and text selection are turned off on every editable field. Together with the
		// clipboard clearing in onResume, this keeps the fields to typed input.
		copyPasteDisable(mComment);
		copyPasteDisable(edtxtMil_Rate);
		copyPasteDisable(edtxtMil_Distance);
		copyPasteDisable(edtxtMil_Currency);

		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		editor = prefs.edit();

		// This uses the device's short date format. The cast assumes the platform returns a
		// SimpleDateFormat.
		systemDate_format = (SimpleDateFormat) DateFormat
				.getDateFormat(getActivity());
		serverDate_format.setTimeZone(TimeZone.getTimeZone("UTC"));

		mdata = new DatabaseHelper(getActivity());
		currency_list = mdata.getAllCurrencies();
		gmtDate = new Date();

		Back = (ImageView) view.findViewById(R.id.back);
		Back.setOnClickListener(this);

		mMlieage_save = (CustomText) view.findViewById(R.id.save);
		mMlieage_save.setOnClickListener(this);

		ctextview_kilometer = (CustomText) view
				.findViewById(R.id.ctextview_kilometer);
		ctextview_kilometer.setOnClickListener(this);

		ctextview_miles = (CustomText) view.findViewById(R.id.ctextview_miles);
		ctextview_miles.setOnClickListener(this);

		mMileage_Uid = "";
		Bundle bundle = getArguments();
		// When the key is missing it defaults to false, so a bundle without "isNew" is treated as
		// an edit and must carry a "mileage" record.
		isNew = bundle.getBoolean("isNew", false);

		// The rates are read before setData runs, so a new form can prefill the saved kilometre
		// rate.
		km_rate = prefs.getString("km_rate", "");
		mile_rate = prefs.getString("mile_rate", "");

		if (!isNew) {
			mileage = (Mileage) bundle.getSerializable("mileage");
			heading.setText("Mileage Details");
			Log.e("Is Approved", mileage.getIs_approved());
			// An approval state of "1" or "2" hides Save and disables every input, making the view
			// read-only. Any other value, for example "0", leaves the form editable. The amount
			// field starts disabled in every branch.
			if ((mileage.getIs_approved().equals("1"))
					|| (mileage.getIs_approved().equals("2"))) {
				mMlieage_save.setVisibility(View.INVISIBLE);
				edtxtMil_Rate.setEnabled(false);
				edtxtMil_Distance.setEnabled(false);
				edtxtMil_Currency.setEnabled(false);
				edtxtMil_Calender.setEnabled(false);
				mComment.setEnabled(false);
				currencySeletct.setEnabled(false);
			} else {
				mMlieage_save.setVisibility(View.VISIBLE);
				edtxtMil_Rate.setEnabled(true);
				edtxtMil_Distance.setEnabled(true);
				edtxtMil_Currency.setEnabled(false);
				edtxtMil_Calender.setEnabled(true);
				mComment.setEnabled(true);
				currencySeletct.setEnabled(true);
			}
		} else {
			heading.setText("New Mileage");
			mMlieage_save.setVisibility(View.VISIBLE);
			edtxtMil_Rate.setEnabled(true);
			edtxtMil_Distance.setEnabled(true);
			edtxtMil_Currency.setEnabled(false);
			edtxtMil_Calender.setEnabled(true);
			mComment.setEnabled(true);
			currencySeletct.setEnabled(true);
		}

		// Each change to the rate is stored under the key of the current unit, so the next claim
		// in that unit starts with this rate. The amount is then recomputed from both fields.
		edtxtMil_Rate.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						try {
							// For example, with mileage_unit "M", typing 0.45 stores mile_rate =
							// "0.45" and leaves km_rate untouched.
							if (mileage_unit.equalsIgnoreCase("K")) {
								editor.putString("km_rate", edtxtMil_Rate
										.getText().toString().trim());
								editor.commit();
								Log.e("mileage_unit",
										prefs.getString("km_rate", ""));
							} else {
								editor.putString("mile_rate", edtxtMil_Rate
										.getText().toString().trim());
								editor.commit();
								Log.e("mileage_unit",
										prefs.getString("mile_rate", ""));
							}
							mileage_distance = edtxtMil_Distance.getText()
									.toString().trim();
							mileage_rate = edtxtMil_Rate.getText().toString()
									.trim();

							// The amount is only computed when both fields are non-empty;
							// otherwise it shows "0". For example, rate 0.45 and distance 100 give
							// 45.00000000000001, which is formatted as "45.00" and then trimmed to
							// "45".
							if (mileage_rate != null
									&& mileage_rate.length() > 0
									&& mileage_distance != null
									&& mileage_distance.length() > 0) {
								mileage_amount = String.valueOf((Double
										.parseDouble(mileage_rate) * Double
										.parseDouble(mileage_distance)));

								// Locale.UK forces a '.' decimal separator, so the ".00" suffix
								// test works whatever the device locale. A value such as 12.50 is
								// kept as "12.50".
								String amnt = String.format(Locale.UK, "%.2f",
										Double.parseDouble(mileage_amount));
								if (amnt.endsWith(".00")) {
									amnt = amnt.replace(".00", "");
								}

								edtxtMil_Currency.setText(amnt);
							} else {
								edtxtMil_Currency.setText("0");
							}
						} catch (Exception e) {
							edtxtMil_Rate.setError("Invalid Rate");
							edtxtMil_Rate.requestFocus();
						}
					}
				});

			}
		});

		// This uses the same computation as the rate watcher but saves no rate. A parse failure in
		// either field is reported on the distance field here.
		edtxtMil_Distance.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				mileage_distance = edtxtMil_Distance.getText().toString().trim();
				mileage_rate = edtxtMil_Rate.getText().toString().trim();

				try {
					if (mileage_rate != null && mileage_rate.length() > 0
							&& mileage_distance != null
							&& mileage_distance.length() > 0) {
						mileage_amount = String.valueOf((Double
								.parseDouble(mileage_rate) * Double
								.parseDouble(mileage_distance)));

						String amnt = String.format(Locale.UK, "%.2f",
								Double.parseDouble(mileage_amount));
						if (amnt.endsWith(".00")) {
							amnt = amnt.replace(".00", "");
						}
						edtxtMil_Currency.setText(amnt);
					} else {
						edtxtMil_Currency.setText("0");
					}
				} catch (Exception e) {
					edtxtMil_Distance.setError("Invalid Distance");
					edtxtMil_Distance.requestFocus();

				}
			}

		});

		// setData runs after the watchers are installed, so its setText calls fire them. In edit
		// mode, the record's rate is stored in the preferences under the record's unit, and the
		// amount is then overwritten with the stored figure.
		setData(view);

		// These listeners only close the side menu. They return false, so focus, typing and clicks
		// on these views still work.
		heading.setOnTouchListener(this);
		mComment.setOnTouchListener(this);
		edtxtMil_Calender.setOnTouchListener(this);
		edtxtMil_Rate.setOnTouchListener(this);
		edtxtMil_Distance.setOnTouchListener(this);
		edtxtMil_Currency.setOnTouchListener(this);
		ctextView_convertInr.setOnTouchListener(this);
		currencySeletct.setOnTouchListener(this);

		return view;
	}

	/**
	 * The rates are reread on resume so a rate saved by another claim is used when the unit is
	 * switched later.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Clear the clipboard so nothing can be pasted into the fields
		ClipboardManager clipboard = (ClipboardManager) getActivity()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(null);
		km_rate = prefs.getString("km_rate", "");
		mile_rate = prefs.getString("mile_rate", "");
	}

	/**
	 * When editing, this copies the record into the fields and the unit toggle. For a new record
	 * it fills in today's date, the kilometre unit, the saved kilometre rate and the user's
	 * default currency.
	 */
	public void setData(View view) {
		if (!isNew) {
			// Keeping the server id means a save updates the existing server record instead of
			// creating a new one.
			mMileage_Uid = mileage.getServer_id();

			mileage_unit = mileage.getMileage_unit();
			Log.e("mileage_unit==1====", mileage_unit);
			mileage_id = mileage.getMileage_id();
			id = mileage.getId();
			mileage_date = mileage.getMileage_date();
			Log.e("mileage_date1===", mileage_date);

			mileage_rate = mileage.getMileage_rate();
			Log.e("mileage_rate===", "" + mileage_rate);
			edtxtMil_Rate.setText(mileage_rate);

			mileage_distance = mileage.getMileage_distance();
			mileage_amount = mileage.getMileage_amount();

			category_id = "";
			is_approved = mileage.getIs_approved();
			is_deleted = mileage.getIs_deleted();
			user_comment = mileage.getUser_comment();
			mileage_currency = mileage.getMileage_currency();

			currencySeletct.setText(mileage_currency);
			mComment.setText(mileage.getUser_comment());
			edtxtMil_Distance.setText(mileage_distance);

			// The text gets the date as dd/MM/yyyy, or "" if the stored string does not parse. The
			// tag keeps the raw stored string, which is sent back unchanged unless a new date is
			// picked.
			edtxtMil_Calender.setText(convertdate(mileage_date));
			edtxtMil_Calender.setTag(mileage_date);

			// The segment for the current unit gets the white drawable and white text, and the
			// other segment gets the outlined drawable and black text. The two unit click cases in
			// onClick repeat this.
			if (mileage_unit.equalsIgnoreCase("K")) {
				ctextview_kilometer
						.setBackgroundResource(R.drawable.roundleftwhite);
				ctextview_kilometer.setTextColor(Color.parseColor("#ffffff"));
				ctextview_miles
						.setBackgroundResource(R.drawable.roundtextcornerright);
				ctextview_miles.setTextColor(Color.parseColor("#000000"));
			} else {
				ctextview_kilometer
						.setBackgroundResource(R.drawable.roundlefttextcorner);
				ctextview_kilometer.setTextColor(Color.parseColor("#000000"));
				ctextview_miles
						.setBackgroundResource(R.drawable.roundrightcornerwhite);
				ctextview_miles.setTextColor(Color.parseColor("#ffffff"));
			}

			// This replaces the amount the watchers computed with the stored amount. A record
			// whose amount differs from rate × distance, for example after a currency conversion,
			// therefore shows its saved figure. A stored amount that is not numeric leaves the
			// computed value in place.
			try {
				String amnt = String.format(Locale.UK, "%.2f",
						Double.parseDouble(mileage_amount));
				if (amnt.endsWith(".00")) {
					amnt = amnt.replace(".00", "");
				}
				edtxtMil_Currency.setText(amnt);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		} else {
			/* for defalte date display */
			try {
				// The date is shown without zero padding, and the month is incremented because
				// Calendar.MONTH is zero-based. Day 5 with month index 2 is shown as 5/3/ followed
				// by the year.
				Calendar c = Calendar.getInstance();
				int mYear = c.get(Calendar.YEAR);
				int mMonth = c.get(Calendar.MONTH);
				int mDay = c.get(Calendar.DAY_OF_MONTH);
				edtxtMil_Calender.setText(new StringBuilder().append(mDay)
						.append("/").append(mMonth + 1).append("/").append(mYear));

				Date date = new Date();

				// The tag is formatted in the device's default time zone, using the current time
				// of day.
				SimpleDateFormat sourceFormat = new SimpleDateFormat(
						"yyyyMMddHHmmss");
				String formateDate = sourceFormat.format(date.getTime());

				edtxtMil_Calender.setTag(formateDate);

				// These are the defaults for an unsaved record: local id "0", no mileage id, not
				// deleted and not approved.
				id = "0";
				mileage_id = "";
				is_deleted = "0";
				is_approved = "0";

				ctextview_kilometer
						.setBackgroundResource(R.drawable.roundleftwhite);
				ctextview_kilometer.setTextColor(Color.parseColor("#ffffff"));
				ctextview_miles
						.setBackgroundResource(R.drawable.roundtextcornerright);
				ctextview_miles.setTextColor(Color.parseColor("#000000"));

				// A new claim always starts in kilometres with the last saved kilometre rate.
				// Setting the text fires the rate watcher, which writes that rate back under
				// km_rate.
				mileage_rate = km_rate;
				edtxtMil_Rate.setText(mileage_rate);
				edtxtMil_Distance.setText(mileage_distance);

				mileage_unit = "K";


				String currency_type = prefs.getString("user_default_currency",
						null);
				currencySeletct.setText(currency_type);

				// mileage_distance is normally still null on a new form. Parsing it then throws,
				// and the catch leaves the amount as the watchers set it, usually "0".
				try {
					mileage_amount = String.valueOf((Double
							.parseDouble(mileage_rate) * Double
							.parseDouble(mileage_distance)));

					String amnt = String.format(Locale.UK, "%.2f",
							Double.parseDouble(mileage_amount));
					if (amnt.endsWith(".00")) {
						amnt = amnt.replace(".00", "");
					}
					edtxtMil_Currency.setText(amnt);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}

			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Dispatches every click on the form by view id. The Save case validates the input before
	 * starting the upload, and the currency cases drive the chooser dialog and the conversion
	 * request.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Going back replaces this fragment with the mileage list, so any unsaved input is
			// dropped.
			FoldersList.replaceFragment(new MileageFragment());
			break;
		// Switching to kilometres restyles the toggle and loads the saved kilometre rate.
		// mileage_rate is only replaced when the previous unit was "M".
		case R.id.ctextview_kilometer:
			ctextview_kilometer
					.setBackgroundResource(R.drawable.roundleftwhite);
			ctextview_kilometer.setTextColor(Color.parseColor("#ffffff"));
			ctextview_miles.setBackgroundResource(R.drawable.roundtextcornerright);
			ctextview_miles.setTextColor(Color.parseColor("#000000"));

			edtxtMil_Distance.getText().toString().trim();
			km_rate = prefs.getString("km_rate", "");
			mile_rate = prefs.getString("mile_rate", "");
			
			Log.e("mileage_unit", km_rate + " " + mile_rate);
			if (mileage_unit.equalsIgnoreCase("M")) {
				mileage_rate = km_rate;
			}
			mileage_unit = "K";
			// Setting the rate fires the rate watcher. Because mileage_unit is already "K", the
			// watcher stores the same value under km_rate and refreshes the amount from the field
			// text.
			edtxtMil_Rate.setText(km_rate);

			// This recomputes from the cached strings. If either one fails to parse,
			// mileage_amount keeps its previous value and the step below re-formats that value.
			try {
				mileage_amount = String.valueOf((Double
						.parseDouble(mileage_rate) * Double
						.parseDouble(mileage_distance)));
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (!mileage_amount.equals("")) {
					String amnt = String.format(Locale.UK, "%.2f",
							Double.parseDouble(mileage_amount));
					if (amnt.endsWith(".00")) {
						amnt = amnt.replace(".00", "");
					}
					edtxtMil_Currency.setText(amnt);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		// This mirrors the kilometre case: the toggle is restyled, the mile rate is loaded and
		// mileage_rate is replaced only when switching away from "K".
		case R.id.ctextview_miles:
			ctextview_kilometer
					.setBackgroundResource(R.drawable.roundlefttextcorner);
			ctextview_kilometer.setTextColor(Color.parseColor("#000000"));
			ctextview_miles
					.setBackgroundResource(R.drawable.roundrightcornerwhite);
			ctextview_miles.setTextColor(Color.parseColor("#ffffff"));

			km_rate = prefs.getString("km_rate", "");
			mile_rate = prefs.getString("mile_rate", "");
			Log.e("mileage_unit", km_rate + " " + mile_rate);
			if (mileage_unit.equalsIgnoreCase("K")) {
				mileage_rate = mile_rate;
			}
			mileage_unit = "M";
			edtxtMil_Rate.setText(mile_rate);

			try {
				mileage_amount = String.valueOf((Double
						.parseDouble(mileage_rate) * Double
						.parseDouble(mileage_distance)));

				try {
					if (!mileage_amount.equals("")) {
						String amnt = String.format(Locale.UK, "%.2f",
								Double.parseDouble(mileage_amount));
						if (amnt.endsWith(".00")) {
							amnt = amnt.replace(".00", "");
						}
						edtxtMil_Currency.setText(amnt);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			catch (Exception e) {
				e.printStackTrace();
			}
			break;

		// Makes the amount field focusable and enabled, and takes focusability away from the rate
		// field.
		case R.id.currency_inr:
			edtxtMil_Currency.isFocusable();
			edtxtMil_Currency.isFocused();
			edtxtMil_Currency.isFocusableInTouchMode();
			edtxtMil_Currency.isActivated();
			edtxtMil_Currency.setEnabled(true);
			edtxtMil_Currency.setFocusable(true);
			edtxtMil_Currency.setFocusableInTouchMode(true);
			edtxtMil_Rate.setFocusable(false);

			edtxtMil_Currency.findFocus();
			break;

		// If the side menu is open, the first tap only closes it. The picker opens only when the
		// menu background colour reads 0.
		case R.id.txetview_calender:
			try {
				ColorDrawable viewColor = (ColorDrawable) FoldersList.mLayoutMenu.getBackground();
				colorId = viewColor.getColor();
				if(colorId != 0){
					FoldersList.mMenu.closeItems();
					FoldersList.mLayoutMenu.setBackgroundColor(Color.TRANSPARENT);
					FoldersList.mMenu.clearAnimation();
					FoldersList.mMenu.clearDisappearingChildren();
				}else{
					try {
						// The picker is seeded from the record's stored date. On a new record
						// mileage is null, so this throws and the catch below seeds today's date
						// instead.
						if (!TextUtils.isEmpty(mileage.getMileage_date())) {
							try {

								String dateCreatedOn = mileage.getMileage_date();
								Log.e("dateCreatedOn==", "" + dateCreatedOn);
								java.text.DateFormat formatter = new SimpleDateFormat(
										"yyyyMMddHHmmss");
								Date date = formatter.parse(dateCreatedOn);

								// The date is re-formatted as dd/M/yyyy and split on '/' to get
								// the day, month and year. The month is decremented because the
								// picker expects zero-based months, so a stored month of 3 becomes
								// index 2.
								java.text.DateFormat dfto = new SimpleDateFormat(
										"dd/M/yyyy");
								String[] seperate = dfto.format(date).toString()
										.split("/");

								mDay = Integer.parseInt(seperate[0]);
								mMonth = Integer.parseInt(seperate[1]);
								mYear = Integer.parseInt(seperate[2]);
								mMonth--;
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {

							Calendar c = Calendar.getInstance();
							mYear = c.get(Calendar.YEAR);
							mMonth = c.get(Calendar.MONTH);
							mDay = c.get(Calendar.DAY_OF_MONTH);
						}

					} catch (Exception e) {
						Calendar c = Calendar.getInstance();
						mYear = c.get(Calendar.YEAR);
						mMonth = c.get(Calendar.MONTH);
						mDay = c.get(Calendar.DAY_OF_MONTH);

					}

					DatePickerDialog dialog = new DatePickerDialog(getActivity(),
							new DatePickerDialog.OnDateSetListener() {

								@Override
								public void onDateSet(DatePicker view, int year,
										int monthOfYear, int dayOfMonth) {
									// The picked date is shown as d/M/yyyy. Calendar.set(year,
									// month, day) keeps the current time of day, so the tag
									// becomes a full yyyyMMddHHmmss stamp.
									mileage_date = new StringBuilder()
											.append(dayOfMonth).append("/")
											.append(monthOfYear + 1).append("/")
											.append(year).toString();
									edtxtMil_Calender.setText(mileage_date);

									Calendar cal = Calendar.getInstance();
									cal.set(year, monthOfYear, dayOfMonth);
									Date date = cal.getTime();

									SimpleDateFormat DesiredFormat = new SimpleDateFormat(
											"yyyyMMddHHmmss");
									String formateDate = DesiredFormat.format(date
											.getTime());

									edtxtMil_Calender.setTag(formateDate);
								}
							}, mYear, mMonth, mDay);
					dialog.show();
				}
			} catch (Exception ex) {
				try {
					if (!TextUtils.isEmpty(mileage.getMileage_date())) {
						try {

							String dateCreatedOn = mileage.getMileage_date();
							Log.e("dateCreatedOn==", "" + dateCreatedOn);
							java.text.DateFormat formatter = new SimpleDateFormat(
									"yyyyMMddHHmmss");
							Date date = formatter.parse(dateCreatedOn);

							java.text.DateFormat dfto = new SimpleDateFormat(
									"dd/M/yyyy");
							String[] seperate = dfto.format(date).toString()
									.split("/");

							mDay = Integer.parseInt(seperate[0]);
							mMonth = Integer.parseInt(seperate[1]);
							mYear = Integer.parseInt(seperate[2]);
							mMonth--;
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {

						Calendar c = Calendar.getInstance();
						mYear = c.get(Calendar.YEAR);
						mMonth = c.get(Calendar.MONTH);
						mDay = c.get(Calendar.DAY_OF_MONTH);
					}

				} catch (Exception e) {
					Calendar c = Calendar.getInstance();
					mYear = c.get(Calendar.YEAR);
					mMonth = c.get(Calendar.MONTH);
					mDay = c.get(Calendar.DAY_OF_MONTH);

				}

				DatePickerDialog dialog = new DatePickerDialog(getActivity(),
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								mileage_date = new StringBuilder()
										.append(dayOfMonth).append("/")
										.append(monthOfYear + 1).append("/")
										.append(year).toString();
								edtxtMil_Calender.setText(mileage_date);

								Calendar cal = Calendar.getInstance();
								cal.set(year, monthOfYear, dayOfMonth);
								Date date = cal.getTime();

								SimpleDateFormat DesiredFormat = new SimpleDateFormat(
										"yyyyMMddHHmmss");
								String formateDate = DesiredFormat.format(date
										.getTime());

								edtxtMil_Calender.setTag(formateDate);
							}
						}, mYear, mMonth, mDay);
				dialog.show();
			}
			break;

		// Checks run in order: the distance must be non-empty, then the comment must be non-empty,
		// then the amount with commas removed must be above zero. Only then is the keyboard hidden
		// and the upload started.
		case R.id.save:

			if (TextUtils.isEmpty(edtxtMil_Distance.getText().toString().trim())) {
				edtxtMil_Distance.setError("Please enter distance");
				edtxtMil_Distance.requestFocus();
			} else if (TextUtils.isEmpty(mComment.getText().toString().trim())) {
				mComment.setError("Please enter Comment");
				mComment.requestFocus();
			} else if (Float.parseFloat(edtxtMil_Currency.getText().toString()
					.trim().replace(",", "")) > 0) {
				hideKeyboard();
				new Mileage_AddThread().execute();
			} else {
				Toast.makeText(getActivity(), "Invalid Amount",
						Toast.LENGTH_SHORT).show();
			}

			break;

		// This mirrors the amount field case: the rate field becomes focusable and enabled, and
		// the amount field loses focusability.
		case R.id.txetview_rate:
			edtxtMil_Rate.isFocusable();
			edtxtMil_Rate.isFocused();
			edtxtMil_Rate.isFocusableInTouchMode();
			edtxtMil_Rate.isActivated();
			edtxtMil_Rate.setFocusableInTouchMode(true);
			edtxtMil_Rate.setEnabled(true);
			edtxtMil_Rate.setFocusable(true);
			edtxtMil_Currency.setFocusable(false);

			edtxtMil_Rate.findFocus();

			break;
		// The currency chooser only opens when the amount is non-empty and above zero. from
		// records the currency shown at this moment so the OK button can detect a change.
		case R.id.currencySeletct:
			if (edtxtMil_Currency.getText().toString().trim().length() != 0
					&& !(Double.parseDouble(edtxtMil_Currency.getText()
							.toString().trim().replace(",", "")) <= 0)) {

				from = currencySeletct.getText().toString();

				HorizontalListCurrencyAdapter horizontalListAdapter = new HorizontalListCurrencyAdapter(
						getActivity(), R.layout.custom_horizontllist_item,
						mdata.getAllCurrencies());
				final Dialog dailog_obj1 = new Dialog(getActivity(),
						android.R.style.Theme_Translucent_NoTitleBar);
				dailog_obj1.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dailog_obj1.setContentView(R.layout.custom_currency_layout2);
				dailog_obj1.setCancelable(false);
				dailog_obj1.setCanceledOnTouchOutside(false);
				Window window2 = dailog_obj1.getWindow();
				WindowManager.LayoutParams wlp2 = window2.getAttributes();

				wlp2.gravity = Gravity.CENTER;
				wlp2.flags &= WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
				window2.setAttributes(wlp2);
				dailog_obj1.getWindow().setLayout(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);

				HorizontalListView horizontal_listview = (HorizontalListView) dailog_obj1
						.findViewById(R.id.horizontal_listview);
				horizontal_listview.setAdapter(horizontalListAdapter);
				// Tapping an item copies its text into the currency label straight away, before OK
				// or Cancel is pressed.
				horizontal_listview
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								TextView txt = (TextView) view
										.findViewById(R.id.textView_currency_item);
								currencySeletct.setText(txt.getText());

							}
						});

				Button button_cancel = (Button) dailog_obj1
						.findViewById(R.id.button_cancel);
				button_cancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dailog_obj1.dismiss();

					}
				});

				Button button_ok = (Button) dailog_obj1
						.findViewById(R.id.button_ok);
				// The convert button is shown only when the chosen currency differs from the one
				// recorded in from.
				button_ok.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dailog_obj1.dismiss();
						if (!from.equals(currencySeletct.getText().toString())) {
							ctextView_convertInr.setVisibility(View.VISIBLE);
						}

					}
				});

				dailog_obj1.show();

			} else {

				Toast.makeText(getActivity(), "Invalid Amount",
						Toast.LENGTH_SHORT).show();

			}
			break;

		// Conversion needs a target currency, a positive amount and a source currency that differs
		// from the target. The arguments are passed as from, to and amount, which matches the
		// indices Conver_Amount reads.
		case R.id.ctextView_convertInr:
			to = currencySeletct.getText().toString();

			if ((!to.equals(""))
					&& (Double.parseDouble(edtxtMil_Currency.getText()
							.toString().replace(",", "")) > 0) && (from != null)
					&& !from.equals(to)) {
				new Conver_Amount(edtxtMil_Currency, ctextView_convertInr,
						currencySeletct).execute(from, to, edtxtMil_Currency
						.getText().toString());
			}

			break;

		}
	}

	/**
	 * Shows a progress dialog, builds the claim from the current field values and posts it. It
	 * returns the sent data with the server's mileage_uid filled in, or null. onPostExecute saves
	 * to the local database only when the status is 1.
	 */
	class Mileage_AddThread extends AsyncTask<String, String, String> {
		/**
		 * success stays 0 when the request or parsing fails. onPostExecute then only dismisses the
		 * dialog.
		 */
		int success;
		String rResponceMessage;
		ProgressDialog progressDialog;

		@SuppressLint("SimpleDateFormat")
		@Override
		protected String doInBackground(String... params) {

			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getActivity());
			String url = prefs.getString("app_url", null);

			try {

				// The tag was set by setData or the date picker, so it is already in
				// yyyyMMddHHmmss form.
				String mileageDate = edtxtMil_Calender.getTag().toString();
				String amount = edtxtMil_Currency.getText().toString()
						.replace(",", "");
				// Rate and distance are normalised through Float, so "12" is sent as "12.0". The
				// distance also has k/K/m/M removed, which turns "15km" into "15" and sends
				// "15.0".
				String rate = String.valueOf(Float.parseFloat(edtxtMil_Rate
						.getText().toString().trim()));
				String distance = String.valueOf(Float
						.parseFloat(edtxtMil_Distance.getText().toString()
								.trim().replace("k", "").replace("K", "")
								.replace("M", "").replace("m", "")));
				String currency = currencySeletct.getText().toString().trim();
				String AUTH_KEY = prefs.getString("AUTH_KEY", "");
				String comment = mComment.getText().toString();

				JSONObject jsn = new JSONObject();
				JSONObject root = new JSONObject();
				JSONObject data = new JSONObject();

				Log.e("mMileage_Uid===", "" + mMileage_Uid);

				data.put("mileage_uid", mMileage_Uid);
				data.put("mileage_date", mileageDate);
				Log.e("mileage_unit===", "" + mileage_unit);
				data.put("mileage_unit", mileage_unit);
				data.put("mileage_rate", rate);
				data.put("mileage_distance", distance);
				data.put("mileage_amount", amount);
				// Every save is sent as not approved and not deleted, whatever the record held
				// before.
				data.put("is_approved", String.valueOf(0));
				data.put("is_deleted", String.valueOf(0));
				data.put("user_comment", comment);
				data.put("mileage_currency", currency);

				// The request wraps app identity fields and the stored AUTH_KEY in a "root"
				// object, with the claim nested under "data".
				root.put("appversion", "5");
				root.put("appid", "YOUR_APP_ID");
				root.put("appname", "Torvivel");
				root.put("auth_key", AUTH_KEY);
				root.put("data", data);

				jsn.put("root", root);
				Log.e("jsn in FolderList class", "" + data);

				// The body is form-encoded with two fields: "method", taken from the
				// manage_mileage string resource, and "data", holding the JSON text.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);

				nameValuePairs.add(new BasicNameValuePair("method",
						getString(R.string.manage_mileage)));
				nameValuePairs.add(new BasicNameValuePair("data", jsn
						.toString()));

				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);
				try {
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
					HttpResponse response = httpclient.execute(httppost);
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						InputStream inputstream = entity.getContent();
						JsonParser jsonparser = new JsonParser();
						JSONObject json = jsonparser.jsonParser(inputstream);
						inputstream.close();
						// The reply is expected as {"root":{"status","message","data"}}. A missing
						// key throws, and the catch leaves success at 0.
						JSONObject rootjson = json.getJSONObject("root");

						Log.e("response==", "" + rootjson);

						success = rootjson.getInt("status");
						rResponceMessage = rootjson.getString("message");
						// On status 1 the server-assigned mileage_uid replaces the one sent, so
						// the local row stores the server's id.
						if (success == 1) {
							JSONObject obj = rootjson.getJSONObject("data");
							data.put("mileage_uid",
									obj.getString("mileage_uid"));
						}
						// The data JSON is returned whenever the response has a body, whatever the
						// status. Null is returned only when there is no body or an earlier step
						// failed.
						return data.toString();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return null;
		}

		/**
		 * On status 1 the returned JSON is passed to insertMileage with "updateMileage" when
		 * editing or "insertMileage" when new. The returned count decides between the success
		 * toast and the retry toast. On status -2 the login screen is started and the host
		 * activity is finished.
		 */
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (success == 1) {
				try {
					DatabaseHelper mDatabase = new DatabaseHelper(
							getActivity());
					String mAction;

					Log.e("isNew=====", "" + isNew);

					if (!isNew) {
						mAction = "updateMileage";
					} else {
						mAction = "insertMileage";
					}

					long insert = mDatabase.insertMileage(result, mAction);
					if (!isNew) {
						Toast.makeText(
								getActivity(),
								insert > 0 ? "Mileage Updated Successfully"
										: "Please try again later",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(
								getActivity(),
								insert > 0 ? "Mileage Added Successfully"
										: "Please try again later",
								Toast.LENGTH_SHORT).show();
					}

					// This refreshes the static list and adapter held by MileageFragment, but only
					// when the database returns at least one mileage. The list fragment is then
					// shown in either case.
					try {
						MileageFragment.mileageList = mDatabase
								.getAllMileages();

						if (MileageFragment.mileageList.size() > 0) {
							MileageFragment.mileaeg_Adapter = new MileageListAdapter(
									getActivity(),
									MileageFragment.mileageList);

							MileageFragment.lstview
									.setAdapter(MileageFragment.mileaeg_Adapter);

						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					FoldersList.replaceFragment(new MileageFragment());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (success == -2) {
				// CLEAR_TOP and NO_HISTORY open the login screen without keeping it on the back
				// stack. The extras carry the -2 status to it.
				Intent intent = new Intent(getActivity(), ActivityLogin.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.putExtra("loginfailure", "loginfail");
				intent.putExtra("login_status", "-2");
				startActivity(intent);
				getActivity().finish();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is not cancelable, so it stays up until onPostExecute dismisses it.
			progressDialog = ProgressDialog.show(getActivity(), "",
					"Please wait", true);
		}
	}

	/**
	 * Formats with the device's short date format. This is the format mDateSetListener uses.
	 */
	private void updateDate(Date date) {
		String parsedDate = systemDate_format.format(date);
		edtxtMil_Calender.setText(parsedDate);
	}

	/**
	 * Id 1 builds a picker seeded from gmtDate and wired to mDateSetListener. Any other id returns
	 * null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 1:
			calender = Calendar.getInstance();
			calender.setTime(gmtDate);

			int itemYear = calender.get(Calendar.YEAR);
			int itemDay = calender.get(Calendar.DAY_OF_MONTH);
			int itemMonth = calender.get(Calendar.MONTH);

			dialog = new DatePickerDialog(getActivity(), mDateSetListener,
					itemYear, itemMonth, itemDay);
			break;

		default:
			dialog = null;
		}
		return dialog;
	}

	/**
	 * Treats the input as epoch milliseconds and formats it in the device date format. If parsing
	 * fails, the current date is used instead. The input is returned unchanged only if that
	 * fallback also throws.
	 */
	public String gmttoLocalDate(String gmtDateString) {
		try {

			gmtDate = new Date(Long.parseLong(gmtDateString));

			gmtDateString = systemDate_format.format(gmtDate);
		} catch (Exception ex) {
			try {
				gmtDate = new Date();
				gmtDateString = systemDate_format.format(gmtDate);

			}

			catch (Exception e) {

			}
		}
		return gmtDateString;
	}

	/**
	 * Converts a yyyyMMddHHmmss stamp into a zero-padded dd/MM/yyyy string. Both formats use the
	 * default time zone, so the day is not shifted. Input that cannot be parsed gives "".
	 */
	public String convertdate(String inputDate) {
		String outputDate = "";
		try {
			SimpleDateFormat sourceFormat = new SimpleDateFormat(
					"yyyyMMddHHmmss");
			SimpleDateFormat DesiredFormat = new SimpleDateFormat("dd/MM/yyyy");

			Date date = sourceFormat.parse(inputDate);
			String formateDate = DesiredFormat.format(date.getTime());
			outputDate = formateDate;

		} catch (Exception ex) {
			ex.printStackTrace();

		}

		return outputDate;
	}

	/**
	 * Posts a convert_currency request and, on success, writes the converted amount and the
	 * default currency into the views passed to the constructor. It also shows the server's
	 * message.
	 */
	class Conver_Amount extends AsyncTask<String, String, String> {

		int success;
		String rResponceMessage, amount = "";
		ProgressDialog progressDialog;
		TextView textView_amount, textView_currency;
		CustomText ctextView_convert;

		public Conver_Amount(TextView edtxtMil_Currency2,
				CustomText ctextView_convertInr2,
				TextView currencySeletct2) {
			this.textView_amount = edtxtMil_Currency2;
			this.ctextView_convert = ctextView_convertInr2;
			this.textView_currency = currencySeletct2;

		}

		@Override
		protected String doInBackground(String... params) {

			SharedPreferences spx = PreferenceManager
					.getDefaultSharedPreferences(getActivity());
			String url = spx.getString("app_url", null);

			// These indices match the argument order (from, to, amount) used by the convert click
			// in onClick.
			final int frm = 0;
			final int too = 1;
			final int amt = 2;

			JSONObject jsn = new JSONObject();
			JSONObject root = new JSONObject();
			JSONObject data = new JSONObject();
			try {
				String amount_convert = params[amt];
				// Commas are removed before sending, so "1,250" is sent as "1250".
				if (amount_convert.contains(",")) {
					amount_convert = amount_convert.replace(",", "");
				}

				data.put("from", params[frm]);
				data.put("to", params[too]);
				data.put("amount", amount_convert);

				root.put("appversion", "5");
				root.put("appid", "YOUR_APP_ID");
				root.put("appname", "Torvivel");
				root.put("auth_key", spx.getString("AUTH_KEY", ""));
				root.put("data", data);

				jsn.put("root", root);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.e("jsn in FolderList class", "" + data);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

			nameValuePairs.add(new BasicNameValuePair("method",
					"convert_currency"));
			nameValuePairs.add(new BasicNameValuePair("data", jsn.toString()));

			Log.e("Url in Folder Class", url);
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					InputStream inputstream = entity.getContent();
					JsonParser jsonparser = new JsonParser();
					JSONObject json = jsonparser.jsonParser(inputstream);
					inputstream.close();
					JSONObject rootjson = json.getJSONObject("root");
					success = rootjson.getInt("status");
					rResponceMessage = rootjson.getString("message");
					// The converted amount is read from "root", not from a nested "data" object.
					// If the key is missing, the catch leaves success as already set and amount as
					// "".
					amount = rootjson.getString("amount");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The result is always null. The outcome is passed to onPostExecute through the
			// success, message and amount fields.
			return null;

		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();

			// On success the currency label is set to the user_default_currency preference and the
			// convert button is hidden. from and to are cleared, so another conversion needs a new
			// choice in the chooser.
			if (success == 1) {
				String currency_type = prefs.getString("user_default_currency",
						null);
				textView_currency.setText(currency_type);
				ctextView_convert.setVisibility(View.GONE);
				textView_amount.setText(amount);

				from = null;
				to = null;

			} else if (success == -2) {
				Intent intent = new Intent(getActivity(), ActivityLogin.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.putExtra("loginfailure", "loginfail");
				intent.putExtra("login_status", "-2");
				startActivity(intent);
			}

			// Any non-blank server message is shown, whether the request succeeded or failed.
			if (rResponceMessage != null && rResponceMessage.trim().length() > 0)
				Toast.makeText(getActivity(), rResponceMessage,
						Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(getActivity(), "",
					"Please wait ...", true);
		}
	}

	/**
	 * Turning off long-click and text selection removes the selection handles and menu, which is
	 * the route to copy and paste on these fields.
	 */
	public void copyPasteDisable(EditText editText) {
		editText.setLongClickable(false);
		editText.setTextIsSelectable(false);
	}

	/**
	 * Nothing happens when no view in the activity has focus.
	 */
	private void hideKeyboard() {
		// Check if no view has focus:
		View view = getActivity().getCurrentFocus();
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Closes the side menu when the user touches the menu layout while it is open. Returning false
	 * lets the touch continue to its normal handling.
	 */
	OnTouchListener menuLayoutTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			try {
				ColorDrawable viewColor = (ColorDrawable) FoldersList.mLayoutMenu.getBackground();
				colorId = viewColor.getColor();
				if(colorId != 0){
					FoldersList.mMenu.closeItems();
					FoldersList.mLayoutMenu.setBackgroundColor(Color.TRANSPARENT);
					FoldersList.mMenu.clearAnimation();
					FoldersList.mMenu.clearDisappearingChildren();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return false;

		}

	};
	/**
	 * Hides the soft keyboard and closes an open side menu whenever the scroll view is touched.
	 * Returning false leaves scrolling unaffected.
	 */
	OnTouchListener scrollViewTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(scrollView_main.getWindowToken(), 0);
			try {
				ColorDrawable viewColor = (ColorDrawable) FoldersList.mLayoutMenu.getBackground();
				colorId = viewColor.getColor();
				if(colorId != 0){
					FoldersList.mMenu.closeItems();
					FoldersList.mLayoutMenu.setBackgroundColor(Color.TRANSPARENT);
					FoldersList.mMenu.clearAnimation();
					FoldersList.mMenu.clearDisappearingChildren();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
					
			return false;
		}

	};

	/**
	 * This does the same as the background click listener, but runs on touch so it acts before any
	 * click is recognised. Returning false still lets that click fire.
	 */
	OnTouchListener manageLayoutTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {

			
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			imm.hideSoftInputFromWindow(linear_manage_milage_layout.getWindowToken(), 0);
			try {
				ColorDrawable viewColor = (ColorDrawable) FoldersList.mLayoutMenu.getBackground();
				colorId = viewColor.getColor();
				if(colorId != 0){
					FoldersList.mMenu.closeItems();
					FoldersList.mLayoutMenu.setBackgroundColor(Color.TRANSPARENT);
					FoldersList.mMenu.clearAnimation();
					FoldersList.mMenu.clearDisappearingChildren();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
									

			return false;
		}

	};

	/**
	 * This is shared by the heading and all input fields. Any failure while closing the menu is
	 * ignored, and returning false lets focus and typing proceed.
	 */
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		
		try {
			ColorDrawable viewColor = (ColorDrawable) FoldersList.mLayoutMenu.getBackground();
			colorId = viewColor.getColor();
			if(colorId != 0){
				FoldersList.mMenu.closeItems();
				FoldersList.mLayoutMenu.setBackgroundColor(Color.TRANSPARENT);
				FoldersList.mMenu.clearAnimation();
				FoldersList.mMenu.clearDisappearingChildren();
			}
		} catch (Exception ex) {
			
		}
		return false;
	}
	
	
}
