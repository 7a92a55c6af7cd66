/*
 * Shows one expense read-only and sends an accept or reject decision for it to the server.
 * onCreate reads nearly every value from intent extras to fill the header, the payment, VAT, fuel
 * and billable panels and the receipt image. It then calls loadReceiptItems, which fills a swipe
 * list with line items from the local DatabaseHelper. onClick handles the taps of every view
 * registered with this activity: tab switching, receipt zoom through LoadImage, side-menu
 * navigation back to FoldersList, and accept or reject. Accept and reject both set the shared
 * is_approved field before an Approvals task posts it with the comment; on status 1 the local
 * receipt row is deleted and the approvals list reopens.
 */
package com.torvivel.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.torvivel.CheckNetwork;
import com.torvivel.CircularImageView;
import com.torvivel.FoldersList;
import com.torvivel.adapters.Child;
import com.torvivel.adapters.CurrencyAdapter;
import com.torvivel.adapters.DateListAdapter;
import com.torvivel.adapters.HorizontalListCurrencyAdapter;
import com.torvivel.adapters.InrLIstAdapter;
import com.torvivel.bean.LineItemData;
import com.torvivel.constants.Attributes;
import com.torvivel.database.DatabaseHelper;
import com.torvivel.fonts.CustomEditText;
import com.torvivel.fonts.CustomText;
import com.torvivel.imagezooming.TouchImageView;
import com.torvivel.json.JsonParser;

import brireria.ImageDownloaderTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity behind a sliding side menu that also acts as the click listener for most of its own
 * views, so one onClick switch dispatches on view ids. Much of its state lives in plain fields
 * shared between onCreate, the list listeners, the dialogs and the inner AsyncTasks. The most
 * important are ListLineItemdata, bitmap, IMAGE_URL, mReceiptId and is_approved, which must hold
 * the right values before the code that reads them runs.
 */
public class ApprovalsDetail_Activity extends SlidingFragmentActivity implements View.OnClickListener {

    String key1;
    Intent startIntent;
    protected Fragment mFrag;
    boolean checkListVisible = true;

    static String timeStamp = "";
    static String selectedfoler = "";
    static String selectedreciept = "";
    /**
     * Resource ids are copied into named constants so that onClick can use some of them, such as
     * IMAGE_DATE and CHECKBOX_AMOUNT_RECEIPT, as case labels next to plain R.id values. IMAGE_DATE
     * and IMAGE_CATEGORY hold the same ids as R.id.expense_date and R.id.expense_category, so a
     * tap on those views is matched by whichever label the switch lists.
     */
    private static final int PAYMENT = R.id.payment;
    private static final int VAT = R.id.vat;
    private static final int FUEL = R.id.fuel;
    private static final int BILLABLE = R.id.billable;
    private static final int CHECKBOX_SYNC = R.id.cb_sync;
    private static final int CHECKBOX_APPROVAL = R.id.cb_approval;
    private static final int CHECKBOX_ISFUEL = R.id.cb_isfuel;
    private static final int CHECKBOX_ISPAID = R.id.cb_ispaid;
    private static final int CHECKBOX_QUALIFYING = R.id.cb_qualifying;
    private static final int CHECKBOX_AMOUNT_RECEIPT = R.id.cb_amount_receipt;
    private static final int ADD_RECEIPT = R.id.add_receipt;
    private static final int IMAGE_CATEGORY = R.id.expense_category;
    private static final int IMAGE_CURRENCY = R.id.image_currncy;
    private static final int IMAGE_CURRENCY_CONVERTER = R.id.image_currncy_converter;
    private static final int IMAGE_DATE = R.id.expense_date;
    static RelativeLayout mLayoutMenu;


    View view_payment;
    View view_vat;
    View view_fuel;
    View view_billable;

    /**
     * Set back to 1 each time a line-item row is opened in the detail panel.
     */
    int check_layouts = 1;
    int check_List_visibility = 1;
    int check_convert_visibilty = 1;
    int mYear;
    int mMonth;
    int mDay;
    Date gmtDate = null;
    Calendar mCalender = Calendar.getInstance();
    Calendar dateandtime;
    int mItemYear = 0;
    int mItemMonth = 0;
    int mItemDay = 0;

    CircularImageView mAddReceipt;
    TextView mExpensePaymentBankAccount;
    EditText mCurrency;
    EditText mDesc;
    TextView mImageCurrency;
    ImageView mImageCategory;
    ImageView mImageDate;

    EditText mExpenseVatPercentage;
    EditText mExpenseVatAmount;
    EditText mExpnseVatNetExpense;

    String mReceiptId;
    String mSelectedFolder = "";
    String mDefaultCurrency = "";
    String mCreateOrUpdate = "";
    String mAddedFolderName = "";
    String mAction = "";

    int sync = 0;
    int Is_Delete = 0;
    int len_et_editAmount;
    int len_et_editStore;
    ArrayList<ArrayList<String>> mCategoryList = new ArrayList<ArrayList<String>>();
    ArrayList<String> mCurrencyList = new ArrayList<String>();
    ArrayList<ArrayList<String>> client_project_list = new ArrayList<ArrayList<String>>();
    ArrayList<ArrayList<String>> mPaymentList = new ArrayList<ArrayList<String>>();
    /**
     * Line items of the open receipt. loadReceiptItems points this field at a fresh database list
     * and hands that same list to the adapter. The swipe and item-click listeners index it by row
     * position, so it must stay the list the adapter shows, or a tapped position would read the
     * wrong row or go out of range.
     */
    ArrayList<LineItemData> ListLineItemdata = new ArrayList<LineItemData>();

    CustomEditText mExpenseDate;
    CustomText mExpenseCategory;
    TextView billable_project;
    CustomEditText mExpnseDescription;
    CustomEditText mExpenseCurrency;
    CustomEditText mMechantName;

    String[] month_Array = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October",
            "November", "December"};
    String defaultCurrency;
    boolean checkvatSwitch = true;
    boolean checkvatSwitch1 = true;

    TextView paymentmethod;
    String user_id;

    Dialog dailog_obj;
    ListView listView_year, listView_month, listView_day, listView_date_picker;
    ArrayList<String> year_List, month_List, day_List;
    ArrayList<Child> dateList;
    DateListAdapter dayListAdapter, monthListAdapter, yearListAdapter;
    HorizontalListCurrencyAdapter horizontalListAdapter;
    HorizontalListView horizontal_listview;
    InrLIstAdapter inrAdapter1, inrAdapter2;
    String from;
    String user_currency_id;
    CustomText ctextview_petrol, ctextview_diesel, ctextview_save, ctextView_convertInr;
    String admin_name, admin_folder, rate = "0", totalFuel = "0";
    String petrol_rate, diesel_rate;
    TextView textView_InrCurrency1, textView_InrCurrency2;
    CustomText textView_right_save;
    ImageView imageView_menu, imageViewPlus;
    TextView textView_inr_menu;
    CustomText imageView_convertInr;
    String to;
    LinearLayout linear_slide_data_holder, linear_main_converter_layout;
    EditText mLine_amount, mLine_vat_percent, mLine_netexpense, mLine_vat_amount_, mline_des;
    LinearLayout lay_percent, lay_amount, lay_net_expense;
    String category_name, project_name, bank_account, payment_method, client_name;
    ImageView imageView_vat_switch;
    String active_vatPercentage = "";
    RelativeLayout linear_firstViewLayout;
    LinearLayout linear_net_expanse_layout, linear_vat_amount_layout, linear_vat_percent_layout, linear_layout_date;
    SwipeMenuListView swipe_listview;
    ImageView bank_account_ListImage, payment_method_ListImage;
    ImageView billable_projectimage;
    LinearLayout mBillableDetails, mVatDetails, mPaymentDetails;
    Button mPayment;
    Button mVat;
    Button mFuel;
    Button mBillable;
    Button mAccept;
    Button mReject;
    ImageView imageview_back;
    String userId;
    String userFolder;
    /**
     * Null until onCreate assigns it. setSlider, loadReceiptItems and the line-item click all read
     * it, so it must be set before any of them runs.
     */
    SharedPreferences prefs = null;
    Double gst_percentage;
    Double new_gstRate;
    EditText mExpenseFuelRate;
    EditText mExpenseFuelTotal;
    EditText mExpenseFuelAmount;
    SharedPreferences.Editor editor;
    String currency_Id;
    String payment_id;
    String project_id;
    String category_Id;
    String receiptId;
    String receiptId_fromresponse;
    String receipt_item_id;
    String receipt_currency;
    String amount;
    String currencySymbol;
    String data_updateData;
    String net_expense;
    String date_from_result;
    String parsedDate;
    String comments;
    ImageView imageView_cross;
    String stringfuel_type = "P";
    TouchImageView imageView_receipt_zoom;
    ScrollView mScrollViewInside;
    ScrollView mScrollViewOutside;
    String vatqualify = "0";
    String is_synced = "0", vatamount = "0", vatpercentage = "", netexpense;
    String isSynced;
    ImageView mCheckboxSync;
    String isApproved = "0";
    String is_approved;
    /**
     * Each of these starts as "0", so a later equals check on is_fuel works even when the intent
     * carries no is_fuel extra.
     */
    String fuel_rate = "0", fuel_quantity = "0", fuel_amount = "0", bank_account_id = "0", is_fuel = "0";
    String is_processed = "0";
    /**
     * Unlike vatqualify and is_fuel, this field has no default. onCreate compares it with "0"
     * right after the optional extra read, so the is_paid extra must be present when the activity
     * starts.
     */
    String is_paid;
    ImageView mCheckboxApproval;
    ImageView mCheckboxIsPaid;
    ImageView mCheckboxIsfuel;
    ImageView mCheckboxQualifying;
    ImageView mCheckboxAmountReceipt;
    FoldersList act;
    LinearLayout mCurrencyConverter;
    RelativeLayout relative_image_zoom_layout;
    TextView imageView_inr_new;
    TextView imageView_convertInr_new;
    CustomText ctextView_convertInr_new;
    CustomText Line_Convertcurrency_inr1, Line_Convertcurrency_inr2;
    String Line_receipt_item_id, DESCRIPTION, temp_amount, AMOUNT, VAT_AMOUNT, VAT_NET_EXPENSE, PERCENTAGE, Currency_Id_Line, LineItemReciepId;
    String vat_percentage;
    String vat_amount;
    String itemName;
    String billId;
    String billKey;
    String billStore = "";
    String billAmount = "";
    String billDate = "";
    String imageName;
    String image_original;
    String imgUrl;
    CustomText customtextView_sepenses, customtextView_mileage, customtextView_help, customtextView_setting, customtextView_approved;
    ImageView imageview_expenses, imageview_mileage, imageview_help, imageview_setting, imageview_approve;
    LinearLayout linear_expense_layout, linear_mileage_layout, linear_setting_layout, linear_help_layout, linear_approved_layout;
    Uri imageUri;
    final int PDFFILE_RESULT_CODE = 1;
    final int CAMERAFILE_RESULT_CODE = 2;
    Uri fileUri;
    File mCameraImagePath;
    String file_path = "";
    String isIntegrated, integration_partnerName;
    String vat_qalified_line = "0";
    /**
     * Formatter patterns kept as fields. The date shown in onCreate is parsed and formatted with
     * local SimpleDateFormat objects instead of these.
     */
    SimpleDateFormat m_sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
    @SuppressLint("SimpleDateFormat")
    SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat systemDateFormat = new SimpleDateFormat();
    String SELECTED_CATEGORY_ID = "0";
    String SELECTED_PROJECT_ID = "0";
    String SELECTED_PAYMENT_ID = "0";
    String SELECTED_BANKACCOUNT_ID = "0";
    String SELECTED_CURRENCY_ID = "0";
    String SELECTED_FUEL_TYPE = "P";
    String mainImage_path;
    /**
     * Becomes true the first time loadReceiptItems runs without a RECEIPT_ID extra, and stays true
     * after that.
     */
    Boolean isShown_message = false;
    ArrayList<String> categoryNameList;
    ArrayList<String> categoryIdList;
    ArrayList<String> paymentNameList;
    ArrayList<String> paymentIdList;
    ArrayList<String> projectNameList;
    ArrayList<String> projectIdList;
    ArrayList<String> bankaccount_List;
    ArrayList<String> bankaccountid_List;
    ArrayList<ArrayList<String>> receipt_list_items = new ArrayList<ArrayList<String>>();
    Bitmap bitmap;

    int itemYear = 0;
    int itemMonth = 0;
    int itemDay = 0;
    int deleted_index;

    /**
     * Built when the activity object is created, with the activity itself as its context.
     * loadReceiptItems reads line items through it, and a successful Approvals response deletes
     * the receipt row through it.
     */
    DatabaseHelper mDatabase = new DatabaseHelper(this);
    SimpleDateFormat systemTime_format = new SimpleDateFormat();
    SimpleDateFormat serverDate_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat systemDate_format = new SimpleDateFormat();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must run before any findViewById below. prefs must be assigned before
        // setSlider, because setSlider reads the user level and plan from it.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_approvals_detail);
        startIntent = getIntent();
        prefs = PreferenceManager.getDefaultSharedPreferences(ApprovalsDetail_Activity.this);
        // Writes "folderFragment" into the static Attributes.currentListName before the screen is
        // built, so this value is shared with every other class that reads that field.
        Attributes.currentListName = "folderFragment";
        setSlider();

        // Looks up the tab buttons, their underline views and the header fields. Some views are
        // looked up twice further down; the later lookups return the same views.
        mPayment = (Button) findViewById(PAYMENT);
        mVat = (Button) findViewById(VAT);
        mFuel = (Button) findViewById(FUEL);
        mBillable = (Button) findViewById(BILLABLE);
        view_payment = findViewById(R.id.view_payment);
        view_vat = findViewById(R.id.view_vat);
        view_fuel = findViewById(R.id.view_fuel);
        view_billable = findViewById(R.id.view_billable);
        relative_image_zoom_layout = (RelativeLayout) findViewById(R.id.relative_image_zoom_layout);
        imageView_cross = (ImageView) findViewById(R.id.imageView_cross);
        imageView_receipt_zoom = (TouchImageView) findViewById(R.id.imageView_receipt_zoom);
        mMechantName = (CustomEditText) findViewById(R.id.et_merchant_name);
        mExpenseDate = (CustomEditText) findViewById(R.id.expense_date);
        mExpenseCurrency = (CustomEditText) findViewById(R.id.expensecurrency);
        mExpnseDescription = (CustomEditText) findViewById(R.id.expnse_desc);
        mAddReceipt = (CircularImageView) findViewById(R.id.add_receipt);
        mBillableDetails = (LinearLayout) findViewById(R.id.billable_details);
        mVatDetails = (LinearLayout) findViewById(R.id.vat_details);
        mPaymentDetails = (LinearLayout) findViewById(R.id.payment_details);
        mScrollViewInside = (ScrollView) findViewById(R.id.scroll_view2);
        mScrollViewOutside = (ScrollView) findViewById(R.id.scroll_view);
        imageview_back = (ImageView) findViewById(R.id.back);
        paymentmethod = (TextView) findViewById(R.id.payment_method_txt);
        billable_project = (TextView) findViewById(R.id.billable_project);
        textView_inr_menu = (TextView) findViewById(R.id.textView_inr_menu);

        mExpenseDate = (CustomEditText) findViewById(R.id.expense_date);
        mExpenseCurrency = (CustomEditText) findViewById(R.id.expensecurrency);
        mSave = (CustomText) findViewById(R.id.savereceipt);

        mMechantName = (CustomEditText) findViewById(R.id.et_merchant_name);
        mExpensePaymentBankAccount = (TextView) findViewById(R.id.expense_payment_bankaccount);

        mExpenseCategory = (CustomText) findViewById(R.id.expense_category);

        mExpenseVatPercentage = (EditText) findViewById(R.id.vat_percentage);
        mExpenseVatAmount = (EditText) findViewById(R.id.vat_amount);
        mExpnseVatNetExpense = (EditText) findViewById(R.id.vat_netexpense);

        textView_right_save = (CustomText) findViewById(R.id.textView_right_cancel);
        mExpenseFuelRate = (EditText) findViewById(R.id.fuel_rate);
        mExpenseFuelTotal = (EditText) findViewById(R.id.fuel_total);
        mExpenseFuelAmount = (EditText) findViewById(R.id.fuel_amount);
        ctextview_petrol = (CustomText) findViewById(R.id.ctextview_petrol);
        ctextview_diesel = (CustomText) findViewById(R.id.ctextview_Diesel);
        // Only "p", in either case, highlights petrol; any other value, or none, highlights
        // diesel.
        if ("p".equalsIgnoreCase(startIntent.getExtras().getString("fuel_type"))) {
            ctextview_petrol.setBackgroundResource(R.drawable.roundleftwhite);
            ctextview_petrol.setTextColor(Color.parseColor("#ffffff"));
            ctextview_diesel.setBackgroundResource(R.drawable.roundtextcornerright);
            ctextview_diesel.setTextColor(Color.parseColor("#000000"));
        } else {
            ctextview_petrol.setBackgroundResource(R.drawable.roundlefttextcorner);
            ctextview_petrol.setTextColor(Color.parseColor("#000000"));
            ctextview_diesel.setBackgroundResource(R.drawable.roundrightcornerwhite);
            ctextview_diesel.setTextColor(Color.parseColor("#ffffff"));
        }
        lay_percent = (LinearLayout) findViewById(R.id.lay_percent);

        lay_net_expense = (LinearLayout) findViewById(R.id.lay_net_expense);
        lay_amount = (LinearLayout) findViewById(R.id.lay_amount);

        mImageCurrency = (TextView) findViewById(IMAGE_CURRENCY);

        mCurrency = (EditText) findViewById(R.id.currency);
        mImageCategory = (ImageView) findViewById(R.id.image_category);

        mImageDate = (ImageView) findViewById(R.id.image_date);

        mCheckboxSync = (ImageView) findViewById(CHECKBOX_SYNC);
        mCheckboxApproval = (ImageView) findViewById(CHECKBOX_APPROVAL);
        mCheckboxIsfuel = (ImageView) findViewById(CHECKBOX_ISFUEL);
        mCheckboxIsPaid = (ImageView) findViewById(CHECKBOX_ISPAID);
        mScrollViewInside = (ScrollView) findViewById(R.id.scroll_view2);
        mScrollViewOutside = (ScrollView) findViewById(R.id.scroll_view);

        mLine_vat_percent = (EditText) findViewById(R.id.txetview_vat_percentage);
        mLine_vat_amount_ = (EditText) findViewById(R.id.txetview_vat_amount);
        mLine_netexpense = (EditText) findViewById(R.id.txetview_net_expanse);
        mLine_amount = (EditText) findViewById(R.id.currency_inr_slide);
        mline_des = (EditText) findViewById(R.id.txetview_desc_slide);
        mLayoutMenu = (RelativeLayout) findViewById(R.id.lay_menu);

        imageView_menu = (ImageView) findViewById(R.id.imageView_menu);
        imageView_convertInr = (CustomText) findViewById(R.id.imageView_convertInr);
        linear_slide_data_holder = (LinearLayout) findViewById(R.id.linear_slide_data_holder);
        linear_main_converter_layout = (LinearLayout) findViewById(R.id.linear_main_converter_layout);
        ctextview_save = (CustomText) findViewById(R.id.ctextview_save);
        ctextView_convertInr = (CustomText) findViewById(R.id.ctextView_convertInr);
        imageViewPlus = (ImageView) findViewById(R.id.imageViewPlus);
        imageViewPlus.setOnClickListener(this);

        linear_firstViewLayout = (RelativeLayout) findViewById(R.id.linear_firstViewLayout);

        mCheckboxAmountReceipt = (ImageView) findViewById(CHECKBOX_AMOUNT_RECEIPT);

        // Default VAT-switch state before any row is opened. The line-item click sets the image,
        // the tag and these three layouts again from the tapped row's vat_qualified value.
        imageView_vat_switch = (ImageView) findViewById(R.id.imageView_vat_switch);
        imageView_vat_switch.setImageResource(R.drawable.yes);

        linear_net_expanse_layout = (LinearLayout) findViewById(R.id.linear_net_expanse_layout);
        linear_vat_amount_layout = (LinearLayout) findViewById(R.id.linear_vat_amount_layout);
        linear_vat_percent_layout = (LinearLayout) findViewById(R.id.linear_vat_percent_layout);

        linear_net_expanse_layout.setVisibility(View.VISIBLE);
        linear_vat_amount_layout.setVisibility(View.VISIBLE);
        linear_vat_percent_layout.setVisibility(View.VISIBLE);

        swipe_listview = (SwipeMenuListView) findViewById(R.id.swipe_listview);
        // Gives each list row one swipe action: a red delete button 90 dp wide, converted to
        // pixels through dp2px for the current screen density.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(ApprovalsDetail_Activity.this);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                deleteItem.setIcon(R.drawable.content_discard);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        swipe_listview.setMenuCreator(creator);

        // The list sits inside a ScrollView. On finger-down the parent is asked not to steal the
        // gesture, so vertical swipes move the list instead of the page; on finger-up the parent
        // may intercept again. Returning false leaves the event for the list itself, so swiping
        // and row clicks still work.
        swipe_listview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    default:
                        break;
                }

                return false;
            }
        });

        // listener for swipe menu item clicks
        swipe_listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                DESCRIPTION = ListLineItemdata.get(position).getItem_name();
                AMOUNT = ListLineItemdata.get(position).getAmount();
                AMOUNT = AMOUNT.replaceAll("\u00ef\u00bf\u00bd", "");

                PERCENTAGE = ListLineItemdata.get(position).getVat_percentage();
                VAT_AMOUNT = ListLineItemdata.get(position).getVat_amount();
                VAT_NET_EXPENSE = ListLineItemdata.get(position).getNet_expense();
                LineItemReciepId = ListLineItemdata.get(position).getReceipt_item_id();
                Currency_Id_Line = ListLineItemdata.get(position).getCurrency_id();
                return false;
            }
        });

        // item click shows the line item details
        swipe_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Replaces the list with the single-item detail panel. The plus icon turns into an
                // arrow, and its imageViewPlus case in onClick reloads the items and brings the
                // list back.
                imageViewPlus.setImageResource(R.drawable.arrow);
                imageViewPlus.setVisibility(View.VISIBLE);
                ctextview_save.setVisibility(View.INVISIBLE);
                check_layouts = 1;
                linear_firstViewLayout.setVisibility(View.GONE);
                swipe_listview.setVisibility(View.GONE);
                linear_main_converter_layout.setVisibility(View.GONE);
                linear_slide_data_holder.setVisibility(View.VISIBLE);

                // Copies the tapped row into the shared fields. The position indexes
                // ListLineItemdata directly, which is why that list must be the one the adapter is
                // showing.
                DESCRIPTION = ListLineItemdata.get(position).getItem_name();
                AMOUNT = ListLineItemdata.get(position).getAmount();

                PERCENTAGE = ListLineItemdata.get(position).getVat_percentage();
                VAT_AMOUNT = ListLineItemdata.get(position).getVat_amount();
                VAT_NET_EXPENSE = ListLineItemdata.get(position).getNet_expense();
                LineItemReciepId = ListLineItemdata.get(position).getReceipt_item_id();
                Currency_Id_Line = ListLineItemdata.get(position).getCurrency_id();
                vat_qalified_line = ListLineItemdata.get(position).getVat_qualified();
                textView_inr_menu.setText(Currency_Id_Line);
                // VAT Switch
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

                ctextview_save.setVisibility(View.GONE);

                mLine_amount = (EditText) findViewById(R.id.currency_inr_slide);
                mline_des = (EditText) findViewById(R.id.txetview_desc_slide);

                // Shows the amount with two decimals, e.g. "12.5" becomes "12.50". AMOUNT must
                // parse as a double here, because this parse is outside the try block below.
                mLine_amount.setText(String.format("%.2f", Double.parseDouble(AMOUNT)));
                mline_des.setText(String.valueOf(DESCRIPTION));

                mLine_amount.setEnabled(false);
                mline_des.setEnabled(false);
                // VAT is recomputed from the shown amount and the active_vat_percentage preference
                // (0 when unset), not from the row's stored PERCENTAGE or VAT_AMOUNT. Example:
                // amount 12.50 with a preference of 20 gives net 12.5 / 1.2 = 10.42, VAT 12.50 −
                // 10.4167 = 2.08, and percent 20.00. With the default 0, net equals the amount and
                // VAT is 0.00.
                String data[] = showVat(mLine_amount.getText().toString().trim(),
                        Double.parseDouble(prefs.getString("active_vat_percentage", String.valueOf(0))));
                // Catches parse failures from showVat's array, for example entries that are still
                // null when showVat had an empty amount and no earlier result, so the panel opens
                // with the VAT fields unchanged.
                try {
                    mLine_vat_amount_.setText(String.format("%.2f", Double.parseDouble(data[0])));
                    mLine_netexpense.setText(String.format("%.2f", Double.parseDouble(data[1])));
                    mLine_vat_percent.setText(String.format("%.2f", Double.parseDouble(data[2])));

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        mCheckboxQualifying = (ImageView) findViewById(CHECKBOX_QUALIFYING);
        imageView_inr_new = (TextView) findViewById(R.id.imageView_inr_new);
        imageView_convertInr_new = (TextView) findViewById(R.id.imageView_convertInr_new);
        ctextView_convertInr_new = (CustomText) findViewById(R.id.ctextView_convertInr_new);

        mAddReceipt.setOnClickListener(this);

        // These inputs and checkboxes are disabled so that the values taken from the intent can
        // only be viewed. The fuel amount, VAT amount and net expense fields are not in this list.
        mExpenseFuelRate.setEnabled(false);
        mExpenseFuelTotal.setEnabled(false);
        mExpenseVatPercentage.setEnabled(false);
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
        // The screen opens on the Payment tab. This is the same visibility set that the
        // R.id.payment case in onClick applies.
        view_payment.setVisibility(View.VISIBLE);
        view_vat.setVisibility(View.GONE);
        view_fuel.setVisibility(View.GONE);
        view_billable.setVisibility(View.GONE);
        mPaymentDetails.setVisibility(View.VISIBLE);
        mVatDetails.setVisibility(View.GONE);
        mBillableDetails.setVisibility(View.GONE);
        mVatDetails.setVisibility(View.GONE);
        mScrollViewInside.setVisibility(View.GONE);

        linear_setting_layout = (LinearLayout) findViewById(R.id.linear_setting_layout);
        linear_help_layout = (LinearLayout) findViewById(R.id.linear_help_layout);
        linear_expense_layout = (LinearLayout) findViewById(R.id.linear_expense_layout);
        linear_mileage_layout = (LinearLayout) findViewById(R.id.linear_mileage_layout);
        linear_approved_layout = (LinearLayout) findViewById(R.id.linear_approved_layout);

        imageview_expenses = (ImageView) findViewById(R.id.imageview_expenses);
        imageview_mileage = (ImageView) findViewById(R.id.imageview_mileage);
        imageview_help = (ImageView) findViewById(R.id.imageview_help);
        imageview_setting = (ImageView) findViewById(R.id.imageview_setting);
        imageview_approve = (ImageView) findViewById(R.id.imageview_approved);
        customtextView_sepenses = (CustomText) findViewById(R.id.customtextView_sepenses);
        customtextView_mileage = (CustomText) findViewById(R.id.customtextView_mileage);
        customtextView_help = (CustomText) findViewById(R.id.customtextView_help);
        customtextView_setting = (CustomText) findViewById(R.id.customtextView_setting);
        customtextView_approved = (CustomText) findViewById(R.id.customtextView_approved);

        linear_expense_layout.setOnClickListener(this);
        linear_mileage_layout.setOnClickListener(this);
        linear_help_layout.setOnClickListener(this);
        linear_setting_layout.setOnClickListener(this);
        linear_approved_layout.setOnClickListener(this);
        mReject = (Button) findViewById(R.id.reject);
        mAccept = (Button) findViewById(R.id.accept);

        mAccept.setOnClickListener(this);
        mReject.setOnClickListener(this);
        mPayment.setOnClickListener(this);
        mVat.setOnClickListener(this);
        mFuel.setOnClickListener(this);
        mBillable.setOnClickListener(this);

        imageview_back.setOnClickListener(this);
        mExpenseDate.setOnClickListener(this);
        mExpenseCategory.setOnClickListener(this);
        mExpensePaymentBankAccount.setOnClickListener(this);
        paymentmethod.setOnClickListener(this);
        billable_project.setOnClickListener(this);
        imageView_menu.setOnClickListener(this);

        // The lowercase "receiptId" extra is the id sent to the server on accept or reject.
        // loadReceiptItems instead reads the uppercase "RECEIPT_ID" extra to find local line
        // items, so a caller must supply both.
        mReceiptId = startIntent.getStringExtra("receiptId");

        mMechantName.setText(startIntent.getStringExtra("billStore"));
        // The TOTAL extra must be present and numeric, or parseDouble throws and onCreate stops
        // here. For example "45" is shown as "45.00". The cursor is then moved to the end of that
        // text.
        double total = Double.parseDouble(startIntent.getStringExtra("TOTAL"));
        mExpenseCurrency.setText(String.format("%.2f", total));
        imageView_inr_new.setText(startIntent.getStringExtra("currency_id"));
        len_et_editAmount = mExpenseCurrency.length();
        android.text.Selection.setSelection(mExpenseCurrency.getText(), len_et_editAmount);

        // A createdDate in the yyyyMMddHHmmss pattern is shown as dd/MM/yyyy, and the raw value is
        // kept as the view's tag. If parsing fails, date2 stays null and format throws, so control
        // drops to the outer catch and today's date is used, just as when the extra is missing or
        // empty.
        try {

            String dateCreatedOn = null;
            if (getIntent().hasExtra("createdDate")) {
                dateCreatedOn = getIntent().getStringExtra("createdDate").toString();
            }

            if (!TextUtils.isEmpty(dateCreatedOn)) {

                Date date2 = null;
                DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                try {
                    date2 = format.parse(dateCreatedOn);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                String s = new SimpleDateFormat("dd/MM/yyyy").format(date2);
                System.out.println("s==" + s);
                mExpenseDate.setText(s);
                mExpenseDate.setTag(dateCreatedOn);
            } else {
                Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);
                // Calendar months count from zero, hence the +1. Unlike the dd/MM/yyyy branch,
                // single-digit days and months are not zero-padded here. The tag still gets the
                // yyyyMMddHHmmss form of the current time, so both branches leave the same tag
                // format.
                mExpenseDate.setText( mDay + "/" + (mMonth + 1) + "/" + mYear);
                Date date =new Date();
                SimpleDateFormat DesiredFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                String formateDate = DesiredFormat.format(date.getTime());
                mExpenseDate.setTag(formateDate);
            }
        }catch (Exception ex){
            Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
           mExpenseDate.setText( mDay + "/" + (mMonth + 1) + "/" + mYear);
            Date date =new Date();
            SimpleDateFormat DesiredFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            String formateDate = DesiredFormat.format(date.getTime());
            mExpenseDate.setTag(formateDate);
        }
        // A non-blank IMAGE_URL that does not match the web-URL pattern is treated as a local file
        // path and decoded at once. A web URL is loaded into the thumbnail by ImageDownloaderTask
        // while the spinner shows, and bitmap is set to null so that a later zoom tap fetches the
        // full image. Without a URL, the add_receipt drawable is shown and cached.
        try {
            final CircularProgressView progress_view_add_image = (CircularProgressView) findViewById(R.id.progress_view_add_image);

            if (getIntent().hasExtra("IMAGE_URL")) {
                IMAGE_URL = getIntent().getStringExtra("IMAGE_URL");
            }

            if (IMAGE_URL != null && IMAGE_URL.trim().length() > 0) {

                if (!android.util.Patterns.WEB_URL.matcher(IMAGE_URL).matches()) {
                    bitmap = BitmapFactory.decodeFile(IMAGE_URL);
                    mAddReceipt.setImageBitmap(bitmap);
                } else {
                    progress_view_add_image.setVisibility(View.VISIBLE);
                    progress_view_add_image.setIndeterminate(true);
                    bitmap = null;
                    ImageDownloaderTask downloadImage = new ImageDownloaderTask(mAddReceipt, progress_view_add_image);
                    downloadImage.execute(IMAGE_URL);
                }
            } else {
                bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.add_receipt);
                mAddReceipt.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (getIntent().hasExtra("item_name")) {
            mExpnseDescription.setText(getIntent().getStringExtra("item_name"));
        }

        imageView_cross.setOnClickListener(this);
        imageView_receipt_zoom.setOnClickListener(this);
        // Each name is taken only when its extra exists, and otherwise stays null. The setText
        // calls below replace a null or blank value with a fixed "No ..." label.
        if (getIntent().hasExtra("payment_method")) {
            payment_method = getIntent().getStringExtra("payment_method");
        }
        if (getIntent().hasExtra("category_name")) {
            category_name = getIntent().getStringExtra("category_name");
        }
        if (getIntent().hasExtra("client_name")) {
            client_name = getIntent().getStringExtra("client_name");
        }
        if (getIntent().hasExtra("bank_account")) {
            bank_account = getIntent().getStringExtra("bank_account");
        }
        if (getIntent().hasExtra("project_name")) {
            project_name = getIntent().getStringExtra("project_name");
        }
        billable_project.setTextColor(Color.parseColor("#808080"));
        mExpenseCategory.setTextColor(Color.parseColor("#808080"));
        mExpensePaymentBankAccount.setTextColor(Color.parseColor("#808080"));
        paymentmethod.setTextColor(Color.parseColor("#808080"));
        // A client alone adds nothing visible unless a project follows. Client "North" with
        // project "Roof" gives "North-Roof", and no client with no project gives "No Project".
        String project = "";
        project += client_name != null && client_name.trim().length() > 0 ? client_name : "";
        project += project_name != null && project_name.trim().length() > 0 ? "-" + project_name : "No Project";
        billable_project.setText(project);
        mExpenseCategory.setText(category_name != null && category_name.trim().length() > 0 ? category_name : "No Category");
        mExpensePaymentBankAccount.setText(bank_account != null && bank_account.trim().length() > 0 ? bank_account : "No Bank Account");
        paymentmethod.setText(payment_method != null && payment_method.trim().length() > 0 ? payment_method : "No Payment Method");

        // Marks the approval entry of the side menu as current (orange text and the second icon)
        // and every other entry as inactive white.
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

        if (getIntent().hasExtra("is_fuel")) {
            is_fuel = getIntent().getStringExtra("is_fuel");
        }
        // Only "1" shows the five fuel rows and scrolls the outer view toward the bottom. Any
        // other value hides them and scrolls back to the top.
        if (is_fuel.equals("1")) {
            findViewById(R.id.lay10).setVisibility(View.VISIBLE);
            findViewById(R.id.lay11).setVisibility(View.VISIBLE);
            findViewById(R.id.lay12).setVisibility(View.VISIBLE);
            findViewById(R.id.lay13).setVisibility(View.VISIBLE);
            findViewById(R.id.lay14).setVisibility(View.VISIBLE);
            mCheckboxIsfuel.setImageResource(R.drawable.yes);
            mScrollViewOutside.scrollTo(0, mScrollViewOutside.getBottom());
        } else {
            mCheckboxIsfuel.setImageResource(R.drawable.no);
            mScrollViewOutside.scrollTo(0, mScrollViewOutside.getTop());
            findViewById(R.id.lay10).setVisibility(View.GONE);
            findViewById(R.id.lay11).setVisibility(View.GONE);
            findViewById(R.id.lay12).setVisibility(View.GONE);
            findViewById(R.id.lay13).setVisibility(View.GONE);
            findViewById(R.id.lay14).setVisibility(View.GONE);

        }

        // The fuel_rate, fuel_quantity and fuel_amount extras are read unconditionally and must be
        // numeric strings; each is shown with two decimals. These reads go through getExtras(), so
        // the intent must carry extras.
        mExpenseFuelRate.setText(String.format("%.2f", Double.parseDouble(startIntent.getExtras().getString("fuel_rate"))));
        mExpenseFuelTotal.setText(String.format("%.2f", Double.parseDouble(startIntent.getExtras().getString("fuel_quantity"))));
        mExpenseFuelAmount.setText(String.format("%.2f", Double.parseDouble(startIntent.getExtras().getString("fuel_amount"))));

// CHECKBOX_QUALIFYING
        if (getIntent().hasExtra("vatqualify")) {
            vatqualify = getIntent().getStringExtra("vatqualify");
        }

        // "0" hides the VAT percentage, net expense and amount rows and shows the no image. Any
        // other value, including an absent extra that leaves the default unchanged, would need to
        // differ from "0" to show them.
        if (vatqualify.equals("0")) {
            mCheckboxQualifying.setImageResource(R.drawable.no);
            lay_percent.setVisibility(View.GONE);
            lay_net_expense.setVisibility(View.GONE);
            lay_amount.setVisibility(View.GONE);
        } else {
            mCheckboxQualifying.setImageResource(R.drawable.yes);
            mScrollViewOutside.scrollTo(0, mScrollViewOutside.getTop());
            lay_percent.setVisibility(View.VISIBLE);
            lay_net_expense.setVisibility(View.VISIBLE);
            lay_amount.setVisibility(View.VISIBLE);
        }
        // The vatamount, netexpense and vatpercentage extras are parsed without presence checks,
        // so the caller must supply all three as numbers.
        mExpenseVatAmount.setText(String.format("%.2f", Double.parseDouble(getIntent().getStringExtra("vatamount"))));
        mExpnseVatNetExpense.setText(String.format("%.2f", Double.parseDouble(getIntent().getStringExtra("netexpense"))));
        mExpenseVatPercentage.setText(String.format("%.2f", Double.parseDouble(getIntent().getStringExtra("vatpercentage"))));

        mCheckboxAmountReceipt.setImageResource(R.drawable.no);

// CHECKBOX_ISPAID
        if (getIntent().hasExtra("is_paid")) {
            is_paid = getIntent().getStringExtra("is_paid");
        }
        // "0" shows the unpaid image; any other value shows paid.
        if (is_paid.equals("0")) {
            mCheckboxIsPaid.setImageResource(R.drawable.no);
        } else {
            mCheckboxIsPaid.setImageResource(R.drawable.yes);
        }

        // Runs last, after the views the method touches have been looked up.
        loadReceiptItems();

    }

    /**
     * Attaches the side menu: the behind view is set before the menu's shadow, offset and
     * full-screen touch mode are configured. The menu entries then shown depend on the user_level
     * and kgzplan preferences. For each level, plan "1" and plan "2" give the same result: level 2
     * hides approvals, level 3 shows everything, and level 4 hides expenses, mileage and the extra
     * layout. Any other combination leaves the layout's own visibility.
     */
    private void setSlider() {

        setBehindContentView(R.layout.menu_frame);
        SlidingMenu sm = getSlidingMenu();
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

        if (prefs.getString("user_level", "").equals("2") && prefs.getString("kgzplan", "").equals("1")) {
            findViewById(R.id.linear_expense_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.linear_mileage_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.linear_approved_layout).setVisibility(View.GONE);
            findViewById(R.id.linear_help_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.linear_setting_layout).setVisibility(View.VISIBLE);

        } else if (prefs.getString("user_level", "").equals("3") && prefs.getString("kgzplan", "").equals("1")) {
            findViewById(R.id.linear_expense_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.linear_mileage_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.linear_approved_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.linear_help_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.linear_setting_layout).setVisibility(View.VISIBLE);

        } else if (prefs.getString("user_level", "").equals("4") && prefs.getString("kgzplan", "").equals("1")) {
            findViewById(R.id.linear_expense_layout).setVisibility(View.GONE);
            findViewById(R.id.linear_mileage_layout).setVisibility(View.GONE);
            findViewById(R.id.linear_approved_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.linear_help_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.linear_setting_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.extralayout).setVisibility(View.GONE);

        } else if (prefs.getString("user_level", "").equals("4") && prefs.getString("kgzplan", "").equals("2")) {
            findViewById(R.id.linear_expense_layout).setVisibility(View.GONE);
            findViewById(R.id.linear_mileage_layout).setVisibility(View.GONE);
            findViewById(R.id.linear_approved_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.linear_help_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.linear_setting_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.extralayout).setVisibility(View.GONE);
        } else if (prefs.getString("user_level", "").equals("3") && prefs.getString("kgzplan", "").equals("2")) {
            findViewById(R.id.linear_expense_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.linear_mileage_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.linear_approved_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.linear_help_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.linear_setting_layout).setVisibility(View.VISIBLE);
        } else if (prefs.getString("user_level", "").equals("2") && prefs.getString("kgzplan", "").equals("2")) {
            findViewById(R.id.linear_expense_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.linear_mileage_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.linear_approved_layout).setVisibility(View.GONE);
            findViewById(R.id.linear_help_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.linear_setting_layout).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Dispatches on the tapped view's id. The R.id values and the id constants both serve as case
     * labels, and an id with no case does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Besides opening or closing the side menu, this returns the content area to the
            // line-item list by hiding the detail and converter panels.
            case R.id.imageView_menu:
                getSlidingMenu().toggle();
                swipe_listview.setVisibility(View.VISIBLE);
                imageViewPlus.setVisibility(View.INVISIBLE);
                ctextview_save.setVisibility(View.GONE);
                if (linear_slide_data_holder.getVisibility() == View.VISIBLE) {
                    linear_slide_data_holder.setVisibility(View.GONE);
                }
                if (linear_main_converter_layout.getVisibility() == View.VISIBLE) {
                    linear_main_converter_layout.setVisibility(View.GONE);
                }
                break;
            case R.id.back:
                finish();
                break;
            // The cached bitmap is used first. Without it, a non-blank IMAGE_URL is fetched again
            // with "&isthumb=true" removed, e.g. "a=1&isthumb=true" becomes "a=1", through
            // LoadImage, which also stores the result for later taps. Otherwise the default
            // receipt drawable is shown.
            case R.id.add_receipt:
                relative_image_zoom_layout.setVisibility(View.VISIBLE);
                if (bitmap != null) {
                    imageView_receipt_zoom.setImageBitmap(bitmap);
                } else {
                    if (IMAGE_URL != null && IMAGE_URL.trim().length() > 0) {
                        new LoadImage().execute(IMAGE_URL.replaceAll("&isthumb=true", ""));
                    } else {
                        imageView_receipt_zoom.setImageBitmap((BitmapFactory.decodeResource(this.getResources(), R.drawable.add_receipt)));
                    }
                }

                break;
            // is_approved must hold "2" before the comment dialog can start Approvals, because the
            // task reads this field in the background. Offline, only a toast appears and no state
            // changes.
            case R.id.reject:
                if (CheckNetwork.isOnline(ApprovalsDetail_Activity.this)) {
                    is_approved = "2";
                    showDialog("Write Comment", "Please write your reason of rejection in comment box");
                } else {
                    Toast.makeText(ApprovalsDetail_Activity.this, "You must be online to reject the expense.", Toast.LENGTH_LONG).show();
                }
                break;
            // Sets "1" and posts at once with an empty comment, without a dialog.
            case R.id.accept:
                if (CheckNetwork.isOnline(ApprovalsDetail_Activity.this)) {
                    is_approved = "1";
                    new Approvals(this, mReceiptId, "").execute();
                } else {
                    Toast.makeText(ApprovalsDetail_Activity.this, "You must be online to accept the expense.", Toast.LENGTH_LONG).show();
                }
                break;
            case IMAGE_DATE:

                // These locals hide the fields of the same names, so opening the picker does not
                // change the activity's stored date. The picker's month is zero-based, hence the
                // +1. Only the text is rewritten; the view's tag is not updated.
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mMonth = c.get(Calendar.MONTH);
                int mDay = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dpd = new DatePickerDialog(ApprovalsDetail_Activity.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        mExpenseDate.setText(monthOfYear + 1 + "/" + dayOfMonth + "/" + year);

                    }
                }, mYear, mMonth, mDay);
                dpd.show();
                break;

            case R.id.expense_category:
                // Opens the picker only when the category table is non-empty, and uses its second
                // inner list for the names shown.
                if (mCategoryList != null && mCategoryList.size() > 0) {
                    showDialog("Select Category", "category", mCategoryList.get(1));
                }
                break;
            // Each tab shows its own underline and one details panel and hides the others. Only
            // the fuel tab shows the inner scroll view.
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
                view_payment.setVisibility(View.GONE);
                view_vat.setVisibility(View.VISIBLE);
                view_fuel.setVisibility(View.GONE);
                view_billable.setVisibility(View.GONE);
                mBillableDetails.setVisibility(View.GONE);
                mScrollViewInside.setVisibility(View.GONE);
                mVatDetails.setVisibility(View.VISIBLE);
                mPaymentDetails.setVisibility(View.GONE);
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

            case R.id.imageView_cross:

                relative_image_zoom_layout.setVisibility(View.GONE);
                break;
            // Highlights the chosen menu entry, closes this screen, and asks FoldersList to show
            // the named fragment. FLAG_ACTIVITY_CLEAR_TOP reuses an existing FoldersList and
            // removes activities above it. The other menu cases follow the same steps with a
            // different FragmentName.
            case R.id.linear_expense_layout:

                imageview_expenses.setImageResource(R.drawable.expense2);
                customtextView_sepenses.setTextColor(Color.parseColor("#FF7C00"));

                imageview_mileage.setImageResource(R.drawable.mileage1);
                customtextView_mileage.setTextColor(Color.parseColor("#FFFFFF"));

                imageview_help.setImageResource(R.drawable.help1);
                customtextView_help.setTextColor(Color.parseColor("#FFFFFF"));

                imageview_setting.setImageResource(R.drawable.setting1);
                customtextView_setting.setTextColor(Color.parseColor("#FFFFFF"));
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
                Intent intent2 = new Intent(getBaseContext(), FoldersList.class);
                intent2.putExtra("FragmentName", "MileageFragment");
                intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent2);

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
                finish();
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
                Intent intent3 = new Intent(getBaseContext(), FoldersList.class);
                intent3.putExtra("FragmentName", "HelpFragment");
                intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent3);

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
                Intent intent4 = new Intent(getBaseContext(), FoldersList.class);
                intent4.putExtra("FragmentName", "SettingFragment");
                intent4.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent4);

                break;
            case R.id.cb_isfuel:
                // Reads the box's tag, so a tag must already be set; "Check" shows the fuel rows
                // and anything else hides them.
                if (mCheckboxIsfuel.getTag().equals("Check")) {
                    findViewById(R.id.lay10).setVisibility(View.VISIBLE);
                    findViewById(R.id.lay11).setVisibility(View.VISIBLE);
                    findViewById(R.id.lay12).setVisibility(View.VISIBLE);
                    findViewById(R.id.lay13).setVisibility(View.VISIBLE);
                    findViewById(R.id.lay14).setVisibility(View.VISIBLE);
                    mScrollViewOutside.scrollTo(0, mScrollViewOutside.getBottom());
                } else {
                    mScrollViewOutside.scrollTo(0, mScrollViewOutside.getTop());
                    findViewById(R.id.lay10).setVisibility(View.GONE);
                    findViewById(R.id.lay11).setVisibility(View.GONE);
                    findViewById(R.id.lay12).setVisibility(View.GONE);
                    findViewById(R.id.lay13).setVisibility(View.GONE);
                    findViewById(R.id.lay14).setVisibility(View.GONE);
                }

                break;
            case CHECKBOX_AMOUNT_RECEIPT:
                checkOnOff(mCheckboxAmountReceipt);

                break;
            case R.id.imageViewPlus:
                // Reloads the items, which also hides the plus icon, and then hides the detail,
                // converter and empty-state panels so that only the list is visible.
                loadReceiptItems();

                if (linear_slide_data_holder.getVisibility() == View.VISIBLE) {
                    linear_slide_data_holder.setVisibility(View.GONE);
                }
                if (linear_main_converter_layout.getVisibility() == View.VISIBLE) {
                    linear_main_converter_layout.setVisibility(View.GONE);
                }
                if (linear_firstViewLayout.getVisibility() == View.VISIBLE) {
                    linear_firstViewLayout.setVisibility(View.GONE);
                }
                swipe_listview.setVisibility(View.VISIBLE);

                break;
        }
    }


    CustomText mSave;

    /**
     * Null until onCreate finds an IMAGE_URL extra. Both onCreate and the zoom case check for null
     * and blank before using it.
     */
    String IMAGE_URL=null;

    /**
     * Entry point for filling the line-item list. It is called from onCreate and from the plus
     * icon.
     */
    public void loadReceiptItems() {
        findViewById(R.id.imageViewPlus).setVisibility(View.INVISIBLE);
        // The list the current adapter holds is cleared before the field is pointed at the fresh
        // database result.
        ListLineItemdata.clear();

        if (getIntent().hasExtra("RECEIPT_ID")) {
            Log.e("RecieptUid===", getIntent().getStringExtra("RECEIPT_ID"));
            // Line items are looked up by the RECEIPT_ID extra, along with the
            // user_default_currency preference, which defaults to "GBP" when unset. A new adapter
            // is attached only when rows come back.
            ListLineItemdata = mDatabase.getAllUserReceipts_LineItem(getIntent().getStringExtra("RECEIPT_ID"),
                    prefs.getString("user_default_currency", "GBP"));

            System.out.println("size_line=====" + ListLineItemdata.size());
            if (ListLineItemdata.size() > 0) {
                linear_firstViewLayout.setVisibility(View.GONE);
                Adapterclass adapter = new Adapterclass(ListLineItemdata, getBaseContext());
                swipe_listview.setAdapter(adapter);
            }

        } else {
            System.out.println("linear_firstViewLayout=====" + ListLineItemdata.size());
            linear_firstViewLayout.setVisibility(View.GONE);
            if (!isShown_message) {
                isShown_message = true;
            }
        }

    }

    /**
     * Comment dialog for rejection. The caller must set is_approved first, and OK starts Approvals
     * with the trimmed comment, which may be empty.
     */
    public void showDialog(String titleText, String msg) {

        Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.custom_rename_dailog);
        TextView title = (TextView) dialog.findViewById(R.id.title);
        title.setText(titleText);

        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);

        TextView ok = (TextView) dialog.findViewById(R.id.ok);
        dialog.getWindow().setLayout(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

        final CustomEditText commentxt = (CustomEditText) dialog.findViewById(R.id.editText1);
        commentxt.setHint("Write comment here...");

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(cancel);
                dialog.dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(ok);
                new Approvals(ApprovalsDetail_Activity.this, mReceiptId, commentxt.getText().toString().trim()).execute();
                dialog.dismiss();
                // accept is 1 and reject is 2
            }
        });

        dialog.show();

    }

    /**
     * Converts density-independent pixels with the screen's density. For example, 90 dp on a
     * density of 2.0 gives 180 px, and the fraction is truncated by the cast.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Toggles the box between the yes image tagged "Check" and the no image tagged "Uncheck". Any
     * tag other than "Check" switches it on. The tag must not be null, because equals is called on
     * it.
     */
    private void checkOnOff(ImageView v) {
        if (v.getTag().equals("Check")) {
            v.setImageResource(R.drawable.no);
            v.setTag("Uncheck");
        } else {
            v.setImageResource(R.drawable.yes);
            v.setTag("Check");
        }
    }

    /**
     * List picker. The row the user taps is read from the static CurrencyAdapter.sCurrency, which
     * the adapter fills. Only the currency branch clears it afterwards, so in the other branches
     * the last choice stays there for the next dialog.
     */
    private void showDialog(String titleText, final String which, ArrayList<String> array) {

        final Dialog dialog = new Dialog(ApprovalsDetail_Activity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_currency);

        TextView title = (TextView) dialog.findViewById(R.id.title);
        title.setText(titleText);

        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);

        ListView currencyList = (ListView) dialog.findViewById(R.id.currency_list);
        currencyList.setAdapter(new CurrencyAdapter(ApprovalsDetail_Activity.this, 0, array));

        TextView ok = (TextView) dialog.findViewById(R.id.ok);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (which.equals("currency")) {
                    if (!CurrencyAdapter.sCurrency.equals("")) {
                        mImageCurrency.setText(CurrencyAdapter.sCurrency);
                    }
                    // hide/show currency converter
                    if (!mDefaultCurrency.equals(CurrencyAdapter.sCurrency)) {
                        mCurrencyConverter.setVisibility(View.VISIBLE);
                    } else {
                        mCurrencyConverter.setVisibility(View.GONE);
                    }
                    CurrencyAdapter.sCurrency = "";
                } else if (which.equals("category")) {
                    mExpenseCategory.setText(CurrencyAdapter.sCurrency);
                } else if (which.equals("paymentmethod")) {
                    paymentmethod.setText(CurrencyAdapter.sCurrency);
                } else if (which.equals("billableproject")) {
                    paymentmethod.setText(CurrencyAdapter.sCurrency);
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * A null view is ignored. Otherwise the soft keyboard bound to that view's window is closed.
     */
    private void hideKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Splits a VAT-inclusive gross amount into VAT and net at the given rate and returns {vat,
     * net, rate}. Commas are stripped first, e.g. "1,200" is read as 1200. Example: gross 120 at
     * 20 gives a factor of 1.2, net "100.00", VAT "20.00" and rate "20.0". An empty amount only
     * shows a toast, and the array then holds whatever the fields kept from an earlier call, or
     * nulls.
     */
    public String[] showVat(String grossAmount, Double vatRate) {
        String[] data = null;
        if (!grossAmount.equals("")) {
            double grossamount = Double.parseDouble(grossAmount.replace(",", ""));
            gst_percentage = ((100.0 + vatRate) / 100.0);
            new_gstRate = gst_percentage;
            net_expense = String.valueOf(grossamount / new_gstRate); // net exp
            vat_amount = String.valueOf(grossamount - Double.parseDouble(net_expense)); // vat amt
            vat_percentage = vatRate + ""; // vat per
            // The VAT is taken from the unrounded net before both are rounded to two decimals, so
            // VAT plus net matches the gross to within a cent.
            vat_amount = String.format("%.2f", Double.parseDouble(vat_amount));
            net_expense = String.format("%.2f", Double.parseDouble(net_expense));
        } else {
            Toast.makeText(ApprovalsDetail_Activity.this, getString(R.string.label_fill_mandatory_fields),
                    Toast.LENGTH_SHORT).show();
        }

        data = new String[]{vat_amount, net_expense, vat_percentage};
        return data;
    }

    /**
     * Adapter over the same list object passed in, with no copy, so changes to that list show on
     * the next redraw. The listeners read rows straight from ListLineItemdata by position, not
     * through getItem.
     */
    public class Adapterclass extends BaseAdapter {
        ArrayList<LineItemData> ListAdpLineItemdata = new ArrayList<LineItemData>();
        LayoutInflater layoutinflater;
        Context con;

        public Adapterclass(ArrayList<LineItemData> ListAdpLineItemdata, Context context) {
            this.ListAdpLineItemdata = ListAdpLineItemdata;
            layoutinflater = LayoutInflater.from(context);
            con = context;
        }

        @Override
        public int getCount() {
            return ListAdpLineItemdata.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses recycled rows through the holder stored in the view tag. The raw amount set first
         * is replaced below by the symbol-prefixed amount with two decimals.
         */
        @Override
        public View getView(int postion, View convertView, ViewGroup parent) {
            Viewholder viewholder = null;
            if (convertView == null) {
                convertView = layoutinflater.inflate(R.layout.customlineitemlistlayout, null);
                viewholder = init(convertView);
                convertView.setTag(viewholder);
            } else {
                viewholder = (Viewholder) convertView.getTag();
            }

            viewholder.tv_itemName.setText(ListAdpLineItemdata.get(postion).getItem_name());
            viewholder.tv_itemAmount.setText(ListAdpLineItemdata.get(postion).getAmount());
            // Forces the UK locale before asking for the currency symbol, so the symbols match the
            // UK locale. This changes the default for the whole process, not just this list.
            Locale.setDefault(Locale.UK);

            // Each row's currency id must be an ISO 4217 code that Currency.getInstance accepts.
            // When the symbol comes back as "Rs.", a string resource is used in its place.
            Currency currencyObj = Currency.getInstance(ListAdpLineItemdata.get(postion).getCurrency_id());
            String currency_symbol = currencyObj.getSymbol();
            if (currency_symbol.equals("Rs.")) {
                viewholder.tv_itemAmount.setText(this.con.getResources().getString(R.string.indian_currency_symbol) + " " + String.format("%.2f", Double.parseDouble(ListAdpLineItemdata.get(postion).getAmount())));
            } else {
                viewholder.tv_itemAmount.setText(currency_symbol + " " + String.format("%.2f", Double.parseDouble(ListAdpLineItemdata.get(postion).getAmount())));
            }

            return convertView;
        }

        public Viewholder init(View view) {
            Viewholder viewholder = new Viewholder();
            viewholder.tv_itemName = (TextView) view.findViewById(R.id.lineitemname);
            viewholder.tv_itemAmount = (TextView) view.findViewById(R.id.lineitemcurrency_rupee);

            return viewholder;
        }

    }

    public class Viewholder {
        public TextView tv_itemId, tv_itemAmount, tv_itemName;
    }

    /**
     * Background task that posts one approve or reject decision. It reads is_approved from the
     * activity when it runs, and takes the receipt id and comment from its constructor. success
     * stays 0 unless the server answers, so only status 1 or -2 changes screens.
     */
    public class Approvals extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        int success,pos;
        String comment = "";
        String receipt_uid;
        String rResponceMessage;
        Activity act;

        public Approvals(Activity activity, String receipt_uid, String commentText) {
            this.receipt_uid = receipt_uid;
            this.comment = commentText;
            this.act = activity;
        }

        @Override
        protected String doInBackground(String... params) {

            JSONObject jsn = new JSONObject();
            JSONObject root = new JSONObject();
            JSONObject data = new JSONObject();
            JSONArray array = new JSONArray();

            SharedPreferences spx = PreferenceManager.getDefaultSharedPreferences(ApprovalsDetail_Activity.this);
            // The endpoint comes from the app_url preference and is null when that preference is
            // missing.
            String url = spx.getString("app_url", null);

            try {

                // The server takes a list of receipt ids, so the single id is wrapped in a
                // one-element array.
                array.put(receipt_uid);

                data.put("receipt_uid", array);
                data.put("is_approved", is_approved);
                data.put("comments", comment);

                root.put("appversion", "5");
                root.put("appid", "com.zaltavel.torvivel.android");
                root.put("appname", "Torvivel");
                root.put("auth_key", spx.getString("AUTH_KEY", ""));
                root.put("data", data);

                jsn.put("root", root);
                // the auth key is kept out of the log
                Log.e("jsn in Approvals class", "" + data);

                // Sent form-encoded as two fields: method set to approve_expense, and data holding
                // the whole JSON document as a string.
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("method", "approve_expense"));
                nameValuePairs.add(new BasicNameValuePair("data", jsn.toString()));
                Log.e("Url in connection class", url);

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(url);

                try {
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();

                    // Reads root.status into success and root.message into the toast text. Any
                    // network or parse error is only printed, which leaves success at 0 and the
                    // message null.
                    if (entity != null) {
                        InputStream inputstream = entity.getContent();
                        JsonParser jsonParser = new JsonParser();

                        JSONObject json = jsonParser.jsonParser(inputstream);

                        inputstream.close();

                        JSONObject rootjson = json.getJSONObject("root");
                        Log.e("rootjson in ReceiptDetail class LineItems Add Responce", "" + rootjson);

                        success = rootjson.getInt("status");
                        rResponceMessage = rootjson.getString("message");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Status 1 deletes the local copy of the receipt, closes this screen and opens the
         * approvals list. Status -2 sends the user to the login screen with login-failure extras.
         * Any other status stays on this screen, and a non-blank server message is shown as a
         * toast in every case.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            Log.e("repoonce", "" + rResponceMessage);

            if (success == 1) {

                mDatabase.deleteUserReceipt(receipt_uid);
                finish();
                Intent intent = new Intent(ApprovalsDetail_Activity.this, FoldersList.class);
                intent.putExtra("FragmentName", "ApprovalFragment");
                startActivity(intent);
            } else if (success == -2) {
                Intent intent = new Intent(ApprovalsDetail_Activity.this, ActivityLogin.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.putExtra("loginfailure", "loginfail");
                intent.putExtra("login_status", "-2");
                startActivity(intent);
                finish();
            }

            if (rResponceMessage != null && rResponceMessage.trim().length() > 0)
                Toast.makeText(act, rResponceMessage, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Shows an indeterminate progress dialog that onPostExecute dismisses.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(ApprovalsDetail_Activity.this, "", "Task in progress ...", true);
        }
    }

    /**
     * Downloads the full-size receipt for the zoom view, with a 7000 ms connect timeout and a
     * 10000 ms read timeout. The decoded image is written to the activity's bitmap field, so later
     * zoom taps reuse it without another download. On failure it returns whatever that field
     * already held.
     */
    class LoadImage extends AsyncTask<String, String, Bitmap> {
        ProgressDialog dailog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dailog = ProgressDialog.show(ApprovalsDetail_Activity.this, "", "zooming...");
        }

        @Override
        protected Bitmap doInBackground(String... args) {
            try {

                HttpParams httpParameters = new BasicHttpParams();
                // Set the timeout in milliseconds until a connection is established.
                HttpConnectionParams.setConnectionTimeout(httpParameters, 7000);
// Set the default socket timeout (SO_TIMEOUT)
// in milliseconds which is the timeout for waiting for data.
                HttpConnectionParams.setSoTimeout(httpParameters, 10000);
                HttpClient client = new DefaultHttpClient(httpParameters);
                HttpGet getRequest = new HttpGet(args[0]);
                HttpResponse response = client.execute(getRequest);
                final HttpEntity entity = response.getEntity();
                InputStream imageContentInputStream = entity.getContent();
                if (imageContentInputStream != null) {
                    bitmap = BitmapFactory.decodeStream(new BufferedInputStream(imageContentInputStream));
                    return bitmap;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        /**
         * The parameter hides the activity's bitmap field, and the zoom view is updated only when
         * a bitmap was decoded.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            dailog.dismiss();
            if (bitmap != null) {
                try {
                    imageView_receipt_zoom.setImageBitmap(bitmap);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }
    }


}
