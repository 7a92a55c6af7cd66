package com.torvivel.receipt;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ext.SatelliteMenu;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.ixrotix.CircularProgressView;
import com.zaltavel.torvivel.R;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.torvivel.CircularImageView;
import com.torvivel.adapters.DateListAdapter;
import com.torvivel.bean.LineItemData;
import com.torvivel.fonts.CustomEditText;
import com.torvivel.fonts.CustomText;
import com.torvivel.imagezooming.TouchImageView;
import java.util.ArrayList;
import java.util.Arrays;

@SuppressLint("SimpleDateFormat")
public class ReceiptDetails extends SlidingFragmentActivity implements
        View.OnClickListener {

	DateListAdapter dateListAdapterObj1, dateListAdapterObj2, dateListAdapterObj3;

	/* Progress views */
	CircularProgressView progressView;
	CircularProgressView progress_view_add_image;

	/** Shared Preference */
	SharedPreferences prefs;

	/**
	 * When this is true, the next tap on imageView_vat_switch tries to turn line VAT on; when
	 * false, the tap turns it off. A new instance starts false.
	 */
	boolean checkvatSwitch;

	SwipeMenuListView swipe_listview;
	TextView textView_inr_menu;

	/** Expense Form UI Componets */
	TextView mExpenseDate, paymentmethod;
	TextView mExpensePaymentBankAccount;
	EditText mMechantName, mExpenseCurrency,
			mExpenseFuelRate, mExpenseFuelTotal,
			mExpenseFuelAmount, mExpenseVatAmount, mExpenseVatPercentage,
			mExpnseVatNetExpense, mExpnseDescription;
	CustomEditText mExpenseCategory;
	CircularImageView mAddReceipt;
	EditText mCurrency;
	TextView mImageCurrency;
	LinearLayout mVatDetails;

	ImageView mCheckboxSync;
	ImageView mCheckboxApproval, mCheckboxIsPaid,
			mCheckboxQualifying;
	ImageView mCheckboxIsfuel;
	ImageView mCheckboxAmountReceipt;
	ImageView imageView_menu;
	ImageView imageView_vat_switch;
	ImageView imageViewPlus, imageView_cross;
	ImageView payment_method_ListImage,
			bank_account_ListImage, billable_projectimage;
	LinearLayout mPaymentDetails,
			linear_slide_data_holder,linear_approved_layout, linear_expense_layout, linear_mileage_layout,
			linear_help_layout, linear_setting_layout;
	RelativeLayout relative_footer_layout, linear_firstViewLayout;

	private CustomText textView_right_cancel;
	CustomText ctextview_save, mSave ,
			customtextView_approved , billable_project,
			ctextview_petrol, ctextview_diesel, imageView_convertInr,
			ctextView_convertInr_new, ctextView_convertInr,
			customtextView_sepenses, customtextView_mileage, customtextView_help,
			customtextView_setting;
	TextView textView_InrCurrency1, textView_InrCurrency2;
	EditText mLine_amount, mline_des, mLine_vat_percent, mLine_vat_amount_,
			mLine_netexpense;

	ImageView mImageDate, mImageCategory;

	Button mBillable, mPayment, mVat, mFuel; 

	View view_payment, view_vat, view_fuel, view_billable;
	ImageView imageview_mileage, imageview_setting ,imageview_expenses ,imageview_help , imageview_approve;
	TextView imageview_back;
	TextView imageView_inr_new, imageView_convertInr_new;
	TouchImageView imageView_receipt_zoom;

	LinearLayout linear_main_converter_layout, mCurrencyConverter, mBillableDetails, 
			linear_layout_date, lay_percent, lay_net_expense, lay_amount,
			linear_net_expanse_layout, linear_vat_amount_layout, linear_vat_percent_layout;

	RelativeLayout relative_image_zoom_layout;

	SatelliteMenu mMenu;
	static RelativeLayout mLayoutMenu, mainRelativeLayout;
	ScrollView mScrollViewInside, mScrollViewOutside;

	/**
	 * Row positions from swipe_listview index straight into this list, so it must hold the rows in
	 * the order the list shows them.
	 */
	ArrayList<LineItemData> ListLineItemdata;

	int lineitem_action;

	/**
	 * These hold the line item most recently tapped or swiped. Each handler overwrites them before
	 * starting its work.
	 */
	String PERCENTAGE, AMOUNT, DESCRIPTION,
			VAT_AMOUNT, VAT_NET_EXPENSE, LineItemReciepId, Currency_Id_Line;

	ArrayList<String> month_List, year_List, day_List;

	ListView listView_day, listView_month, listView_year;

	int deleted_index;
	String vat_qalified_line;
	String[] month_Array;
	int check_layouts;

	int Is_Delete;
	String is_approved;
	String vat_percentage,vat_amount;
	String fuel_amount;

	/** Initilized all UI componets */
	@SuppressLint("NewApi")
	private void initViews() {

		progressView = (CircularProgressView) findViewById(R.id.progress_view);
		mainRelativeLayout = (RelativeLayout) findViewById(R.id.mainRelativeLayout);   
		paymentmethod = (TextView) findViewById(R.id.payment_method_txt);
		billable_project = (CustomText) findViewById(R.id.billable_project);
		textView_inr_menu = (TextView) findViewById(R.id.textView_inr_menu);

		progress_view_add_image = (CircularProgressView) findViewById(R.id.progress_view_add_image);
		progress_view_add_image.setIndeterminate(true);
		prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		// Footer tabs shown depend on the user level and the plan
		if(prefs.getString("user_level", "").equals("2") && prefs.getString("kgzplan", "").equals("1")){

			findViewById(R.id.linear_expense_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.linear_mileage_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.linear_approved_layout).setVisibility(View.GONE);
			findViewById(R.id.linear_help_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.linear_setting_layout).setVisibility(View.VISIBLE);

		}
		else if(prefs.getString("user_level", "").equals("3") && prefs.getString("kgzplan", "").equals("1")){

			findViewById(R.id.linear_expense_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.linear_mileage_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.linear_approved_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.linear_help_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.linear_setting_layout).setVisibility(View.VISIBLE);

		}
		else if(prefs.getString("user_level", "").equals("4") && prefs.getString("kgzplan", "").equals("1")){

			findViewById(R.id.linear_expense_layout).setVisibility(View.GONE);
			findViewById(R.id.linear_mileage_layout).setVisibility(View.GONE);
			findViewById(R.id.linear_approved_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.linear_help_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.linear_setting_layout).setVisibility(View.VISIBLE);

		}
		else if(prefs.getString("user_level", "").equals("4") && prefs.getString("kgzplan", "").equals("2")){

			findViewById(R.id.linear_expense_layout).setVisibility(View.GONE);
			findViewById(R.id.linear_mileage_layout).setVisibility(View.GONE);
			findViewById(R.id.linear_approved_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.linear_help_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.linear_setting_layout).setVisibility(View.VISIBLE);

		}
		else if(prefs.getString("user_level", "").equals("3") && prefs.getString("kgzplan", "").equals("2")){

			findViewById(R.id.linear_expense_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.linear_mileage_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.linear_approved_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.linear_help_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.linear_setting_layout).setVisibility(View.VISIBLE);

		}
		else if(prefs.getString("user_level", "").equals("2") && prefs.getString("kgzplan", "").equals("2")){

			findViewById(R.id.linear_expense_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.linear_mileage_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.linear_approved_layout).setVisibility(View.GONE);
			findViewById(R.id.linear_help_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.linear_setting_layout).setVisibility(View.VISIBLE);

		}
		relative_footer_layout = (RelativeLayout) findViewById(R.id.relative_footer_layout);
		// Touching the background hides the keyboard and brings the footer back. Returning false
		// lets the view carry on with its normal handling, so children and scrolling still receive
		// the touch.
		mainRelativeLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				hideKeyboard(arg0);
				relative_footer_layout.setVisibility(View.VISIBLE);
				return false;
			}
		});

		mScrollViewInside = (ScrollView) findViewById(R.id.scroll_view2);
		mScrollViewOutside = (ScrollView) findViewById(R.id.scroll_view);

		// Unlike the outer containers, the inner scroll view only hides the keyboard and leaves
		// the footer as it is.
		mScrollViewInside.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				hideKeyboard(arg0);
				return false;
			}
		});
		mScrollViewOutside.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				hideKeyboard(arg0);
				relative_footer_layout.setVisibility(View.VISIBLE);
				return false;
			}
		});  

		RelativeLayout realtive_container = (RelativeLayout) findViewById(R.id.realtive_container);
		realtive_container.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				hideKeyboard(arg0);
				relative_footer_layout.setVisibility(View.VISIBLE);
				return false;
			}
		});

		view_payment = findViewById(R.id.view_payment);
		view_vat = findViewById(R.id.view_vat);
		view_fuel = findViewById(R.id.view_fuel);
		view_billable = findViewById(R.id.view_billable);

		relative_image_zoom_layout = (RelativeLayout) findViewById(R.id.relative_image_zoom_layout);
		imageView_cross = (ImageView) findViewById(R.id.imageView_cross);
		imageView_receipt_zoom = (TouchImageView) findViewById(R.id.imageView_receipt_zoom);

		bank_account_ListImage = (ImageView) findViewById(R.id.bank_account_ListImage);
		payment_method_ListImage = (ImageView) findViewById(R.id.payment_method_ListImage);
		billable_projectimage = (ImageView) findViewById(R.id.billable_projectimage);
		
		linear_expense_layout = (LinearLayout) findViewById(R.id.linear_expense_layout);	
		linear_mileage_layout = (LinearLayout) findViewById(R.id.linear_mileage_layout);
		linear_help_layout = (LinearLayout) findViewById(R.id.linear_help_layout);
		linear_setting_layout = (LinearLayout) findViewById(R.id.linear_setting_layout);
		linear_approved_layout = (LinearLayout) findViewById(R.id.linear_approved_layout);
		
		imageview_expenses = (ImageView) findViewById(R.id.imageview_expenses);
		imageview_mileage = (ImageView)findViewById(R.id.imageview_mileage);
		imageview_help = (ImageView)findViewById(R.id.imageview_help);
		imageview_setting = (ImageView)findViewById(R.id.imageview_setting);
		imageview_approve = (ImageView)findViewById(R.id.imageview_approved); 
		
		customtextView_sepenses = (CustomText) findViewById(R.id.customtextView_sepenses);	
		customtextView_mileage = (CustomText) findViewById(R.id.customtextView_mileage);
		customtextView_help = (CustomText) findViewById(R.id.customtextView_help);
		customtextView_setting = (CustomText) findViewById(R.id.customtextView_setting);
		customtextView_approved = (CustomText) findViewById(R.id.customtextView_approved);
		
		textView_InrCurrency1 = (TextView)findViewById(R.id.textView_InrCurrency1);

		textView_InrCurrency2 = (TextView)findViewById(R.id.textView_InrCurrency2);

		mLine_vat_percent = (EditText)findViewById(R.id.txetview_vat_percentage);

		mLine_vat_amount_ = (EditText)findViewById(R.id.txetview_vat_amount);

		mLine_netexpense = (EditText)findViewById(R.id.txetview_net_expanse);

		mLine_amount = (EditText)findViewById(R.id.currency_inr_slide);

		mline_des = (EditText)findViewById(R.id.txetview_desc_slide);

		ctextview_petrol = (CustomText)findViewById(R.id.ctextview_petrol);

		ctextview_diesel = (CustomText) findViewById(R.id.ctextview_Diesel);

		mExpenseDate = (TextView) findViewById(R.id.expense_date);
		mExpenseCurrency = (EditText) findViewById(R.id.expensecurrency);
		mExpnseDescription = (EditText) findViewById(R.id.expnse_desc);
		mSave = (CustomText)findViewById(R.id.savereceipt);
		mMechantName = (EditText) findViewById(R.id.et_merchant_name);
		mExpensePaymentBankAccount = (TextView) findViewById(R.id.expense_payment_bankaccount);
		mExpenseCategory = (CustomEditText) findViewById(R.id.expense_category);
		mExpenseVatPercentage = (EditText) findViewById(R.id.vat_percentage);
		mExpenseVatAmount = (EditText) findViewById(R.id.vat_amount);
		mExpnseVatNetExpense = (EditText) findViewById(R.id.vat_netexpense);
		mExpenseFuelRate = (EditText) findViewById(R.id.fuel_rate);
		mExpenseFuelTotal = (EditText) findViewById(R.id.fuel_total);
		mExpenseFuelAmount = (EditText) findViewById(R.id.fuel_amount);
		mAddReceipt = (CircularImageView) findViewById(R.id.add_receipt);
		mImageCurrency = (TextView) findViewById(R.id.image_currncy);
		mCurrency = (EditText) findViewById(R.id.currency);
		mImageCategory = (ImageView) findViewById(R.id.image_category);
		mImageDate = (ImageView) findViewById(R.id.image_date);
		mCheckboxSync = (ImageView) findViewById(R.id.cb_sync);
		mCheckboxApproval = (ImageView) findViewById(R.id.cb_approval);
		mCheckboxIsfuel = (ImageView) findViewById(R.id.cb_isfuel);
		mCheckboxIsPaid = (ImageView) findViewById(R.id.cb_ispaid);
		mCheckboxAmountReceipt = (ImageView) findViewById(R.id.cb_amount_receipt);
		mPayment = (Button) findViewById(R.id.payment);
		mVat = (Button) findViewById(R.id.vat);
		mFuel = (Button) findViewById(R.id.fuel);
		mBillable = (Button) findViewById(R.id.billable);
		mBillableDetails = (LinearLayout) findViewById(R.id.billable_details);
		mVatDetails = (LinearLayout) findViewById(R.id.vat_details);
		mCheckboxQualifying = (ImageView) findViewById(R.id.cb_qualifying);
		imageView_menu = (ImageView) findViewById(R.id.imageView_menu);
		imageview_back = (TextView) findViewById(R.id.imageview_back);
		mCurrencyConverter = (LinearLayout) findViewById(R.id.image_currncy_converter);
		mPaymentDetails = (LinearLayout) findViewById(R.id.payment_details);
		mMenu = (SatelliteMenu) findViewById(R.id.menu);
		mLayoutMenu = (RelativeLayout) findViewById(R.id.lay_menu);

		imageView_convertInr = (CustomText) findViewById(R.id.imageView_convertInr);
		linear_slide_data_holder = (LinearLayout)findViewById(R.id.linear_slide_data_holder);
		linear_main_converter_layout = (LinearLayout)findViewById(R.id.linear_main_converter_layout);

		ctextview_save = (CustomText) findViewById(R.id.ctextview_save); 
		ctextView_convertInr = (CustomText) findViewById(R.id.ctextView_convertInr);
		imageViewPlus = (ImageView) findViewById(R.id.imageViewPlus);
		textView_right_cancel = (CustomText) findViewById(R.id.textView_right_cancel);

		linear_firstViewLayout = (RelativeLayout)findViewById(R.id.linear_firstViewLayout);
		swipe_listview = (SwipeMenuListView) findViewById(R.id.swipe_listview); 
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {

				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());

				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));

				// Each row's menu holds this single delete item, so a swipe always offers only
				// delete.
				deleteItem.setWidth(dp2px(90));

				deleteItem.setIcon(R.drawable.content_discard);

				menu.addMenuItem(deleteItem);

			}

		};
		
		swipe_listview.setMenuCreator(creator);
		
		swipe_listview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent e) {

				switch (e.getAction()) {
				case MotionEvent.ACTION_DOWN:

					// The request stops the parent and every ancestor above it from intercepting
					// this gesture, so a scrolling container cannot take the swipe that opens the
					// delete menu. It is released on ACTION_UP, and other actions leave it
					// unchanged.
					v.getParent().requestDisallowInterceptTouchEvent(true);
					break;

				case MotionEvent.ACTION_UP:

					v.getParent().requestDisallowInterceptTouchEvent(false);

					break;

				default:
					break;

				}
				// Returning false leaves the event to the list's own swipe and click handling.
				return false;
			}
		});

		swipe_listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {

				// Swipe-delete does nothing while is_approved is "1". is_approved must be set
				// before the first swipe.
				if (!is_approved.equals("1")) {

					DESCRIPTION = ListLineItemdata.get(position).getItem_name();
					AMOUNT = ListLineItemdata.get(position).getAmount();
					// Only this delete path strips the sequence from the amount; the row tap
					// handler below reads the amount as stored.
					AMOUNT = AMOUNT.replaceAll("\u00ef\u00bf\u00bd", "");
					PERCENTAGE = ListLineItemdata.get(position).getVat_percentage();
					VAT_AMOUNT = ListLineItemdata.get(position).getVat_amount();
					VAT_NET_EXPENSE = ListLineItemdata.get(position).getNet_expense();
					LineItemReciepId = ListLineItemdata.get(position).getReceipt_item_id();
					Currency_Id_Line = ListLineItemdata.get(position).getCurrency_id();
					// Is_Delete = 1 together with lineitem_action = 3 marks this as a deletion for
					// ManageLineItem. A row tap sets lineitem_action to 2 instead.
					Is_Delete = 1;
					lineitem_action = 3;
					// index is the position of the tapped item inside the swipe menu, not the row
					// position. The creator above adds one item per row.
					deleted_index = index;
					hideKeyboard();
					new ManageLineItem().execute(LineItemReciepId);
				}
				return false;
			}
		});

		swipe_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// check_layouts is 1 while the line-item editor is open in place of the list.
				check_layouts = 1;
				imageViewPlus.setVisibility(View.GONE);
				ctextview_save.setVisibility(View.VISIBLE);
				textView_right_cancel.setVisibility(View.VISIBLE);
				linear_firstViewLayout.setVisibility(View.GONE);
				swipe_listview.setVisibility(View.GONE);
				linear_main_converter_layout.setVisibility(View.GONE);
				linear_slide_data_holder.setVisibility(View.VISIBLE);

				DESCRIPTION = ListLineItemdata.get(position).getItem_name();
				AMOUNT = ListLineItemdata.get(position).getAmount();
				PERCENTAGE = ListLineItemdata.get(position).getVat_percentage();
				VAT_AMOUNT = ListLineItemdata.get(position).getVat_amount();
				VAT_NET_EXPENSE = ListLineItemdata.get(position).getNet_expense();
				LineItemReciepId = ListLineItemdata.get(position).getReceipt_item_id();
				Currency_Id_Line = ListLineItemdata.get(position).getCurrency_id();
				vat_qalified_line = ListLineItemdata.get(position).getVat_qualified() ;

				textView_inr_menu.setText(Currency_Id_Line);

				// Setting this text fires the amount watcher registered further down. That watcher
				// fills the three VAT fields only when the amount is above 1, and the block below
				// fills them again for any amount. The stored amount must parse as a number; for
				// example "12.5" is shown as "12.50".
				mLine_amount.setText(String.format("%.2f",(Double.parseDouble(ListLineItemdata.get(position).getAmount()))));

				mline_des.setText(DESCRIPTION);
				
				// The tag follows the switch state, "Check" or "Uncheck". vat_qalified_line must
				// not be null here.
				if (vat_qalified_line.equals("1")) {
					
					imageView_vat_switch.setImageResource(R.drawable.yes);		
					imageView_vat_switch.setTag("Check");
					linear_net_expanse_layout.setVisibility(View.VISIBLE);
					linear_vat_amount_layout.setVisibility(View.VISIBLE);
					linear_vat_percent_layout.setVisibility(View.VISIBLE);
					
				} else {
					imageView_vat_switch.setImageResource(R.drawable.no);
					imageView_vat_switch.setTag("Uncheck");
					linear_net_expanse_layout.setVisibility(View.GONE);
					linear_vat_amount_layout.setVisibility(View.GONE);
					linear_vat_percent_layout.setVisibility(View.GONE);
				}

				// For approved receipts this overrides the plus and save visibility set at the top
				// of the handler. INVISIBLE keeps the plus icon's space, while GONE removes save
				// from the layout.
				if (is_approved.equals("1")) {

					imageViewPlus.setVisibility(View.INVISIBLE);
					ctextview_save.setVisibility(View.GONE);
				}

				// When "active_vat_percentage" is not stored, the field vat_percentage is parsed
				// instead. It must therefore hold a numeric string before any row is tapped. This
				// parse is not covered by the catch below.
				String[] line_vat_array = showVat(mLine_amount.getText().toString().trim(), Double.parseDouble(prefs
						.getString("active_vat_percentage", vat_percentage)));
				try {
			
					// The result of showVat is read as [0] VAT amount, [1] net expense and [2]
					// percentage, each shown to two decimals. If an entry does not parse, the
					// exception is logged, and that field and the ones after it keep their earlier
					// text.
					mLine_vat_amount_.setText(String.format("%.2f",(Double.parseDouble(line_vat_array[0]))));
					mLine_netexpense.setText(String.format("%.2f",(Double.parseDouble(line_vat_array[1]))));
					mLine_vat_percent.setText(String.format("%.2f",(Double.parseDouble(line_vat_array[2]))));
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// Set last, so the open editor counts as an edit of the tapped row.
				lineitem_action = 2;
			}
		});

		mLine_amount.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				try {
					if (arg0 != null) {
						Double d = Double.parseDouble(arg0.toString());
						// Amounts of 1 or less, including 0 and negatives, leave the VAT fields as
						// they are. Text that does not parse, such as a cleared field or a lone
						// ".", throws and marks the field "Invalid Amount".
						if (d > 1) {
							String[] line_vat_array = showVat(mLine_amount.getText().toString().trim(), Double.parseDouble(prefs
									.getString("active_vat_percentage", vat_percentage)));

							mLine_vat_amount_.setText(String.format("%.2f",(Double.parseDouble(line_vat_array[0]))));
							mLine_netexpense.setText(String.format("%.2f",(Double.parseDouble(line_vat_array[1]))));
							mLine_vat_percent.setText(String.format("%.2f",(Double.parseDouble(line_vat_array[2]))));

						}
					}
				} catch (Exception e) {
					mLine_amount.setError("Invalid Amount");
					mLine_amount.requestFocus();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});

		mExpenseCurrency.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

				try {
					if (arg0 != null) {
						Double d = Double.parseDouble(arg0.toString());
						// This uses the same rule as the line amount, but writes to the expense
						// form's VAT fields. A parse failure here, or of the VAT preference, is
						// reported on mExpenseCurrency.
						if (d > 1) {

							String[] line_vat_array = showVat(mExpenseCurrency.getText().toString().trim(), Double.parseDouble(prefs
									.getString("active_vat_percentage", vat_percentage)));

							mExpenseVatAmount.setText(String.format("%.2f",(Double.parseDouble(line_vat_array[0]))));
							mExpnseVatNetExpense.setText(String.format("%.2f",(Double.parseDouble(line_vat_array[1]))));
							mExpenseVatPercentage.setText(String.format("%.2f",(Double.parseDouble(line_vat_array[2]))));
						}
					}
				} catch (Exception e) {
					mExpenseCurrency.setError("Invalid Amount");
					mExpenseCurrency.requestFocus();
				}

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});

		imageView_inr_new = (TextView) findViewById(R.id.imageView_inr_new);
		imageView_convertInr_new = (TextView) findViewById(R.id.imageView_convertInr_new);
		ctextView_convertInr_new = (CustomText) findViewById(R.id.ctextView_convertInr_new);
		
		linear_layout_date = (LinearLayout)findViewById(R.id.linear_layout_date);

		// month_Array must be assigned before initViews runs, because Arrays.asList throws
		// NullPointerException for a null array. Copying into an ArrayList gives a list that can
		// grow or shrink.
		month_List = new ArrayList<>(Arrays.asList(month_Array));
		year_List = new ArrayList<>();
		// Years run from 2000 to 2199, which is 200 entries. Days below always run 1 to 31,
		// whatever the month.
		for (int i = 2000; i < 2200; i++) {
			year_List.add(String.valueOf(i));
		}
		day_List = new ArrayList<>();
		for (int i = 1; i <= 31; i++) {
			day_List.add(String.valueOf(i));
		}

		listView_day = (ListView) findViewById(R.id.listView_day);
		dateListAdapterObj1 = new DateListAdapter(
				getBaseContext(), day_List);
		listView_day.setAdapter(dateListAdapterObj1);

		listView_month = (ListView) findViewById(R.id.listView_month);
		dateListAdapterObj2 = new DateListAdapter(
				getBaseContext(), month_List);
		listView_month.setAdapter(dateListAdapterObj2);

		listView_year = (ListView) findViewById(R.id.listView_year);
		dateListAdapterObj3 = new DateListAdapter(
				getBaseContext(), year_List);
		listView_year.setAdapter(dateListAdapterObj3);

		lay_percent = (LinearLayout)findViewById(R.id.lay_percent);
		lay_net_expense = (LinearLayout)findViewById(R.id.lay_net_expense);
		lay_amount = (LinearLayout)findViewById(R.id.lay_amount);
		
		linear_net_expanse_layout = (LinearLayout)findViewById(R.id.linear_net_expanse_layout);
		linear_vat_amount_layout = (LinearLayout)findViewById(R.id.linear_vat_amount_layout);
		linear_vat_percent_layout = (LinearLayout)findViewById(R.id.linear_vat_percent_layout);
		imageView_vat_switch = (ImageView)findViewById(R.id.imageView_vat_switch);

		imageView_vat_switch.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					// checkvatSwitch being true means line VAT is off, so this tap tries to switch
					// it on. The flag turns false only after the amount and description pass and
					// the VAT fields are filled.
					if (checkvatSwitch) {
					
						// The non-empty test runs first, so parseDouble never sees an empty
						// string; empty text falls through to "Please Enter Amount". Zero and
						// negative amounts such as "0" or "-5" are rejected. Text that is not a
						// number throws and ends in the catch at the bottom.
						if (!mLine_amount.getText().toString().equals("")
								&& Double.parseDouble(mLine_amount.getText()
										.toString()) <= 0) {
							mLine_amount.setError("Amount Is Invalid");
							mLine_amount.requestFocus();
						} 
						
						else if (mLine_amount.getText().toString().trim()
								.length() <= 0) {
							mLine_amount
									.setError("Please Enter Amount");
							mLine_amount.requestFocus();
						} else if (mline_des.getText().toString().trim()
								.length() <= 0) {
							mline_des
									.setError("Please Enter Description");
							mline_des.requestFocus();
						}
						else {
							
							imageView_vat_switch.setTag("Check");
							imageView_vat_switch.setImageResource(R.drawable.yes);
							linear_net_expanse_layout.setVisibility(View.VISIBLE);
							linear_vat_amount_layout.setVisibility(View.VISIBLE);
							linear_vat_percent_layout.setVisibility(View.VISIBLE);
							
							String[] line_vat_array = showVat(mLine_amount
									.getText().toString().trim(), Double
									.parseDouble(prefs
											.getString(
													"active_vat_percentage",
													vat_percentage)));
							
							mLine_vat_amount_.setText(String.format("%.2f",(Double.parseDouble(line_vat_array[0]))));
							mLine_netexpense.setText(String.format("%.2f",(Double.parseDouble(line_vat_array[1]))));
							mLine_vat_percent.setText(String.format("%.2f",(Double.parseDouble(line_vat_array[2]))));
							
							checkvatSwitch = false;
						}

					} 
					else {
						imageView_vat_switch.setTag("Unheck");
						imageView_vat_switch.setImageResource(R.drawable.no);
						linear_net_expanse_layout.setVisibility(View.GONE);
						linear_vat_amount_layout.setVisibility(View.GONE);
						linear_vat_percent_layout.setVisibility(View.GONE);
						checkvatSwitch = true;
					}
				} catch (Exception ex) {
					// This catches parse failures from the amount or from the VAT preference.
					// checkvatSwitch is only changed after a successful fill, so it stays as it
					// was.
					mLine_amount.setError("Invalid Amount");
					mLine_amount.requestFocus();
				}
				return false;
			}
		});
	}
}
