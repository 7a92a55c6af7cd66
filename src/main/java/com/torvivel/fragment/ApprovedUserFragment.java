/*
 * Shows one user's expenses and opens the detail screen for a tapped one. The user name arrives in
 * the fragment arguments under user_name, as ApprovedUserListFragment sets it, and serves as both
 * the heading and the database filter. On every resume, loadList rereads the rows into
 * mReceiptDetails and builds a matching details list of display beans with thumbnail URLs and
 * reformatted dates. onItemClick relies on both lists sharing positions, and the refresh button
 * swaps back to the user list.
 */
package com.torvivel.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ext.SatelliteMenu;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import com.zaltavel.torvivel.R;
import com.torvivel.FoldersList;
import com.torvivel.adapters.AdapterFolderReceipts;
import com.torvivel.bean.ReceiptDetails;
import com.torvivel.bean.ReceiptWithImages;
import com.torvivel.constants.Attributes;
import com.torvivel.database.DatabaseHelper;
import com.torvivel.fonts.CustomText;
import com.torvivel.prefrences.PreferenceConnector;
import com.torvivel.services.DownloadService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ApprovedUserFragment extends Fragment implements OnItemClickListener, OnClickListener {

	ImageView mAddReceipt;
	ListView mReceiptFolders;
	ImageView refresh;
	String mReceiptId, mFolderName;
	private static final int REFRESH = R.id.refresh;
	ReceiptDetails receiptDetails;
	ProgressDialog mProgressDialog;
	Bundle bundle;
	DatabaseHelper mDatabase;
	ArrayList<ArrayList<String>> ocr_details = new ArrayList<ArrayList<String>>();
	ArrayList<ArrayList<String>> mOcrDetails = new ArrayList<ArrayList<String>>();
	ArrayList<ReceiptDetails> mReceiptDetails = new ArrayList<ReceiptDetails>();
	SimpleDateFormat mDateFormater = new SimpleDateFormat();
	SimpleDateFormat mServerDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	SatelliteMenu mMenu;
	CustomText heading;
	SimpleDateFormat m_sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
	/**
	 * Reused as the current bean while loadList builds details; each row gets a fresh object.
	 */
	ReceiptWithImages receiptWithImages =  null;
	ArrayList<ReceiptWithImages> details = new ArrayList<ReceiptWithImages>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragemnt_approved, container, false);
		// The fragment must be created with arguments, because initIds reads user_name from them
		// straight away.
		bundle = getArguments();
		mDatabase = new DatabaseHelper(getActivity());
		initIds(view);
		setClickListener();
		// Records this screen in a shared static as the list now showing.
		Attributes.currentListName = "ApprovedUserFragment";
		return view;
	}

	private void initIds(View v) {
		mReceiptFolders = (ListView) v.findViewById(R.id.lv_folders);
		refresh = (ImageView) v.findViewById(R.id.refresh);
		mMenu = (SatelliteMenu)v.findViewById(R.id.menu);
		mAddReceipt = (ImageView)v.findViewById(R.id.add);	
		// A local variable, not the heading field, holds this view.
		CustomText heading = (CustomText)v.findViewById(R.id.heading);
		heading.setText(bundle.getString("user_name"));
	}
	
	private void setClickListener(){
		mReceiptFolders.setOnItemClickListener(this);
		refresh.setOnClickListener(this);
		mAddReceipt.setOnClickListener(this);
	}

	/**
	 * Rebuilds the list from the database for this user. Because it runs on every onResume, the
	 * list is fresh after coming back from the detail screen. When the query finds nothing, an
	 * empty adapter replaces the old rows.
	 */
	@SuppressLint("SimpleDateFormat")
	public void loadList() {
		mReceiptDetails.clear();
		// details is appended to in the loop, so clearing it keeps rows from earlier resumes from
		// piling up.
		details.clear();
		mReceiptDetails = mDatabase.getAllUserApprovalList(bundle.getString("user_name"));
		Log.e("Rceipt sixze " , ""+mReceiptDetails.size());
		if (mReceiptDetails.size() > 0) {
			mOcrDetails.clear();
			
			
			// Builds exactly one display bean per database row, in order, so index i in details
			// matches index i in mReceiptDetails.
			for (int i = 0; i < mReceiptDetails.size(); i++) {
				receiptWithImages =  new ReceiptWithImages();
				receiptWithImages.setItemName(mReceiptDetails.get(i).getItemName());
				receiptWithImages.setCurrency_id(mReceiptDetails.get(i).getCurrencyId());
				receiptWithImages.setStore(mReceiptDetails.get(i).getStore());
				receiptWithImages.setAmount(mReceiptDetails.get(i).getAmount());
				receiptWithImages.setTotal_amo_line(mReceiptDetails.get(i).getTotal_amo_line());
				receiptWithImages.setCurrency_id(mReceiptDetails.get(i).getCurrencyId());
				
				// The thumbnail URL joins the stored base URL and auth key from preferences, then
				// appends receipt_uid and isthumb=true as query parameters.
				receiptWithImages.setImage(PreferenceConnector.readString(getActivity(), "thumbImage_URL") + PreferenceConnector.readString(getActivity(), "AUTH_KEY") + "&receipt_uid=" +mReceiptDetails.get(i).getReceiptItemUid() + "&isthumb=true");
				try{
					// The stored yyyyMMddHHmmss value becomes day/month/year, with the month
					// unpadded and the time dropped. If parsing fails, the bean keeps no date but
					// is still added.
					DateFormat formatter  = new SimpleDateFormat("yyyyMMddHHmmss");
					Date date2 = formatter.parse(mReceiptDetails.get(i).getDate());
					DateFormat dfto=new SimpleDateFormat("dd/M/yyyy");
					String s = dfto.format(date2);
					receiptWithImages.setDate(s);
				}catch (Exception e) {
					e.printStackTrace();
				}
				details.add(receiptWithImages);
			}
		

			System.out.println("details====" +details.size());
			AdapterFolderReceipts receiptsAdapter = new AdapterFolderReceipts(getActivity(), details);
			mReceiptFolders.setAdapter(receiptsAdapter);
		} else {
			mReceiptFolders.setAdapter(new AdapterFolderReceipts(getActivity(), details));
		}
	}

	/**
	 * Sends the tapped row to ApprovalsDetail_Activity in APPROVALS mode. Fields come from
	 * mReceiptDetails and the thumbnail URL from details at the same position. mFolderName is
	 * never assigned in this class, so FOLDER_NAME goes out as null.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), ApprovalsDetail_Activity.class);
		ReceiptDetails bean = mReceiptDetails.get(position);
		intent.putExtra("Action", "APPROVALS");
		intent.putExtra("SELECTED_FOLDER", bean.getItemName());
		intent.putExtra("FOLDER_NAME", mFolderName);
		intent.putExtra("TOTAL", bean.getAmount());
		intent.putExtra("RECEIPT_ID", bean.getReceiptItemUid());
		// The receipt uid goes under both RECEIPT_ID and receiptId, the date under createdDate and
		// billDate, and the amount under TOTAL and billAmount.
		intent.putExtra("receiptId", bean.getReceiptItemUid());
		intent.putExtra("createdDate", bean.getDate());
		intent.putExtra("billStore", bean.getStore());
		intent.putExtra("billAmount", bean.getAmount());
		intent.putExtra("billDate", bean.getDate());
		Log.e("Date In Receipt Folder", bean.getDate());
		intent.putExtra("currency_id", bean.getCurrencyId());
		intent.putExtra("currency_iso", bean.getCurrency_iso());
		intent.putExtra("is_processed", bean.getIs_processed());
		intent.putExtra("is_synced", bean.getIsSynced());
		intent.putExtra("is_integrated", mReceiptDetails.get(position).getIs_integrated());
		intent.putExtra("integration_partner_name", mReceiptDetails.get(position).getIntegration_partner_name());
		intent.putExtra("user_default_currency", mReceiptDetails.get(position).getUser_default_currency());
		intent.putExtra("active_vat_percentage",mReceiptDetails.get(position).getActiveVatPercentage());
		
		intent.putExtra("vatqualify", bean.getVat_qualify());
		intent.putExtra("vatamount", bean.getVatAmount());
		intent.putExtra("vatpercentage", bean.getVatPercentage());
		intent.putExtra("netexpense", bean.getNetExpense());
		intent.putExtra("payment_id", bean.getPayment_id());
		intent.putExtra("comments", bean.getComments());
		intent.putExtra("item_name", bean.getItemName());
		intent.putExtra("bank_account_id", bean.getBank_account_id());
		intent.putExtra("is_fuel", bean.getIs_fuel());
		intent.putExtra("fuel_type", bean.getFuel_type());
		intent.putExtra("fuel_rate", bean.getFuel_rate());
		intent.putExtra("fuel_quantity", bean.getFuel_quantity());
		intent.putExtra("fuel_amount", bean.getFuel_amount());
		
		intent.putExtra("is_paid", bean.getIs_paid());
		intent.putExtra("payment_method", bean.getPayment_method());
		
		intent.putExtra("category_name", bean.getCategory_name());
		intent.putExtra("client_name", bean.getClient_name());
		intent.putExtra("bank_account", bean.getBank_account());
		intent.putExtra("project_name", bean.getProject_name());
		
		intent.putExtra("category_id", bean.getCategory_id());
		Log.e("category_id", ""+ bean.getCategory_id());
		intent.putExtra("project_id", bean.getProject_id());
		Log.e("project_id", ""+bean.getProject_id());

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Both fuel rates come from default preferences and are empty strings when never saved.
		intent.putExtra("petrol_rate", prefs.getString("petrol_rate", ""));
		intent.putExtra("diesel_rate", prefs.getString("diesel_rate", ""));

		// Each tap starts DownloadService with flag true and service 2 before the detail screen
		// opens.
		Intent service_updateBase = new Intent(getActivity(), DownloadService.class);
		service_updateBase.putExtra("flag", true);
		service_updateBase.putExtra("service", 2);
		getActivity().startService(service_updateBase);
		
		intent.putExtra(
				"IMAGE_URL",
				details.get(position)
						.getImage());
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// The only handled id is refresh, which replaces this screen with a new user list instead
		// of reloading this one.
		switch(v.getId()){
		case R.id.refresh:
			FoldersList.replaceFragment(new ApprovedUserListFragment());
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		loadList();
	}
	
}
