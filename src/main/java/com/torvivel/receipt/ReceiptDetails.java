/*
 * Drives the screen for entering or editing one expense receipt and its line items. onCreate wires
 * the views, then setData reads the Intent's "Action" extra ("AddEXPENSE", "torvivelScan", or
 * anything else for an update) into a large set of shared string fields. Those fields, plus the
 * "Check"/"Uncheck" tags on the image checkboxes, are the state that the later handlers read.
 * Saving flows from onClick through gettingAllFieldData, which packs the form into a root/data
 * JSON, to createExpense, which stores it locally through ReceiptDetailsService and
 * SaveToLocalOrServer, and then to FolderOpenAction, which decides which screen comes next.
 * Line-item handlers copy one item's values into AMOUNT, DESCRIPTION and the related fields and
 * set lineitem_action; ManageLineItem then posts them, updates the local table and calls
 * loadReceiptItems, while Conver_Amount posts a currency conversion and recomputes VAT through
 * showVat.
 */
package com.torvivel.receipt;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.ext.SatelliteMenu;
import android.view.ext.SatelliteMenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import brireria.ImageDownloaderTask;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.ixrotix.CircularProgressView;
import com.devsmart.android.ui.HorizontalListView;
import com.zaltavel.torvivel.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.torvivel.ActivityLogin;
import com.torvivel.BackgroundSyncIntentService;
import com.torvivel.CheckNetwork;
import com.torvivel.CircularImageView;
import com.torvivel.FoldersList;
import com.torvivel.ReceiptDetailsService;
import com.torvivel.SaveToLocalOrServer;
import com.torvivel.Utility;
import com.torvivel.adapters.Child;
import com.torvivel.adapters.CurrencyAdapter;
import com.torvivel.adapters.DateListAdapter;
import com.torvivel.adapters.HorizontalListCurrencyAdapter;
import com.torvivel.adapters.InrLIstAdapter;
import com.torvivel.bean.BankAccount;
import com.torvivel.bean.LineItemData;
import com.torvivel.constants.Attributes;
import com.torvivel.database.DatabaseHelper;
import com.torvivel.database.MyDatabaseHelper;
import com.torvivel.fonts.CustomEditText;
import com.torvivel.fonts.CustomText;
import com.torvivel.imagezooming.TouchImageView;
import com.torvivel.json.JsonParser;
import com.torvivel.prefrences.PreferenceConnector;
import com.torvivel.serialize.ObjectSerializer;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Receipt details activity. This part handles the click events for the
 * receipt screen: toggling panels, saving the expense, currency conversion dialogs,
 * fuel and VAT calculations, and line item actions.
 */
/**
 * Receipt detail screen: the receipt line-item list adapter, the background tasks that
 * convert currency, load images and save line items, and small helpers for the soft
 * keyboard and the text fields.
 */
@SuppressLint("SimpleDateFormat")
public class ReceiptDetails extends SlidingFragmentActivity implements
		View.OnClickListener {

	/**
	 * Same preference file name that the add_receipt click and the update branch of setData pass
	 * as a literal to getSharedPreferences when they read "permanentImagePath".
	 */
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

	/**
	 * Static so that the static menuClicked can reach mLayoutMenu. Both are assigned only in
	 * initViews, so menuClicked relies on an activity having been created first.
	 */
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
	DateListAdapter dayListAdapter;
	DateListAdapter monthListAdapter;
	DateListAdapter yearListAdapter;
	ArrayList<String> day_List, month_List, year_List;
	InrLIstAdapter inrAdapter1, inrAdapter2;
	String imagePath;
	static String timeStamp = "",
	selectedfoler = "", 
	selectedreciept = "";
	String to, to_line, from, from_line, Line_receipt_item_id, possible_amount;
	int idToUpdate;
	public Bitmap bitmap;
	Bitmap bitmapImage;
	byte[] byteArray;
	String petrol_rate, diesel_rate;
	/**
	 * Holds action_add, action_update or action_delete. It is set just before ManageLineItem runs,
	 * and both doInBackground and onPostExecute read it, so it has to keep its value until the
	 * task finishes.
	 */
	int lineitem_action;
	/**
	 * The line-item values that ManageLineItem sends. They are filled either from the tapped or
	 * swiped row of ListLineItemdata, or from the slide-panel fields when ctextview_save is
	 * pressed.
	 */
	String AMOUNT, VAT_AMOUNT, DESCRIPTION, TOTAL, PERCENTAGE, VAT_NET_EXPENSE,
			active_vat_percentage, Currency_Id_Line;
	int mDay;
	String amount_scanner, store_name_scanner, description, date_scanner,
	description_scanner;
	Uri fileUri,imageUri;
	Calendar dateandtime;
	/**
	 * Written by gmttoLocalDate as a side effect of parsing; it keeps the last date that parsed
	 * successfully.
	 */
	Date gmtDate = null;
	CustomText Line_Convertcurrency_inr1, Line_Convertcurrency_inr2;
	ArrayList<String> bankaccount_List, bankaccountid_List;
	ArrayList<CharSequence> images;
	boolean checkListVisible = true;
	File mCameraImagePath;
	int mYear;
	int mMonth;
	/**
	 * Both lists come from the database as a pair of lists: index 0 holds the ids and index 1 the
	 * display names, in matching order.
	 */
	ArrayList<ArrayList<String>> mCategoryList = new ArrayList<ArrayList<String>>();
	ArrayList<String> mCurrencyList = new ArrayList<String>();
	ArrayList<ArrayList<String>> client_project_list = new ArrayList<ArrayList<String>>();
	ArrayList<ArrayList<String>> mPaymentList = new ArrayList<ArrayList<String>>();
	/**
	 * Parallel name and id lists: the name at position i belongs to the id at position i.
	 * gettingAllFieldData maps the shown text back to an id through indexOf on the name list.
	 */
	ArrayList<String> paymentNameList, paymentIdList, projectNameList,
			projectIdList, categoryNameList, categoryIdList;
	Calendar mCalender = Calendar.getInstance();
	int mItemYear = 0, mItemMonth = 0, mItemDay = 0;
	SimpleDateFormat systemDate_format = new SimpleDateFormat();
	SimpleDateFormat systemTime_format = new SimpleDateFormat();
	/**
	 * After setData runs, this holds either the add_expense or the update_expense string resource.
	 * Every later branch compares against those two strings, never against the raw Intent value.
	 */
	String mSelectedFolder = "",mDefaultCurrency = "",mCreateOrUpdate = "",mAddedFolderName="",mAction = "";
	/**
	 * Line items of the current receipt. loadReceiptItems clears and then replaces this list, and
	 * the click and swipe handlers index it by list position, so it has to stay in step with the
	 * adapter's rows.
	 */
	ArrayList<ArrayList<String>> receipt_list_items = new ArrayList<ArrayList<String>>();
	ArrayList<LineItemData> ListLineItemdata = new ArrayList<LineItemData>();
	SatelliteMenu mMenu;
	Boolean isShown_message = false;
	/**
	 * bank_account_id and key1 stay at their initial values in the code shown; stringfuel_type is
	 * switched between "P" and "D" alongside SELECTED_FUEL_TYPE.
	 */
	String bank_account_id = "0", key1, stringfuel_type = "P";
	/**
	 * Values for lineitem_action. ManageLineItem treats any value other than update or delete as
	 * an add.
	 */
	final int action_add = 1,
			action_update = 2,
			action_delete = 3;
	/**
	 * Is_Delete becomes 1 on a swipe delete; ManageLineItem turns a value of 2 back into 0 and
	 * leaves other values as they are.
	 */
	int itemYear = 0, itemMonth = 0, itemDay = 0, sync = 0, Is_Delete = 0;
	String[] month_Array = { "January", "February", "March", "April", "May",
			"June", "July", "August", "September", "October", "November",
			"December" };
	ImageView imageview_approve,imageview_expenses,
	imageview_mileage,imageview_help,imageview_setting;
	CircularProgressView progressView,progress_view_add_image;
	/**
	 * checkvatSwitch == true means the line-item VAT switch is currently off, so the next touch
	 * tries to turn it on. The item click and the plus button reset it together with the switch's
	 * tag and image.
	 */
	boolean checkvatSwitch = true,checkvatSwitch1=true;
	LinearLayout linear_expense_layout,linear_mileage_layout,linear_help_layout,
	linear_setting_layout,linear_approved_layout;
	TextView imageview_back;
	/**
	 * Fuel rate and quantity kept as text. The watchers, the petrol and diesel clicks and setData
	 * multiply them to get the fuel amount, so each must hold a parseable number or be empty.
	 */
	String rate = "0", fuel_amount, totalFuel = "0", vat_amount, net_expense,
			vat_percentage, vat_qalified_line;
	/**
	 * Default SharedPreferences. initViews assigns it first and setData assigns it again. setMenu
	 * reads "kgzplan" from it, which is why initViews has to run before setMenu.
	 */
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	final int PDFFILE_RESULT_CODE = 1;
	final int CAMERAFILE_RESULT_CODE = 2;
	/**
	 * Created with the activity as its context while the instance is being constructed, before
	 * onCreate runs.
	 */
	DatabaseHelper mDatabase = new DatabaseHelper(this);
	Dialog dailog_obj;
	String file_path = "", receipt_key,user_folder,folder_name,receipt_format,is_synced;
	/**
	 * serverDateFormat and serverDate_format use the same pattern. setData puts only
	 * serverDate_format into UTC; gmttoLocalDate parses with serverDateFormat, which keeps the
	 * default time zone.
	 */
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	SimpleDateFormat systemDateFormat = new SimpleDateFormat();
	SimpleDateFormat serverDate_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * isNewFolder comes from the "isNewFolder" extra in setData, and FolderOpenAction reads it to
	 * choose where to go after a save.
	 */
	boolean convert_currency = false,isNewFolder=false;
	SimpleDateFormat m_sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
	CustomText customtextView_help,customtextView_setting,customtextView_mileage,customtextView_sepenses,
	customtextView_approved;
	/**
	 * Ids sent with the expense. Each defaults to "0", setData fills it from the Intent, and
	 * gettingAllFieldData recomputes it from the shown names just before the JSON is built.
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
	/**
	 * Server id of the receipt. An empty value means the expense has no server id yet, so the
	 * line-item menu refuses to open. loadReceiptItems queries line items by this id, and
	 * createExpense overwrites it with the receipt_uid it is given.
	 */
	String mReceiptId = "";
	/**
	 * Written by showVat: gst_percentage is the rate as a multiplier, for example 20 becomes 1.2.
	 */
	Double gst_percentage,new_gstRate;
	String LineItemReciepId;
	/**
	 * data is rebuilt by gettingAllFieldData and then replaced by createExpense with the
	 * appendDataForLocal result. The save click reads "folder_name" from whichever object is left
	 * after the last createExpense call.
	 */
	JSONObject json,data ;
	
	String AUTH_KEY;
	/**
	 * True while setListenerToRootView believes the soft keyboard is open; it decides whether the
	 * footer gets shown again.
	 */
	boolean isOpened = false;
	
	/**
	 * Setup order matters here: each call below relies on fields assigned by the calls before it.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receipt_details1);
		bankaccount_List = new ArrayList<String>();
		bankaccountid_List = new ArrayList<String>();
		paymentNameList = new ArrayList<String>();
		paymentIdList = new ArrayList<String>();
		projectNameList = new ArrayList<String>();
		projectIdList = new ArrayList<String>();
		categoryNameList = new ArrayList<String>();
		categoryIdList = new ArrayList<String>();

		// Shared static marker that other screens read; it is set before any view work begins.
		Attributes.currentListName = "folderFragment";
		// Adds a global layout listener that hides the footer while the keyboard takes up the
		// screen and shows it again once the keyboard closes.
		setListenerToRootView();
		setSlider();
		// Assigns every view field and the prefs field; all the calls after this one dereference
		// them.
		initViews();
		// Calls setOnTouchListener again on mScrollViewInside, which replaces the keyboard-hiding
		// listener that initViews attached to that view.
		setDispatchEvent();
		// Reads "kgzplan" from prefs to choose the satellite menu items, so it must follow
		// initViews.
		setMenu();
		// Decides mAction and fills the shared fields and checkbox tags. functionOnViews, called
		// next, depends on the is_approved value set here.
		setData();
		functionOnViews();
		setClickListeners();
		settingCopyPaste();
		
		// Read only after setData, so nothing during setup sees these values. Saving uses them:
		// idToUpdate is the local row id for UpdateExpense, and images is the list of content
		// URIs, each of which gets its own createExpense call.
		idToUpdate = getIntent().getIntExtra("_id", 0);
		images = getIntent().getCharSequenceArrayListExtra("IMG_LIST");
		Log.e("idToUpdate", ""+idToUpdate);
	}

	/**
	 * Attaches the menu_frame layout as the sliding menu behind the content, openable by a swipe
	 * anywhere on screen; the imageView_menu click toggles it to show the line items.
	 */
	private void setSlider() {
		setBehindContentView(R.layout.menu_frame);
		SlidingMenu sm = getSlidingMenu();

		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

	}

	/**
	 * Decodes the whole array. A null array gives null, and so does data BitmapFactory cannot
	 * decode.
	 */
	Bitmap bitmapFromByteArray(byte[] chartData) {
	    if (chartData != null) {
	        return BitmapFactory.decodeByteArray(chartData, 0, chartData.length);
	    }
	    return null;
	}

	/** Initilized all UI componets */
	@SuppressLint("NewApi")
	private void initViews() {

		// The progress views and the footer tab containers are looked up before the visibility
		// switch below uses them.
		progressView = (CircularProgressView) findViewById(R.id.progress_view);
		mainRelativeLayout = (RelativeLayout) findViewById(R.id.mainRelativeLayout);   
		paymentmethod = (TextView) findViewById(R.id.payment_method_txt);
		billable_project = (CustomText) findViewById(R.id.billable_project);
		textView_inr_menu = (TextView) findViewById(R.id.textView_inr_menu);

		progress_view_add_image = (CircularProgressView) findViewById(R.id.progress_view_add_image);
		progress_view_add_image.setIndeterminate(true);
		// Footer tabs depend on the pair (user_level, kgzplan). For example, level "4" hides the
		// expense and mileage tabs on both plans, and level "2" hides the approved tab. Any pair
		// not listed leaves the layout's own visibility.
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
		// Needed by the touch listeners below, which show the footer again after a tap outside the
		// fields.
		relative_footer_layout = (RelativeLayout) findViewById(R.id.relative_footer_layout);
		// Tapping the background hides the keyboard and restores the footer that
		// setListenerToRootView hides while typing. Returning false lets the touch continue to
		// normal handling.
		mainRelativeLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				hideKeyboard(arg0);
				relative_footer_layout.setVisibility(View.VISIBLE);
				return false;
			}
		});

		// Two nested scroll views: the inner one holds the fuel panel, and the outer one holds the
		// whole form.
		mScrollViewInside = (ScrollView) findViewById(R.id.scroll_view2);
		mScrollViewOutside = (ScrollView) findViewById(R.id.scroll_view);

		// Replaced later by the listener that setDispatchEvent sets on the same view.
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
		Line_Convertcurrency_inr1 = (CustomText) findViewById(R.id.currency_inr1);
		Line_Convertcurrency_inr2 = (CustomText) findViewById(R.id.currency_inr2);
		imageViewPlus = (ImageView) findViewById(R.id.imageViewPlus);
		textView_right_cancel = (CustomText) findViewById(R.id.textView_right_cancel);

		linear_firstViewLayout = (RelativeLayout)findViewById(R.id.linear_firstViewLayout);
		swipe_listview = (SwipeMenuListView) findViewById(R.id.swipe_listview); 
		// Every row gets exactly one swipe action, a red delete item 90 dp wide, so the menu index
		// passed to the click listener is always 0.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {

				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());

				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));

				deleteItem.setWidth(dp2px(90));

				deleteItem.setIcon(R.drawable.content_discard);

				menu.addMenuItem(deleteItem);

			}

		};
		
		swipe_listview.setMenuCreator(creator);
		
		// On press, the parent is told not to intercept touches so a horizontal swipe reaches the
		// list; on release, interception is allowed again. Returning false keeps the library's own
		// swipe handling.
		swipe_listview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent e) {

				switch (e.getAction()) {
				case MotionEvent.ACTION_DOWN:

					v.getParent().requestDisallowInterceptTouchEvent(true);
					break;

				case MotionEvent.ACTION_UP:

					v.getParent().requestDisallowInterceptTouchEvent(false);

					break;

				default:
					break;

				}
				return false;
			}
		});

		// Swiping a row and tapping delete sends a delete to the server unless the receipt is
		// approved ("1"). The row's values are copied into the shared fields because
		// ManageLineItem reads them, and the row's item id is passed as params[0].
		swipe_listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {

				if (!is_approved.equals("1")) {

					// Copied into the fields that ManageLineItem sends with the delete request.
					DESCRIPTION = ListLineItemdata.get(position).getItem_name();
					AMOUNT = ListLineItemdata.get(position).getAmount();
					AMOUNT = AMOUNT.replaceAll("\u00ef\u00bf\u00bd", "");
					PERCENTAGE = ListLineItemdata.get(position).getVat_percentage();
					VAT_AMOUNT = ListLineItemdata.get(position).getVat_amount();
					VAT_NET_EXPENSE = ListLineItemdata.get(position).getNet_expense();
					LineItemReciepId = ListLineItemdata.get(position).getReceipt_item_id();
					Currency_Id_Line = ListLineItemdata.get(position).getCurrency_id();
					Is_Delete = 1;
					lineitem_action = action_delete;
					deleted_index = index;
					hideKeyboard();
					new ManageLineItem().execute(LineItemReciepId);
				}
				return false;
			}
		});

		// Tapping a row swaps the list for the slide-panel edit form, fills the form from the row
		// and marks the pending action as an update.
		swipe_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				check_layouts = 1;
				imageViewPlus.setVisibility(View.GONE);
				ctextview_save.setVisibility(View.VISIBLE);
				textView_right_cancel.setVisibility(View.VISIBLE);
				linear_firstViewLayout.setVisibility(View.GONE);
				swipe_listview.setVisibility(View.GONE);
				linear_main_converter_layout.setVisibility(View.GONE);
				linear_slide_data_holder.setVisibility(View.VISIBLE);

				// These fields keep the tapped row's values, so a later ctextview_save updates
				// this row unless the plus button resets the form first.
				DESCRIPTION = ListLineItemdata.get(position).getItem_name();
				AMOUNT = ListLineItemdata.get(position).getAmount();
				PERCENTAGE = ListLineItemdata.get(position).getVat_percentage();
				VAT_AMOUNT = ListLineItemdata.get(position).getVat_amount();
				VAT_NET_EXPENSE = ListLineItemdata.get(position).getNet_expense();
				LineItemReciepId = ListLineItemdata.get(position).getReceipt_item_id();
				Currency_Id_Line = ListLineItemdata.get(position).getCurrency_id();
				vat_qalified_line = ListLineItemdata.get(position).getVat_qualified() ;

				textView_inr_menu.setText(Currency_Id_Line);

				// The stored amount is parsed and shown with two decimals, for example "12.5"
				// becomes "12.50". A non-numeric stored amount throws here, since no try surrounds
				// this line.
				mLine_amount.setText(String.format("%.2f",(Double.parseDouble(ListLineItemdata.get(position).getAmount()))));

				mline_des.setText(DESCRIPTION);
				
				// The tag and checkvatSwitch follow the item's VAT, "Check" or "Uncheck", so one
				// tap on the switch turns it the other way. vat_qalified_line must not be null here.
				if (vat_qalified_line.equals("1")) {
					
					imageView_vat_switch.setImageResource(R.drawable.yes);		
					imageView_vat_switch.setTag("Check");
					checkvatSwitch = false;
					linear_net_expanse_layout.setVisibility(View.VISIBLE);
					linear_vat_amount_layout.setVisibility(View.VISIBLE);
					linear_vat_percent_layout.setVisibility(View.VISIBLE);
					
				} else {
					imageView_vat_switch.setImageResource(R.drawable.no);
					imageView_vat_switch.setTag("Uncheck");
					checkvatSwitch = true;
					linear_net_expanse_layout.setVisibility(View.GONE);
					linear_vat_amount_layout.setVisibility(View.GONE);
					linear_vat_percent_layout.setVisibility(View.GONE);
				}

				if (is_approved.equals("1")) {

					imageViewPlus.setVisibility(View.INVISIBLE);
					ctextview_save.setVisibility(View.GONE);
				}

				// The VAT rate is the "active_vat_percentage" preference, or the current
				// vat_percentage field when that key is missing. For example, an amount of 120 at
				// rate 20 gives VAT 20.00, net 100.00 and percentage 20.00.
				String[] line_vat_array = showVat(mLine_amount.getText().toString().trim(), Double.parseDouble(prefs
						.getString("active_vat_percentage", vat_percentage)));
				try {
			
					mLine_vat_amount_.setText(String.format("%.2f",(Double.parseDouble(line_vat_array[0]))));
					mLine_netexpense.setText(String.format("%.2f",(Double.parseDouble(line_vat_array[1]))));
					mLine_vat_percent.setText(String.format("%.2f",(Double.parseDouble(line_vat_array[2]))));
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// Set last, so ctextview_save treats the form as an edit of LineItemReciepId.
				lineitem_action = action_update;
			}
		});

		// Recomputes the line VAT fields on every edit, but only for values above 1; "1" or "0.50"
		// leave them unchanged. Any text that does not parse, including an empty field after
		// setText(""), goes to the catch and shows the error.
		mLine_amount.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				try {
					if (arg0 != null) {
						Double d = Double.parseDouble(arg0.toString());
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

		// Same rule for the header amount: values above 1 refill the header VAT amount, net and
		// percentage fields. Text that does not parse shows an error on the amount field.
		mExpenseCurrency.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

				try {
					if (arg0 != null) {
						Double d = Double.parseDouble(arg0.toString());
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

		// Years offered run from 2000 to 2199 and days from 1 to 31 for every month; nothing in
		// these lists checks month length.
		month_List = new ArrayList<>(Arrays.asList(month_Array));
		year_List = new ArrayList<>();
		for (int i = 2000; i < 2200; i++) {
			year_List.add(String.valueOf(i));
		}
		day_List = new ArrayList<>();
		for (int i = 1; i <= 31; i++) {
			day_List.add(String.valueOf(i));
		}

		listView_day = (ListView) findViewById(R.id.listView_day);
		dayListAdapter = new DateListAdapter(
				getBaseContext(), day_List);
		listView_day.setAdapter(dayListAdapter);

		listView_month = (ListView) findViewById(R.id.listView_month);
		monthListAdapter = new DateListAdapter(
				getBaseContext(), month_List);
		listView_month.setAdapter(monthListAdapter);

		listView_year = (ListView) findViewById(R.id.listView_year);
		yearListAdapter = new DateListAdapter(
				getBaseContext(), year_List);
		listView_year.setAdapter(yearListAdapter);

		lay_percent = (LinearLayout)findViewById(R.id.lay_percent);
		lay_net_expense = (LinearLayout)findViewById(R.id.lay_net_expense);
		lay_amount = (LinearLayout)findViewById(R.id.lay_amount);
		
		linear_net_expanse_layout = (LinearLayout)findViewById(R.id.linear_net_expanse_layout);
		linear_vat_amount_layout = (LinearLayout)findViewById(R.id.linear_vat_amount_layout);
		linear_vat_percent_layout = (LinearLayout)findViewById(R.id.linear_vat_percent_layout);
		imageView_vat_switch = (ImageView)findViewById(R.id.imageView_vat_switch);

		// When the switch is off, it turns on only after a positive amount and a description are
		// present, and then fills the three VAT fields through showVat. When it is on, the switch
		// turns off and the rows are hidden. Returning false leaves the event unconsumed.
		imageView_vat_switch.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					// The order of checks matters: a zero or negative amount is reported before an
					// empty amount, and the description is checked last.
					if (checkvatSwitch) {
					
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
					mLine_amount.setError("Invalid Amount");
					mLine_amount.requestFocus();
				}
				return false;
			}
		});
	}

	/**
	 * Turns off long-press and text selection on the editable fields; onResume also empties the
	 * clipboard. The category field only loses long-press.
	 */
	public void settingCopyPaste()
	{
		mExpenseCategory.setLongClickable(false);
		copyPasteDisable(mExpenseCurrency);
		copyPasteDisable(mExpnseDescription);
		copyPasteDisable(mMechantName);
		copyPasteDisable(mLine_vat_percent);
		copyPasteDisable(mLine_vat_amount_);
		copyPasteDisable(mLine_netexpense);
		copyPasteDisable(mLine_amount);
		copyPasteDisable(mline_des);
		copyPasteDisable(mExpenseVatPercentage);
		copyPasteDisable(mExpenseVatAmount);
		copyPasteDisable(mExpnseVatNetExpense);
		copyPasteDisable(mExpenseFuelRate);
		copyPasteDisable(mExpenseFuelTotal);
		copyPasteDisable(mExpenseFuelAmount);
		copyPasteDisable(mCurrency);
	}

	/**
	 * Every listener here routes to onClick below. Fuel amount is kept in step by the two watchers
	 * at the end, which compute quantity times rate.
	 */
	private void setClickListeners() {

		imageView_cross.setOnClickListener(this);
		imageView_receipt_zoom.setOnClickListener(this);
		mExpenseDate.setOnClickListener(this);
		mExpenseCategory.setOnClickListener(this);
		mExpensePaymentBankAccount.setOnClickListener(this);
		paymentmethod.setOnClickListener(this);
		billable_project.setOnClickListener(this);
		bank_account_ListImage.setOnClickListener(this);
		payment_method_ListImage.setOnClickListener(this);
		billable_projectimage.setOnClickListener(this);

		linear_expense_layout.setOnClickListener(this);
		linear_mileage_layout.setOnClickListener(this);
		linear_help_layout.setOnClickListener(this);
		linear_setting_layout.setOnClickListener(this);
		linear_approved_layout.setOnClickListener(this);

		mSave.setOnClickListener(this);
		mAddReceipt.setOnClickListener(this);
		mImageCurrency.setOnClickListener(this);
		mImageCategory.setOnClickListener(this);
		mImageDate.setOnClickListener(this);

		mCheckboxSync.setOnClickListener(this);
		mCheckboxApproval.setOnClickListener(this);
		mCheckboxIsfuel.setOnClickListener(this);
		mCheckboxIsPaid.setOnClickListener(this);
		mCheckboxAmountReceipt.setOnClickListener(this);

		mPayment.setOnClickListener(this);
		mVat.setOnClickListener(this);
		mFuel.setOnClickListener(this);
		mBillable.setOnClickListener(this);
		
		mCheckboxQualifying.setOnClickListener(this);

		imageView_menu.setOnClickListener(this);
		imageview_back.setOnClickListener(this);

		mCurrencyConverter.setOnClickListener(this);
		textView_right_cancel.setOnClickListener(this);
		ctextview_diesel.setOnClickListener(this);
		ctextview_petrol.setOnClickListener(this);
		
		
		
		imageView_convertInr.setOnClickListener(this);
		ctextview_save.setOnClickListener(this);
		ctextView_convertInr.setOnClickListener(this);
		imageViewPlus.setOnClickListener(this);
		textView_inr_menu.setOnClickListener(this);
		imageView_inr_new.setOnClickListener(this);
		imageView_convertInr_new.setOnClickListener(this);
		ctextView_convertInr_new.setOnClickListener(this);
		
		
		ctextview_petrol.setOnClickListener(this);
		ctextview_diesel.setOnClickListener(this);
		// Whenever the quantity changes, the amount becomes rate × quantity with two decimals; for
		// example rate 1.5 and quantity 40 give "60.00". If either field is empty, the amount is
		// set to "0".
		mExpenseFuelTotal.addTextChangedListener(new TextWatcher() {
			
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				totalFuel = mExpenseFuelTotal.getText().toString().trim();
				rate = mExpenseFuelRate.getText().toString().trim();
				
				// Both texts come from trim(), so they are never null; the length checks are what
				// select the "0" fallback.
				if(rate != null && rate.length()>0 && totalFuel != null && totalFuel.length()>0)
				{
					try{
						amount = String.valueOf((Double.parseDouble(rate))*(Double.parseDouble(totalFuel)));
					}catch (Exception e) {
						mExpenseFuelTotal.setError("Invalid Fuel Amount");
						mExpenseFuelTotal.requestFocus();
						return;
					}
					
					mExpenseFuelAmount.setText(String.format("%.2f", Double.parseDouble(amount)));
				}
				else
				{
					mExpenseFuelAmount.setText("0");
				}
			}
		});
		
		
		mExpenseFuelRate.addTextChangedListener(new TextWatcher() {
			
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				totalFuel = mExpenseFuelTotal.getText().toString().trim();
				rate = mExpenseFuelRate.getText().toString().trim();
				
				if(rate != null && rate.length()>0 && totalFuel != null && totalFuel.length()>0)
				{
					try{
						amount = String.valueOf((Double.parseDouble(rate))*(Double.parseDouble(totalFuel)));
					}catch (Exception e) {
						mExpenseFuelRate.setError("Invalid  Rate");
						mExpenseFuelRate.requestFocus();
						return;
					}
					
					mExpenseFuelAmount.setText(String.format("%.2f", Double.parseDouble(amount)));
				}
				else
				{
					mExpenseFuelAmount.setText("0");
				}
			}
		});
	}

	/**
	 * Converts density-independent pixels using the screen's metrics and truncates the result; for
	 * example 90 dp at density 2.0 gives 180 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(
	    		TypedValue.COMPLEX_UNIT_DIP, 
	    	    dp, 
	    	    getResources().getDisplayMetrics());
	}

	/**
	 * Items fan out over 90 degrees, 120 dp from the button, and opening or closing takes 500 ms.
	 */
	private void setMenu() {
		float distance = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 120,
				getResources().getDisplayMetrics());
		
		mMenu.setSatelliteDistance((int)distance);
		mMenu.setExpandDuration(500);
		mMenu.setCloseItemsOnClick(false);
		mMenu.setTotalSpacingDegree(90);

		// Plan "2" gives the items ids 0, 3, 2 and 0; other plans give them all id 0. The click
		// listener branches on the label, not the id.
		if(prefs.getString("kgzplan", "").equals("2"))
		{
			List<SatelliteMenuItem> items = new ArrayList<SatelliteMenuItem>();
			items.add(new SatelliteMenuItem(0, R.drawable.add_mileage1,"Add Mileage", R.drawable.add_mileage2));
			items.add(new SatelliteMenuItem(3, R.drawable.without_receipt1,"Without Reciept", R.drawable.without_receipt2));
			items.add(new SatelliteMenuItem(2, R.drawable.scanner1,"Torvivel Scanner", R.drawable.scanner2));
			items.add(new SatelliteMenuItem(0, R.drawable.add_receipt1,"Add Expense Manually", R.drawable.add_receipt2));
			mMenu.addItems(items);
		}
		else
		{
			List<SatelliteMenuItem> items = new ArrayList<SatelliteMenuItem>();
			items.add(new SatelliteMenuItem(0, R.drawable.add_mileage1,"Add Mileage", R.drawable.add_mileage2));
			items.add(new SatelliteMenuItem(0, R.drawable.without_receipt1,"Without Reciept", R.drawable.without_receipt2));
			items.add(new SatelliteMenuItem(0, R.drawable.scanner1,"Torvivel Scanner", R.drawable.scanner2));
			items.add(new SatelliteMenuItem(0, R.drawable.add_receipt1,"Add Expense Manually", R.drawable.add_receipt2));
			mMenu.addItems(items);
		}

		// Each click closes the menu first. Only the "Add Mileage" label leads anywhere from this
		// screen, so renaming that label breaks the branch.
		mMenu.setOnSateliteItemClickedListener(new SatelliteMenu.SateliteClickedListener() {

			@Override
			public void eventOccured(int id, final String label) {

				mMenu.onClick();
				mMenu.close();
				mMenu.clearAnimation();
				mMenu.clearDisappearingChildren();
				mMenu.closeItems();

				// Finishes this screen and reopens FoldersList on the mileage-add fragment, with
				// CLEAR_TOP so that an existing FoldersList instance is reused.
				if (label.equals("Add Mileage")) 
				{
					finish();
					Intent intent = new Intent(getBaseContext(),FoldersList.class);
					intent.putExtra("FragmentName", "MileageAddFragment");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} 
			}
		});
	}
	
	/**
	 * Refreshes the currency and category lists and then walks every receipt_item row. The loop
	 * overwrites data each time, so only the last row reaches the log.
	 */
	private void getAllData()
	{
		mCurrencyList = mDatabase.getAllCurrencies();
		mCategoryList = mDatabase.getAllCategories();
		
		SQLiteDatabase db = mDatabase.getWritableDatabase();
		Cursor cursor = db
				.query("receipt_item", null, null, null, null, null, null);
		// Stays "" when the table has no rows, and that empty string is what gets logged.
		String data = "";
		while (cursor.moveToNext()) {
			data = "item name"
					+ cursor.getString(cursor
							.getColumnIndex("item_name"))
					+ "\naccounting_line_id"
					+ cursor.getString(cursor
							.getColumnIndex("accounting_line_id"))
					+ "\nfolder_name "
					+ cursor.getString(cursor
							.getColumnIndex("receipt_id")) + "amount"
					+ cursor.getString(cursor
							.getColumnIndex("amount"));
		}
		Log.e("item_name in ReceiptDetails:-", data);
	}
	
	/**
	 * Lets the inner scroll view scroll inside the outer one by blocking the outer view's
	 * interception from press to release.
	 */
	private void setDispatchEvent()
	{
		mScrollViewInside.setOnTouchListener(new View.OnTouchListener() {
		    // Setting on Touch Listener for handling the touch inside ScrollView
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        // Disallow the touch request for parent scroll on touch of child view
		    	
		    	 int action = event.getAction();
		    	 
		    	 // Only press and release change the interception; moves in between keep the state
		    	 // the press set.
		    	 switch ( action ) {
		            case MotionEvent.ACTION_DOWN:
		            	mScrollViewOutside.requestDisallowInterceptTouchEvent(true);
		               break;

		            case MotionEvent.ACTION_UP:
		            	mScrollViewOutside.requestDisallowInterceptTouchEvent(false);
		               break;

		         }
		    	 
		    	 // Passes the event to the view's own handler and returns true, consuming it, so
		    	 // no later listener sees the touch.
		    	 v.onTouchEvent(event);
		         return true;
		    }
		});
	}
	
	/**
	 * The image path comes from the "IMAGE_PATH" preference. An empty path shows the placeholder
	 * immediately; otherwise loading is posted to the main thread.
	 */
	@SuppressLint("NewApi")
	private void setReceiptImage()
	{
		String imagePath=PreferenceConnector.readString(this,"IMAGE_PATH");
		
		if(!TextUtils.isEmpty(imagePath))
		{
			final String imagepath = imagePath;
			final Handler handler = new Handler();
			// The spinner is shown first, and ImageDownloaderTask receives both the target view
			// and the spinner.
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					
					progress_view_add_image.setVisibility(View.VISIBLE);
					if(imagepath!=null)
					{
						ImageDownloaderTask imagedownloadertask= new ImageDownloaderTask(mAddReceipt,progress_view_add_image);
						imagedownloadertask.execute(imagepath);
					}
				}
			});
		}
		else
		{
			progress_view_add_image.setVisibility(View.GONE);
			mAddReceipt.setImageResource(R.drawable.add_receipt);
		}
	}

	public String gmttoLocalDate(String gmtime) {

		// The result is always formatted with this pattern, whatever pattern serverDateFormat
		// parses with. serverDateFormat must be assigned before this is called. A date that
		// does not parse gives null.
		SimpleDateFormat mServerDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");

		try {

			gmtDate = serverDateFormat.parse(gmtime);

		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}

		return mServerDateFormat.format(gmtDate);
	}
	
	/**
	 * Reads the file in 8 KB chunks into memory. Any IOException, including a missing file, is
	 * logged and null is returned.
	 */
	public static byte[] convertFileToByteArray(File f)
	{
	    byte[] byteArray = null;
	    try
	    {
	        InputStream inputStream = new FileInputStream(f);
	        ByteArrayOutputStream bos = new ByteArrayOutputStream();
	        byte[] b = new byte[8192];
	        int bytesRead =0;

	        while ((bytesRead = inputStream.read(b)) != -1)
	        {
	            bos.write(b, 0, bytesRead);
	        }

	        byteArray = bos.toByteArray();
	    }
	    catch (IOException e)
	    {
	        e.printStackTrace();
	    }
	    return byteArray;
	}

	/**
	 * Every click first hides the keyboard, shows the footer and reloads the currency list from
	 * the database, even for cases that do not use the list.
	 */
	@Override
	public void onClick(View v) {
		hideKeyboard(v);
		findViewById(R.id.relative_footer_layout).setVisibility(View.VISIBLE);
		ArrayList<String> inr_currencytype_List = mDatabase.getAllCurrencies();

		switch (v.getId()) {
			// Opens the line-item panel only for a receipt with a server id. Approved receipts
			// ("1") hide the plus button, and the save button stays hidden until a form is open.
			case R.id.imageView_menu:
				hideKeyboard(imageView_menu);
				textView_right_cancel.setVisibility(View.GONE);

				if (is_approved.equals("1")) {
					imageViewPlus.setVisibility(View.INVISIBLE);
					ctextview_save.setVisibility(View.GONE);
				} else {
					imageViewPlus.setVisibility(View.VISIBLE);
					ctextview_save.setVisibility(View.GONE);
				}
				// A blank or whitespace-only mReceiptId means the expense has no server id, so
				// only the toast appears.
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

			// Checks supplier, amount, description and category in that order and stops at the
			// first failure, clearing that field and focusing it.
			case R.id.savereceipt:
				String merchant_name = mMechantName.getText().toString().trim();
				String expense_currency = mExpenseCurrency.getText().toString().trim();
				String category = mExpenseCategory.getText().toString().trim();
				String description = mExpnseDescription.getText().toString().trim();

				// Character arrays are taken so that a field holding only a byte order mark can be
				// detected below.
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
				if (TextUtils.isEmpty(category)) {
					Log.e("mExpenseCategory===", mExpenseCategory.getText().toString());
					mExpenseCategory.setError("Please Enter Category");
					mExpenseCategory.requestFocus();
					return;
				}

				hideKeyboard();
				// The save button is disabled before any work starts. Only a failed createExpense
				// re-enables it; an exception reaching the catch below does not.
				mSave.setEnabled(false);
				// Stops BackgroundSyncIntentService before the local write. FolderOpenAction
				// starts sync again through Utility only after an update.
				stopService(new Intent(ReceiptDetails.this, BackgroundSyncIntentService.class));
				try {
					JSONObject json;
					// When adding with picked images, each content URI is loaded as a bitmap and
					// saved as its own expense. For three images, createExpense receives 1, 2 and
					// 3, and saveInDatabase receives 3 as the last count.
					if (!mAction.equals(getString(R.string.update_expense))) {
						if (images != null) {
							int imgCount = 0;

							// gettingAllFieldData is called once per image, so each image's
							// expense gets a fresh receipt_key.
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
							// Adding without picked images saves a single expense with image
							// number 0.
							json = gettingAllFieldData();
							createExpense(json, 0);
						}
					} else if (mAction.equals(getString(R.string.update_expense))) {
						// An update always saves once, with image number 0, using idToUpdate as
						// the row to change.
						json = gettingAllFieldData();
						createExpense(json, 0);
					}
					// Navigation after saving needs "folder_name" in data. JSONObject.getString
					// throws when the key is missing, which lands in the catch with no navigation.
					// An unset default currency is passed as "". After a failed save mSave is
					// enabled again and the form stays open for a retry.
					String defaultcur = prefs.getString("user_default_currency", "");
					if (!mSave.isEnabled())
						FolderOpenAction(data.getString("folder_name"), defaultcur);

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			// Opens the zoom overlay. Its content depends on mAction and on whether a bitmap is
			// already in memory.
			case R.id.add_receipt:
				relative_image_zoom_layout.setVisibility(View.VISIBLE);
				// When adding, the in-memory bitmap is preferred; otherwise imagePath is
				// downloaded through LoadImage, and with no path the placeholder is shown.
				if (mAction.equals(getResources().getString(R.string.add_expense))) {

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

					// When updating, the full-size image is read from local storage. Unlike
					// setData, the "_sm" suffix is not added, so a prefix "/img/" and imagePath
					// "abc" give "/img/abc.png".
					SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
					String permanentImagePath = prefs.getString("permanentImagePath", "noImg");
					// If the file is missing, the zoom view keeps whatever it showed before.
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

			// Needs an amount in the header field. The currency shown before the dialog opens is
			// saved in `from` as the source of a later conversion.
			case R.id.imageView_inr_new:
				if (mExpenseCurrency.getText().toString().trim().length() == 0) {
					mExpenseCurrency.setError("Please Enter Amount to change currency");
					mExpenseCurrency.requestFocus();
					return;
				}
				// `from` keeps this value until Conver_Amount succeeds and clears it.
				from = imageView_inr_new.getText().toString();
				horizontalListAdapter = new HorizontalListCurrencyAdapter(getBaseContext(), R.layout.custom_horizontllist_item, inr_currencytype_List);

				// popup dialog for currency selection
				dailog_obj = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
				dailog_obj.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dailog_obj.setContentView(R.layout.custom_currency_layout1);
				dailog_obj.setCancelable(false);
				dailog_obj.setCanceledOnTouchOutside(false);
				Window window = dailog_obj.getWindow();
				WindowManager.LayoutParams wlp = window.getAttributes();

				wlp.gravity = Gravity.CENTER;
				wlp.flags &= WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
				window.setAttributes(wlp);
				dailog_obj.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

				EditText text = (EditText) dailog_obj.findViewById(R.id.editText_amount);
				horizontal_listview = (HorizontalListView) dailog_obj.findViewById(R.id.horizontal_listview);
				horizontal_listview.setAdapter(horizontalListAdapter);

				// Picking a currency only changes the label; nothing is converted until the
				// convert text is tapped.
				horizontal_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						TextView txt = (TextView) view.findViewById(R.id.textView_currency_item);
						imageView_inr_new.setText(txt.getText());
					}
				});

				Button button_convert = (Button) dailog_obj.findViewById(R.id.button_convert);

				// The convert text appears only when the picked currency differs from the user's
				// default currency ("GBP" when the preference is unset).
				button_convert.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dailog_obj.dismiss();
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

			// Converts the header amount from `from` to the currency now shown, for example GBP to
			// EUR. When both are the same, nothing is sent.
			case R.id.ctextView_convertInr_new:
				to = imageView_inr_new.getText().toString();
				// After a successful conversion Conver_Amount sets `from` to null, so tapping
				// again without reopening the dialog does nothing.
				if (from != null && !from.equals(to)) {
					hideKeyboard();
					new Conver_Amount(mExpenseCurrency, ctextView_convertInr_new, imageView_inr_new, mExpnseVatNetExpense, mExpenseVatPercentage, mExpenseVatAmount).execute(from, to, mExpenseCurrency.getText().toString());
				}
				break;

			// Second currency picker. Choosing an item only changes imageView_convertInr_new's
			// label, and both OK and Cancel only dismiss the dialog.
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

			// The picker starts on the "createdDate" extra when there is one. Without the extra,
			// getStringExtra returns null, toString throws, and the outer catch starts the picker
			// on today.
			case R.id.expense_date:
				try {
					// createdDate is expected as yyyyMMddHHmmss. It is reformatted as dd/M/yyyy
					// and split into day, month and year numbers.
					if (!TextUtils.isEmpty(getIntent().getStringExtra("createdDate").toString())) {
						try {
							String dateCreatedOn = getIntent().getStringExtra("createdDate").toString();
							Log.e("dateCreatedOn==", "" + dateCreatedOn);
							DateFormat formatter;
							formatter = new SimpleDateFormat("yyyyMMddHHmmss");
							Date date2;
							date2 = formatter.parse(dateCreatedOn);
							DateFormat dfto;
							dfto = new SimpleDateFormat("dd/M/yyyy");
							String dateObj = dfto.format(date2).toString();
							String[] seperate = dateObj.split("/");
							mDay = Integer.parseInt(seperate[0]);
							mMonth = Integer.parseInt(seperate[1]);
							mYear = Integer.parseInt(seperate[2]);
							// DatePickerDialog counts months from 0, so month 3 in the text
							// becomes 2 here.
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

				// Shows the chosen date as d/M/yyyy and keeps a yyyyMMddHHmmss copy in the view's
				// tag, which gettingAllFieldData later sends as date_purchase.
				new DatePickerDialog(ReceiptDetails.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						mExpenseDate.setText(String.valueOf(dayOfMonth) + "/" + String.valueOf(monthOfYear + 1) + "/" + String.valueOf(year));

						// Calendar.getInstance starts from the current time and only the date is
						// replaced, so the tag carries the time of day at which the user picked
						// the date.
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

			// Lists the categories that setData loaded. When there are none, the field shows "No
			// category" instead.
			case R.id.expense_category:

				if (categoryNameList != null) {

					if (categoryNameList.size() > 0) {
						Log.e("catIdList==", "" + categoryIdList);
						showDialog("Select Category", "category", categoryNameList);
					} else {
						mExpenseCategory.setText("No category");
					}
				}
				break;

			// The image's tag, "Check" or "Uncheck", is the checkbox state; gettingAllFieldData
			// reads the tags rather than any field.
			case R.id.cb_sync:
				checkOnOff(mCheckboxSync);
				break;
			// Toggles is_approved between "0" (off) and "3" (on), and updates the tag that
			// gettingAllFieldData checks.
			case R.id.cb_approval:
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

			// The four tabs each show one underline view and one details panel and hide the
			// others; mScrollViewInside serves as the fuel panel.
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

			// The VAT rows follow the qualifying checkbox's tag. The VAT fields are then
			// recomputed from the header amount, each in its own try so that one bad value does
			// not stop the others.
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
				// An empty amount makes showVat show a toast and return the last computed values,
				// which may be null; parsing null then lands in the inner catches.
				try {
					String[] line_vat_array = showVat(mExpenseCurrency.getText().toString().trim(), Double.parseDouble(prefs.getString("active_vat_percentage", vat_percentage)));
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

			// The fuel tab shows mScrollViewInside, the only tab that makes that scroll view
			// visible.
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

			// Shows only the billable panel and its underline.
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

			// Projects are re-read on every click. If the table is empty, the lists loaded earlier
			// are kept and offered again.
			case R.id.billable_project:
				try {

					// Index 0 holds the project ids and index 1 the names, matching the other
					// database lists.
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

			// Highlights the tapped footer tab, then finishes this screen and opens FoldersList on
			// the named fragment with CLEAR_TOP.
			case R.id.linear_expense_layout:
				imageview_expenses.setImageResource(R.drawable.expense2);
				customtextView_sepenses.setTextColor(Color.parseColor("#FF7C00"));
				imageview_mileage.setImageResource(R.drawable.mileage1);
				customtextView_mileage.setTextColor(Color.parseColor("#FFFFFF"));
				imageview_help.setImageResource(R.drawable.help1);
				customtextView_help.setTextColor(Color.parseColor("#FFFFFF"));
				imageview_setting.setImageResource(R.drawable.setting1);
				customtextView_setting.setTextColor(Color.parseColor("#FFFFFF"));

				// finish() comes before startActivity, so this screen is not left on the back
				// stack.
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

			// Unlike the other footer tabs, the approved tab opens FoldersList without finishing
			// this screen.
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

			// Clears the shared expenseImage so that the next add screen does not show this
			// receipt's image, then closes.
			case R.id.imageview_back:
				FoldersList.expenseImage = null;
				finish();
				break;

			// Opens a converter with two amount fields and two currency lists. OK copies the
			// "from" amount into Line_Convertcurrency_inr2 and the "to" amount into
			// Line_Convertcurrency_inr1 when "to" is filled in.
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
				// An empty "from" field shows a toast but does not stop the copy. Only an empty
				// "to" field skips it, and the dialog is dismissed in every case.
				button_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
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
				// Selecting a currency in either list only updates the matching label on the main
				// screen.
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

			// Turning fuel on shows the five fuel rows (lay10 to lay14), resets the quantity to
			// "0" and scrolls to the bottom. Turning it off hides the rows and scrolls to the top.
			case R.id.cb_isfuel:
				if (mCheckboxIsfuel.getTag().equals("Uncheck")) {
					findViewById(R.id.lay10).setVisibility(View.VISIBLE);
					findViewById(R.id.lay11).setVisibility(View.VISIBLE);
					findViewById(R.id.lay12).setVisibility(View.VISIBLE);
					findViewById(R.id.lay13).setVisibility(View.VISIBLE);
					findViewById(R.id.lay14).setVisibility(View.VISIBLE);
					mCheckboxIsfuel.setImageResource(R.drawable.yes);
					// Setting the quantity triggers its watcher, so the fuel amount becomes rate ×
					// 0, shown as "0.00".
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

			// Selects petrol: both buttons are restyled, and the rate comes from the "petrol_rate"
			// preference, or "0" when it is unset.
			case R.id.ctextview_petrol:
				SELECTED_FUEL_TYPE = "P";
				stringfuel_type = "P";
				ctextview_petrol.setBackgroundResource(R.drawable.roundleftwhite);
				ctextview_petrol.setTextColor(Color.parseColor("#ffffff"));
				ctextview_diesel.setBackgroundResource(R.drawable.roundtextcornerright);
				ctextview_diesel.setTextColor(Color.parseColor("#000000"));
				// setText fires the rate watcher first, which writes the two-decimal amount. The
				// code below then overwrites it with the raw product, so rate 1.5 and quantity 40
				// end as "60.0" rather than "60.00".
				mExpenseFuelRate.setText(prefs.getString("petrol_rate", "0"));
				totalFuel = mExpenseFuelTotal.getText().toString().trim();
				rate = mExpenseFuelRate.getText().toString().trim();

				// Both values come from trim(), so the emptiness checks alone choose between the
				// product and "0".
				if (rate != null && rate.length() > 0 && totalFuel != null && totalFuel.length() > 0) {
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

			// Copies a positive fuel amount into the header amount with two decimals and flips the
			// checkbox. Approved receipts ignore the tap.
			case R.id.cb_amount_receipt:
				if (!is_approved.equals("1")) {
					// The copy triggers the header amount watcher, which refreshes the VAT fields
					// when the value is above 1.
					if (Double.parseDouble(mExpenseFuelAmount.getText().toString()) > 0) {
						mExpenseCurrency.setText(String.format("%.2f", Double.parseDouble(mExpenseFuelAmount.getText().toString())));
						checkOnOff(mCheckboxAmountReceipt);
					} else {
						Toast.makeText(getBaseContext(), "Invalid Amount", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			// Bank account names come from the static ActivityLogin.mBankAccountList. When that
			// list is empty, it is first restored from the serialized "bank_accounts" preference.
			case R.id.expense_payment_bankaccount:

				try {

					bankaccount_List = new ArrayList<String>();
					// Restoring here also fills the static list for other screens that read
					// ActivityLogin.mBankAccountList.
					if (ActivityLogin.mBankAccountList == null || ActivityLogin.mBankAccountList.size() == 0) {

						ActivityLogin.mBankAccountList = (ArrayList<BankAccount>) ObjectSerializer.deserialize(PreferenceConnector.readString(ReceiptDetails.this, "bank_accounts"));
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

			// Payment methods are re-read on every click. An empty table keeps the earlier lists
			// and offers them again.
			case R.id.payment_method_txt:

				// Index 0 holds the ids and index 1 the names.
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

			// The toggle needs a positive header amount. Empty or non-numeric text shows "Invalid
			// Amount" and leaves the checkbox as it was.
			case R.id.cb_qualifying:
				try {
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

				// vat_qualified follows the tag: "1" when turned on and "0" when turned off.
				if (mCheckboxQualifying.getTag().equals("Check")) {
					mCheckboxQualifying.setImageResource(R.drawable.no);
					mCheckboxQualifying.setTag("Uncheck");
					vat_qualified = "0";
				} else {
					mCheckboxQualifying.setImageResource(R.drawable.yes);
					mCheckboxQualifying.setTag("Check");
					vat_qualified = "1";
				}

				// Turning it off hides the VAT rows but still refreshes the VAT fields from the
				// amount. Turning it on shows the rows and scrolls to the top.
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

			// Opens an empty line-item form and sets the pending action to add, so the next
			// ctextview_save creates a new item.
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
				lineitem_action = action_add;
				mLine_amount.setText("");
				mline_des.setText("");
				mLine_vat_amount_.setText("");
				mLine_netexpense.setText("");
				mLine_vat_percent.setText("");

				// The VAT switch starts off and its three rows are hidden, matching checkvatSwitch
				// = true and the tag "Uncheck".
				imageView_vat_switch.setImageResource(R.drawable.no);
				imageView_vat_switch.setTag("Uncheck");
				checkvatSwitch = true;

				linear_net_expanse_layout.setVisibility(View.GONE);
				linear_vat_amount_layout.setVisibility(View.GONE);
				linear_vat_percent_layout.setVisibility(View.GONE);

				break;

			// Line items can only be saved online. The form's values are copied into the shared
			// fields that ManageLineItem sends.
			case R.id.ctextview_save:
				if (CheckNetwork.isOnline(ReceiptDetails.this)) {
					// Copied before validation, so a rejected save still leaves these fields
					// holding the form's text.
					AMOUNT = mLine_amount.getText().toString().trim();
					DESCRIPTION = mline_des.getText().toString().trim();
					PERCENTAGE = mLine_vat_percent.getText().toString().trim();
					VAT_AMOUNT = mLine_vat_amount_.getText().toString().trim();
					VAT_NET_EXPENSE = mLine_netexpense.getText().toString().trim();

					// Rejects a zero or negative amount first, then an empty amount, then an empty
					// description.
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

					// Runs without a parameter, so an update sends LineItemReciepId and an add
					// sends an empty item uid.
					new ManageLineItem().execute();

				} else {
					Toast.makeText(ReceiptDetails.this,
							"Sorry but you seem to be offline. To add line items you need to be online. Please try adding line items once you have internet connection",
							Toast.LENGTH_LONG).show();
				}

				break;

			// Discards the form, reloads the list from the local table and shows the plus button
			// again unless the receipt is approved.
			case R.id.textView_right_cancel:

				hideKeyboard(textView_right_cancel);
				// Reloading first means ListLineItemdata.size() below reflects the stored items,
				// not the edits just dropped.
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
				// When there are no items, the list is left hidden; the empty-state layout is
				// hidden here as well.
				if (ListLineItemdata.size() > 0) {
					swipe_listview.setVisibility(View.VISIBLE);
				} else {
					linear_firstViewLayout.setVisibility(View.GONE);
				}
				break;

			// Line-item version of the header currency picker: it needs a line amount and
			// remembers the shown currency in from_line.
			case R.id.textView_inr_menu:

				if (mLine_amount.getText().toString().trim().length() == 0) {
					mLine_amount.setError("Please Enter Amount to change currency");
					mLine_amount.requestFocus();
					return;
				}
				// from_line is the source currency for imageView_convertInr below.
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

			// Converts the line amount from from_line to the currency now shown, and also
			// refreshes the line VAT fields.
			case R.id.imageView_convertInr:
				to_line = textView_inr_menu.getText().toString();
				// When source and target are the same, nothing is sent. Conver_Amount clears from
				// and to but not from_line, so repeated taps convert again.
				if (from_line != null && !from_line.equals(to_line)) {
					hideKeyboard();
					new Conver_Amount(mLine_amount, imageView_convertInr, textView_inr_menu, mLine_netexpense, mLine_vat_percent, mLine_vat_amount_).execute(from_line, to_line, mLine_amount.getText().toString());
				}

				break;

			default:
				break;
		}
	}

	/**
	 * super.onBackPressed already finishes the activity. expenseImage is cleared because the add
	 * branch of setData shows FoldersList.expenseImage whenever it is not null.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		FoldersList.expenseImage = null;
		finish();
	}

	/**
	 * Saves one expense locally. On success it passes the result to SaveToLocalOrServer; on
	 * failure, including a null json, it shows a toast and re-enables mSave.
	 */
	private void createExpense(JSONObject json, int imgNumber) {
		try {
			// Expects {"root": {"data": {...}}} as built by gettingAllFieldData. Without "data",
			// nothing is saved and mSave stays disabled.
			JSONObject rootjson = json.getJSONObject("root");
			if (rootjson.has("data")) {
				JSONObject data_obj = rootjson.getJSONObject("data");
				// Sets mReceiptId from the JSON's receipt_uid, which is empty when adding and the
				// intent's "receiptId" when updating.
				mReceiptId = data_obj.getString("receipt_uid");
				ReceiptDetailsService objReceiptDetailsService=new ReceiptDetailsService();
				// The data field is replaced with the local version, and the save click later
				// reads "folder_name" from this object.
				data=objReceiptDetailsService.appendDataForLocal(data, mReceiptId, is_synced, mAction);
				long cntRows = 0;
				// An update changes the row idToUpdate and counts the changed rows. An insert
				// stores the new row id in idToUpdate, which the next image's call then passes
				// along.
				if (mAction.equals(getString(R.string.update_expense))) {
					cntRows=objReceiptDetailsService.UpdateExpense(this, data.toString(), mAction, idToUpdate);
				} else {
					// The returned long is narrowed to int before being stored.
					idToUpdate=(int) objReceiptDetailsService.InsertExpense(this, data, mAction, idToUpdate, bitmap, byteArray);
				}
				// On insert, cntRows stays 0, so success depends on InsertExpense returning a
				// positive row id. On update, success is a changed row count.
				if (mAction.equals(getString(R.string.update_expense)) ? cntRows > 0 : idToUpdate > 0) {
					// lastImgCount is the total number of picked images, or 0 when there are none.
					// Paired with imgNumber, it tells saveInDatabase which image of the batch this
					// is.
					int lastImgCount = 0;
					if (images != null) {
						lastImgCount = images.size();
					}
					MyDatabaseHelper mdbHelper = new MyDatabaseHelper();
					SaveToLocalOrServer objSaveToLocalOrServer=new SaveToLocalOrServer();
					// Receives the original request json and the local data, the same bitmap, and
					// the position within the batch.
					objSaveToLocalOrServer.saveInDatabase( mAction,
							this, idToUpdate, json, data, mdbHelper, bitmap,
							imgNumber, lastImgCount);
					if (CheckNetwork.isOnline(this)) {
						Toast.makeText(this,
								"Your Expense is getting saved to our secure cloud.",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(
								this,
								"Your Expense is saved locally.It will be updated in our secure cloud when we get online.",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, "Sorry expense is not created.",
							Toast.LENGTH_SHORT).show();
					// Re-enabled on a failed save so the user can retry.
					mSave.setEnabled(true);
				}
			}
		} catch (Exception e) {
			Log.e("exception", e.getMessage());
			Toast.makeText(this, "Sorry expense is not created.",
					Toast.LENGTH_SHORT).show();
			mSave.setEnabled(true);
		}
	}

	/**
	 * Decides the next screen after a save by counting the receipts stored under the folder name.
	 */
	private void FolderOpenAction(String folderName, String defaultcur) {
		ArrayList<com.torvivel.bean.ReceiptDetails> mReceiptDetails;
		// quotes are doubled so the name stays inside the SQL string literal
		String safeFolderName = folderName == null ? null : folderName.replace("'", "''");
		mReceiptDetails = mDatabase.getAllReceipts_Items("WHERE  folder_name='"
				+ safeFolderName + "'", defaultcur, this);
		// A first receipt, in a new folder or as the folder's only receipt, reopens FoldersList on
		// the expense list and clears BACKGROUND_SYNC_FLAG. Every other save just closes the
		// screen.
		if ((isNewFolder == true || mReceiptDetails.size() == 1) && mAction.equals(getString(R.string.add_expense))) {
			finish();
			Intent intent = new Intent(getBaseContext(), FoldersList.class);
			intent.putExtra("FragmentName", "ExpenseFragment");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			Attributes.BACKGROUND_SYNC_FLAG = false;
		} else {
			// Only updates restart the sync service before closing.
			if(mAction.equals(getString(R.string.update_expense)))
			{
				Utility.startSyncServiceIfNotRunning(this);
			}
			finish();
		}
	}

	/**
	 * Flips an image checkbox. Any tag other than "Check" counts as off and turns it on.
	 */
	private void checkOnOff(ImageView image) {
		if (image.getTag().equals("Check")) {
			image.setImageResource(R.drawable.no);
			image.setTag("Uncheck");
		} else {
			image.setImageResource(R.drawable.yes);
			image.setTag("Check");
		}
	}

	/**
	 * One list dialog serves several pickers; `which` decides which field receives the tapped
	 * name. Unknown `which` values only dismiss the dialog.
	 */
	private void showDialog(String titleText, final String which,
			final ArrayList<String> array) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_currency);

		TextView title = (TextView) dialog.findViewById(R.id.title);
		title.setText(titleText);
		TextView cancelView = (TextView) dialog.findViewById(R.id.cancel);
		ListView currencyList = (ListView) dialog
				.findViewById(R.id.currency_list);
		currencyList.setAdapter(new CurrencyAdapter(this, 0, array));
		currencyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// An empty name is not written to the currency field. The converter row appears
				// whenever the picked currency differs from mDefaultCurrency, and the adapter's
				// static selection is reset.
				if (which.equals("currency")) {
					if (!array.get(position).equals("")) {
						mImageCurrency.setText(array.get(position));
					}
					if (!mDefaultCurrency.equals(array.get(position))) {
						mCurrencyConverter.setVisibility(View.VISIBLE);
					} else {
						mCurrencyConverter.setVisibility(View.GONE);
					}
					CurrencyAdapter.sCurrency = "";
				} else if (which.equals("category")) {
					mExpenseCategory.setText(array.get(position));
					mExpenseCategory.clearFocus();
					mExpenseCategory.setError(null);
				} else if (which.equals("paymentmethod")) {
					paymentmethod.setText(array.get(position));
				} else if (which.equals("bankaccount")) {
					mExpensePaymentBankAccount.setText(array.get(position));
				}
				else if (which.equals("billableproject")) {
					billable_project.setText(array.get(position));
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Splits a gross amount into VAT and net at the given rate and returns them as strings in the
	 * order [vat, net, rate].
	 */
	public String[] showVat(String grossAmount, Double vatRate) {
		if (!grossAmount.equals("")) {
			// Commas are removed first, so "1,200" is read as 1200; other non-numeric text throws
			// NumberFormatException to the caller.
			double grossamount = Double.parseDouble(grossAmount.replace(",", ""));
			// For example, rate 20 gives 1.2, gross 120 gives net 100.0, and the VAT is 120 − 100
			// = 20.0, formatted as "20.00" and "100.00".
			gst_percentage = ((vatRate + 100) / 100);
			new_gstRate = gst_percentage;
			net_expense = grossamount / new_gstRate + "";
			// VAT is computed from the unrounded net before either value is rounded to two
			// decimals.
			vat_amount=grossamount-Double.parseDouble(net_expense)+"";
			vat_percentage = vatRate + "";
			vat_amount = String.format("%.2f",	Double.parseDouble(vat_amount));
			net_expense = String.format("%.2f",	Double.parseDouble(net_expense));
		} else {
			// Empty input computes nothing: the returned array holds whatever these three fields
			// held last, possibly null.
			Toast.makeText(getBaseContext(), "Invalid Amount", Toast.LENGTH_SHORT).show();
		}
		// The fields are left holding these results, so vat_percentage also becomes the fallback
		// rate for later calls that find no "active_vat_percentage" preference.
		return new String[] { vat_amount, net_expense, vat_percentage };

	}

	/**
	 * Asks the content resolver for the URI and returns the file path column of the first row.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		Cursor cursor = getContentResolver().query(contentUri, null, null,
				null, null);
		// Reads the DATA column from the first row only; null when there is no row or no such
		// column.
		boolean hasRow = cursor.moveToFirst();
		int idx = cursor
				.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
		return hasRow && idx >= 0 ? cursor.getString(idx) : null;
	}
	
	/**
	 * Darkens the menu overlay while the satellite menu is open and makes it transparent when
	 * closed; the alpha set on opening is not changed on close.
	 */
	public static void menuClicked(boolean open) {
		if (open) {
			// The colour is ARGB with alpha B3, which is 179 out of 255, so roughly 70% opaque
			// black.
			mLayoutMenu.setBackgroundColor(Color.parseColor("#B3000000"));
			mLayoutMenu.setAlpha(0.95F);
		} else {
			mLayoutMenu.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	/**
	 * Reloads the receipt's line items from the local table in the user's default currency and
	 * shows either the list or the empty-state layout.
	 */
	public void loadReceiptItems() {
		// The current adapter holds this same list object, so clearing it first also empties the
		// adapter's rows before the field points to a new list.
		ListLineItemdata.clear();
		textView_inr_menu.setText(prefs.getString("user_default_currency",
				"GBP"));
		// Queried by mReceiptId; an empty id finds whatever rows the query matches for an empty
		// receipt id.
		ListLineItemdata = mDatabase.getAllReceipts_LineItems(mReceiptId,
				prefs.getString("user_default_currency", "GBP"));
		try {
			if (ListLineItemdata.size() > 0) {
				linear_firstViewLayout.setVisibility(View.GONE);
				adapter = new Adapterclass(ListLineItemdata, getBaseContext());
				swipe_listview.setAdapter(adapter);
			} else {
				// With no items, the empty-state layout is shown, and the old adapter, now holding
				// the cleared list, is told to redraw with no rows.
				linear_firstViewLayout.setVisibility(View.VISIBLE);

				if (isShown_message == false) {
					isShown_message = true;
				}
				// adapter is null until some load has found at least one item.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}

		} catch (Exception e) {
			Log.e("exception in getAllReceipts_LineItems", e.getMessage());
		}

	}

	/**
	 * Runs after onCreate and on every return to this screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Empties the clipboard each time the screen resumes, in addition to the copy and paste
		// limits set on the fields.
		ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE); 
		clipboard.setText(null); 
		// setData already loads items unless the screen was opened from a satellite button, so the
		// first start can load twice.
		loadReceiptItems();
	}

	/**
	 * Detects the soft keyboard by comparing the root view's height with the content view's height
	 * after each layout pass.
	 */
	public void setListenerToRootView() {
		final View activityRootView = getWindow().getDecorView().findViewById(
				android.R.id.content);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// a large height difference means the soft keyboard is shown
						int heightDiff = activityRootView.getRootView()
								.getHeight() - activityRootView.getHeight();
						// A gap of more than 100 px counts as an open keyboard; for example a 1920
						// px root with 1100 px of content gives 820 and hides the footer.
						if (heightDiff > 100) {
							findViewById(R.id.relative_footer_layout)
									.setVisibility(View.GONE);
							isOpened = true;
						} else if (isOpened == true) {
							findViewById(R.id.relative_footer_layout)
									.setVisibility(View.VISIBLE);
							isOpened = false;
						}
					}
				});
	}

	/**
	 * Reads the form into the shared fields and builds {"root": {appversion, appid, appname,
	 * auth_key, data}}. Returns null only if JSON building throws.
	 */
	public JSONObject gettingAllFieldData() {
		
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		// Re-read on every save, so a key changed since setData is picked up.
		AUTH_KEY = preferences.getString("AUTH_KEY", null);
		
		Date date = new Date();
		SimpleDateFormat DesiredFormat = new SimpleDateFormat(
				"yyyyMMddHHmmss");
		// A 14-digit yyyyMMddHHmmss timestamp.
		String formateDate = DesiredFormat.format(date.getTime());
		int rand = (int) (Math.random() * 1000);
		String randomPIN = "" + rand;

		// The random suffix is 0 to 999 with no padding, so keys are 15 to 17 characters; for
		// example, a random 7 adds one digit.
		receipt_key = String.valueOf(formateDate + randomPIN);
		store_name = String.valueOf(mMechantName.getText().toString().trim());
		amount = String.valueOf(mExpenseCurrency.getText().toString().trim());
		// The date tag must already be set; every path in setData sets it, and onDateSet replaces
		// it.
		date_purchase = String.valueOf(mExpenseDate.getTag().toString());
		
		if (mAction.equals(getResources().getString(R.string.add_expense))) {
			image_name = String.valueOf("img" + date_purchase);
			image_original = String.valueOf("<base64>");
		}
		
		System.out.println("mAction==="+mAction);
		
		// Updates keep the server identity passed in by the list screen instead of the freshly
		// generated key.
		if (mAction.equals(getString(R.string.update_expense))) {
			receipt_uid = getIntent().getStringExtra("receiptId");
			receipt_key = getIntent().getStringExtra("receipt_key");
		}

		is_processed = String.valueOf(1);

		is_deleted = String.valueOf("0");

		try {
			// The currency is whatever label the header currency picker shows.
			SELECTED_CURRENCY_ID = imageView_inr_new.getText().toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A shown name that is not in the list gives index −1, so get throws and the catch keeps
		// the previous id. The same applies to the project, payment and bank account blocks below.
		try {
			SELECTED_CATEGORY_ID = categoryIdList.get(categoryNameList
					.indexOf(mExpenseCategory.getText().toString()));

			Log.e("SELECTED_CATEGORY_ID==", SELECTED_CATEGORY_ID);

		} catch (Exception e) {
			e.printStackTrace();

		}
		try {
			SELECTED_PROJECT_ID = projectIdList.get(projectNameList
					.indexOf(billable_project.getText().toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			SELECTED_PAYMENT_ID = paymentIdList.get(paymentNameList
					.indexOf(paymentmethod.getText().toString()));
			Log.e("SELECTED_PAYMENT_ID===", "" + SELECTED_PAYMENT_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The bank lookup is skipped when no bank names have been loaded.
		try {
			if (bankaccount_List.size() > 0) {
				SELECTED_BANKACCOUNT_ID = bankaccountid_List
						.get(bankaccount_List
								.indexOf(mExpensePaymentBankAccount.getText()
										.toString()));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// vat_percentage and active_vat_percentage both take the form's percentage text, so both
		// are sent with the same value.
		vat_percentage = String.valueOf(mExpenseVatPercentage.getText()
				.toString().trim());

		active_vat_percentage = String.valueOf(mExpenseVatPercentage.getText()
				.toString().trim());
		vat_amount = String.valueOf(mExpenseVatAmount.getText().toString()
				.trim());
		net_expense = String.valueOf(mExpnseVatNetExpense.getText().toString()
				.trim());
		item_name = String.valueOf(mExpnseDescription.getText().toString()
				.trim());
		user_folder = String.valueOf(folder_name);
		fuel_quantity = String.valueOf(mExpenseFuelTotal.getText().toString()
				.trim());
		fuel_amount = String.valueOf(mExpenseFuelAmount.getText().toString()
				.trim());
		rate_Values = String.valueOf(mExpenseFuelRate.getText().toString()
				.trim());
		description = String.valueOf(mExpnseDescription.getText().toString()
				.trim());
		folder_name = String.valueOf(user_folder);


		// When checked, vat_qualified keeps the value that the qualifying toggle or setData last
		// set.
		if (mCheckboxQualifying.getTag().equals("Uncheck")) {
			vat_qualified = String.valueOf(0);
		} else {
			// String.valueOf leaves the value as it was; only the unchecked tag forces "0".
			vat_qualified = String.valueOf(vat_qualified);
		
		}

		// The fuel, paid and synced flags come only from the checkbox tags.
		if (mCheckboxIsfuel.getTag().equals("Uncheck")) {
			is_fuel = "0";
		} else {
			is_fuel = "1";
		}

		if (mCheckboxIsPaid.getTag().equals("Uncheck")) {
			is_paid = "0";

		} else {
			is_paid = "1";
		}
		
		Log.e("mCheckboxApproval.getTag().toString()===", mCheckboxApproval.getTag().toString());

		// When checked, is_approved keeps its current value, such as "3" after a toggle or a
		// status passed in by the list screen.
		if (mCheckboxApproval.getTag().toString().equals("Uncheck")) {
			is_approved = String.valueOf(0);
		} else {
			is_approved = String.valueOf(is_approved);
		}
		
		Log.e("is_approved", is_approved);

		// Synced is "1" only when the sync checkbox is checked.
		if (mCheckboxSync.getTag().equals("Uncheck")) {
			is_synced = "0";
		} else {
			is_synced = "1";
		}
		Log.e("is_synced", is_synced);
		try {
			// When adding, bitmap is never null at this point, because setData sets either the
			// list screen's image or the placeholder.
			if (bitmap != null) {

				receipt_format = "png";
				if (bitmap != null) {
					// Named after the new receipt_key, so each image saved in a batch gets a
					// different name.
					image_name = "img" + receipt_key;
				}

				else {
					image_name = "NOIMAGE";
				}
				Log.e("imgname", image_name);

			} else {
				
				// Without a bitmap, image_name, image_original and receipt_format are set to null,
				// and JSONObject.put with a null value removes those keys instead of sending them.
				image_name=null;
				image_original=null;
				receipt_format=null;
				
			}
			// Receipts added from the satellite menu buttons go to the selected folder
			if (Attributes.selected_satelite_menuBtn == 1
					|| Attributes.selected_satelite_menuBtn == 2
					|| Attributes.selected_satelite_menuBtn == 3) {
				
				folder_name=String.valueOf(Attributes.selected_folderName);
				user_folder=String.valueOf(Attributes.selected_folderName);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Thousands separators are removed so that the amounts parse on the other side, for
		// example "1,250.00" becomes "1250.00".
		if (vat_amount.contains(",")) {
			vat_amount = vat_amount.replaceAll(",", "");
		}
		if (amount.contains(",")) {
			amount = amount.replaceAll(",", "");
		}

		// Replaces both shared objects. createExpense and the save click read these instances
		// after this call.
		data = new JSONObject();
		json = new JSONObject();
		JSONObject root;
		try {
			root = new JSONObject();

			data.put("receipt_key", receipt_key);
			data.put("receipt_uid", receipt_uid);
			data.put("store_name", store_name);
			data.put("amount", amount);
			data.put("date_purchase", date_purchase);
			data.put("vat_qualified", vat_qualified);
			data.put("vat_percentage", vat_percentage);
			data.put("fuel_type", SELECTED_FUEL_TYPE);
			data.put("currency_id", SELECTED_CURRENCY_ID);
			data.put("project_id", SELECTED_PROJECT_ID);
			data.put("category_id", SELECTED_CATEGORY_ID);
			data.put("bank_account_id", SELECTED_BANKACCOUNT_ID);
			data.put("payment_method", SELECTED_PAYMENT_ID);
			data.put("is_processed", is_processed);
			data.put("is_deleted", is_deleted);
			data.put("is_fuel", is_fuel);
			data.put("is_paid", is_paid);
			data.put("is_synced", is_synced);
			data.put("is_approved", is_approved);
			data.put("active_vat_percentage", active_vat_percentage);
			data.put("vat_amount", vat_amount);
			data.put("net_expense", net_expense);
			data.put("item_name", item_name);
			data.put("fuel_quantity", fuel_quantity);
			data.put("fuel_amount", fuel_amount);
			data.put("fuel_rate", rate_Values);
			data.put("description", description);
			data.put("image_name", image_name);
			data.put("image_original", image_original);
			data.put("receipt_format", receipt_format);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			prefs.getString("user_default_currency", "GBP");
			// The default currency is read again here; "GBP" is used when the preference is unset.
			data.put("user_default_currency", prefs.getString("user_default_currency", "GBP"));
			
			 // A selected folder in Attributes takes precedence for both keys. Only when it is
			 // blank is mSelectedFolder (the FOLDER_NAME extra) sent, and the folder_name and
			 // user_folder fields are never sent.
			 if(Attributes.selected_folderName!=null && Attributes.selected_folderName.trim().length()>0)
			 {
				 data.put("folder_name", Attributes.selected_folderName);

				 data.put("user_folder", Attributes.selected_folderName);
			 }
			 else
			 {
				 data.put("folder_name", mSelectedFolder);

				 data.put("user_folder", mSelectedFolder);
			 }



			// The same four root keys wrap every request this class sends.
			root.put("appversion", "5");
			root.put("appid", "com.zaltavel.torvivel.android");
			root.put("appname", "Torvivel");
			root.put("auth_key", AUTH_KEY);
			root.put("data", data);
			json.put("root", root);
			return json;
		} catch (Exception e) {
			e.printStackTrace();

		}
		// Reached only when building the JSON throws; createExpense then fails, shows its toast
		// and re-enables save.
		return null;

	}

	// Scales the bitmap to the given size around its centre
	public Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		Bitmap scaledBitmap = Bitmap.createBitmap(newWidth, newHeight,
				Bitmap.Config.ARGB_8888);
		// The aspect ratio is not kept. For example, 400×200 into 200×200 draws at (−100, 0) and
		// scales by 0.5 horizontally around (100, 100), covering 0 to 200 on both axes.
		float ratioX = (float) newWidth / bitmap.getWidth();
		float ratioY = (float) newHeight / bitmap.getHeight();
		float middleX = newWidth / 2.0f;
		float middleY = newHeight / 2.0f;
		Matrix scaleMatrix = new Matrix();
		scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);
		Canvas canvas = new Canvas(scaledBitmap);
		canvas.setMatrix(scaleMatrix);
		canvas.drawBitmap(bitmap, middleX - bitmap.getWidth() / 2,
				middleY - bitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
		return scaledBitmap;

	}

	/**
	 * Redraws the bitmap at the origin into a new bitmap of the same size with the requested pixel
	 * config.
	 */
	private Bitmap convert(Bitmap bitmap, Bitmap.Config config) {
		Bitmap convertedBitmap = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), config);
		Canvas canvas = new Canvas(convertedBitmap);
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return convertedBitmap;
	}

	// Shows the default expense section and locks the form for approved receipts
	public void functionOnViews() {
		// The payment panel is the starting tab.
		view_payment.setVisibility(View.VISIBLE);
		view_vat.setVisibility(View.GONE);
		view_fuel.setVisibility(View.GONE);
		view_billable.setVisibility(View.GONE);
		
		mPaymentDetails.setVisibility(View.VISIBLE);
		mVatDetails.setVisibility(View.GONE);
		mBillableDetails.setVisibility(View.GONE);
		mVatDetails.setVisibility(View.GONE);
		mScrollViewInside.setVisibility(View.GONE);

		// An approved receipt ("1") disables every editable control. Depends on setData having set
		// is_approved first.
		if (is_approved.equals("1")) {
			mExpnseDescription.setEnabled(false);
			mExpenseCurrency.setEnabled(false);
			imageView_inr_new.setEnabled(false);
			mExpenseDate.setEnabled(false);
			mExpenseCategory.setEnabled(false);
			billable_project.setEnabled(false);
			mCheckboxSync.setEnabled(false);
			mCheckboxApproval.setEnabled(false);
			mCheckboxIsfuel.setEnabled(false);
			mCheckboxIsPaid.setEnabled(false);
			mCheckboxQualifying.setEnabled(false);
			mExpensePaymentBankAccount.setEnabled(false);
			paymentmethod.setEnabled(false);
			mMechantName.setEnabled(false);
			mAddReceipt.setEnabled(false);
			mLine_amount.setEnabled(false);
			mline_des.setEnabled(false);
			imageView_vat_switch.setEnabled(false);
			mExpenseFuelRate.setEnabled(false);
			mExpenseFuelAmount.setEnabled(false);
			mExpenseFuelTotal.setEnabled(false);
		} else {
			// The else branch does not touch the approval checkbox, the currency label or the date
			// field, so they keep their layout defaults.
			mExpnseDescription.setEnabled(true);
			mExpenseCurrency.setEnabled(true);
			mExpenseCategory.setEnabled(true);
			billable_project.setEnabled(true);
			mCheckboxSync.setEnabled(true);
			mCheckboxIsfuel.setEnabled(true);
			mCheckboxIsPaid.setEnabled(true);
			mCheckboxQualifying.setEnabled(true);
			mExpensePaymentBankAccount.setEnabled(true);
			paymentmethod.setEnabled(true);
			mMechantName.setEnabled(true);
			mAddReceipt.setEnabled(true);
			mLine_amount.setEnabled(true);
			mline_des.setEnabled(true);
			imageView_vat_switch.setEnabled(true);
			mExpenseFuelRate.setEnabled(true);
			// The fuel amount is always computed from rate and quantity, so it stays disabled even
			// when editing is allowed.
			mExpenseFuelAmount.setEnabled(false);
			mExpenseFuelTotal.setEnabled(true);
		}
	}

	/**
	 * Reads the Intent according to its "Action" extra, fills the shared fields, then sets
	 * checkboxes, labels and lists from them.
	 */
	@SuppressLint("NewApi")
	private void setData() {
		// dateandtime uses Locale.US and is not read again later in the method.
		dateandtime = Calendar.getInstance(Locale.US);
		prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		editor = prefs.edit();
		// Reset to false on every start; it becomes true only when the "IsScannedImage" extra is
		// present.
		editor.putBoolean("isScannedImage", false);
		editor.commit();

		systemDate_format = (SimpleDateFormat) android.text.format.DateFormat
				.getDateFormat(this);
		systemTime_format = (SimpleDateFormat) android.text.format.DateFormat
				.getTimeFormat(this);

		// Only serverDate_format is switched to UTC; serverDateFormat keeps the default zone.
		serverDate_format.setTimeZone(TimeZone.getTimeZone("UTC"));

		mCurrencyList = mDatabase.getAllCurrencies();
		// The default currency comes from "DCURRENCY", then "user_default_currency", then "GBP".
		mDefaultCurrency = PreferenceConnector.readString(this,
				"DCURRENCY");
		if (mDefaultCurrency.equals("")) {
			SharedPreferences prefs;
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			mDefaultCurrency = prefs.getString("user_default_currency","GBP");
		}
		SELECTED_CURRENCY_ID = mDefaultCurrency;
		textView_inr_menu.setText(SELECTED_CURRENCY_ID);

		// If the Intent has no extras, getExtras() is null, the catch runs, and mAction stays "",
		// which falls through to the update branch below.
		try {
			mAction = getIntent().getExtras().getString("Action");
			if (getIntent().hasExtra("Action")) {
				mAction = getIntent().getStringExtra("Action");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Adding starts with zero VAT and fuel, no selections, and approval status "3".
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
			// "3" appears as "waiting for approval" in the status banner further down.
			is_approved = String.valueOf(3);
			is_deleted = String.valueOf(0);
			is_fuel = String.valueOf(0);
			is_paid = String.valueOf(0);
			is_synced = String.valueOf(0);
			is_processed = String.valueOf(0);
			SELECTED_PAYMENT_ID = String.valueOf(0);
			SELECTED_PROJECT_ID = String.valueOf(0);
			SELECTED_FUEL_TYPE = String.valueOf("P");
			SELECTED_CATEGORY_ID = String
					.valueOf(0);
			SELECTED_BANKACCOUNT_ID = String
					.valueOf(0);

			// mSelectedFolder is sent as the folder only when Attributes.selected_folderName is
			// blank.
			if (getIntent().hasExtra("FOLDER_NAME")) {
				mSelectedFolder = getIntent().getStringExtra(
						"FOLDER_NAME");
			}
			fuel_quantity = String.valueOf(0);

			// torvivel Scan
		} else if (mAction.equals("torvivelScan")) {
			// A scan is saved as an add; the scanner's guesses only pre-fill the form.
			mAction = getString(R.string.add_expense);
			try {
				String action_type = getIntent().getStringExtra("Action");
				Log.e("action_type", action_type);

				// Each guessed value is used only when it is present and not blank.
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
						+ "    length==" + (store_name_scanner == null ? 0 : store_name_scanner.length()));
				System.out.println("amount_scanner=====" + amount_scanner
						+ "    length==" + (amount_scanner == null ? 0 : amount_scanner.length()));
				System.out.println("description_scanner=====" + description_scanner
						+ "    length==" + (description_scanner == null ? 0 : description_scanner.length()));
				System.out.println("date_scanner=====" + date_scanner
						+ "    length==" + (date_scanner == null ? 0 : date_scanner.length()));

				// The empty if-branches keep the defaults; only the else-branches copy scanner
				// values.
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
					// The scanned date is read as dd/MM/yy and stored as yyyyMMddHHmmss. A parse
					// failure jumps to the catch after the other fields are already filled.
					dateCreatedOn = new SimpleDateFormat("yyyyMMddHHmmss").format(new SimpleDateFormat("dd/MM/yy").parse(date_purchase));
					mExpenseDate.setText(date_scanner);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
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
			if (mDefaultCurrency.equals("")) {
				mDefaultCurrency = "GBP";
			}
			// The currency is the scanner's "currency_iso" when given, otherwise the default.
			SELECTED_CURRENCY_ID = getIntent().hasExtra("currency_iso") ? getIntent().getStringExtra("currency_iso") : mDefaultCurrency;
			// The scanned image is decoded from the local file named by "IMAGE_URL"; a missing
			// file makes it null.
			FoldersList.expenseImage = BitmapFactory.decodeFile(getIntent().getStringExtra("IMAGE_URL"));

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
			// Update mode reads every stored value from extras; a missing extra keeps the field's
			// initial value.
			mCreateOrUpdate = "UPDATE";
			Intent intent = getIntent();

			// An update sends this receipt_key, since gettingAllFieldData takes "receipt_key" from
			// the Intent.
			if (intent.hasExtra("receipt_key")) {
				receipt_key = intent.getStringExtra("receipt_key");
			}
			if (intent.hasExtra("receipt_uid")) {
				receipt_uid = intent.getStringExtra("receipt_uid");
				mReceiptId = receipt_uid;
			}

			// "RECEIPT_ID" takes priority over "receiptId" for the server id.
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

			// Without a "createdDate" extra, the purchase date is "0".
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

			// Updates always report png as the image format.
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

			// These values feed the fuel amount product computed below.
			totalFuel = fuel_quantity;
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

		// An "imagePath" extra overrides the path in every mode.
		if (getIntent().hasExtra("imagePath")) {
			imagePath = getIntent().getStringExtra("imagePath");
		}
		// Adding shows the list screen's image when one was handed over, otherwise the
		// placeholder. In both cases bitmap is set, and save uses it.
		if (mAction.equals(getString(R.string.add_expense))) {

			// Static handoff from FoldersList; onBackPressed and the back arrow clear it.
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
			// A list read before ImageDownloaderTask saved the files has no name yet; it saves
			// them under the receipt key.
			if (imagePath == null) {
				imagePath = "img" + receipt_key;
			}
			final SharedPreferences prefs = this.getSharedPreferences(
					"MyPrefsFile", Context.MODE_PRIVATE);
			String permanentImagePath = prefs.getString("permanentImagePath",
					"noImg");
			// Local thumbnail path. For example, prefix "/img/" with imagePath "abc" gives
			// "/img/abc_sm.png". If the file does not exist, the thumbnail at the list's
			// IMAGE_URL is downloaded when online.
			String image_name = permanentImagePath + imagePath + "_sm"
					+ ".png";
			if (!new File(image_name).exists()) {
				if (CheckNetwork.isOnline(this)) {
					new ImageDownloaderTask(mAddReceipt, progress_view_add_image)
							.execute(getIntent().getStringExtra("IMAGE_URL"));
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

		// Any fuel type other than "P" (ignoring case) highlights diesel.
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

		// For example, rate "1.5" and quantity "40" give amount "60.0". With add's defaults, "0"
		// and "0", the result is "0.0".
		if (rate != null && rate.length() > 0 && totalFuel != null
				&& totalFuel.length() > 0) {
			amount = new StringBuilder().append(
					Double.parseDouble(rate) * (Double.parseDouble(totalFuel)))
					.toString();
		}

		// Each setText fires that field's watcher as well; the explicit amount written last is
		// what remains shown.
		mExpenseFuelRate.setText(String.format("%.2f",
				Double.parseDouble(rate_Values)));
		mExpenseFuelTotal.setText(String.format("%.2f",
				Double.parseDouble(totalFuel)));
		mExpenseFuelAmount.setText(String.format("%.2f",
				Double.parseDouble(amount)));

		// Read by FolderOpenAction to send a first expense back to the expense list.
		if (getIntent().hasExtra("isNewFolder")) {
			isNewFolder = getIntent().getBooleanExtra("isNewFolder", false);
		}

		// Checkbox tags are set from the "0"/"1" flags here and are the state that every later
		// toggle and gettingAllFieldData read.
		if (is_synced.equals("0")) {
			mCheckboxSync.setTag("Uncheck");
			mCheckboxSync.setImageResource(R.drawable.no);
		} else {
			mCheckboxSync.setTag("Check");
			mCheckboxSync.setImageResource(R.drawable.yes);
		}

		// The fuel rows lay10 to lay14 follow is_fuel, just as the cb_isfuel click does.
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

		// The VAT rows follow vat_qualified, just as the qualifying click does.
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

		// Approved receipts hide the line-item plus button; the save button starts hidden in both
		// cases.
		if (is_approved.equals("1")) {

			imageViewPlus.setVisibility(View.INVISIBLE);
			ctextview_save.setVisibility(View.GONE);
		} else {
			imageViewPlus.setVisibility(View.VISIBLE);
			ctextview_save.setVisibility(View.GONE);
		}

		// Any status other than "0", including "3", shows the approval checkbox as checked.
		if (is_approved.equals("0")) {
			mCheckboxApproval.setTag("Uncheck");
			mCheckboxApproval.setImageResource(R.drawable.no);
		} else {
			mCheckboxApproval.setTag("Check");
			mCheckboxApproval.setImageResource(R.drawable.yes);
		}

		// The amount-from-fuel checkbox always starts off.
		mCheckboxAmountReceipt.setTag("Uncheck");
		mCheckboxAmountReceipt.setImageResource(R.drawable.no);

		// Records a scanned image in preferences for other screens to read.
		if (getIntent().getBooleanExtra("IsScannedImage", false)) {
			this.editor.putBoolean("isScannedImage", true);
			this.editor.commit();
		}

		// Only qualifying receipts show the stored VAT values; a bad percentage leaves that field
		// empty.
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

		// The Action string is copied into mCreateOrUpdate, replacing the "UPDATE" set earlier.
		mAddedFolderName = folder_name;
		mCreateOrUpdate = mAction;
		// The merchant is set twice, and billstore wins. When adding, billstore is null, so the
		// field ends empty instead of showing store_name's default "0".
		mMechantName.setText(store_name);
		// TOTAL is the stored or scanned amount and is shown with two decimals.
		if (TOTAL != null && TOTAL.trim().length() > 0) {
			mExpenseCurrency.setText(String.format("%.2f",
					Double.parseDouble(TOTAL)));
		}
		// Character count of the amount after it has been set.
		len_et_editAmount = mExpenseCurrency.length();
		// Overwrites the store_name value written just above.
		mMechantName.setText(billstore);
		mExpnseDescription.setText(item_name);

		// A user whose "is_businessuser" is "0" always saves with approval "0", and the approval
		// rows are hidden.
		if(is_businessuser.equals("0")){
			is_approved = "0";
			findViewById(R.id.approvaltaglayout).setVisibility(View.GONE);
			findViewById(R.id.lay7).setVisibility(View.GONE);
		}
		
		// The status banner follows is_approved: "0" hides it, "1" shows approved and hides save,
		// "2" shows rejected, and "3" shows waiting.
		ImageView ApprovalImage = (ImageView) findViewById(R.id.imageView_waiting_icon);
		TextView Approvaltxt = (TextView) findViewById(R.id.text_accepted);
		Approvaltxt.setFilters(new InputFilter[] { new InputFilter.AllCaps() });

		// normal user
		if (is_approved.equals("0")) {
			// Nothing is shown for status "0".
			Approvaltxt.setText("");
			findViewById(R.id.approvaltaglayout).setVisibility(View.GONE);
		}

		// approved
		else if (is_approved.equals("1")) {
			// Save is hidden but keeps its place in the layout.
			mSave.setVisibility(View.INVISIBLE);
			if (approved_by_name.length() > 0) {
				Approvaltxt.setText("Approved by " + approved_by_name);
			} else {
				Approvaltxt.setText("Approved ");
			}

			ApprovalImage.setImageResource(R.drawable.a);
		} else if (is_approved.equals("2")) {

			// Rejection text combines the approver's comment and name when a name is given.
			if (approved_by_name.length() > 0) {
				Approvaltxt.setText(approved_comments + "/" + "Rejected by "
						+ approved_by_name);
			} else {
				Approvaltxt.setText("Rejected");
			}
			ApprovalImage.setImageResource(R.drawable.reject);
		}

		else if (is_approved.equals("3")) {
			// The default status for new expenses lands here.
			Approvaltxt.setText("waiting for approval");
			ApprovalImage.setImageResource(R.drawable.waiting_icon);
		}

		// Line items are loaded only when the screen was not opened from satellite buttons 1 to 3.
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
				// and the outer catch shows today instead.
				formatter = new SimpleDateFormat("yyyyMMddHHmmss");
				try {
					date = formatter.parse(dateCreatedOn);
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
				mExpenseDate.setText(new StringBuilder().append(mDay)
						.append("/").append(mMonth + 1).append("/").append(mYear).toString());

				Date date = new Date();
				SimpleDateFormat DesiredFormat = new SimpleDateFormat(
						"yyyyMMddHHmmss");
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

			// The category whose id matches SELECTED_CATEGORY_ID is shown. An id missing from the
			// list gives index −1, get throws, and the field is left as it was.
			mCategoryList = mDatabase.getAllCategories();

			if (mCategoryList.size() > 0) {

					categoryNameList = mCategoryList.get(1);
					categoryIdList = mCategoryList.get(0);
					// The null check only catches a null name stored at a matching index.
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

			// Bank names and ids are rebuilt in step, so the same position in both lists refers to
			// one account.
			bankaccount_List = new ArrayList<String>();
			bankaccountid_List = new ArrayList<String>();

			// The static list is restored from the serialized preference when empty and shared
			// with other screens.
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

			// An unknown id gives index −1, so get throws and the field keeps its text.
			String bankaccountName = bankaccount_List.get(bankaccountid_List.indexOf(SELECTED_BANKACCOUNT_ID));
			if(bankaccountName != null)
			{
				mExpensePaymentBankAccount.setText(bankaccountName);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			// Same id-to-name lookup for the payment method; with an empty table, "No Payment
			// Methods" is shown.
			mPaymentList = mDatabase.getAllPayments();
			System.out.println("mPaymentList==="+ mPaymentList.size());
			System.out.println("SELECTED_PAYMENT_ID==="+ SELECTED_PAYMENT_ID);

			if (mPaymentList.size() > 0) {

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
			// Same lookup for the billable project; with an empty table, "No Projects" is shown.
			client_project_list = mDatabase.getAllClientProjects();

			try {

				Log.e("size==", "" + client_project_list.size());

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
		// Runs last, once the merchant, amount and description fields have all been filled.
		torvivelData();
	}

	/**
	 * Posts a currency conversion and writes the result into the views it was given. The same task
	 * serves the header form and the line-item form.
	 */
	class Conver_Amount extends AsyncTask<String , String, String>
	{
		TextView textView_amount;
		TextView textView_currency;
		TextView netExpanse;
		TextView vatPercent;
		TextView vatAmount;
		CustomText ctextView_convert;
		/**
		 * success stays 0 unless the server replies, so a network failure changes nothing on
		 * screen.
		 */
		int success;
		ProgressDialog progressDialog;
		String rResponceMessage;
		String amount="";

		/**
		 * The views are passed in so that one task can update either the header fields or the
		 * line-item fields.
		 */
		public Conver_Amount(TextView textView_amount,CustomText ctextView_convert,TextView textView_currency,TextView netExpanse,TextView vatPercent,TextView vatAmount) {
			this.textView_amount=textView_amount;
			this.ctextView_convert=ctextView_convert;
			this.textView_currency=textView_currency;
			this.netExpanse=netExpanse;
			this.vatPercent=vatPercent;
			this.vatAmount=vatAmount;
		}

		@Override
		protected String doInBackground(String... params)
		{
			SharedPreferences spx = PreferenceManager.getDefaultSharedPreferences(ReceiptDetails.this);
			String url = spx.getString("app_url",null);
			// Positions of the source currency, target currency and amount in the execute
			// arguments.
			int frm = 0,too=1,amt=2;

			// Same root/data envelope as gettingAllFieldData, with data holding from, to and
			// amount.
			JSONObject jsn = new JSONObject();
			JSONObject root = new JSONObject();
			JSONObject data = new JSONObject();

			try {
				String amount_convert = params[amt];
				if(amount_convert.contains(","))
				{
					amount_convert = amount_convert.replace(",", "");
				}
				data.put("from",params[frm]);
				data.put("to", params[too]);
				data.put("amount",amount_convert);
				root.put("appversion", "5");
				root.put("appid", "com.zaltavel.torvivel.android");
				root.put("appname","Torvivel");
				root.put("auth_key", spx.getString("AUTH_KEY",""));

				root.put("data", data);
				jsn.put("root", root);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Form-encoded POST with "method=convert_currency" and the JSON as "data", sent to the
			// "app_url" preference.
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("method", "convert_currency"));
			nameValuePairs.add(new BasicNameValuePair("data", jsn.toString()));
			Log.e("Url in Folder Class",url);
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			try
			{
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				HttpEntity httpentity = httpclient.execute(httppost).getEntity();

				if (httpentity != null) {
					InputStream inputstream = httpentity.getContent();
					JsonParser jparser = new JsonParser();
					JSONObject json = jparser.jsonParser(inputstream);
					inputstream.close();

					JSONObject rootjson = json.getJSONObject("root");
					Log.e("rootjson FolderList class", rootjson+"");
					// The reply is expected at root.status, root.message and root.amount; a
					// missing key throws and is logged.
					success = rootjson.getInt("status");
					rResponceMessage = rootjson.getString("message");
					amount = rootjson.getString("amount");
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Created in onPreExecute, which always runs before onPostExecute.
			progressDialog.dismiss();

			// Status 1 means converted and −2 means the login is no longer valid; any message is
			// shown as a toast in every case.
			if(success == 1)
			{
				// After conversion, the label shows the user's default currency, not the target
				// that was picked.
				String currency_type = prefs.getString("user_default_currency", null);
				textView_currency.setText(currency_type);
				ctextView_convert.setVisibility(View.GONE);
				textView_amount.setText(amount);
				// Only the header's from and to are cleared; the line-item from_line is left
				// unchanged.
				from=null;
				to=null;
				
				// The VAT rate is "active_vat_percentage", or the percentage field's current text
				// when that key is missing.
				String[] line_vat_array = showVat(amount,Double.parseDouble(prefs.getString("active_vat_percentage", vatPercent.getText().toString())));

				vatAmount.setText(String.format("%.2f",Double.parseDouble(line_vat_array[0])));
				netExpanse.setText(String.format("%.2f",Double.parseDouble(line_vat_array[1])));
				vatPercent.setText(String.format("%.2f",Double.parseDouble(line_vat_array[2])));
				
			}else if(success==-2){
				// Sends the user to login with the failure extras, clearing this screen from the
				// stack.
				Intent i = new Intent(ReceiptDetails.this,ActivityLogin.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				i.putExtra("loginfailure", "loginfail");
				i.putExtra("login_status","-2");
				startActivity(i);

			}
			if(rResponceMessage!=null&&rResponceMessage.trim().length()>0){
				Toast.makeText(getApplicationContext(),rResponceMessage, Toast.LENGTH_SHORT).show();

			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// An indeterminate "Please wait ..." dialog shows while the request runs.
			progressDialog = ProgressDialog.show(ReceiptDetails.this, "", "Please wait ...", true);
		}

	}

	/**
	 * Downloads an image from a URL into the given view and shows the add-image spinner meanwhile.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;

		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
		}

		@Override
		protected void onPreExecute() {
			progress_view_add_image.setVisibility(View.VISIBLE);
		}
		/**
		 * Any error leaves mIcon11 null, and onPostExecute then sets a null bitmap, clearing the
		 * view.
		 */
		@Override
		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Bitmap mIcon11 = null;
			try {
				InputStream in = new URL(urldisplay).openStream();
				mIcon11 = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mIcon11;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			bmImage.setImageBitmap(result);
			progress_view_add_image.setVisibility(View.GONE);
		}
	}

	/**
	 * Downloads the full receipt image for the zoom overlay.
	 */
	class LoadImage extends AsyncTask<String, String, Bitmap> {
		ProgressDialog dailog; 
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			dailog = ProgressDialog.show(ReceiptDetails.this, "", "zooming...");
		}

		/**
		 * Timeouts are 7 s to connect and 10 s between reads.
		 */
		protected Bitmap doInBackground(String... args)
		{
			try {
				HttpParams httpParameters = new BasicHttpParams();
				// Set the timeout in milliseconds until a connection is established.
				int timeoutConnection = 7000;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT) 
				// in milliseconds which is the timeout for waiting for data.
				int timeoutSocket = 10000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				HttpClient client = new DefaultHttpClient(httpParameters);
				HttpResponse response = client.execute(new HttpGet(args[0]));
				HttpEntity entity = response.getEntity();
				// Read response data into buffer
				InputStream imageContentInputStream = entity.getContent();
				if (imageContentInputStream != null) 
				{
					// The result is stored in the activity's bitmap field, so the next add_receipt
					// click shows it without downloading, and saving treats it as the receipt
					// image.
					bitmap = BitmapFactory.decodeStream(new BufferedInputStream(
							imageContentInputStream));
					return bitmap;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// On any error, the previous bitmap is returned unchanged.
			return bitmap;
		}

		/**
		 * The zoom view changes only when a bitmap is available.
		 */
		protected void onPostExecute(Bitmap bitmap) { 
			dailog.dismiss();
			if (bitmap != null) 
			{
				try {
					imageView_receipt_zoom.setImageBitmap(bitmap);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Turns off long-press and text selection, which removes the copy and paste actions on that
	 * field.
	 */
	public void copyPasteDisable(EditText editTxt){
		editTxt.setLongClickable(false);
		editTxt.setTextIsSelectable(false);
	}

	/*
	 * Holds the views of one receipt line-item row.
	 */
	public class Viewholder {
		/**
		 * Row views cached in each row's tag by Adapterclass.init.
		 */
		public TextView tv_itemAmount, tv_itemName, tv_itemId;
	}

	/*
	 * Class to manage Line Item in server
	 */
	class ManageLineItem extends AsyncTask<String, String, String> {

		/**
		 * success stays 0 unless the server answers, and onPostExecute skips all local changes in
		 * that case.
		 */
		int success,pos;

		ProgressDialog progressDialog;
		String rResponceMessage;

		/**
		 * Everything it sends is read from the activity's shared fields when it runs, not captured
		 * at construction.
		 */
		public ManageLineItem() {}

		@Override
		protected String doInBackground(String... params) {
			// The line's VAT flag is "1" only when the switch's tag is exactly "Check".
			if (imageView_vat_switch.getTag().equals("Check")) {
				vat_qalified_line = "1";
			} else {
				vat_qalified_line = "0";
			}
			JSONObject data = null;
			SharedPreferences spx = PreferenceManager
					.getDefaultSharedPreferences(ReceiptDetails.this);
			// The request goes to the "app_url" preference.
			String url = spx.getString("app_url", null);
			try {
				JSONObject jsn = new JSONObject();
				JSONObject root = new JSONObject();
				data = new JSONObject();
				// The item uid depends on the action: an update uses LineItemReciepId, a delete
				// uses params[0] with is_deleted "1", and an add sends "".
				data.put("receipt_uid", mReceiptId);
				if (lineitem_action == action_update) {
					data.put("receipt_item_uid", LineItemReciepId);
					data.put("is_deleted", "0");
				} else if (lineitem_action == action_delete) {
					data.put("receipt_item_uid", params[0]);
					data.put("is_deleted", "1");
				} else {
					data.put("receipt_item_uid", "");
					data.put("is_deleted", "0");
				}
				// The item currency is always the user's default currency, not the line's picked
				// currency.
				String currency_type = prefs.getString("user_default_currency", null);
				data.put("currency_id", currency_type);
				data.put("item_name", DESCRIPTION);
				data.put("amount", AMOUNT);
				data.put("vat_qualified", vat_qalified_line);
				data.put("vat_percentage", PERCENTAGE);
				data.put("vat_amount", VAT_AMOUNT);
				data.put("net_expense", VAT_NET_EXPENSE);
				// Maps 2 to 0 and leaves any other value unchanged.
				Is_Delete=Is_Delete==2?0:Is_Delete;

				// Same root envelope as the other requests, using the "AUTH_KEY" preference.
				root.put("appversion", "5");
				root.put("appid", "com.zaltavel.torvivel.android");
				root.put("appname", "Torvivel");
				root.put("auth_key",spx.getString("AUTH_KEY", ""));

				root.put("data", data);
				jsn.put("root", root);
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				// The server method name comes from the manage_lineitem string resource.
				nameValuePairs.add(new BasicNameValuePair("method",getString(R.string.manage_lineitem)));
				nameValuePairs.add(new BasicNameValuePair("data", jsn.toString()));
				Log.e("Url in connection class", url);
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);
				try {
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
					HttpEntity httpentity = httpclient.execute(httppost).getEntity();

					if (httpentity != null) {
						InputStream inputstream = httpentity.getContent();
						JsonParser jparser = new JsonParser();
						JSONObject json = jparser.jsonParser(inputstream);
						inputstream.close();

						JSONObject rootjson = json.getJSONObject("root");
						Log.e("rootjson in ReceiptDetail class LineItems Add Responce",
								rootjson + "");
						// The reply is expected at root.status, root.message and
						// root.receipt_item_id; a missing key throws and falls to the catch.
						success = rootjson.getInt("status");
						rResponceMessage = rootjson.getString("message");
						// The server's item id replaces the uid in data, so the local table gets
						// the id the server assigned.
						Line_receipt_item_id = rootjson.getString("receipt_item_id");
						data.put("receipt_item_uid", Line_receipt_item_id);
						data.put("currency_id", currency_type);

						Log.e("data in tast ", data.toString());

						// onPostExecute receives this JSON and passes it to the database calls.
						return data.toString();

					}
				}

				catch (Exception e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Reached when the request fails; it returns the request data, but success is still 0,
			// so onPostExecute changes nothing locally.
			return data.toString();

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();

			// Any server message is shown, whatever the status.
			if(rResponceMessage!=null&&rResponceMessage.trim().length()>0){
				Toast.makeText(ReceiptDetails.this, rResponceMessage, Toast.LENGTH_SHORT).show();

			}

			// On success, delete and update both call delUserReceipt_Items and an add calls
			// insertUserReceipt_Items; each then reloads the list.
			if (success == 1) {
				if (lineitem_action == action_delete) {
					try {
						mDatabase.delUserReceipt_Items(result);
					} catch (Exception e) {
						e.printStackTrace();
					}

					loadReceiptItems();
				} else if (lineitem_action == action_update) {
					// The update path also calls delUserReceipt_Items with the returned JSON
					// before reloading.
					try {
						mDatabase.delUserReceipt_Items(result);
					} catch (Exception e) {
						e.printStackTrace();
					}

					loadReceiptItems();
				} else {
					// An insert failure is logged, and the list is reloaded anyway.
					try {
						mDatabase.insertUserReceipt_Items(result);
					} catch (Exception e) {
						e.printStackTrace();
					}
					loadReceiptItems();
				}

			}else if(success==-2){
				Intent i = new Intent(ReceiptDetails.this,ActivityLogin.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				i.putExtra("loginfailure", "loginfail");
				i.putExtra("login_status","-2");
				startActivity(i);

			}
		}

		/**
		 * A modal "Please wait ..." dialog shows while the request runs.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(ReceiptDetails.this, "",
					"Please wait ...", true);
		}
	}

	/**
	 * Shows each line item's name and amount with the currency symbol.
	 */
	public class Adapterclass extends BaseAdapter {
		LayoutInflater layoutinflater;
		/**
		 * Replaced in the constructor by the caller's list, the same object as ListLineItemdata,
		 * so clearing that list empties these rows too.
		 */
		ArrayList<LineItemData> ListAdpLineItemdata = new ArrayList<LineItemData>();
		Context con;
		public Adapterclass(
				ArrayList<LineItemData> ListAdpLineItemdata, Context context) {
			this.ListAdpLineItemdata = ListAdpLineItemdata;
			layoutinflater = LayoutInflater.from(context);
			con = context;

			Log.e("size====", "" + ListAdpLineItemdata.size());

		}
		/**
		 * The row count is the size of the shared list.
		 */
		@Override
		public int getCount() {
			return ListAdpLineItemdata.size();
		}

		/**
		 * Always returns null and id 0; click handlers read ListLineItemdata by position instead.
		 */
		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int postion, View convertView, ViewGroup parent) {
			Viewholder viewholder;
			// A new row view gets its holder stored in its tag; a recycled view reuses that
			// holder.
			if (convertView == null) {
				convertView = layoutinflater.inflate(
						R.layout.customlineitemlistlayout, null);
				viewholder = init(convertView);
				convertView.setTag(viewholder);
			} else {
				viewholder = (Viewholder) convertView.getTag();
			}
			viewholder.tv_itemName.setText(ListAdpLineItemdata.get(postion)
					.getItem_name());
			// Sets the default locale for the whole process to UK on every row, because getSymbol
			// below uses the default locale.
			Locale.setDefault(Locale.UK);
			// The row's currency must be a valid ISO 4217 code, otherwise Currency.getInstance
			// throws.
			Currency currencyObj = Currency.getInstance(ListAdpLineItemdata.get(postion).getCurrency_id());
			String currency_symbol = currencyObj.getSymbol();
			// A symbol of "Rs." is replaced with the app's indian_currency_symbol string.
			if(currency_symbol.equals("Rs."))
			{
				viewholder.tv_itemAmount.setText(getResources().getString(R.string.indian_currency_symbol)+" "+String.format("%.2f",Double.parseDouble(ListAdpLineItemdata.get(postion).getAmount())));
			}
			else
			{
				viewholder.tv_itemAmount.setText(currency_symbol+" "+String.format("%.2f",Double.parseDouble(ListAdpLineItemdata.get(postion).getAmount())));
			}
			return convertView;
		}

		/**
		 * Only the name and amount views are looked up.
		 */
		public Viewholder init(View view) {
			Viewholder viewholder = new Viewholder();

			viewholder.tv_itemName = (TextView) view.findViewById(R.id.lineitemname);
			viewholder.tv_itemAmount = (TextView) view.findViewById(R.id.lineitemcurrency_rupee);

			return viewholder;
		}

	}
	/**
	 * Hides the soft keyboard using the given view's window token.
	 */
	private void hideKeyboard(View view) {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(view.getWindowToken(),
				InputMethodManager.RESULT_UNCHANGED_SHOWN);
	}
	/**
	 * Uses the focused view's token; with no focus there is nothing to hide.
	 */
	private void hideKeyboard() {   
		// Only hide when a view has focus
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.RESULT_UNCHANGED_SHOWN); 
		}
	}

	public void torvivelData(){

		String merchantname=mMechantName.getText().toString().trim();
		String currency=mExpenseCurrency.getText().toString().trim();
		String desc=mExpnseDescription.getText().toString().trim();

		char[] ch=merchantname.toCharArray();
		char[] dec = desc.toCharArray(); 
		char[] cur = currency.toCharArray();
		if(merchantname.length()>0){

			// Only the first character is checked; a mark anywhere else stays.
			if(ch[0]=='\ufeff'){

				// Copies every character after the mark. Setting the amount this way also fires
				// its VAT watcher.
				String temp=new String(ch,1,ch.length-1);
				mMechantName.setText(temp);
			}


		}
		if(currency.length()>0){

			if(cur[0]=='\ufeff'){

				String temp=new String(cur,1,cur.length-1);
				mExpenseCurrency.setText(temp);
			}


		}
		if(desc.length()>0){

			if(dec[0]=='\ufeff'){

				String temp=new String(dec,1,dec.length-1);
				mExpnseDescription.setText(temp);
			}


		}

	}
}
