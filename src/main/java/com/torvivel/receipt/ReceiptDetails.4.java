package com.torvivel.receipt;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.devsmart.android.ui.HorizontalListView;
import com.zaltavel.torvivel.R;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.torvivel.ActivityLogin;
import com.torvivel.BackgroundSyncIntentService;
import com.torvivel.CheckNetwork;
import com.torvivel.CircularImageView;
import com.torvivel.FoldersList;
import com.torvivel.adapters.HorizontalListCurrencyAdapter;
import com.torvivel.adapters.InrLIstAdapter;
import com.torvivel.bean.BankAccount;
import com.torvivel.bean.LineItemData;
import com.torvivel.database.DatabaseHelper;
import com.torvivel.fonts.CustomEditText;
import com.torvivel.fonts.CustomText;
import com.torvivel.imagezooming.TouchImageView;
import com.torvivel.prefrences.PreferenceConnector;
import com.torvivel.serialize.ObjectSerializer;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import org.json.JSONObject;

/*
 * Receipt details activity. This part handles the click events for the
 * receipt screen: toggling panels, saving the expense, currency conversion dialogs,
 * fuel and VAT calculations, and line item actions.
 */
@SuppressLint("SimpleDateFormat")
public class ReceiptDetails extends SlidingFragmentActivity implements View.OnClickListener {
	String AMOUNT, DESCRIPTION, PERCENTAGE, VAT_AMOUNT, VAT_NET_EXPENSE;
	CustomText Line_Convertcurrency_inr1, Line_Convertcurrency_inr2;
	ArrayList<String> bankaccount_List, bankaccountid_List;
	CustomText billable_project;
	public Bitmap bitmap;
	ArrayList<String> categoryIdList, categoryNameList;
	CustomText ctextView_convertInr, ctextView_convertInr_new;
	CustomText ctextview_diesel, ctextview_petrol, ctextview_save;
	CustomText customtextView_approved, customtextView_help, customtextView_mileage, customtextView_sepenses, customtextView_setting;
	Dialog dailog_obj;
	JSONObject data;
	String from, from_line;
	HorizontalListCurrencyAdapter horizontalListAdapter;
	HorizontalListView horizontal_listview;
	String imagePath;
	ImageView imageViewPlus;
	CustomText imageView_convertInr;
	TextView imageView_convertInr_new;
	ImageView imageView_cross;
	TextView imageView_inr_new;
	ImageView imageView_menu;
	TouchImageView imageView_receipt_zoom;
	ImageView imageView_vat_switch;
	ArrayList<CharSequence> images;
	ImageView imageview_approve;
	TextView imageview_back;
	ImageView imageview_expenses, imageview_help, imageview_mileage, imageview_setting;
	InrLIstAdapter inrAdapter1, inrAdapter2;
	JSONObject json;
	LinearLayout lay_amount, lay_net_expense, lay_percent;
	LinearLayout linear_approved_layout, linear_expense_layout;
	RelativeLayout linear_firstViewLayout;
	LinearLayout linear_help_layout, linear_main_converter_layout, linear_mileage_layout, linear_net_expanse_layout, linear_setting_layout, linear_slide_data_holder, linear_vat_amount_layout, linear_vat_percent_layout;
	int lineitem_action;
	CircularImageView mAddReceipt;
	LinearLayout mBillableDetails;
	ImageView mCheckboxAmountReceipt, mCheckboxApproval, mCheckboxIsPaid, mCheckboxIsfuel, mCheckboxQualifying, mCheckboxSync;
	int mDay;
	CustomEditText mExpenseCategory;
	EditText mExpenseCurrency;
	TextView mExpenseDate;
	EditText mExpenseFuelAmount, mExpenseFuelRate, mExpenseFuelTotal;
	TextView mExpensePaymentBankAccount;
	EditText mExpenseVatAmount, mExpenseVatPercentage, mExpnseDescription, mExpnseVatNetExpense;
	EditText mLine_amount, mLine_netexpense, mLine_vat_amount_, mLine_vat_percent;
	EditText mMechantName;
	int mMonth;
	LinearLayout mPaymentDetails;
	String mReceiptId;
	CustomText mSave;
	ScrollView mScrollViewInside, mScrollViewOutside;
	LinearLayout mVatDetails;
	int mYear;
	EditText mline_des;
	ArrayList<String> paymentIdList, paymentNameList;
	TextView paymentmethod;
	SharedPreferences prefs;
	ArrayList<String> projectIdList, projectNameList;
	RelativeLayout relative_footer_layout, relative_image_zoom_layout;
	SwipeMenuListView swipe_listview;
	TextView textView_InrCurrency1, textView_InrCurrency2;
	TextView textView_inr_menu;
	private CustomText textView_right_cancel;
	String to, to_line;
	String vat_percentage;
	View view_billable, view_fuel, view_payment, view_vat;
	String mAction;
	String stringfuel_type;
	DatabaseHelper mDatabase;
	ArrayList<ArrayList<String>> client_project_list, mPaymentList;
	ArrayList<LineItemData> ListLineItemdata;
	boolean checkvatSwitch;
	String rate, totalFuel;
	boolean convert_currency;
	/**
	 * "P" or "D", always set together with stringfuel_type.
	 */
	String SELECTED_FUEL_TYPE;
	String amount;
	String dateCreatedOn;
	/**
	 * "1" when VAT qualifying is ticked, "0" when not.
	 */
	String vat_qualified;
	String image_name;
	/**
	 * "1" marks an approved expense, which hides the add-line button and blocks copying the fuel
	 * amount; the approval toggle in onClick writes only "0" or "3".
	 */
	String is_approved;

	/**
	 * This single click handler serves every registered view on the screen and dispatches on view
	 * id.
	 */
	@Override
	public void onClick(View v) {
		// Every click first hides the keyboard and shows the footer again, and reads the full
		// currency list from the database even for cases that do not use it.
		hideKeyboard(v);
		findViewById(R.id.relative_footer_layout).setVisibility(View.VISIBLE);
		ArrayList<String> inr_currencytype_List = mDatabase.getAllCurrencies();

		switch (v.getId()) {
			case R.id.imageView_menu:
				hideKeyboard(imageView_menu);
				textView_right_cancel.setVisibility(View.GONE);

				// For "1" the plus button is made INVISIBLE rather than GONE, so the header keeps
				// its layout space.
				if (is_approved.equals("1")) {
					imageViewPlus.setVisibility(View.INVISIBLE);
					ctextview_save.setVisibility(View.GONE);
				} else {
					imageViewPlus.setVisibility(View.VISIBLE);
					ctextview_save.setVisibility(View.GONE);
				}
				// Line items need a receipt id. A null or blank id means the expense has not been
				// synced, so the menu stays closed and only a toast is shown.
				if (mReceiptId != null && mReceiptId.trim().length() > 0) {
					getSlidingMenu().toggle(true);
					swipe_listview.setVisibility(View.VISIBLE);
					if (linear_slide_data_holder.getVisibility() == View.VISIBLE)
						linear_slide_data_holder.setVisibility(View.GONE);
					if (linear_main_converter_layout.getVisibility() == View.VISIBLE)
						linear_main_converter_layout.setVisibility(View.GONE);
				} else {
					Toast.makeText(ReceiptDetails.this, "Expense is yet not synced to server, please try creating Line Item after sometime.", Toast.LENGTH_SHORT).show();
				}
				return;

			case R.id.savereceipt:
				String merchant_name = mMechantName.getText().toString().trim();
				String expense_currency = mExpenseCurrency.getText().toString().trim();
				String category = mExpenseCategory.getText().toString().trim();
				String description = mExpnseDescription.getText().toString().trim();

				// String.trim() removes only characters up to U+0020, so a field holding just
				// U+FEFF survives trimming with length 1. The char arrays let the checks below
				// treat that single character as empty.
				char[] ch = merchant_name.toCharArray();
				char[] dec = description.toCharArray();
				char[] cur = expense_currency.toCharArray();

				// a lone byte order mark counts as an empty field
				if (merchant_name.length() == 0 || (ch.length == 1 && ch[0] == 65279)) {
					mMechantName.setError("Please Enter Supplier Name");
					mMechantName.setText("");
					mMechantName.requestFocus();
					return;
				}
				// Only the exact text "0.00" counts as a zero amount here; "0" or "0.0" pass this
				// check.
				if (expense_currency.length() == 0 || (cur.length == 1 && cur[0] == 65279) || expense_currency.equals("0.00")) {
					mExpenseCurrency.setError("Please Enter Amount");
					mExpenseCurrency.setText("");
					mExpenseCurrency.requestFocus();
					return;
				}
				if (description.length() == 0 || (dec.length == 1 && dec[0] == 65279)) {
					mExpnseDescription.setError("Please Enter Description");
					mExpnseDescription.setText("");
					mExpnseDescription.requestFocus();
					return;
				}
				// Category is checked only for emptiness, with no byte order mark test and without
				// clearing the field.
				if (TextUtils.isEmpty(category)) {
					Log.e("mExpenseCategory===", mExpenseCategory.getText().toString());
					mExpenseCategory.setError("Please Enter Category");
					mExpenseCategory.requestFocus();
					return;
				}

				hideKeyboard();
				// The save button is disabled before any work starts and is not re-enabled in this
				// case, including when an exception reaches the catch.
				mSave.setEnabled(false);
				stopService(new Intent(ReceiptDetails.this, BackgroundSyncIntentService.class));
				try {
					JSONObject json;
					if (!mAction.equals(getString(R.string.update_expense))) {
						// With no images, or in update mode, exactly one expense is created with
						// image index 0.
						if (images != null) {
							int imgCount = 0;

							// In add mode each picked image produces its own createExpense call
							// with the same form data, numbered from 1. imgCount rises even when a
							// bitmap comes back null, so with three images where the second yields
							// null, createExpense runs with 1 and 3. MediaStore getBitmap throws
							// when an image cannot be opened, which jumps to the catch below and
							// skips the remaining images and the folder navigation.
							for (CharSequence image : images) {
								imgCount++;
								String uri = image.toString();

								Uri imageUri = Uri.parse(uri);
								bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageUri);

								if (bitmap != null) {
									mAddReceipt.setImageBitmap(bitmap);
									json = gettingAllFieldData();
									createExpense(json, imgCount);
								}
							}
						} else {
							json = gettingAllFieldData();
							createExpense(json, 0);
						}
					} else if (mAction.equals(getString(R.string.update_expense))) {
						json = gettingAllFieldData();
						createExpense(json, 0);
					}
					// Navigation after saving needs "folder_name" in data. JSONObject.getString
					// throws when the key is missing, which lands in the catch with no navigation.
					// An unset default currency is passed as "".
					String defaultcur = prefs.getString("user_default_currency", "");
					FolderOpenAction(data.getString("folder_name"), defaultcur);

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case R.id.add_receipt:
				relative_image_zoom_layout.setVisibility(View.VISIBLE);
				if (mAction.equals(getResources().getString(R.string.add_expense))) {

					// In add mode an already decoded bitmap wins. Otherwise the image at imagePath
					// loads in the background, and with no path the placeholder drawable is shown.
					if (bitmap != null) {
						imageView_receipt_zoom.setImageBitmap(bitmap);
					} else {
						if (imagePath != null && imagePath.trim().length() > 0) {
							new LoadImage().execute(imagePath);
						} else {
							imageView_receipt_zoom.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.add_receipt));
						}
					}
				} else if (mAction.equals(getResources().getString(R.string.update_expense))) {

					// This local prefs reads the "MyPrefsFile" store and hides the activity's
					// prefs field within this case; the local image_name likewise hides the field.
					SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
					String permanentImagePath = prefs.getString("permanentImagePath", "noImg");
					// The file path is the stored prefix plus imagePath plus ".png"; with prefix
					// "P/" and imagePath "r12" it is "P/r12.png". With no stored prefix the
					// literal "noImg" is used, and a missing file leaves the zoom view unchanged.
					String image_name = permanentImagePath + imagePath + ".png";

					if (image_name != null && !image_name.isEmpty()) {
						File imgFile = new File(image_name);

						if (imgFile.exists()) {
							Bitmap bitmapImg = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
							imageView_receipt_zoom.setImageBitmap(bitmapImg);
						}
					}
				}
				break;

			case R.id.imageView_inr_new:
				if (mExpenseCurrency.getText().toString().trim().length() == 0) {
					mExpenseCurrency.setError("Please Enter Amount to change currency");
					mExpenseCurrency.requestFocus();
					return;
				}
				// The currency shown before the dialog opens is kept as the conversion source. The
				// list click below rewrites the label at once, so that label becomes the target
				// when ctextView_convertInr_new is tapped.
				from = imageView_inr_new.getText().toString();
				horizontalListAdapter = new HorizontalListCurrencyAdapter(getBaseContext(), R.layout.custom_horizontllist_item, inr_currencytype_List);

				// popup dialog for currency selection
				dailog_obj = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
				dailog_obj.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dailog_obj.setContentView(R.layout.custom_currency_layout1);
				// With cancel and outside touch disabled, the convert button is the only way to
				// close this dialog.
				dailog_obj.setCancelable(false);
				dailog_obj.setCanceledOnTouchOutside(false);
				Window window = dailog_obj.getWindow();
				WindowManager.LayoutParams wlp = window.getAttributes();

				wlp.gravity = Gravity.CENTER;
				// `&=` with FLAG_BLUR_BEHIND is a mask, not an addition. It clears every window
				// flag except blur-behind, and blur-behind stays set only if it was already set.
				// The same mask is applied in the other two picker dialogs.
				wlp.flags &= WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
				window.setAttributes(wlp);
				dailog_obj.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

				EditText text = (EditText) dailog_obj.findViewById(R.id.editText_amount);
				horizontal_listview = (HorizontalListView) dailog_obj.findViewById(R.id.horizontal_listview);
				horizontal_listview.setAdapter(horizontalListAdapter);

				horizontal_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						TextView txt = (TextView) view.findViewById(R.id.textView_currency_item);
						imageView_inr_new.setText(txt.getText());
					}
				});

				Button button_convert = (Button) dailog_obj.findViewById(R.id.button_convert);

				button_convert.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dailog_obj.dismiss();
						// convert_currency is set on every close, even when the picked currency
						// equals the user default ("GBP" when no preference is stored) and the
						// convert button stays hidden.
						convert_currency = true;
						String user_default_currency = prefs.getString("user_default_currency", "GBP");
						if (!user_default_currency.equals(imageView_inr_new.getText().toString())) {
							ctextView_convertInr_new.setVisibility(View.VISIBLE);
						} else {
							ctextView_convertInr_new.setVisibility(View.GONE);
						}
					}
				});
				dailog_obj.show();
				break;

			case R.id.ctextView_convertInr_new:
				to = imageView_inr_new.getText().toString();
				// A conversion runs only after the picker has set from and the currency has
				// changed. Conver_Amount gets the amount field, the tapped view, the currency
				// label and the three VAT fields, and execute gets source, target and the raw
				// amount text.
				if (from != null && !from.equals(to)) {
					hideKeyboard();
					new Conver_Amount(mExpenseCurrency, ctextView_convertInr_new, imageView_inr_new, mExpnseVatNetExpense, mExpenseVatPercentage, mExpenseVatAmount).execute(from, to, mExpenseCurrency.getText().toString());
				}
				break;

			case R.id.imageView_convertInr_new:
				horizontalListAdapter = new HorizontalListCurrencyAdapter(getBaseContext(), R.layout.custom_horizontllist_item, inr_currencytype_List);

				// popup dialog for currency selection
				final Dialog dailog_obj2 = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
				dailog_obj2.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dailog_obj2.setContentView(R.layout.custom_currency_layout2);
				dailog_obj2.setCancelable(false);
				dailog_obj2.setCanceledOnTouchOutside(false);
				Window window2 = dailog_obj2.getWindow();
				WindowManager.LayoutParams wlp2 = window2.getAttributes();

				wlp2.gravity = Gravity.CENTER;
				wlp2.flags &= WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
				window2.setAttributes(wlp2);

				dailog_obj2.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

				horizontal_listview = (HorizontalListView) dailog_obj2.findViewById(R.id.horizontal_listview);
				horizontal_listview.setAdapter(horizontalListAdapter);

				horizontal_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						TextView txt = (TextView) view.findViewById(R.id.textView_currency_item);
						imageView_convertInr_new.setText(txt.getText());
					}
				});

				// Cancel and OK both only dismiss. The list click has already written the chosen
				// currency into imageView_convertInr_new, so cancelling does not restore the
				// earlier one.
				Button button_cancel2 = (Button) dailog_obj2.findViewById(R.id.button_cancel);
				button_cancel2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dailog_obj2.dismiss();
					}
				});

				Button button_ok2 = (Button) dailog_obj2.findViewById(R.id.button_ok);
				button_ok2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dailog_obj2.dismiss();
					}
				});

				dailog_obj2.show();
				break;

			// When the extra is present the picker always reopens on the creation date, not on a
			// date picked earlier on this screen.
			case R.id.expense_date:
				try {
					// getStringExtra returns null when "createdDate" is absent, and calling
					// toString on it throws; the outer catch turns that into today's date. A parse
					// failure inside the inner try leaves mDay, mMonth and mYear as they were.
					if (!TextUtils.isEmpty(getIntent().getStringExtra("createdDate").toString())) {
						try {
							String dateCreatedOn = getIntent().getStringExtra("createdDate").toString();
							Log.e("dateCreatedOn==", "" + dateCreatedOn);
							DateFormat formatter;
							formatter = new SimpleDateFormat("yyyyMMddHHmmss");
							Date date2;
							date2 = formatter.parse(dateCreatedOn);
							DateFormat dfto;
							// Reformatting to d/M/yyyy and splitting yields a 1-based day, month
							// and year. For example a month part of 7 becomes mMonth 6, because
							// DatePickerDialog and Calendar count months from 0.
							dfto = new SimpleDateFormat("dd/M/yyyy");
							String dateObj = dfto.format(date2).toString();
							String[] seperate = dateObj.split("/");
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

				new DatePickerDialog(ReceiptDetails.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// The label shows the month 1-based, while the tag holds yyyyMMddHHmmss.
						// Calendar.getInstance keeps the current time of day, so the HHmmss part
						// is the moment of picking, not midnight.
						mExpenseDate.setText(String.valueOf(dayOfMonth) + "/" + String.valueOf(monthOfYear + 1) + "/" + String.valueOf(year));

						Calendar cal = Calendar.getInstance();
						cal.set(year, monthOfYear, dayOfMonth);

						Date date = cal.getTime();

						// date in yyyyMMddHHmmss format kept as the view's tag
						SimpleDateFormat DesiredFormat = new SimpleDateFormat("yyyyMMddHHmmss");
						String formateDate = DesiredFormat.format(date.getTime());
						mExpenseDate.setTag(formateDate);
					}
				}, mYear, mMonth, mDay).show();

				break;

			case R.id.expense_category:

				// A null category list does nothing. An empty one writes "No category" into the
				// field instead of opening a dialog.
				if (categoryNameList != null) {

					if (categoryNameList.size() > 0) {
						Log.e("catIdList==", "" + categoryIdList);
						showDialog("Select Category", "category", categoryNameList);
					} else {
						mExpenseCategory.setText("No category");
					}
				}
				break;

			case R.id.cb_sync:
				checkOnOff(mCheckboxSync);
				break;
			case R.id.cb_approval:
				// The tag is "Check" or "Uncheck"; any other non-null tag falls to the else branch
				// and becomes "Check".
				if (mCheckboxApproval.getTag().equals("Check")) {
					mCheckboxApproval.setImageResource(R.drawable.no);
					mCheckboxApproval.setTag("Uncheck");
					is_approved = "0";
				} else {
					mCheckboxApproval.setImageResource(R.drawable.yes);
					mCheckboxApproval.setTag("Check");
					is_approved = "3";
				}
				break;

			case R.id.payment:

				view_payment.setVisibility(View.VISIBLE);
				view_vat.setVisibility(View.GONE);
				view_fuel.setVisibility(View.GONE);
				view_billable.setVisibility(View.GONE);

				mPaymentDetails.setVisibility(View.VISIBLE);
				mVatDetails.setVisibility(View.GONE);
				mBillableDetails.setVisibility(View.GONE);
				mVatDetails.setVisibility(View.GONE);
				mScrollViewInside.setVisibility(View.GONE);

				break;

			case R.id.vat:

				if (mCheckboxQualifying.getTag().equals("Uncheck")) {
					lay_percent.setVisibility(View.GONE);
					lay_net_expense.setVisibility(View.GONE);
					lay_amount.setVisibility(View.GONE);
				} else {
					lay_percent.setVisibility(View.VISIBLE);
					lay_net_expense.setVisibility(View.VISIBLE);
					lay_amount.setVisibility(View.VISIBLE);
				}
				view_payment.setVisibility(View.GONE);
				view_vat.setVisibility(View.VISIBLE);
				view_fuel.setVisibility(View.GONE);
				view_billable.setVisibility(View.GONE);
				mBillableDetails.setVisibility(View.GONE);
				mScrollViewInside.setVisibility(View.GONE);
				mVatDetails.setVisibility(View.VISIBLE);
				mPaymentDetails.setVisibility(View.GONE);
				try {
					// The VAT rate comes from "active_vat_percentage", falling back to
					// vat_percentage. parseDouble throws on a null or non-numeric value, and the
					// outer catch then leaves all three fields untouched. showVat's result is read
					// as [VAT amount, net expense, percentage].
					String[] line_vat_array = showVat(mExpenseCurrency.getText().toString().trim(), Double.parseDouble(prefs.getString("active_vat_percentage", vat_percentage)));
					// Each field is formatted in its own try so one unparsable entry does not stop
					// the other two from being filled.
					try {
						mExpenseVatAmount.setText(String.format("%.2f", Double.parseDouble(line_vat_array[0])));

					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						mExpnseVatNetExpense.setText(String.format("%.2f", Double.parseDouble(line_vat_array[1])));

					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						mExpenseVatPercentage.setText(String.format("%.2f", Double.parseDouble(line_vat_array[2])));

					} catch (Exception e) {
						e.printStackTrace();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			case R.id.fuel:

				view_payment.setVisibility(View.GONE);
				view_vat.setVisibility(View.GONE);
				view_fuel.setVisibility(View.VISIBLE);
				view_billable.setVisibility(View.GONE);
				mBillableDetails.setVisibility(View.GONE);
				mScrollViewInside.setVisibility(View.VISIBLE);
				mVatDetails.setVisibility(View.GONE);
				mPaymentDetails.setVisibility(View.GONE);

				break;

			case R.id.billable:

				view_payment.setVisibility(View.GONE);
				view_vat.setVisibility(View.GONE);
				view_fuel.setVisibility(View.GONE);
				view_billable.setVisibility(View.VISIBLE);
				mBillableDetails.setVisibility(View.VISIBLE);
				mScrollViewInside.setVisibility(View.GONE);
				mVatDetails.setVisibility(View.GONE);
				mPaymentDetails.setVisibility(View.GONE);

				break;

			case R.id.billable_project:
				try {

					// Index 0 holds project ids and index 1 the matching names, so positions in
					// projectIdList and projectNameList line up. With an empty result the previous
					// lists are kept; if none exist yet the size call throws and the catch shows
					// nothing.
					client_project_list = mDatabase.getAllClientProjects();
					if (client_project_list.size() > 0) {
						projectNameList = client_project_list.get(1);
						projectIdList = client_project_list.get(0);
					}

					if (projectNameList.size() > 0) {
						showDialog("Select Billable Project", "billableproject", projectNameList);
					} else {
						billable_project.setText("No Projects");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			case R.id.imageView_cross:
				relative_image_zoom_layout.setVisibility(View.GONE);

				break;

			case R.id.linear_expense_layout:
				imageview_expenses.setImageResource(R.drawable.expense2);
				customtextView_sepenses.setTextColor(Color.parseColor("#FF7C00"));
				imageview_mileage.setImageResource(R.drawable.mileage1);
				customtextView_mileage.setTextColor(Color.parseColor("#FFFFFF"));
				imageview_help.setImageResource(R.drawable.help1);
				customtextView_help.setTextColor(Color.parseColor("#FFFFFF"));
				imageview_setting.setImageResource(R.drawable.setting1);
				customtextView_setting.setTextColor(Color.parseColor("#FFFFFF"));

				// finish is called before starting FoldersList with CLEAR_TOP, so this screen is
				// closed rather than left behind the list.
				finish();
				Intent intent = new Intent(getBaseContext(), FoldersList.class);
				intent.putExtra("FragmentName", "ExpenseFragment");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

				break;

			case R.id.linear_mileage_layout:
				imageview_expenses.setImageResource(R.drawable.expense1);
				customtextView_sepenses.setTextColor(Color.parseColor("#FFFFFF"));
				imageview_mileage.setImageResource(R.drawable.mileage2);
				customtextView_mileage.setTextColor(Color.parseColor("#FF7C00"));
				imageview_help.setImageResource(R.drawable.help1);
				customtextView_help.setTextColor(Color.parseColor("#FFFFFF"));
				imageview_setting.setImageResource(R.drawable.setting1);
				customtextView_setting.setTextColor(Color.parseColor("#FFFFFF"));
				finish();
				Intent intentMileage = new Intent(getBaseContext(), FoldersList.class);
				intentMileage.putExtra("FragmentName", "MileageFragment");
				intentMileage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentMileage);
				break;

			case R.id.linear_approved_layout:
				imageview_expenses.setImageResource(R.drawable.expense1);
				customtextView_sepenses.setTextColor(Color.parseColor("#FFFFFF"));
				imageview_mileage.setImageResource(R.drawable.mileage1);
				customtextView_mileage.setTextColor(Color.parseColor("#FFFFFF"));
				imageview_approve.setImageResource(R.drawable.approval2);
				customtextView_approved.setTextColor(Color.parseColor("#FF7C00"));
				imageview_help.setImageResource(R.drawable.help1);
				customtextView_help.setTextColor(Color.parseColor("#FFFFFF"));
				imageview_setting.setImageResource(R.drawable.setting1);
				customtextView_setting.setTextColor(Color.parseColor("#FFFFFF"));

				// Unlike the other navigation tabs, this one starts FoldersList without finishing
				// this activity.
				Intent inte = new Intent(getBaseContext(), FoldersList.class);
				inte.putExtra("FragmentName", "ApprovedFragment");
				inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(inte);

				break;

			case R.id.linear_help_layout:
				imageview_expenses.setImageResource(R.drawable.expense1);
				customtextView_sepenses.setTextColor(Color.parseColor("#FFFFFF"));
				imageview_mileage.setImageResource(R.drawable.mileage1);
				customtextView_mileage.setTextColor(Color.parseColor("#FFFFFF"));
				imageview_help.setImageResource(R.drawable.help2);
				customtextView_help.setTextColor(Color.parseColor("#FF7C00"));
				imageview_setting.setImageResource(R.drawable.setting1);
				customtextView_setting.setTextColor(Color.parseColor("#FFFFFF"));
				finish();
				Intent intent_help = new Intent(getBaseContext(), FoldersList.class);
				intent_help.putExtra("FragmentName", "HelpFragment");
				intent_help.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent_help);

				break;

			case R.id.linear_setting_layout:
				imageview_expenses.setImageResource(R.drawable.expense1);
				customtextView_sepenses.setTextColor(Color.parseColor("#FFFFFF"));
				imageview_mileage.setImageResource(R.drawable.mileage1);
				customtextView_mileage.setTextColor(Color.parseColor("#FFFFFF"));
				imageview_help.setImageResource(R.drawable.help1);
				customtextView_help.setTextColor(Color.parseColor("#FFFFFF"));
				imageview_setting.setImageResource(R.drawable.setting2);
				customtextView_setting.setTextColor(Color.parseColor("#FF7C00"));
				finish();
				Intent intent_setting = new Intent(getBaseContext(), FoldersList.class);
				intent_setting.putExtra("FragmentName", "SettingFragment");
				intent_setting.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent_setting);

				break;

			case R.id.imageview_back:
				// FoldersList.expenseImage is a static field shared across screens. It is set to
				// null before this screen closes.
				FoldersList.expenseImage = null;
				finish();
				break;

			case R.id.ctextView_convertInr:

				inrAdapter1 = new InrLIstAdapter(getBaseContext(), inr_currencytype_List);
				inrAdapter2 = new InrLIstAdapter(getBaseContext(), inr_currencytype_List);

				// popup dialog for currency conversion
				dailog_obj = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
				dailog_obj.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dailog_obj.setContentView(R.layout.custom_inr_convert_dialog);
				dailog_obj.setCancelable(false);
				dailog_obj.setCanceledOnTouchOutside(false);
				Window window1 = dailog_obj.getWindow();
				WindowManager.LayoutParams wlp1 = window1.getAttributes();

				wlp1.gravity = Gravity.CENTER;
				wlp1.flags &= WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
				window1.setAttributes(wlp1);

				dailog_obj.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

				final EditText edittext_from = (EditText) dailog_obj.findViewById(R.id.edittext_from);
				final EditText edittext_to = (EditText) dailog_obj.findViewById(R.id.edittext_to);
				final ListView listView_currency_type1 = (ListView) dailog_obj.findViewById(R.id.listView_currency_type1);
				final ListView listView_currency_type2 = (ListView) dailog_obj.findViewById(R.id.listView_currency_type2);

				listView_currency_type1.setAdapter(inrAdapter1);
				listView_currency_type2.setAdapter(inrAdapter2);

				Button button_ok = (Button) dailog_obj.findViewById(R.id.button_ok);
				button_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Values are copied only when the "to" field has text. The "from" value
						// goes to Line_Convertcurrency_inr2 and the "to" value to
						// Line_Convertcurrency_inr1. The dialog is dismissed in every case,
						// including after a toast.
						if (TextUtils.isEmpty(edittext_from.getText().toString())) {
							Toast.makeText(getBaseContext(), "Please Enter amount to convert", Toast.LENGTH_SHORT).show();
						}
						if (TextUtils.isEmpty(edittext_to.getText().toString())) {
							Toast.makeText(getBaseContext(), "Please Enter amount to convert", Toast.LENGTH_SHORT).show();
						} else {
							dailog_obj.dismiss();
							Line_Convertcurrency_inr2.setText(edittext_from.getText().toString());
							Line_Convertcurrency_inr1.setText(edittext_to.getText().toString());
						}
						dailog_obj.dismiss();
					}
				});
				listView_currency_type1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						TextView txt = (TextView) view.findViewById(R.id.textview_currency_inr);
						textView_InrCurrency1.setText(txt.getText());
					}
				});
				listView_currency_type2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						TextView txt = (TextView) view.findViewById(R.id.textview_currency_inr);
						textView_InrCurrency2.setText(txt.getText());
					}
				});

				dailog_obj.show();

				break;

			case R.id.cb_isfuel:
				if (mCheckboxIsfuel.getTag().equals("Uncheck")) {
					findViewById(R.id.lay10).setVisibility(View.VISIBLE);
					findViewById(R.id.lay11).setVisibility(View.VISIBLE);
					findViewById(R.id.lay12).setVisibility(View.VISIBLE);
					findViewById(R.id.lay13).setVisibility(View.VISIBLE);
					findViewById(R.id.lay14).setVisibility(View.VISIBLE);
					mCheckboxIsfuel.setImageResource(R.drawable.yes);
					// Turning fuel on resets the fuel total to "0".
					mExpenseFuelTotal.setText("0");
					mScrollViewOutside.scrollTo(0, mScrollViewOutside.getBottom());
					mCheckboxIsfuel.setTag("Check");

				} else {
					mScrollViewOutside.scrollTo(0, mScrollViewOutside.getTop());
					findViewById(R.id.lay10).setVisibility(View.GONE);
					findViewById(R.id.lay11).setVisibility(View.GONE);
					findViewById(R.id.lay12).setVisibility(View.GONE);
					findViewById(R.id.lay13).setVisibility(View.GONE);
					findViewById(R.id.lay14).setVisibility(View.GONE);
					mCheckboxIsfuel.setImageResource(R.drawable.no);
					mCheckboxIsfuel.setTag("Uncheck");
				}
				break;

			case R.id.ctextview_petrol:
				// Both fields get the same code, "P" here and "D" in the next case.
				SELECTED_FUEL_TYPE = "P";
				stringfuel_type = "P";
				ctextview_petrol.setBackgroundResource(R.drawable.roundleftwhite);
				ctextview_petrol.setTextColor(Color.parseColor("#ffffff"));
				ctextview_diesel.setBackgroundResource(R.drawable.roundtextcornerright);
				ctextview_diesel.setTextColor(Color.parseColor("#000000"));
				mExpenseFuelRate.setText(prefs.getString("petrol_rate", "0"));
				totalFuel = mExpenseFuelTotal.getText().toString().trim();
				rate = mExpenseFuelRate.getText().toString().trim();

				if (rate != null && rate.length() > 0 && totalFuel != null && totalFuel.length() > 0) {
					// The amount is rate times total as a plain double string; for example rate
					// "1.5" and total "40" give "60.0", not "60.00". Both values must parse as
					// numbers, and nothing here catches a NumberFormatException. The rate is
					// reloaded from "petrol_rate" (default "0") each time, replacing any typed
					// rate.
					amount = String.valueOf(Double.parseDouble(rate) * Double.parseDouble(totalFuel));
					mExpenseFuelAmount.setText(amount);
				} else {
					mExpenseFuelAmount.setText("0");
				}

				break;

			case R.id.ctextview_Diesel:

				SELECTED_FUEL_TYPE = "D";
				stringfuel_type = "D";
				ctextview_petrol.setBackgroundResource(R.drawable.roundlefttextcorner);
				ctextview_petrol.setTextColor(Color.parseColor("#000000"));
				ctextview_diesel.setBackgroundResource(R.drawable.roundrightcornerwhite);
				ctextview_diesel.setTextColor(Color.parseColor("#ffffff"));
				mExpenseFuelRate.setText(prefs.getString("diesel_rate", "0"));

				totalFuel = mExpenseFuelTotal.getText().toString().trim();
				rate = mExpenseFuelRate.getText().toString().trim();

				if (rate != null && rate.length() > 0 && totalFuel != null && totalFuel.length() > 0) {
					amount = String.valueOf(Double.parseDouble(rate) * Double.parseDouble(totalFuel));
					mExpenseFuelAmount.setText(amount);
				} else {
					mExpenseFuelAmount.setText("0");
				}
				break;

			case R.id.cb_amount_receipt:
				// Copying is blocked on approved ("1") expenses. The fuel amount must parse and be
				// above zero, and it is reformatted to two decimals, so "60.0" becomes "60.00".
				if (!is_approved.equals("1")) {
					if (Double.parseDouble(mExpenseFuelAmount.getText().toString()) > 0) {
						mExpenseCurrency.setText(String.format("%.2f", Double.parseDouble(mExpenseFuelAmount.getText().toString())));
						checkOnOff(mCheckboxAmountReceipt);
					} else {
						Toast.makeText(getBaseContext(), "Invalid Amount", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case R.id.expense_payment_bankaccount:

				try {

					bankaccount_List = new ArrayList<String>();
					// When the static list is empty it is rebuilt from the serialized
					// "bank_accounts" preference. Any failure, such as a null result, is caught
					// and no dialog appears.
					if (ActivityLogin.mBankAccountList == null || ActivityLogin.mBankAccountList.size() == 0) {

						ActivityLogin.mBankAccountList = (ArrayList<BankAccount>) ObjectSerializer.deserialize(PreferenceConnector.readString(ReceiptDetails.this, "bank_accounts"));
						bankaccount_List.add(ActivityLogin.mBankAccountList.get(1).getBank_account());
						bankaccountid_List.add(ActivityLogin.mBankAccountList.get(0).getBank_account_id());
						for (int cnt = 0; cnt < ActivityLogin.mBankAccountList.size(); cnt++)
							Log.e("during read", ActivityLogin.mBankAccountList.get(cnt).getBank_account());
					}

					if (ActivityLogin.mBankAccountList != null) {

						int i = 0;
						for (i = 0; i < ActivityLogin.mBankAccountList.size(); i++) {
							BankAccount bankAccountBean = ActivityLogin.mBankAccountList.get(i);
							bankaccount_List.add(bankAccountBean.getBank_account());
							bankaccountid_List.add(bankAccountBean.getBank_account_id());
						}
					}

					if (bankaccount_List.size() > 0) {
						showDialog("Select Bank Account", "bankaccount", bankaccount_List);
					} else {
						mExpensePaymentBankAccount.setText("No Bank Accounts");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			case R.id.payment_method_txt:

				// Same layout as projects: index 0 ids, index 1 names, aligned by position.
				mPaymentList = mDatabase.getAllPayments();
				try {
					if (mPaymentList.size() > 0) {
						paymentNameList = mPaymentList.get(1);
						paymentIdList = mPaymentList.get(0);
					}

					if (paymentNameList.size() > 0) {
						showDialog("Select Payment Method", "paymentmethod", paymentNameList);
					} else {
						paymentmethod.setText("No Payment Methods");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			case R.id.cb_ispaid:
				checkOnOff(mCheckboxIsPaid);
				break;

			case R.id.cb_qualifying:
				try {
					// The amount must parse as a positive number before VAT can be toggled. A
					// parse failure returns without hiding the VAT rows, unlike the non-positive
					// case.
					if (TextUtils.isEmpty(mExpenseCurrency.getText().toString()) || Float.parseFloat(mExpenseCurrency.getText().toString().trim()) <= 0) {
						Toast.makeText(getBaseContext(), "Invalid Amount", Toast.LENGTH_SHORT).show();
						mExpenseCurrency.requestFocus();
						lay_percent.setVisibility(View.GONE);
						lay_net_expense.setVisibility(View.GONE);
						lay_amount.setVisibility(View.GONE);
						return;
					}
				} catch (Exception e) {
					Toast.makeText(getBaseContext(), "Invalid Amount", Toast.LENGTH_SHORT).show();
					mExpenseCurrency.requestFocus();
					return;
				}

				if (mCheckboxQualifying.getTag().equals("Check")) {
					mCheckboxQualifying.setImageResource(R.drawable.no);
					mCheckboxQualifying.setTag("Uncheck");
					vat_qualified = "0";
				} else {
					mCheckboxQualifying.setImageResource(R.drawable.yes);
					mCheckboxQualifying.setTag("Check");
					vat_qualified = "1";
				}

				// Even when VAT is switched off, the three VAT fields are recalculated from the
				// amount, so they hold current values if it is switched back on.
				if (mCheckboxQualifying.getTag().equals("Uncheck")) {
					lay_percent.setVisibility(View.GONE);
					lay_net_expense.setVisibility(View.GONE);
					lay_amount.setVisibility(View.GONE);
					String[] line_vat_array = showVat(mExpenseCurrency.getText().toString().trim(), Double.parseDouble(prefs.getString("active_vat_percentage", vat_percentage)));
					mExpenseVatAmount.setText(String.format("%.2f", Double.parseDouble(line_vat_array[0])));
					mExpnseVatNetExpense.setText(String.format("%.2f", Double.parseDouble(line_vat_array[1])));
					mExpenseVatPercentage.setText(String.format("%.2f", Double.parseDouble(line_vat_array[2])));
					mScrollViewOutside.scrollTo(0, mScrollViewOutside.getBottom());

				} else {
					mScrollViewOutside.scrollTo(0, mScrollViewOutside.getTop());

					lay_percent.setVisibility(View.VISIBLE);
					lay_net_expense.setVisibility(View.VISIBLE);
					lay_amount.setVisibility(View.VISIBLE);
				}

				break;

			case R.id.imageViewPlus:

				hideKeyboard(imageViewPlus);
				linear_firstViewLayout.setVisibility(View.GONE);
				swipe_listview.setVisibility(View.GONE);
				imageViewPlus.setVisibility(View.GONE);
				ctextview_save.setVisibility(View.VISIBLE);
				textView_right_cancel.setVisibility(View.VISIBLE);
				swipe_listview.setVisibility(View.GONE);
				linear_main_converter_layout.setVisibility(View.GONE);
				linear_slide_data_holder.setVisibility(View.VISIBLE);

				// start a new line item with an empty form
				lineitem_action = 1;
				mLine_amount.setText("");
				mline_des.setText("");
				mLine_vat_amount_.setText("");
				mLine_netexpense.setText("");
				mLine_vat_percent.setText("");

				// The VAT switch starts off and its three rows are hidden, matching checkvatSwitch
				// = false.
				imageView_vat_switch.setImageResource(R.drawable.no);
				checkvatSwitch = false;

				linear_net_expanse_layout.setVisibility(View.GONE);
				linear_vat_amount_layout.setVisibility(View.GONE);
				linear_vat_percent_layout.setVisibility(View.GONE);

				break;

			case R.id.ctextview_save:
				// Line items can only be saved online; offline, the form stays open and a toast is
				// shown.
				if (CheckNetwork.isOnline(ReceiptDetails.this)) {
					// The trimmed values are stored before validation, so a rejected save still
					// overwrites these fields.
					AMOUNT = mLine_amount.getText().toString().trim();
					DESCRIPTION = mline_des.getText().toString().trim();
					PERCENTAGE = mLine_vat_percent.getText().toString().trim();
					VAT_AMOUNT = mLine_vat_amount_.getText().toString().trim();
					VAT_NET_EXPENSE = mLine_netexpense.getText().toString().trim();

					// A non-empty amount is checked for sign first: "-5" or "0" gives "Amount Is
					// Invalid", and an empty field falls through to "Please Enter Amount". Text
					// that is not a number throws from parseDouble.
					if (!mLine_amount.getText().toString().equals("") && Double.parseDouble(mLine_amount.getText().toString()) <= 0) {
						mLine_amount.setError("Amount Is Invalid");
						mLine_amount.requestFocus();
						return;
					}
					if (mLine_amount.getText().toString().trim().length() <= 0) {
						mLine_amount.setError("Please Enter Amount");
						mLine_amount.requestFocus();
						return;
					}
					if (mline_des.getText().toString().trim().length() <= 0) {
						mline_des.setError("Please Enter Description");
						mline_des.requestFocus();
						return;
					}

					ctextview_save.setVisibility(View.GONE);
					imageViewPlus.setVisibility(View.VISIBLE);
					textView_right_cancel.setVisibility(View.GONE);
					linear_firstViewLayout.setVisibility(View.GONE);
					swipe_listview.setVisibility(View.VISIBLE);
					linear_slide_data_holder.setVisibility(View.GONE);
					linear_main_converter_layout.setVisibility(View.GONE);
					hideKeyboard();

					new ManageLineItem().execute();

				} else {
					Toast.makeText(ReceiptDetails.this,
							"Sorry but you seem to be offline. To add line items you need to be online. Please try adding line items once you have internet connection",
							Toast.LENGTH_LONG).show();
				}

				break;

			case R.id.textView_right_cancel:

				hideKeyboard(textView_right_cancel);
				loadReceiptItems();

				if (is_approved.equals("1")) {
					imageViewPlus.setVisibility(View.GONE);
				} else {
					imageViewPlus.setVisibility(View.VISIBLE);
				}
				ctextview_save.setVisibility(View.GONE);
				textView_right_cancel.setVisibility(View.GONE);
				linear_slide_data_holder.setVisibility(View.GONE);
				linear_main_converter_layout.setVisibility(View.GONE);
				// With saved items the list is shown again. With none, the first-view layout stays
				// hidden as well.
				if (ListLineItemdata.size() > 0) {
					swipe_listview.setVisibility(View.VISIBLE);
				} else {
					linear_firstViewLayout.setVisibility(View.GONE);
				}
				break;

			case R.id.textView_inr_menu:

				if (mLine_amount.getText().toString().trim().length() == 0) {
					mLine_amount.setError("Please Enter Amount to change currency");
					mLine_amount.requestFocus();
					return;
				}
				// This follows the expense currency picker, applied to the line-item amount: the
				// label before the dialog opens becomes from_line.
				from_line = textView_inr_menu.getText().toString();
				horizontalListAdapter = new HorizontalListCurrencyAdapter(getBaseContext(), R.layout.custom_horizontllist_item, inr_currencytype_List);

				// popup dialog for currency selection
				dailog_obj = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
				dailog_obj.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dailog_obj.setContentView(R.layout.custom_currency_layout1);
				dailog_obj.setCancelable(false);
				dailog_obj.setCanceledOnTouchOutside(false);
				Window window_line = dailog_obj.getWindow();
				WindowManager.LayoutParams wlp_line = window_line.getAttributes();

				wlp_line.gravity = Gravity.CENTER;
				wlp_line.flags &= WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
				window_line.setAttributes(wlp_line);
				dailog_obj.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

				horizontal_listview = (HorizontalListView) dailog_obj.findViewById(R.id.horizontal_listview);
				horizontal_listview.setAdapter(horizontalListAdapter);

				horizontal_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						TextView txt_line = (TextView) view.findViewById(R.id.textView_currency_item);
						textView_inr_menu.setText(txt_line.getText());
					}
				});

				Button buttonConvertLine = (Button) dailog_obj.findViewById(R.id.button_convert);

				buttonConvertLine.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dailog_obj.dismiss();
						// show the convert button only when a non-default currency is picked
						String user_default_currency = prefs.getString("user_default_currency", "GBP");
						if (!user_default_currency.equals(textView_inr_menu.getText().toString())) {
							imageView_convertInr.setVisibility(View.VISIBLE);
						} else {
							imageView_convertInr.setVisibility(View.GONE);
						}
					}
				});

				dailog_obj.show();
				break;

			case R.id.imageView_convertInr:
				to_line = textView_inr_menu.getText().toString();
				// The line amount is converted only after the line picker has set from_line and
				// the currency has changed. Results go to the line amount and its VAT fields.
				if (from_line != null && !from_line.equals(to_line)) {
					hideKeyboard();
					new Conver_Amount(mLine_amount, imageView_convertInr, textView_inr_menu, mLine_netexpense, mLine_vat_amount_, mLine_vat_percent).execute(from_line, to_line, mLine_amount.getText().toString());
				}

				break;

			default:
				break;
		}
	}
}
