/*
 * Lists the expenses stored locally for one folder in a swipeable list, opens an expense editor
 * when a row is tapped, and deletes a row when it is swiped. loadList queries the local database
 * by folder name and builds a parallel list of display rows with thumbnail URLs and reformatted
 * dates. Both lists share positions, so taps and deletes can index either one. Deleting asks the
 * server first when online and hard-deletes the local row only on success; offline it soft-deletes
 * locally. Taps first check an overlay menu owned by the host activity, and if that menu is
 * showing, the tap only closes it.
 */
package com.torvivel.receipt;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ext.SatelliteMenu;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zaltavel.torvivel.R;
import com.torvivel.ActivityLogin;
import com.torvivel.CheckNetwork;
import com.torvivel.FoldersList;
import com.torvivel.Utility;
import com.torvivel.adapters.AdapterFolderReceipts;
import com.torvivel.bean.ReceiptWithImages;
import com.torvivel.constants.Attributes;
import com.torvivel.database.DatabaseHelper;
import com.torvivel.database.MyDatabaseHelper;
import com.torvivel.fragment.FolderFragment;
import com.torvivel.json.JsonParser;
import com.torvivel.prefrences.PreferenceConnector;
import com.torvivel.services.DownloadService;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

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

public class ReceiptFolders extends Fragment implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	/**
	 * Bound in initIds. loadList swaps its adapter and visibility, and settingDeleteMenu gives it
	 * the swipe delete button.
	 */
	SwipeMenuListView mReceiptFolders;
	/**
	 * Kept as a compile-time constant so it can serve as a case label in onClick's switch.
	 */
	private static final int BACK = R.id.imageview_back;
	String mFolderName,kgzPlan;
	ImageView mBack,mAddReceipt;
	String mReceiptId;
	/**
	 * Display rows rebuilt by loadList, one per entry of mReceiptDetails and in the same order, so
	 * a list position indexes both. onItemClick reads the image URL and image name from here.
	 */
	ArrayList<ReceiptWithImages> details;
	SharedPreferences prefs;
	AdapterFolderReceipts receiptsAdapter;
	DatabaseHelper mDatabase;
	ArrayList<ArrayList<String>> ocr_details = new ArrayList<ArrayList<String>>();
	ArrayList<ArrayList<String>> mOcrDetails = new ArrayList<ArrayList<String>>();
	/**
	 * Database rows for the current folder, replaced on each loadList. The swipe handler, the
	 * delete task and onItemClick all look rows up here by list position.
	 */
	ArrayList<com.torvivel.bean.ReceiptDetails> mReceiptDetails = new ArrayList<com.torvivel.bean.ReceiptDetails>();
	SimpleDateFormat mDateFormater = new SimpleDateFormat();
	SimpleDateFormat mServerDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	SimpleDateFormat m_sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
	ReceiptWithImages receiptWithImages = null;
	static byte[] imageClicked;
	SatelliteMenu mMenu;
	/**
	 * Static so that menuClicked can reach it without an instance; it points at the overlay of the
	 * most recently created view.
	 */
	static RelativeLayout mLayoutMenu;
	/**
	 * Last background color read from the activity's overlay. Zero equals Color.TRANSPARENT, which
	 * the handlers treat as the menu being closed.
	 */
	int colorId = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_receipt_folders,
				container, false);

		// The host must be a FoldersList or this cast throws. Its isNewFolder flag is reset each
		// time this view is built.
		FoldersList folderlistActivity = (FoldersList) getActivity();
		folderlistActivity.isNewFolder = false;

		if (!getActivity().getIntent().hasExtra("IS_FROM_CREATE")) {
			Utility.startSyncServiceIfNotRunning(getActivity());
		} else {
			// RemoveExtra so that once it is started if the user opens the
			// activity again it won't start the service
			getActivity().getIntent().removeExtra("IS_FROM_CREATE");
		}
		// Preferences and the database helper must exist before loadList below, which reads both.
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		mDatabase = new DatabaseHelper(getActivity());
		// Resets the shared satellite-menu selection each time the view is built.
		Attributes.selected_satelite_menuBtn=0;
		// The arguments must carry FOLDER_NAME. A missing bundle or key throws here, and the view
		// is never returned.
		mFolderName = getArguments().get("FOLDER_NAME").toString();
		// initIds has to run first, because the listener, list and swipe setup after it all use
		// the views it finds.
		initIds(view);
		setClickListener();
		loadList();
		settingDeleteMenu();
		
		// A tap on empty space closes the activity's overlay menu if it is open. A transparent
		// background (color 0) means the menu is closed, so the tap does nothing.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try{
	  			// A background that is not a ColorDrawable throws ClassCastException here, which
	  			// the catch below only logs.
	  			ColorDrawable viewColor = (ColorDrawable)FoldersList.mLayoutMenu.getBackground();
				 colorId = viewColor.getColor();
				 if (colorId==0)
					return;
				 else{
					 // Closes the menu items, makes the overlay transparent again and clears
					 // leftover animation, so the next check reads 0.
					 FoldersList.mMenu.closeItems();
				FoldersList.mLayoutMenu.setBackgroundColor(Color.TRANSPARENT);
				FoldersList.mMenu.clearAnimation();
				FoldersList.mMenu.clearDisappearingChildren();
				return;
					}
				}catch(Exception e){
					e.printStackTrace();
	  			}
			}
		});
		
		return view;
	}

	/**
	 * Looks up the views in the inflated layout. mLayoutMenu is stored statically for menuClicked.
	 */
	private void initIds(View view) {
		mReceiptFolders = (SwipeMenuListView) view
				.findViewById(R.id.lv_folders);
		mBack = (ImageView) view.findViewById(BACK);
		mMenu = (SatelliteMenu)view.findViewById(R.id.menu);
		mLayoutMenu=(RelativeLayout)view.findViewById(R.id.lay_menu);
		mAddReceipt = (ImageView) view.findViewById(R.id.add);
	}

	private void setClickListener() {
		mReceiptFolders.setOnItemClickListener(this);
		mBack.setOnClickListener(this);
		mAddReceipt.setOnClickListener(this);
	}

	/**
	 * Gives each row a single swipe-revealed delete button and wires its handler. The button index
	 * is not consulted, because only one button is added.
	 */
	public void settingDeleteMenu() {
		// SWIPE MENU
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 63,
						37)));
				// dp2px keeps the button the same physical width across screen densities.
				deleteItem.setWidth(dp2px(90));
				deleteItem.setTitleColor(Color.WHITE);
				deleteItem.setIcon(R.drawable.content_discard);
				menu.addMenuItem(deleteItem);
			}
		};

		mReceiptFolders.setMenuCreator(creator);
		mReceiptFolders
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(final int position,
							SwipeMenu menu, int index) {
						// Online, the server is told first, and the local row is removed only
						// after it confirms (see DeleteFolderReciept). Offline, the row is
						// soft-deleted at once and the list is reloaded when the helper reports a
						// positive result.
						if (CheckNetwork.isOnline(ReceiptFolders.this
								.getActivity())) {
							Toast.makeText(
									getActivity(),
									"Your Expense is getting deleted from our secure cloud.",
									Toast.LENGTH_SHORT).show();
							// The position travels as a string because the task's parameter type
							// is String.
							new DeleteFolderReciept()
									.execute(new String[] { String
											.valueOf(position) });
						}else {
							Toast.makeText(
									getActivity(),
									"Your Expense is deleted locally.It will be deleted in our secure cloud when we get online.",
									Toast.LENGTH_SHORT).show();
							// data can be deleted locally
							com.torvivel.bean.ReceiptDetails detailsObj = mReceiptDetails
									.get(position);
							MyDatabaseHelper mdHelper = new MyDatabaseHelper();
							long result = mdHelper.softDeleteExpense(
									ReceiptFolders.this.getActivity(),
									detailsObj.get_id());
							if (result > 0) {
								// Refresh the list
								loadList();
							}
						}

						return false;
					}
				});
	}

	/**
	 * Scales density-independent pixels by the screen density. For example, 90 dp on a density 2.0
	 * screen gives 180 px; the cast drops any fraction.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * Rebuilds both lists from the local database and binds a fresh adapter. An empty folder hides
	 * the list instead.
	 */
	@SuppressLint("SimpleDateFormat")
	public void loadList() {
		com.torvivel.bean.ReceiptDetails bean;
		details = new ArrayList<ReceiptWithImages>();
		mReceiptDetails.clear();
		// The user's default currency is passed to the query together with the folder filter; it
		// is an empty string if unset.
		String defaultcur = prefs.getString("user_default_currency", "");
		// The adapter receives this local kgzPlan, not the field of the same name.
		String kgzPlan=prefs.getString("kgzplan", "");
		// Single quotes in the folder name are doubled so the name stays inside the SQL string
		// literal; for example, Tom's becomes Tom''s.
		mReceiptDetails = mDatabase.getAllReceipts_Items("WHERE " + " "
				+ "folder_name='" + mFolderName.replace("'", "''") + "'", defaultcur, getActivity());
		if (mReceiptDetails.size() > 0) {
			// Clearing the OCR list and creating new display objects per row keeps stale entries
			// from a previous load out of the new adapter.
			mOcrDetails.clear();
			for (int i = 0; i < mReceiptDetails.size(); i++) {
				receiptWithImages = new ReceiptWithImages();
				bean = mReceiptDetails.get(i);
				receiptWithImages.setItemName(bean.getItemName());
				receiptWithImages.setStore(bean.getStore());
				receiptWithImages.setTotal_amo_line(bean.getTotal_amo_line());
				receiptWithImages.setAmount(bean.getAmount());
				receiptWithImages.setCurrency_id(bean.getCurrency_iso());
              	receiptWithImages.setImage_name(bean.getImage_name());
				receiptWithImages.setReceipt_key(bean.getReceipt_key());
				// The thumbnail URL is the stored base URL, then the stored auth key appended
				// directly, then the receipt uid and isthumb=true as query parameters.
				receiptWithImages.setImage(PreferenceConnector.readString(getActivity(), "thumbImage_URL") + PreferenceConnector.readString(getActivity(), "AUTH_KEY") + "&receipt_uid="+bean.getReceiptItemUid()+"&isthumb=true");
				Log.e("reciept_uid==", ""+bean.getReceiptItemUid());
				receiptWithImages.set_id(bean.get_id());
				try {
					// Stored dates are read as yyyyMMddHHmmss and shown as dd/M/yyyy, so the day
					// keeps a leading zero but the month does not (March shows as 3). A date that
					// fails to parse is logged, and the row is left without a display date.
					DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
					Date date2 = formatter.parse(bean.getDate());
					DateFormat dfto = new SimpleDateFormat("dd/M/yyyy");
					String s = dfto.format(date2);
					receiptWithImages.setDate(s);
					} catch (Exception e) {
				e.printStackTrace();
				}

				details.add(receiptWithImages);

			}
			receiptsAdapter = new AdapterFolderReceipts(getActivity(), details,
					mFolderName,kgzPlan);
			mReceiptFolders.setAdapter(receiptsAdapter);
			mReceiptFolders.setVisibility(View.VISIBLE);
		} else {
			mReceiptFolders.setVisibility(View.GONE);
			// With no rows the list view is hidden, and an adapter from an earlier load is only
			// notified, not replaced.
			if (null != receiptsAdapter)
				receiptsAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Opens the expense editor for the tapped row. The exception is a WAITINGTOBEPROCESSED folder
	 * (matched in any case) with the kgzplan preference equal to "2", which only shows a toast.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			int position, long id) {
		String kgzPlan=prefs.getString("kgzplan", "");
		if(mFolderName.equalsIgnoreCase("WAITINGTOBEPROCESSED")&&kgzPlan.equals("2")){
			Toast.makeText(getActivity(), "You dont have permission to update this expense.", Toast.LENGTH_SHORT).show();
			return;
		}else{
		try{
			// Same overlay check as the view's click handler: a visible menu makes the tap close
			// it rather than open the editor.
			ColorDrawable viewColor = (ColorDrawable)FoldersList.mLayoutMenu.getBackground();
			colorId = viewColor.getColor();
			if (colorId==0) {
					Intent _intent = new Intent(getActivity(),
							ReceiptDetails.class);
					// UPDATEEXPENSE with edit=false marks an existing expense. The row's fields
					// are copied into extras by name, and createdDate and billDate both carry the
					// raw stored date, not the reformatted display date.
					_intent.putExtra("Action","UPDATEEXPENSE");
					_intent.putExtra("SELECTED_FOLDER", mReceiptDetails.get(position).getItemName());
					_intent.putExtra("FOLDER_NAME", mFolderName);
					_intent.putExtra("TOTAL", mReceiptDetails.get(position).getAmount());
					_intent. putExtra("RECEIPT_ID",mReceiptDetails.get(position).getReceiptItemUid());
					_intent.putExtra("edit", false);
					_intent.putExtra("receipt_key", mReceiptDetails.get(position).getReceipt_key());
					_intent.putExtra("receiptId", mReceiptDetails.get(position).getReceiptItemUid());
					_intent.putExtra("createdDate",  mReceiptDetails.get(position).getDate());
					_intent.putExtra("billStore", mReceiptDetails.get(position).getStore());
					_intent.putExtra("billAmount", mReceiptDetails.get(position).getAmount());
					_intent.putExtra("billDate",  mReceiptDetails.get(position).getDate());
					Log.e("Date In Receipt Folder", mReceiptDetails.get(position).getDate());
					_intent.putExtra("currency_id", mReceiptDetails.get(position).getCurrencyId());
					_intent.putExtra("currency_iso", mReceiptDetails.get(position).getCurrency_iso());
					_intent.putExtra("category_id", mReceiptDetails.get(position).getCategory_id());
					_intent.putExtra("is_synced",mReceiptDetails.get(position).getIsSynced());
					_intent.putExtra("is_approved", mReceiptDetails.get(position).getIs_approved());
					_intent.putExtra("is_integrated", mReceiptDetails.get(position).getIs_integrated());
					_intent.putExtra("integration_partner_name", mReceiptDetails.get(position).getIntegration_partner_name());
					_intent.putExtra("user_default_currency",mReceiptDetails.get(position).getUser_default_currency());
					_intent.putExtra("active_vat_percentage", mReceiptDetails.get(position).getActiveVatPercentage());
					_intent.putExtra("vatamount", mReceiptDetails.get(position).getVatAmount());
					_intent.putExtra("vatqualify", mReceiptDetails.get(position).getVatQualified());
					_intent.putExtra("vatpercentage", mReceiptDetails.get(position).getVatPercentage());
					_intent.putExtra("netexpense", mReceiptDetails.get(position).getNetExpense());
					_intent.putExtra("payment_id", mReceiptDetails.get(position).getPayment_id());
					_intent.putExtra("comments", mReceiptDetails.get(position).getComments());
					_intent.putExtra("item_name", mReceiptDetails.get(position).getItemName());
					_intent.putExtra("bank_account_id", mReceiptDetails.get(position).getBank_account_id());
					_intent.putExtra("is_fuel", mReceiptDetails.get(position).getIs_fuel());
					_intent.putExtra("fuel_type", mReceiptDetails.get(position).getFuel_type());
					_intent.putExtra("fuel_rate", mReceiptDetails.get(position).getFuel_rate());
					_intent. putExtra("fuel_quantity", mReceiptDetails.get(position).getFuel_quantity());
					_intent.putExtra("fuel_amount", mReceiptDetails.get(position).getFuel_amount());
					_intent.putExtra("is_paid", mReceiptDetails.get(position).getIs_paid());
					_intent.putExtra("_id", mReceiptDetails.get(position).get_id());
					_intent.putExtra("is_processed", mReceiptDetails.get(position).getIs_processed());
					_intent.putExtra("approved_by_name" , mReceiptDetails.get(position).getApproved_by_name());
					Log.e("Fuel DATA IN Receipt Folder class",mReceiptDetails.get(position).getFuel_type()+","+ mReceiptDetails.get(position).getFuel_rate()+","+mReceiptDetails.get(position).getFuel_quantity()+","+mReceiptDetails.get(position).getIs_fuel()+","+mReceiptDetails.get(position).getIs_paid());
					_intent.putExtra("project_id", mReceiptDetails.get(position).getProject_id());
					 // Fuel rates come from preferences rather than from the row; an unset rate is
					 // passed as an empty string.
					 prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
					String petrolRate = prefs.getString( "petrol_rate",
							"");
					String dieselRate = prefs.getString( "diesel_rate",
							"");
					_intent.putExtra( "petrol_rate", petrolRate );
					_intent.putExtra( "diesel_rate", dieselRate );
					// Before the editor opens, DownloadService is started with flag=true and
					// service=2.
					Intent updateBaseTable_service = new Intent(
							getActivity(), DownloadService.class);
					updateBaseTable_service.putExtra("flag", true);
					updateBaseTable_service.putExtra("service", 2);
					getActivity().startService(updateBaseTable_service);
					// The image name and URL come from details, which works because details shares
					// positions with mReceiptDetails.
					_intent.putExtra("expenseImagePath", details.get(position).getImage_name());
					_intent.putExtra("IMAGE_URL", details.get(position).getImage());
					startActivity(_intent);
			} else {
				FoldersList.mMenu.closeItems();
				FoldersList.mLayoutMenu.setBackgroundColor(Color.TRANSPARENT);
				FoldersList.mMenu.clearAnimation();
				FoldersList.mMenu.clearDisappearingChildren();
				return;
			}
		}catch (Exception e) {
			// If the overlay check throws, the editor still opens with the same extras. In this
			// path DownloadService is not started, and the activity launches the editor directly.
			Intent _intent = new Intent(getActivity(),
					ReceiptDetails.class);
			_intent.putExtra("Action","UPDATEEXPENSE");
			_intent.putExtra("SELECTED_FOLDER", mReceiptDetails.get(position).getItemName());
			_intent.putExtra("FOLDER_NAME", mFolderName);
			_intent.putExtra("TOTAL", mReceiptDetails.get(position).getAmount());
			_intent. putExtra("RECEIPT_ID",mReceiptDetails.get(position).getReceiptItemUid());
			_intent.putExtra("edit", false);
			_intent.putExtra("_id", mReceiptDetails.get(position).get_id());
			_intent.putExtra("receipt_key", mReceiptDetails.get(position).getReceipt_key());
			_intent.putExtra("receiptId", mReceiptDetails.get(position).getReceiptItemUid());
			_intent.putExtra("createdDate",  mReceiptDetails.get(position).getDate());
			_intent.putExtra("billStore", mReceiptDetails.get(position).getStore());
			_intent.putExtra("billAmount", mReceiptDetails.get(position).getAmount());
			_intent.putExtra("billDate",  mReceiptDetails.get(position).getDate());
			Log.e("Date In Receipt Folder", mReceiptDetails.get(position).getDate());
			_intent.putExtra("currency_id", mReceiptDetails.get(position).getCurrencyId());
			_intent.putExtra("currency_iso", mReceiptDetails.get(position).getCurrency_iso());
			_intent.putExtra("category_id", mReceiptDetails.get(position).getCategory_id());
			_intent.putExtra("is_synced",mReceiptDetails.get(position).getIsSynced());
			_intent.putExtra("is_approved", mReceiptDetails.get(position).getIs_approved());
			_intent.putExtra("is_integrated", mReceiptDetails.get(position).getIs_integrated());
			_intent.putExtra("integration_partner_name", mReceiptDetails.get(position).getIntegration_partner_name());
			_intent.putExtra("user_default_currency",mReceiptDetails.get(position).getUser_default_currency());
			_intent.putExtra("active_vat_percentage", mReceiptDetails.get(position).getActiveVatPercentage());
			_intent.putExtra("vatamount", mReceiptDetails.get(position).getVatAmount());
			_intent.putExtra("vatqualify", mReceiptDetails.get(position).getVatQualified());
			_intent.putExtra("vatpercentage", mReceiptDetails.get(position).getVatPercentage());
			_intent.putExtra("netexpense", mReceiptDetails.get(position).getNetExpense());
			_intent.putExtra("payment_id", mReceiptDetails.get(position).getPayment_id());
			_intent.putExtra("comments", mReceiptDetails.get(position).getComments());
			_intent.putExtra("item_name", mReceiptDetails.get(position).getItemName());
			_intent.putExtra("bank_account_id", mReceiptDetails.get(position).getBank_account_id());
			_intent.putExtra("is_fuel", mReceiptDetails.get(position).getIs_fuel());
			_intent.putExtra("fuel_type", mReceiptDetails.get(position).getFuel_type());
			_intent.putExtra("fuel_rate", mReceiptDetails.get(position).getFuel_rate());
			_intent. putExtra("fuel_quantity", mReceiptDetails.get(position).getFuel_quantity());
			_intent.putExtra("fuel_amount", mReceiptDetails.get(position).getFuel_amount());
			_intent.putExtra("is_paid", mReceiptDetails.get(position).getIs_paid());
			_intent.putExtra("is_processed", mReceiptDetails.get(position).getIs_processed());
			_intent.putExtra("approved_by_name"  , mReceiptDetails.get(position).getApproved_by_name());
			_intent.putExtra("project_id", mReceiptDetails.get(position).getProject_id());
			 prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			String petrolRate = prefs.getString( "petrol_rate",
					"");
			String dieselRate = prefs.getString( "diesel_rate",
					"");
			_intent.putExtra( "petrol_rate", petrolRate );
			_intent.putExtra( "diesel_rate", dieselRate );
			_intent.putExtra("IMAGE_URL", details.get(position).getImage());
			_intent.putExtra("expenseImagePath", details.get(position).getImage_name());
			getActivity().startActivity(_intent);
			
		}
	}
	}

	/**
	 * Returns null for null input. BitmapFactory also returns null for bytes it cannot decode.
	 */
	Bitmap bitmapFromByteArray(byte[] chartData) {
		Bitmap image = null;
		if (chartData != null) {
			image = BitmapFactory
					.decodeByteArray(chartData, 0, chartData.length);
		}
		return image;
	}

	/**
	 * Runs the server-side delete off the UI thread, then removes the local copy on the UI thread
	 * once the server reports success.
	 */
	class DeleteFolderReciept extends AsyncTask<String, String, String> {
		/**
		 * success stays 0 when the request or parsing fails, so onPostExecute then leaves the
		 * local row alone.
		 */
		private int success, index_clicked;
		private String rResponceMessage;

		@Override
		protected String doInBackground(String... params) {
			// params[0] is the swiped list position as a decimal string.
			index_clicked = Integer.valueOf(params[0]);
			com.torvivel.bean.ReceiptDetails detailsObj = mReceiptDetails
					.get(index_clicked);
			SharedPreferences spx = PreferenceManager
					.getDefaultSharedPreferences(getActivity());
			String url = spx.getString("app_url", null);
			JSONObject jsn = new JSONObject();
			JSONObject root = new JSONObject();
			JSONObject data = new JSONObject();
			try {
				data.put("receipt_key", detailsObj.getReceipt_key());
				data.put("receipt_uid", detailsObj.getReceiptItemUid());
				data.put("is_processed", detailsObj.getIs_processed());
				// The delete is sent as an update_expense call with is_deleted set to "1",
				// alongside the row's other fields.
				data.put("is_deleted", "1");
				data.put("vat_qualified", detailsObj.getVatQualified());
				data.put("vat_percentage", detailsObj.getVatPercentage());
				data.put("store_name", detailsObj.getStore());
				data.put("amount", detailsObj.getAmount());
				data.put("date_purchase", detailsObj.getDate());
				data.put("is_fuel", detailsObj.getIs_fuel());
				data.put("is_paid", detailsObj.getIs_paid());
				data.put("item_name", detailsObj.getItemName());
				data.put("user_folder", detailsObj.getFolder_name());
				data.put("active_vat_percentage",
						detailsObj.getActiveVatPercentage());
				data.put("vat_amount", detailsObj.getVatAmount());
				data.put("net_expense", detailsObj.getNetExpense());
				data.put("fuel_type", detailsObj.getFuel_type());
				data.put("fuel_quantity", detailsObj.getFuel_quantity());
				data.put("fuel_amount", detailsObj.getFuel_amount());
				data.put("fuel_rate", detailsObj.getFuel_rate());
				data.put("description", detailsObj.getItemName());
				data.put("folder_name", detailsObj.getFolder_name());
				data.put("currency_id", detailsObj.getCurrencyId());
				data.put("category_id", detailsObj.getCategory_id());
				data.put("bank_account_id", detailsObj.getBank_account_id());
				data.put("project_id", detailsObj.getProject_id());
				// Putting null into an org.json JSONObject removes the key, so image_name and
				// image_original are absent from the payload.
				data.put("image_name",null);
				data.put("image_original", null);
				// Repeating folder_name and user_folder overwrites the same keys with the same
				// values.
				data.put("folder_name", detailsObj.getFolder_name());
				data.put("user_folder", detailsObj.getFolder_name());
				data.put("receipt_format", "png");
				data.put("is_approved", detailsObj.getIs_approved());

				// Request envelope: root holds the app fields and auth key, with the expense under
				// data, and the whole thing is wrapped in an outer object.
				root.put("appversion", "5");
				root.put("appid", "com.zaltavel.torvivel.android");
				root.put("appname", "Torvivel");
				root.put("auth_key", spx.getString("AUTH_KEY", ""));
				root.put("data", data);
				jsn.put("root", root);

				// Posted as a URL-encoded UTF-8 form with two fields: the method name and the JSON
				// text.
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);
				nameValuePairs
						.add(new BasicNameValuePair("method", "update_expense"));
				nameValuePairs.add(new BasicNameValuePair("data", jsn
						.toString()));

				// the request carries the auth key, so only the expense data is logged
				Log.d("nameValuePairs", data + "");
				HttpClient httpclient = new DefaultHttpClient();

				HttpPost httppost = new HttpPost(url);
				try {
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
					HttpResponse response = httpclient.execute(httppost);
					HttpEntity entity = response.getEntity();

					if (entity != null) {
						InputStream inputStream = entity.getContent();
						JsonParser jsonParser = new JsonParser();
						JSONObject json = jsonParser.jsonParser(inputStream);
						inputStream.close();
						// The reply must contain root.status and root.message. A missing key
						// throws and is logged, which leaves success at 0.
						JSONObject rootjson = json.getJSONObject("root");
						Log.e("rootjson FolderList class", rootjson + "");
						success = Integer.valueOf(rootjson.getInt("status"));
						rResponceMessage = rootjson.getString("message");

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return data.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Status 1 hard-deletes the local row at the same position and reloads the list when
			// the helper reports a positive result.
			if (success == 1) {
				try {

					com.torvivel.bean.ReceiptDetails detailsObj = mReceiptDetails
							.get(index_clicked);
					MyDatabaseHelper mdHelper = new MyDatabaseHelper();
					long deleteResult = mdHelper.hardDeleteExpense(getActivity(),
							detailsObj.get_id());
					if (deleteResult > 0) {
						// Refresh the list
						loadList();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				
			} else if (success == -2) {
                // Status -2 opens the login screen with loginfailure and login_status extras,
                // using the clear-top and no-history flags, and finishes the host activity.
                Intent intent = new Intent(getActivity(), ActivityLogin.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.putExtra("loginfailure", "loginfail");
                intent.putExtra("login_status", "-2");
                    startActivity(intent);
                getActivity().finish();
			}
		}
	}
	
	/**
	 * Open dims this class's static overlay with a translucent color at 0.95 alpha; closed sets it
	 * transparent.
	 */
	public static void menuClicked(boolean open) {
		if (open) {
			mLayoutMenu.setBackgroundColor(Color.parseColor("#B3000000"));
			mLayoutMenu.setAlpha(0.95f);
		} else {
			mLayoutMenu.setBackgroundColor(Color.TRANSPARENT);
		}
		
	}
	
	@Override
	public void onResume(){
		super.onResume();
		loadList();
	}

	@Override
	public void onClick(View v) {
		// BACK swaps this fragment for the folder list through the activity's static
		// replaceFragment. add opens the editor in AddEXPENSE mode with SELECTED_FOLDER and TOTAL
		// left empty, filled in only with this folder's name.
		switch (v.getId()) {
		case BACK:
			FoldersList.replaceFragment(new FolderFragment());
			break;
			case R.id.add:
				Intent _intent = new Intent(getActivity(),ReceiptDetails.class);
				_intent.putExtra("SELECTED_FOLDER", "");
				_intent.putExtra("FOLDER_NAME", mFolderName);
				_intent.putExtra("Action", "AddEXPENSE");
				_intent.putExtra("TOTAL", "");
				startActivity(_intent);
				break;
		default:
			break;
		}

	}
}
