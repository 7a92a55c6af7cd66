/*
 * Lists users from the database, each a BeanFolders whose folder name holds the user name. A tap
 * opens ApprovedUserFragment with that name as its user_name argument. The list loads once in
 * onCreateView. The refresh button starts the ApprovalList background task instead of reloading
 * here, and the add button asks for a folder before opening the new-expense screen. An empty
 * result shows the txtpendingapproval view instead of rows.
 */
package com.torvivel.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zaltavel.torvivel.R;
import com.torvivel.FoldersList;
import com.torvivel.adapters.AdapterPendingFolders;
import com.torvivel.background.ApprovalList;
import com.torvivel.background.Refresh;
import com.torvivel.bean.BeanFolders;
import com.torvivel.bean.ReceiptDetails;
import com.torvivel.bean.ReceiptWithImages;
import com.torvivel.constants.Attributes;
import com.torvivel.database.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ApprovedUserListFragment extends Fragment implements OnItemClickListener, OnClickListener {
	ListView mReceiptFolders;
	ImageView refresh;
	String mReceiptId, mFolderName;
	private static final int REFRESH = R.id.refresh;
	ReceiptDetails receiptDetails;
	ProgressDialog mProgressDialog;
	DatabaseHelper mDatabase = new DatabaseHelper(getActivity());
	ArrayList<ArrayList<String>> ocr_details = new ArrayList<ArrayList<String>>();
	ArrayList<ArrayList<String>> mOcrDetails = new ArrayList<ArrayList<String>>();
	ArrayList<ReceiptDetails> mReceiptDetails = new ArrayList<ReceiptDetails>();
	SimpleDateFormat mDateFormater = new SimpleDateFormat();
	SimpleDateFormat mServerDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	static RelativeLayout mLayoutMenu;
	ImageView mAddReceipt;
	SimpleDateFormat m_sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
	ReceiptWithImages receiptWithImages = null;
	ArrayList<ReceiptWithImages> details = new ArrayList<ReceiptWithImages>();
	ArrayList<BeanFolders> arrayList = new ArrayList<BeanFolders>();
	/**
	 * Serves both as the shared current-list name and as the tag handed to the adapter.
	 */
	private static final String FROM_APPROVED_LIST_FRAGMENT = "ApprovedUserListFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragemnt_userlist_approved, container, false);
		
		Attributes.currentListName = FROM_APPROVED_LIST_FRAGMENT;
		initIds(view);
		setClickListener();
		loadList(view);
		return view;
	}

	private void initIds(View v) {
		mReceiptFolders = (ListView) v.findViewById(R.id.lv_folders);
		refresh = (ImageView) v.findViewById(R.id.refresh);
		mAddReceipt = (ImageView) v.findViewById(R.id.add);
	}

	private void setClickListener() {
		mReceiptFolders.setOnItemClickListener(this);
		refresh.setOnClickListener(this);
		mAddReceipt.setOnClickListener(this);
	}

	@SuppressLint("SimpleDateFormat")
	public void loadList(View v) {
		arrayList = mDatabase.getuserList(getActivity());
		for (int i = 0; i < arrayList.size(); i++) {
			Log.e("user name", arrayList.get(i).getFolderName());
			Log.e("total ", arrayList.get(i).getTotal());
		}
		// The message view and the list are alternatives: hidden when users exist, shown when the
		// query returns none.
		if (arrayList.size() > 0) {
			v.findViewById(R.id.txtpendingapproval).setVisibility(View.GONE);
			// loadList runs from onCreateView on the main thread, where runOnUiThread runs this at
			// once.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {

					AdapterPendingFolders customAdapter = new AdapterPendingFolders(getActivity(), arrayList, FROM_APPROVED_LIST_FRAGMENT);
					mReceiptFolders.setAdapter(customAdapter);
					customAdapter.notifyDataSetChanged();

				}
			});
		} else {
			v.findViewById(R.id.txtpendingapproval).setVisibility(View.VISIBLE);
			
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Hides the host screen's static menu layouts before the per-user screen takes over.
		FoldersList.mLayoutMenu.setVisibility(View.GONE);
		FoldersList.extralayout.setVisibility(View.GONE);
		Bundle bundle = new Bundle();
		bundle.putString("user_name", arrayList.get(position).getFolderName());
		// The user name is also stored in a shared static for other screens to read.
		Attributes.current_approval_user = arrayList.get(position).getFolderName();
		ApprovedUserFragment fragment = new ApprovedUserFragment();
		fragment.setArguments(bundle);
		// Swapped without a back stack entry; the next screen's refresh button builds a new list
		// fragment to return here.
		FoldersList.replaceFragmentNObackStack(fragment);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refresh:
			
			// Starts ApprovalList. The list on this screen is not reloaded here.
			new ApprovalList(getActivity()).execute();
			break;
		case R.id.add:
			// No folder is open here: the new expense's folder is named first. mReceiptId is
			// never assigned in this class, so it goes out as null.
			FolderFragment.showDialog(getActivity(), new Runnable() {
				@Override
				public void run() {
					mFolderName = Attributes.selected_folderName;
					Intent intent = new Intent(getActivity(), com.torvivel.receipt.ReceiptDetails.class);
					intent.putExtra("SELECTED_FOLDER", "");
					intent.putExtra("FOLDER_NAME", mFolderName);
					intent.putExtra("Action", "AddEXPENSE");
					intent.putExtra("TOTAL", "");
					intent.putExtra("RECEIPT_ID", mReceiptId);
					startActivity(intent);
				}
			});
			break;
		}
	}

	/**
	 * When asked, shows the dialog first so that it is already up when the Refresh task starts.
	 */
	private void executeAsync(boolean showDialog) {
		if (showDialog)
			showProgressDialog();
		new Refresh(getActivity()).execute();
	}

	private void showProgressDialog() {
		// Creates an indeterminate dialog and keeps it in mProgressDialog.
		mProgressDialog = ProgressDialog.show(getActivity(), "", "Please wait..", true);
	}

}
