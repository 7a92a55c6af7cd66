package com.torvivel.receipt;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ext.SatelliteMenu;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.ixrotix.CircularProgressView;
import com.devsmart.android.ui.HorizontalListView;
import com.zaltavel.torvivel.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.torvivel.CircularImageView;
import com.torvivel.adapters.Child;
import com.torvivel.adapters.DateListAdapter;
import com.torvivel.adapters.HorizontalListCurrencyAdapter;
import com.torvivel.adapters.InrLIstAdapter;
import com.torvivel.bean.LineItemData;
import com.torvivel.constants.Attributes;
import com.torvivel.database.DatabaseHelper;
import com.torvivel.fonts.CustomEditText;
import com.torvivel.fonts.CustomText;
import com.torvivel.imagezooming.TouchImageView;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class ReceiptDetails extends SlidingFragmentActivity implements
		View.OnClickListener {

	final public String MY_PREFS_NAME = "MyPrefsFile";
	private CustomText textView_right_cancel;
	CustomText mSave, ctextview_save, billable_project;
	LinearLayout mVatDetails, mPaymentDetails, mBillableDetails,
			mCurrencyConverter;
	Button mVat, mPayment, mBillable, mFuel;
	View view_vat, view_payment, view_billable, view_fuel;

	EditText mExpnseDescription, mExpnseVatNetExpense, mExpenseVatPercentage,
			mExpenseVatAmount, mMechantName, mExpenseFuelAmount,
			mExpenseFuelRate, mExpenseFuelTotal, mCurrency, mExpenseCurrency, mDesc;
	CustomEditText mExpenseCategory;
	TextView mExpenseDate;
	ScrollView mScrollViewInside, mScrollViewOutside;

	static RelativeLayout mainRelativeLayout, mLayoutMenu;
	RelativeLayout linear_firstViewLayout, relative_footer_layout,
			relative_image_zoom_layout;
	TextView imageView_inr_new, textView_InrCurrency1, textView_InrCurrency2,
			textView_inr_menu,imageView_convertInr_new;
	CustomText imageView_convertInr, ctextview_petrol, ctextview_diesel,ctextView_convertInr_new,ctextView_convertInr;
	ImageView imageView_cross, imageView_menu;
	HorizontalListView  horizontal_listview;
	HorizontalListCurrencyAdapter horizontalListAdapter;
	
	int check_layouts = 1, check_List_visibility = 1, check_convert_visibilty = 1;
	LinearLayout linear_main_converter_layout,linear_slide_data_holder;
	int len_et_editAmount,len_et_editStore;
	EditText mLine_vat_amount_, mLine_vat_percent, mLine_amount,
			mLine_netexpense;
	String temp_amount;
	LinearLayout lay_percent, lay_amount, lay_net_expense;
	ImageView imageViewPlus, imageView_vat_switch;
	int deleted_index;
	ImageView bank_account_ListImage, payment_method_ListImage,
			billable_projectimage;
	EditText mline_des;
	TextView paymentmethod, mExpensePaymentBankAccount, mImageCurrency;
	ImageView mImageCategory, mImageDate,
			mCheckboxSync, mCheckboxQualifying, mCheckboxIsfuel, mCheckboxIsPaid,
			mCheckboxApproval, mCheckboxAmountReceipt;
	TouchImageView imageView_receipt_zoom;
	CircularImageView mAddReceipt;
	private static final int ADD_RECEIPT = R.id.add_receipt;
	private static final int IMAGE_CATEGORY = R.id.expense_category;
	private static final int IMAGE_DATE = R.id.expense_date;
	private static final int IMAGE_CURRENCY = R.id.image_currncy;
	private static final int IMAGE_CURRENCY_CONVERTER = R.id.image_currncy_converter;
	private static final int CHECKBOX_SYNC = R.id.cb_sync;
	private static final int CHECKBOX_QUALIFYING = R.id.cb_qualifying;
	private static final int CHECKBOX_ISFUEL = R.id.cb_isfuel;
	private static final int CHECKBOX_ISPAID = R.id.cb_ispaid;
	private static final int CHECKBOX_APPROVAL = R.id.cb_approval;
	private static final int CHECKBOX_AMOUNT_RECEIPT = R.id.cb_amount_receipt;
	private static final int VAT = R.id.vat;
	private static final int FUEL = R.id.fuel;
	private static final int PAYMENT = R.id.payment;
	private static final int BILLABLE = R.id.billable;
	SwipeMenuListView swipe_listview;
	Adapterclass adapter;
	LinearLayout linear_layout_date, linear_vat_percent_layout,
			linear_vat_amount_layout, linear_net_expanse_layout;
	ListView listView_date_picker, listView_day, listView_month, listView_year;
	ArrayList<Child> dateList;
	DateListAdapter dateListAdapterObj1;
	DateListAdapter dateListAdapterObj2;
	DateListAdapter dateListAdapterObj3;
	ArrayList<String> day_List, month_List, year_List;
	InrLIstAdapter inrAdapter1, inrAdapter2;
	String imagePath;
	/**
	 * Static, so these values are shared by every instance of this activity and outlive a
	 * recreated one while the process lives.
	 */
	static String timeStamp = "",
	selectedfoler = "", 
	selectedreciept = "";
	String to, to_line, from, from_line, Line_receipt_item_id, possible_amount;
	int idToUpdate;
	public Bitmap bitmap;
	Bitmap bitmapImage;
	byte[] byteArray;
	String petrol_rate, diesel_rate;
	int lineitem_action;
	String AMOUNT, VAT_AMOUNT, DESCRIPTION, TOTAL, PERCENTAGE, VAT_NET_EXPENSE,
			active_vat_percentage, Currency_Id_Line;
	int mDay;
	String amount_scanner, store_name_scanner, description, date_scanner,
	description_scanner;
	Uri fileUri,imageUri;
	Calendar dateandtime;
	Date gmtDate = null;
	CustomText Line_Convertcurrency_inr1, Line_Convertcurrency_inr2;
	ArrayList<String> bankaccount_List, bankaccountid_List;
	ArrayList<CharSequence> images;
	boolean checkListVisible = true;
	File mCameraImagePath;
	int mYear;
	int mMonth;
	ArrayList<ArrayList<String>> mCategoryList = new ArrayList<ArrayList<String>>();
	ArrayList<String> mCurrencyList = new ArrayList<String>();
	ArrayList<ArrayList<String>> client_project_list = new ArrayList<ArrayList<String>>();
	ArrayList<ArrayList<String>> mPaymentList = new ArrayList<ArrayList<String>>();
	ArrayList<String> paymentNameList, paymentIdList, projectNameList,
			projectIdList, categoryNameList, categoryIdList;
	Calendar mCalender = Calendar.getInstance();
	int mItemYear = 0, mItemMonth = 0, mItemDay = 0;
	/**
	 * The no-argument constructor uses the default pattern and locale, so output differs between
	 * devices.
	 */
	SimpleDateFormat systemDate_format = new SimpleDateFormat();
	SimpleDateFormat systemTime_format = new SimpleDateFormat();
	String mSelectedFolder = "",mDefaultCurrency = "",mCreateOrUpdate = "",mAddedFolderName="",mAction = "";
	ArrayList<ArrayList<String>> receipt_list_items = new ArrayList<ArrayList<String>>();
	ArrayList<LineItemData> ListLineItemdata = new ArrayList<LineItemData>();
	SatelliteMenu mMenu;
	Boolean isShown_message = false;
	String bank_account_id = "0", key1, stringfuel_type = "P";
	/**
	 * Fixed codes 1, 2 and 3, declared next to lineitem_action. Keep them distinct.
	 */
	final int action_add = 1,
			action_update = 2,
			action_delete = 3;
	int itemYear = 0, itemMonth = 0, itemDay = 0, sync = 0, Is_Delete = 0;
	/**
	 * Indexed the same way as Calendar.MONTH, which counts from 0, so 0 gives "January" and 11
	 * gives "December".
	 */
	String[] month_Array = { "January", "February", "March", "April", "May",
			"June", "July", "August", "September", "October", "November",
			"December" };
	ImageView imageview_approve,imageview_expenses,
	imageview_mileage,imageview_help,imageview_setting;
	CircularProgressView progressView,progress_view_add_image;
	boolean checkvatSwitch = true,checkvatSwitch1=true;
	LinearLayout linear_expense_layout,linear_mileage_layout,linear_help_layout,
	linear_setting_layout,linear_approved_layout;
	TextView imageview_back;
	String rate = "0", fuel_amount, totalFuel = "0", vat_amount, net_expense,
			vat_percentage, vat_qalified_line;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	final int PDFFILE_RESULT_CODE = 1;
	final int CAMERAFILE_RESULT_CODE = 2;
	/**
	 * Built with the activity as its context while fields initialise, before onCreate runs.
	 */
	DatabaseHelper mDatabase = new DatabaseHelper(this);
	Dialog dailog_obj;
	String file_path = "", receipt_key,user_folder,folder_name,receipt_format,is_synced;
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	SimpleDateFormat systemDateFormat = new SimpleDateFormat();
	SimpleDateFormat serverDate_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	boolean convert_currency = false,isNewFolder=false;
	/**
	 * Gives a 17-character timestamp ending in milliseconds, so two calls within the same
	 * millisecond produce equal strings.
	 */
	SimpleDateFormat m_sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
	CustomText customtextView_help,customtextView_setting,customtextView_mileage,customtextView_sepenses,
	customtextView_approved;
	/**
	 * The IDs start as the string "0", not null or empty. SELECTED_FUEL_TYPE starts as "P", the
	 * same as stringfuel_type.
	 */
	String SELECTED_CATEGORY_ID = "0",
			SELECTED_PROJECT_ID = "0", SELECTED_PAYMENT_ID = "0",
			SELECTED_BANKACCOUNT_ID = "0", SELECTED_CURRENCY_ID = "0",
			SELECTED_FUEL_TYPE = "P",store_name="0",amount = "",dateCreatedOn="0"
			,is_processed="0",is_deleted="0",vat_qualified="0",fuel_type ="",is_paid="",
			image_name="",image_original="",is_approved = "0",thumbnail,receipt_uid="",
			categoryId = "",payment_method="",is_businessuser ="", 
			date_purchase,billstore,
			rate_Values,project_id,approved_by_name,approved_comments,
			is_fuel,item_name,fuel_quantity;
	String mReceiptId;
	Double gst_percentage,new_gstRate;
	String LineItemReciepId;
	JSONObject json,data ;
	
	String AUTH_KEY;
	boolean isOpened = false;
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receipt_details1);
		// These lists are built fresh on every onCreate, so a recreated activity starts with them
		// empty.
		bankaccount_List = new ArrayList<String>();
		bankaccountid_List = new ArrayList<String>();
		paymentNameList = new ArrayList<String>();
		paymentIdList = new ArrayList<String>();
		projectNameList = new ArrayList<String>();
		projectIdList = new ArrayList<String>();
		categoryNameList = new ArrayList<String>();
		categoryIdList = new ArrayList<String>();

		Attributes.currentListName = "folderFragment";
		setListenerToRootView();
		setSlider();
		initViews();
		setDispatchEvent();
		setMenu();
		setData();
		functionOnViews();
		setClickListeners();
		settingCopyPaste();
		
		// Read only after every setup call above has run, so anything those calls take from
		// idToUpdate or images still sees 0 and null at that point. A missing "_id" extra also
		// gives 0.
		idToUpdate = getIntent().getIntExtra("_id", 0);
		// Null when the intent carries no "IMG_LIST" extra.
		images = getIntent().getCharSequenceArrayListExtra("IMG_LIST");
		Log.e("idToUpdate", ""+idToUpdate);
	}

	private void setSlider() {
		// SlidingFragmentActivity expects both a behind view and a content view to be set during
		// onCreate, which is why this runs after setContentView.
		setBehindContentView(R.layout.menu_frame);
		SlidingMenu sm = getSlidingMenu();

		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setTouchModeAbove(1);

	}

	/**
	 * Returns null for null input, and also when the bytes can't be decoded as an image, so
	 * callers must check the result either way. An empty array decodes to null as well.
	 */
	Bitmap bitmapFromByteArray(byte[] chartData) {
	    // This check comes first because reading chartData.length on a null array would throw.
	    if (chartData != null) {
	        Bitmap bitmap = BitmapFactory.decodeByteArray(chartData, 0, chartData.length);
	        return bitmap;
	    }
	    return null;
	}

}
