package com.torvivel.receipt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.ixrotix.CircularProgressView;
import com.zaltavel.torvivel.R;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.torvivel.ActivityLogin;
import com.torvivel.CheckNetwork;
import com.torvivel.CircularImageView;
import com.torvivel.FoldersList;
import com.torvivel.bean.BankAccount;
import com.torvivel.constants.Attributes;
import com.torvivel.database.DatabaseHelper;
import com.torvivel.fonts.CustomEditText;
import com.torvivel.fonts.CustomText;
import com.torvivel.prefrences.PreferenceConnector;
import com.torvivel.serialize.ObjectSerializer;

import brireria.ImageDownloaderTask;
import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Screen for one expense receipt. The "Action" extra picks how it is filled: a blank new expense,
 * a new expense prefilled from scanner extras, or any other value to edit an existing receipt from
 * intent extras.
 */
@SuppressLint("SimpleDateFormat")
public class ReceiptDetails extends SlidingFragmentActivity implements View.OnClickListener {

	EditText mMechantName;
	EditText mExpenseCurrency, mExpenseFuelRate, mExpenseFuelTotal,
			mExpenseFuelAmount;
	EditText mExpenseVatAmount;
	EditText mExpnseDescription, mExpnseVatNetExpense;
	EditText mExpenseVatPercentage;
	TextView mExpenseDate, mExpensePaymentBankAccount, mImageCurrency;
	String mReceiptId, mCreateOrUpdate, mDefaultCurrency, mSelectedFolder;
	String is_fuel, vat_qualified, is_deleted, is_paid, is_approved,
			is_synced;
	String SELECTED_CURRENCY_ID, SELECTED_FUEL_TYPE, SELECTED_PAYMENT_ID,
			SELECTED_PROJECT_ID, SELECTED_BANKACCOUNT_ID, SELECTED_CATEGORY_ID;

	ImageView mCheckboxAmountReceipt, mCheckboxIsfuel,
			mCheckboxQualifying, mCheckboxApproval, mCheckboxIsPaid,
			mCheckboxSync;
	CustomEditText mExpenseCategory;
	ImageView imageViewPlus;
	CustomText mSave, ctextview_petrol, ctextview_diesel,
			billable_project, ctextview_save;
	CircularImageView mAddReceipt;

	LinearLayout lay_amount, lay_net_expense, lay_percent;

	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	TextView paymentmethod;

	String AUTH_KEY;
	Calendar dateandtime;
	SimpleDateFormat systemDate_format, serverDate_format,
			systemTime_format;

	ArrayList<ArrayList<String>> mCategoryList, mPaymentList,
			client_project_list;
	ArrayList<String> mCurrencyList, categoryNameList, categoryIdList,
			paymentNameList, paymentIdList, projectNameList, projectIdList;
	int mYear, mMonth, mDay;
	public Bitmap bitmap;
	DatabaseHelper mDatabase;
	String rate_Values, possible_amount, fuel_amount, active_vat_percentage,
			description, folder_name, fuel_quantity;
	String receipt_key, amount;
	String TOTAL, vat_percentage, image_name, receipt_format;
	String mAction, mAddedFolderName;
	String store_name, store_name_scanner, amount_scanner;
	String description_scanner, date_scanner;
	String date_purchase, dateCreatedOn, item_name, vat_amount,
			net_expense, is_processed;
	CircularProgressView progress_view_add_image;
	boolean isNewFolder;
	String imagePath, billstore, receipt_uid, totalFuel, rate;
	String is_businessuser;
	TextView imageView_inr_new;
	ArrayList<String> bankaccountid_List, bankaccount_List;
	TextView textView_inr_menu;
	String approved_by_name, approved_comments;
	int len_et_editAmount;

	/**
	 * Fills every field and toggle from the intent, preferences and the database. Each lookup
	 * block has its own try, so one failing lookup does not stop the rest.
	 */
	@SuppressLint("NewApi")
	private void setData() {
		dateandtime = Calendar.getInstance(Locale.US);
		prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		editor = prefs.edit();
		// Cleared on every entry, so the scanned-image flag is true only when this launch carries
		// IsScannedImage (see below).
		editor.putBoolean("isScannedImage", false);
		editor.commit();

		systemDate_format = (SimpleDateFormat) android.text.format.DateFormat
				.getDateFormat(this);
		systemTime_format = (SimpleDateFormat) android.text.format.DateFormat
				.getTimeFormat(this);

		// Server-side timestamps are read and written in UTC, not the device zone.
		serverDate_format.setTimeZone(TimeZone.getTimeZone("UTC"));

		mCurrencyList = mDatabase.getAllCurrencies();
		mDefaultCurrency = PreferenceConnector.readString(this,
				"DCURRENCY");
		// Currency fallback order: DCURRENCY, then the user_default_currency preference, then
		// "GBP".
		if (mDefaultCurrency.equals("")) {
			SharedPreferences prefs;
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			mDefaultCurrency = prefs.getString("user_default_currency","GBP");
		}
		SELECTED_CURRENCY_ID = mDefaultCurrency;
		textView_inr_menu.setText(SELECTED_CURRENCY_ID);

		try {
			mAction = getIntent().getExtras().getString("Action");
			if (getIntent().hasExtra("Action")) {
				mAction = getIntent().getStringExtra("Action");
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// mAction is replaced by a localized string in each branch, so later checks compare
		// against the string resources, not the raw extra.
		if (mAction.equals("AddEXPENSE")) {
			// ADD EXPENSE
			mAction = getString(R.string.add_expense);
			findViewById(R.id.approvaltaglayout).setVisibility(View.GONE);
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(getBaseContext());
			AUTH_KEY = pref.getString("AUTH_KEY", null);
			is_businessuser = prefs.getString("is_businessuser", "");
			rate_Values = prefs.getString("petrol_rate", "0");
			mExpenseFuelAmount.setText("0");
			vat_amount = "0";
			net_expense = "0";
			vat_qualified = "0";
			vat_percentage = "0";
			// Approval codes used below: "0" no approval flow, "1" approved, "2" rejected, "3"
			// waiting. New expenses start as waiting.
			is_approved = String.valueOf(3);
			is_deleted = String.valueOf(0);
			is_fuel = String.valueOf(0);
			is_paid = String.valueOf(0);
			is_synced = String.valueOf(0);
			is_processed = String.valueOf(0);
			SELECTED_PAYMENT_ID = String.valueOf(0);
			SELECTED_PROJECT_ID = String.valueOf(0);
			// "P" selects the petrol toggle. Any other value shows diesel.
			SELECTED_FUEL_TYPE = String.valueOf("P");
			SELECTED_CATEGORY_ID = String
					.valueOf(0);
			SELECTED_BANKACCOUNT_ID = String
					.valueOf(0);

			if (getIntent().hasExtra("FOLDER_NAME")) {
				mSelectedFolder = getIntent().getStringExtra(
						"FOLDER_NAME");
			}
			fuel_quantity = String.valueOf(0);

			// torvivel Scan
		} else if (mAction.equals("torvivelScan")) {
			mAction = getString(R.string.add_expense);
			try {
				String action_type = getIntent().getStringExtra("Action");
				Log.e("action_type", action_type);

				if (getIntent().hasExtra("possible_store")) {
					store_name_scanner = getIntent().getStringExtra(
							"possible_store");
				}
				if (getIntent().hasExtra("possible_amount")) {
					amount_scanner = getIntent().getStringExtra("possible_amount");
				}
				if (getIntent().hasExtra("possible_lineitem")) {
					description_scanner = getIntent().getStringExtra(
							"possible_lineitem");
				}
				if (getIntent().hasExtra("possible_date")) {
					date_scanner = getIntent().getStringExtra("possible_date");
				}

				System.out.println("store_name_scanner=====" + store_name_scanner
						+ "    length==" + store_name_scanner.length());
				System.out.println("amount_scanner=====" + amount_scanner
						+ "    length==" + amount_scanner.length());
				System.out.println("description_scanner=====" + description_scanner
						+ "    length==" + description_scanner.length());
				System.out.println("date_scanner=====" + date_scanner
						+ "    length==" + date_scanner.length());

				// Blank or whitespace-only scanner values leave the field untouched instead of
				// clearing it.
				if (store_name_scanner == null
						|| TextUtils.isEmpty(store_name_scanner.trim())) {
				} else {
					store_name = store_name_scanner;
					billstore = store_name;
					mMechantName.setText(store_name_scanner);
				}

				if (amount_scanner == null
						|| TextUtils.isEmpty(amount_scanner.trim())) {
				} else {
					amount = amount_scanner;
					TOTAL = amount;
					mExpenseCurrency.setText(amount_scanner);
				}

				if (description_scanner == null
						|| TextUtils.isEmpty(description_scanner.trim())) {
				} else {
					item_name = description_scanner;
					mExpnseDescription.setText(description_scanner);
				}

				if (date_scanner == null
						|| TextUtils.isEmpty(date_scanner.trim())) {
				} else {
					date_purchase = date_scanner;
					dateCreatedOn = date_purchase;
					mExpenseDate.setText(date_scanner);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// These defaults sit after the catch, so they are set even when reading the scanner
			// extras throws.
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(getBaseContext());
			AUTH_KEY = pref.getString("AUTH_KEY", null);
			is_businessuser = prefs.getString("is_businessuser", "");
			rate_Values = prefs.getString("petrol_rate", "0");
			mExpenseFuelAmount.setText("0");
			vat_amount = "0";
			net_expense = "0";
			vat_qualified = "0";
			vat_percentage = "0";
			is_approved = String.valueOf(3);
			is_deleted = String.valueOf(0);
			is_fuel = String.valueOf(0);
			is_paid = String.valueOf(0);
			is_synced = String.valueOf(0);
			is_processed = String.valueOf(0);

			mCurrencyList = mDatabase.getAllCurrencies();
			mDefaultCurrency = PreferenceConnector.readString(this,
					"DCURRENCY");
			// This branch falls back straight to "GBP" and skips the user_default_currency
			// preference.
			if (mDefaultCurrency.equals("")) {
				mDefaultCurrency = "GBP";
			}
			SELECTED_CURRENCY_ID = mDefaultCurrency;

			SELECTED_PAYMENT_ID = String.valueOf(0);
			SELECTED_PROJECT_ID = String.valueOf(0);
			SELECTED_FUEL_TYPE = String.valueOf("P");
			SELECTED_CATEGORY_ID = String
					.valueOf(0);
			SELECTED_BANKACCOUNT_ID = String
					.valueOf(0);
			fuel_quantity = String.valueOf(0);
			if (getIntent().hasExtra("FOLDER_NAME")) {
				mSelectedFolder = getIntent().getStringExtra(
						"FOLDER_NAME");
			}
			rate_Values = prefs.getString("petrol_rate", "0");

		} else {

			// UPDATE EXPENSE
			mAction = getString(R.string.update_expense);
			mCreateOrUpdate = "UPDATE";
			Intent intent = getIntent();

			if (intent.hasExtra("receipt_key")) {
				receipt_key = intent.getStringExtra("receipt_key");
			}
			if (intent.hasExtra("receipt_uid")) {
				receipt_uid = intent.getStringExtra("receipt_uid");
				mReceiptId = receipt_uid;
			}

			// RECEIPT_ID takes precedence over the receipt_uid read just above.
			if (intent.hasExtra("RECEIPT_ID")) {
				receipt_uid = intent.getStringExtra("RECEIPT_ID");
				mReceiptId = receipt_uid;
			} else if (intent.hasExtra("receiptId")) {
				if (intent.getStringExtra("receiptId").trim().length() > 0) {
					mReceiptId = intent.getStringExtra("receiptId");
					mReceiptId = receipt_uid;
				}
			}

			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(getBaseContext());
			AUTH_KEY = pref.getString("AUTH_KEY", null);
			is_businessuser = prefs.getString("is_businessuser", "");
			if (intent.hasExtra("billStore")) {
				store_name = intent.getStringExtra("billStore").toString().trim();
			}
			if (intent.hasExtra("createdDate")) {
				dateCreatedOn = intent.getStringExtra("createdDate").toString();
			}

			// The purchase date is the created date supplied by the caller.
			date_purchase = dateCreatedOn;

			if (intent.hasExtra("is_processed")) {
				is_processed = String.valueOf(intent.getStringExtra("is_processed"));
			}

			if (intent.hasExtra("is_deleted")) {
				is_deleted = String.valueOf(intent.getStringExtra("is_deleted"));
			}

			if (intent.hasExtra("vatqualify")) {
				vat_qualified = String.valueOf(intent.getStringExtra("vatqualify"));
			}
			Log.e("vat_qualified====", vat_qualified);

			if (intent.hasExtra("vatpercentage")) {
				vat_percentage = String.valueOf(intent.getStringExtra("vatpercentage"));
			}
			if (intent.hasExtra("fuel_type")) {
				SELECTED_FUEL_TYPE = intent.getStringExtra("fuel_type");
			}

			if (intent.hasExtra("category_id")) {
				SELECTED_CATEGORY_ID = intent.getStringExtra("category_id");
			}

			if (intent.hasExtra("bank_account_id")) {
				SELECTED_BANKACCOUNT_ID = intent.getStringExtra("bank_account_id");
			}

			if (intent.hasExtra("payment_id")) {
				SELECTED_PAYMENT_ID = intent.getStringExtra("payment_id");
			}
			Log.e("SELECTED_PAYMENT_ID", ""+SELECTED_PAYMENT_ID);
			if (intent.hasExtra("project_id")) {
				SELECTED_PROJECT_ID = intent.getStringExtra("project_id");
			}
			if (intent.hasExtra("currency_iso")) {
				SELECTED_CURRENCY_ID = intent.getStringExtra("currency_iso");
			}

			if (intent.hasExtra("is_fuel")) {
				is_fuel = intent.getStringExtra("is_fuel");
			}
			if (intent.hasExtra("is_paid")) {
				is_paid = intent.getStringExtra("is_paid");
			}

			if (intent.hasExtra("active_vat_percentage")) {
				active_vat_percentage = intent.getStringExtra("active_vat_percentage");
			}

			if (intent.hasExtra("vatamount")) {
				vat_amount = intent.getStringExtra("vatamount");
			}
			if (intent.hasExtra("netexpense")) {
				net_expense = intent.getStringExtra("netexpense");
			}
			if (intent.hasExtra("item_name")) {
				item_name = intent.getStringExtra("item_name");
			}
			if (intent.hasExtra("FOLDER_NAME")) {
				mSelectedFolder = intent.getStringExtra("FOLDER_NAME");
			}
			if (intent.hasExtra("fuel_quantity")) {
				fuel_quantity = intent.getStringExtra("fuel_quantity");
			}
			if (intent.hasExtra("fuel_amount")) {
				fuel_amount = intent.getStringExtra("fuel_amount");
			}

			if (intent.hasExtra("fuel_rate")) {
				rate_Values = intent.getStringExtra("fuel_rate");
			}

			if (intent.hasExtra("item_name")) {
				description = intent.getStringExtra("item_name");
			}

			if (intent.hasExtra("FOLDER_NAME")) {
				folder_name = intent.getStringExtra("FOLDER_NAME");
			}

			receipt_format = "png";

			if (intent.hasExtra("is_approved")) {
				is_approved = intent.getStringExtra("is_approved");
			}
			if (intent.hasExtra("is_synced")) {
				is_synced = intent.getStringExtra("is_synced");
			}
			if (intent.hasExtra("comments")) {
				approved_comments = intent.getExtras().getString("comments");

			}
			if (intent.hasExtra("approved_by_name")) {
				approved_by_name = intent.getExtras().getString(
						"approved_by_name");

			}

			// Fuel quantity and rate feed the amount recalculation after the branches.
			String total_value = fuel_quantity;
			totalFuel = total_value;
			rate = rate_Values;

			if (intent.hasExtra("billStore")) {
				billstore = intent.getStringExtra("billStore");
			}
			if (intent.hasExtra("TOTAL")) {
				TOTAL = intent.getStringExtra("TOTAL");
			}

			if (intent.hasExtra("possible_amount")) {
				possible_amount = intent.getStringExtra("possible_amount");
			}
			if (intent.hasExtra("imageName")) {
				image_name = intent.getStringExtra("imageName");
			}
			if (intent.hasExtra("imagePath")) {
				imagePath = intent.getStringExtra("imagePath");
			}

		}

		if (getIntent().hasExtra("imagePath")) {
			imagePath = getIntent().getStringExtra("imagePath");
		}
		// For a new expense the bitmap comes from the static FoldersList.expenseImage when set.
		// Otherwise it shows the add-receipt placeholder.
		if (mAction.equals(getString(R.string.add_expense))) {

			if (FoldersList.expenseImage != null) {
				bitmap = FoldersList.expenseImage;

				mAddReceipt.setImageBitmap(bitmap);
			} else {
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.add_receipt);
				mAddReceipt.setImageBitmap(bitmap);
			}
		} else if (mAction.equals(getString(R.string.update_expense))) {

			if (getIntent().hasExtra("expenseImagePath")) {
				imagePath = getIntent().getStringExtra("expenseImagePath");
			}
			final SharedPreferences prefs = this.getSharedPreferences(
					"MyPrefsFile", Context.MODE_PRIVATE);
			String permanentImagePath = prefs.getString("permanentImagePath",
					"noImg");
			// Local thumbnail path. For example, prefix "/img/" with imagePath "abc" gives
			// "/img/abc_sm.png". If the file does not exist, the view keeps whatever it already
			// shows.
			String image_name = permanentImagePath + imagePath + "_sm"
					+ ".png";
			if (image_name == null || image_name.isEmpty()) {
				if (CheckNetwork.isOnline(this)) {
					new ImageDownloaderTask(mAddReceipt, progress_view_add_image)
							.execute(imagePath);
				} else {
					progress_view_add_image.setVisibility(View.GONE);
					mAddReceipt.setImageResource(R.drawable.add_receipt);
				}
			} else {
				File imgFile = new File(image_name);

				if (imgFile.exists()) {
					Bitmap bitmapImg = BitmapFactory.decodeFile(imgFile
							.getAbsolutePath());
					mAddReceipt.setImageBitmap(bitmapImg);
				}
			}

		}

		// Upper-casing makes "p" count as petrol too.
		if (SELECTED_FUEL_TYPE.toUpperCase().equals("P")) {

			ctextview_petrol.setBackgroundResource(R.drawable.roundleftwhite);
			ctextview_petrol.setTextColor(Color.parseColor("#ffffff"));
			ctextview_diesel
					.setBackgroundResource(R.drawable.roundtextcornerright);
			ctextview_diesel.setTextColor(Color.parseColor("#000000"));

		} else {

			ctextview_petrol
					.setBackgroundResource(R.drawable.roundlefttextcorner);
			ctextview_petrol.setTextColor(Color.parseColor("#000000"));
			ctextview_diesel
					.setBackgroundResource(R.drawable.roundrightcornerwhite);
			ctextview_diesel.setTextColor(Color.parseColor("#ffffff"));
		}

		// Fuel amount is rate times quantity. For example, rate "1.5" and quantity "40" give
		// amount "60.0".
		if (rate != null && rate.length() > 0 && totalFuel != null
				&& totalFuel.length() > 0) {
			amount = new StringBuilder().append(
					Double.parseDouble(rate) * (Double.parseDouble(totalFuel)))
					.toString();
		}

		// Shown with two decimals, e.g. 60.0 becomes "60.00". String.format uses the default
		// locale, so the decimal separator may be a comma.
		mExpenseFuelRate.setText(String.format("%.2f",
				Double.parseDouble(rate_Values)));
		mExpenseFuelTotal.setText(String.format("%.2f",
				Double.parseDouble(totalFuel)));
		mExpenseFuelAmount.setText(String.format("%.2f",
				Double.parseDouble(amount)));

		if (getIntent().hasExtra("isNewFolder")) {
			isNewFolder = getIntent().getBooleanExtra("isNewFolder", false);
		}

		// The tag records the toggle state next to its image. Only "0" counts as unchecked, and
		// every other value shows as checked.
		if (is_synced.equals("0")) {
			mCheckboxSync.setTag("Uncheck");
			mCheckboxSync.setImageResource(R.drawable.no);
		} else {
			mCheckboxSync.setTag("Check");
			mCheckboxSync.setImageResource(R.drawable.yes);
		}

		if (is_fuel.equals("0")) {
			mCheckboxIsfuel.setTag("Uncheck");
			mCheckboxIsfuel.setImageResource(R.drawable.no);
			findViewById(R.id.lay10).setVisibility(View.GONE);
			findViewById(R.id.lay11).setVisibility(View.GONE);
			findViewById(R.id.lay12).setVisibility(View.GONE);
			findViewById(R.id.lay13).setVisibility(View.GONE);
			findViewById(R.id.lay14).setVisibility(View.GONE);

		} else {
			mCheckboxIsfuel.setTag("Check");
			mCheckboxIsfuel.setImageResource(R.drawable.yes);
			findViewById(R.id.lay10).setVisibility(View.VISIBLE);
			findViewById(R.id.lay11).setVisibility(View.VISIBLE);
			findViewById(R.id.lay12).setVisibility(View.VISIBLE);
			findViewById(R.id.lay13).setVisibility(View.VISIBLE);
			findViewById(R.id.lay14).setVisibility(View.VISIBLE);
		}

		if (is_paid.equals("0")) {
			mCheckboxIsPaid.setTag("Uncheck");
			mCheckboxIsPaid.setImageResource(R.drawable.no);
		} else {
			mCheckboxIsPaid.setTag("Check");
			mCheckboxIsPaid.setImageResource(R.drawable.yes);
		}

		if (vat_qualified.equals("0")) {
			mCheckboxQualifying.setTag("Uncheck");
			mCheckboxQualifying.setImageResource(R.drawable.no);
			lay_percent.setVisibility(View.GONE);
			lay_net_expense.setVisibility(View.GONE);
			lay_amount.setVisibility(View.GONE);
		} else {
			mCheckboxQualifying.setTag("Check");
			mCheckboxQualifying.setImageResource(R.drawable.yes);
			lay_percent.setVisibility(View.VISIBLE);
			lay_net_expense.setVisibility(View.VISIBLE);
			lay_amount.setVisibility(View.VISIBLE);
		}

		// Save text is hidden either way. INVISIBLE keeps the plus icon's layout space when the
		// receipt is approved.
		if (is_approved.equals("1")) {

			imageViewPlus.setVisibility(View.INVISIBLE);
			ctextview_save.setVisibility(View.GONE);
		} else {
			imageViewPlus.setVisibility(View.VISIBLE);
			ctextview_save.setVisibility(View.GONE);
		}

		// Any code other than "0", including rejected "2" and waiting "3", shows the approval
		// toggle as checked.
		if (is_approved.equals("0")) {
			mCheckboxApproval.setTag("Uncheck");
			mCheckboxApproval.setImageResource(R.drawable.no);
		} else {
			mCheckboxApproval.setTag("Check");
			mCheckboxApproval.setImageResource(R.drawable.yes);
		}

		// The amount-receipt toggle always starts unchecked, whatever the mode.
		mCheckboxAmountReceipt.setTag("Uncheck");
		mCheckboxAmountReceipt.setImageResource(R.drawable.no);

		if (getIntent().getBooleanExtra("IsScannedImage", false)) {
			this.editor.putBoolean("isScannedImage", true);
			this.editor.commit();
		}

		// VAT fields are filled only when qualified is exactly "1". Only a bad percentage is
		// caught and blanked. The amount and net values are parsed without a guard.
		if (vat_qualified.equals("1")) {
			mExpenseVatAmount.setText(String.format("%.2f",
					Double.parseDouble(vat_amount)));
			mExpnseVatNetExpense.setText(String.format("%.2f",
					Double.parseDouble(net_expense)));
			try {
				mExpenseVatPercentage.setText(String.format("%.2f",
						Double.parseDouble(vat_percentage)));
			} catch (Exception e) {
				mExpenseVatPercentage.setText("");
			}
		}

		mAddedFolderName = folder_name;
		mCreateOrUpdate = mAction;
		// The merchant text is set again below from billstore, and that second value is what
		// stays. In update mode this is the untrimmed billStore extra.
		mMechantName.setText(store_name);
		if (TOTAL != null && TOTAL.trim().length() > 0) {
			mExpenseCurrency.setText(String.format("%.2f",
					Double.parseDouble(TOTAL)));
		}
		// Length of the formatted amount text, e.g. "60.00" gives 5.
		len_et_editAmount = mExpenseCurrency.length();
		mMechantName.setText(billstore);
		mExpnseDescription.setText(item_name);

		// Non-business users get code "0", so the branch below hides the approval tag and lay7
		// stays hidden.
		if(is_businessuser.equals("0")){
			is_approved = "0";
			findViewById(R.id.approvaltaglayout).setVisibility(View.GONE);
			findViewById(R.id.lay7).setVisibility(View.GONE);
		}
		
		ImageView ApprovalImage = (ImageView) findViewById(R.id.imageView_waiting_icon);
		TextView Approvaltxt = (TextView) findViewById(R.id.text_accepted);
		// Approval text is forced to capitals as it is shown.
		Approvaltxt.setFilters(new InputFilter[] { new InputFilter.AllCaps() });

		// normal user
		if (is_approved.equals("0")) {
			Approvaltxt.setText("");
			findViewById(R.id.approvaltaglayout).setVisibility(View.GONE);
		}

		// approved
		else if (is_approved.equals("1")) {
			mSave.setVisibility(View.INVISIBLE);
			if (approved_by_name.length() > 0) {
				Approvaltxt.setText("Approved by " + approved_by_name);
			} else {
				Approvaltxt.setText("Approved ");
			}

			ApprovalImage.setImageResource(R.drawable.a);
		} else if (is_approved.equals("2")) {

			if (approved_by_name.length() > 0) {
				Approvaltxt.setText(approved_comments + "/" + "Rejected by "
						+ approved_by_name);
			} else {
				Approvaltxt.setText("Rejected");
			}
			ApprovalImage.setImageResource(R.drawable.reject);
		}

		else if (is_approved.equals("3")) {
			Approvaltxt.setText("waiting for approval");
			ApprovalImage.setImageResource(R.drawable.waiting_icon);
		}

		// Receipt items load only when the satellite menu button is not 1, 2 or 3.
		if (Attributes.selected_satelite_menuBtn != 1
				&& Attributes.selected_satelite_menuBtn != 2
				&& Attributes.selected_satelite_menuBtn != 3) {
			loadReceiptItems();
		}

		try {
			if (!TextUtils.isEmpty(dateCreatedOn)) {
				Date date = null;
				DateFormat formatter;
				// dateCreatedOn is expected as yyyyMMddHHmmss. The raw value goes into the tag and
				// dd/MM/yyyy is displayed. If parsing fails, date stays null, formatting throws,
				// and the outer catch shows today instead. A scanner date set earlier in another
				// format is replaced this way.
				formatter = new SimpleDateFormat("yyyyMMddHHmmss");
				try {
					date = (Date) formatter.parse(dateCreatedOn);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				DateFormat dfto = new SimpleDateFormat("dd/MM/yyyy");
				String s = dfto.format(date);

				System.out.println("s==" + s);
				mExpenseDate.setText(s);
				mExpenseDate.setTag(dateCreatedOn);

			} else {

				final Calendar c = Calendar.getInstance();
				mYear = c.get(Calendar.YEAR);
				mMonth = c.get(Calendar.MONTH);
				mDay = c.get(Calendar.DAY_OF_MONTH);
				// Calendar months count from 0, hence the +1. This display has no zero padding,
				// e.g. 5/3/yyyy, unlike the dd/MM/yyyy path above.
				mExpenseDate.setText(new StringBuilder().append(mDay)
						.append("/").append(mMonth + 1).append("/").append(mYear).toString());

				Date date = new Date();
				SimpleDateFormat DesiredFormat = new SimpleDateFormat(
						"yyyyMMddHHmmss");
				// The tag uses the same yyyyMMddHHmmss layout as stored dates, in the device time
				// zone.
				String formateDate = DesiredFormat
						.format(date.getTime());
				mExpenseDate.setTag(formateDate);
			}
		} catch (Exception e) {

			final Calendar c = Calendar.getInstance();
			mYear = c.get(Calendar.YEAR);
			mMonth = c.get(Calendar.MONTH);
			mDay = c.get(Calendar.DAY_OF_MONTH);
			mExpenseDate.setText(new StringBuilder().append(mDay).append("/")
					.append(mMonth + 1).append("/").append(mYear).toString());

			Date date = new Date();
			SimpleDateFormat DesiredFormat = new SimpleDateFormat(
					"yyyyMMddHHmmss");
			String formateDate = DesiredFormat.format(date.getTime());
			mExpenseDate.setTag(formateDate);
		}

		Log.e("selected project id==", "" + SELECTED_PROJECT_ID);

		imageView_inr_new.setText(SELECTED_CURRENCY_ID);
		mImageCurrency.setText(SELECTED_CURRENCY_ID);

		try {

			mCategoryList = mDatabase.getAllCategories();

			if (mCategoryList.size() > 0) {

					// The category result is a pair of parallel lists: index 0 holds ids and index
					// 1 holds names, matched by position. An id not in the list gives indexOf -1,
					// get(-1) throws, and the catch leaves the category text as it was.
					categoryNameList = mCategoryList.get(1);
					categoryIdList = mCategoryList.get(0);
					String categoryName = categoryNameList.get(categoryIdList
							.indexOf(SELECTED_CATEGORY_ID));
					if(categoryName != null)
					{
						mExpenseCategory.setText(categoryName);
					}else{
						mExpenseCategory.setText(categoryNameList.get(0));
					}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			bankaccount_List = new ArrayList<String>();
			bankaccountid_List = new ArrayList<String>();

			// Bank accounts come from the static list in ActivityLogin. When that is empty they
			// are rebuilt from the "bank_accounts" preference, and the rebuilt list stays in the
			// static field.
			if (ActivityLogin.mBankAccountList == null|| ActivityLogin.mBankAccountList.size() == 0) {

				ActivityLogin.mBankAccountList = (ArrayList<BankAccount>) ObjectSerializer
						.deserialize(PreferenceConnector
								.readString(this,"bank_accounts"));
				for (int cnt = 0; cnt < ActivityLogin.mBankAccountList.size(); cnt++) {

					Log.e("during write", ActivityLogin.mBankAccountList.get(cnt).getBank_account());
				}
			}

			for (int i = 0; i < ActivityLogin.mBankAccountList.size(); i++) {

				BankAccount bankAccountBean = ActivityLogin.mBankAccountList.get(i);
				bankaccount_List.add(bankAccountBean.getBank_account());
				bankaccountid_List.add(bankAccountBean.getBank_account_id());

			}

			// An unknown bank account id makes indexOf return -1, which throws here, so the
			// account text is left as it was.
			String bankaccountName = bankaccount_List.get(bankaccountid_List.indexOf(SELECTED_BANKACCOUNT_ID));
			if(bankaccountName != null)
			{
				mExpensePaymentBankAccount.setText(bankaccountName);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			mPaymentList = mDatabase.getAllPayments();
			System.out.println("mPaymentList==="+ mPaymentList.size());
			System.out.println("SELECTED_PAYMENT_ID==="+ SELECTED_PAYMENT_ID);

			if (mPaymentList.size() > 0) {

				// Same id/name pairing as categories. A payment id not found throws and is caught,
				// keeping the current text.
				paymentNameList = mPaymentList.get(1);
				paymentIdList = mPaymentList.get(0);
				String paymentName = paymentNameList.get(paymentIdList
						.indexOf(SELECTED_PAYMENT_ID));
				if(paymentName != null)
				{
					paymentmethod.setText(paymentName);
				}

			} else {

				paymentmethod.setText("No Payment Methods");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			client_project_list = mDatabase.getAllClientProjects();

			try {

				Log.e("size==", "" + client_project_list.size());

				// Projects follow the same pairing. "No Projects" is shown only when the list is
				// empty, not when the id is missing.
				if (client_project_list.size() > 0) {
					projectNameList = client_project_list
							.get(1);
					projectIdList = client_project_list.get(0);
					String projectName = projectNameList.get(projectIdList
							.indexOf(SELECTED_PROJECT_ID));
					Log.e("projectName==", "" + projectName);
					if(projectName != null)
					{
					billable_project.setText(projectName);
					}

				} else {

					billable_project.setText("No Projects");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs only after every field above has been set.
		torvivelData();
	}
}
