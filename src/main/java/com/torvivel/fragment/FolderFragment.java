/*
 * Shows the user's folders, read from the local database, in a swipeable list where each row
 * offers a single Rename action. Tapping a row opens ReceiptFolders for that folder. The add icons
 * either start CameraActivity or ask for a new folder name and then open CreateExpense. Renames
 * are posted to the server by the inner FolderReame task, which on success starts a Refresh.
 * Camera results open NewRecieptfragment. Screen state is shared through static fields on
 * Attributes and FoldersList, and loadFolders runs both in onCreateView and in onResume, so the
 * list is rebuilt each time the fragment comes back into view.
 */
package com.torvivel.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.baoyz.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener;
import com.zaltavel.torvivel.CameraActivity;
import com.zaltavel.torvivel.R;
import com.torvivel.ActivityLogin;
import com.torvivel.CreateExpense;
import com.torvivel.FoldersList;
import com.torvivel.Utility;
import com.torvivel.adapters.AdapterPendingFolders;
import com.torvivel.alertdialog.AlertDialogManager;
import com.torvivel.background.Refresh;
import com.torvivel.bean.BeanFolders;
import com.torvivel.constants.Attributes;
import com.torvivel.database.DatabaseHelper;
import com.torvivel.fonts.CustomEditText;
import com.torvivel.fonts.CustomText;
import com.torvivel.json.JsonParser;
import com.torvivel.receipt.ReceiptFolders;
import com.torvivel.services.UpdateGcm;
import com.splunk.mint.Mint;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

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
 * Serves as its own click listener for the refresh and add icons and as the item click listener
 * for the folder list; the swipe menu and dialogs use anonymous listeners that call back into its
 * methods.
 */
public class FolderFragment extends Fragment implements OnClickListener,
		OnItemClickListener {
	SwipeMenuListView lstview;
	/**
	 * Replaced as a whole by loadFolders. Row positions from list clicks and swipe-menu clicks
	 * index into it, so it must hold the same folders the adapter is showing.
	 */
	ArrayList<BeanFolders> mUserFolderList = new ArrayList<BeanFolders>();
	AdapterPendingFolders customAdapter;// Adapter
	DatabaseHelper mDatabase = new DatabaseHelper(getActivity());// sqlite Helper
	RelativeLayout linear_firstViewLayout;// layout to show when no folders list
											// record found
	ImageView imageView_imageViewplus, add;
	ImageView refresh;
	/**
	 * Holds the last background colour read from FoldersList.mLayoutMenu. A non-zero value is
	 * treated as the side menu being open.
	 */
	private int colorId = 0;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Defining the layout file for this fragment
		View view = inflater.inflate(R.layout.fragemnt_folder, container, false);
		// Fragment Object
		FoldersList folderlistActivity = ((FoldersList) getActivity());
		// Updating new_folder key
		folderlistActivity.isNewFolder = false;
		// Fragment indicating key
		Attributes.folderListcheking = "FolderListFragment";
		// Static markers read by other screens to tell which list is showing; the refresh button
		// and a successful rename set currentListName again before refreshing.
		Attributes.currentListName = "folderFragment";

		// initializing components exists on layout
		lstview = (SwipeMenuListView) view.findViewById(R.id.swipe_listview);
		// setting click listener for listView items
		lstview.setOnItemClickListener(this);
		linear_firstViewLayout = (RelativeLayout) view
				.findViewById(R.id.linear_firstViewLayout);
		imageView_imageViewplus = (ImageView) view
				.findViewById(R.id.imageView_imageViewplus);

        Utility.startSyncServiceIfNotRunning(getActivity());

		// Any touch on the list first closes the activity's side menu if its layout has a non-zero
		// background colour. Returning false lets the list still handle the same touch, so
		// scrolling and swiping keep working.
		lstview.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {

				// The cast throws if the background is not a ColorDrawable; the exception is
				// logged with Mint and the touch still passes through to the list.
				try {
					ColorDrawable viewColor = (ColorDrawable) FoldersList.mLayoutMenu
							.getBackground();
					if (viewColor != null) {
						colorId = viewColor.getColor();
						if (colorId != 0) {
							FoldersList.mMenu.closeItems();
							FoldersList.mLayoutMenu.setBackgroundColor(Color.TRANSPARENT);
							FoldersList.mMenu.clearAnimation();
							FoldersList.mMenu.clearDisappearingChildren();
						}
					}
				} catch (Exception ex) {
					Mint.logException(ex);
				}
				return false;
			}

		});
		refresh = (ImageView) view.findViewById(R.id.refresh);
		refresh.setOnClickListener(this);
		add = (ImageView) view.findViewById(R.id.add);
		add.setOnClickListener(this);
		imageView_imageViewplus.setOnClickListener(this);
		// Fills the list before the swipe menu creator is attached; onResume calls loadFolders
		// again right after this on first display.
		loadFolders();
		settingRenameMenu();
        // Starts UpdateGcm with the registration ID held in Attributes, on every view creation.
        Intent updateGcm = new Intent(getActivity(), UpdateGcm.class);
        updateGcm.putExtra("gcm_id",Attributes.registration_ID);
        getActivity().startService(updateGcm);
		return view;
	}

	/**
	 * Gives every row the same one-item side menu, so the click handler ignores the item index and
	 * only uses the row position.
	 */
	public void settingRenameMenu() {

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			// Builds one red item, 90 dp wide, titled Rename in white.
			@Override
			public void create(SwipeMenu menu) {
				// create "rename" item
				SwipeMenuItem openItem = new SwipeMenuItem(getActivity());
				// set item background
				openItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
				// set item width
				openItem.setWidth(dp2px(90));
				// set item title
				openItem.setTitle("Rename");
				// set item title font color
				openItem.setTitleColor(Color.WHITE);
				// set a icon
				openItem.setIcon(R.drawable.red_background);
				// add to menu
				menu.addMenuItem(openItem);
			}
		};
		// set creator
		lstview.setMenuCreator(creator);
		// side item click listener
		lstview.setOnMenuItemClickListener(new OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
										   int index) {
                // position is the row index into mUserFolderList; returning false closes the swipe
                // menu after the dialog opens.
                showDialog("Rename Folder", position);
				// false : close the menu; true : not close the menu
				return false;
			}
		});
	}

	/**
	 * Scales density-independent pixels by the screen density and truncates the result. For
	 * example, 90 dp at density 2.0 gives 180 px, and at 1.5 it gives 135 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * Rename dialog for the folder at pos. It is prefilled with the current name, and on OK the
	 * old name and the trimmed new text go to FolderReame.
	 */
	public void showDialog(String titleText, final int pos) {
		final Dialog dialog = new Dialog(getActivity(),
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_rename_dailog);
		TextView title = (TextView) dialog.findViewById(R.id.title);
		title.setText(titleText);
		TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
		TextView ok = (TextView) dialog.findViewById(R.id.ok);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		final CustomEditText rename = ((CustomEditText) dialog
				.findViewById(R.id.editText1));
		// AllCaps turns inserted letters into capitals, including the name set on the next line.
		rename.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
		// pos must still be a valid index into mUserFolderList when the dialog opens.
		rename.setText(mUserFolderList.get(pos).getFolderName());
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
                // Hides the soft keyboard through the activity's focused view before the task
                // shows its progress dialog.
                hideKeyboard();
                // The old name is read from the list at click time, not when the dialog opened.
                new FolderReame(mUserFolderList.get(pos).getFolderName(), rename.getText().toString().trim()).execute();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	// This method load foldes from the database
	public void loadFolders() {
		// Empties the old list first; the database result then replaces the field outright.
		mUserFolderList.clear();// Clearing folders list
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		String currency = pref.getString("user_default_currency", "");
		Log.e("default_cur", "ff==" + currency);
		// An empty stored currency falls back to "INR". The same value is passed as both currency
		// arguments of getFoldersList.
		if (currency.equals("")) {
			currency = "INR";
		}
		mUserFolderList = mDatabase.getFoldersList(getActivity(), currency,
				null, currency);// calling getFoldersList method to get all the
								// folders that saved in database
		Attributes.status_message = getString(R.string.title_activity_my_folders);
		// With folders, a new adapter is built on every load and the list replaces the placeholder
		// layout. With none, the placeholder is shown and the list is hidden.
		if (mUserFolderList.size() > 0) {// Checking is there any expided folder
											// exists
			// Adapter
			customAdapter = new AdapterPendingFolders(getActivity(),
					mUserFolderList);
			lstview.setAdapter(customAdapter);
			linear_firstViewLayout.setVisibility(View.GONE);
			lstview.setVisibility(View.VISIBLE);
		} else {
			// Setting no folder exist task
			linear_firstViewLayout.setVisibility(View.VISIBLE);
			lstview.setVisibility(View.GONE);
			Attributes.status_message = getString(R.string.label_no_receipts);
			// Only an adapter left from an earlier load exists here; it is notified while its list
			// view is hidden.
			if (customAdapter != null) {
				customAdapter.notifyDataSetChanged();
			}
		}
	}

	// Click listener for ImageView
	@Override
	public void onClick(View v) {
		
		// Both flags default to "1" when unset, which sends the add and plus icons to the
		// folder-name dialog.
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		String is_businessuser = pref.getString("is_businessuser", "1");
		String kgzplan = pref.getString("kgzplan", "1");
		switch (v.getId()) {
		case R.id.add:
			// The add icon opens the camera when kgzplan is "2" and user_level is "3" or "2", or
			// when is_businessuser is "0" and kgzplan is "2". Otherwise it asks for a folder name.
			// For example, kgzplan "1" with is_businessuser "0" gets the dialog.
			if (kgzplan.equals("2") && pref.getString("user_level", "").equals("3")) {
				openCameraActivity();
			}else if(kgzplan.equals("2") && pref.getString("user_level", "").equals("2")){
				openCameraActivity();
			}else if (is_businessuser.equals("0") && kgzplan.equals("2")) {
				openCameraActivity();
			} else {
				showDialog();
			}
			break;
		case R.id.refresh:
			Attributes.currentListName = "folderFragment";
			// Refreshes without a progress dialog.
			executeAsync(false);// Invoking Async Task
			break;
		case R.id.imageView_imageViewplus:
			// The plus icon on the empty-list layout checks is_businessuser alone: "0" opens the
			// camera, and anything else, including the default "1", opens the dialog.
			if (is_businessuser.equals("0")) {
				openCameraActivity();
			} else {
				showDialog();
			}
			break;

		default:
			break;
		}

		
	}
	
	/**
	 * Uses REQ_CODE_CAM so the result lands in the 202 branch of onActivityResult; a failure to
	 * start is only logged.
	 */
	void openCameraActivity() {
		try {
			Intent cameraActivity = new Intent(getActivity(),
					CameraActivity.class);
			startActivityForResult(cameraActivity, REQ_CODE_CAM);	
		} catch (Exception e) {
			Mint.logException(e);
		}
	}

	/**
	 * Set only when executeAsync is passed true; this file passes false at both of its calls.
	 */
	ProgressDialog mProgressDialog;

	// This method invokes asyncTask to get all the latest folders, receipts,
	// expenses
	private void executeAsync(boolean showProgress) {
		if (showProgress == true) {
			showProgressDialog();
		}
		new Refresh(getActivity()).execute();
	}

	// This method shows progress bar
	private void showProgressDialog() {
		mProgressDialog = ProgressDialog.show(getActivity(), "",
				"Please wait..", true);
	}

	// This mehtod shows Dialog when adding new Folder
	public void showDialog() {
		showDialog(getActivity(), new Runnable() {
			@Override
			public void run() {
				// Order matters: the static dialog sets Attributes.selected_folderName just before
				// running this, and addFolder reads it.
				addFolder(Attributes.selected_folderName);
				((FoldersList) getActivity()).isNewFolder = true;
			}
		});
	}

	/**
	 * Asks for a new folder's name. A name that no folder has becomes the selected folder, in
	 * capitals, and onNamed runs; other screens use it to name the folder of a new expense.
	 */
	public static void showDialog(final Activity activity, final Runnable onNamed) {
		final Dialog dialog = new Dialog(activity,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_rename_dailog);
		((CustomText) dialog.findViewById(R.id.title)).setText("Make New Receipt Folder");
		TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
		TextView ok = (TextView) dialog.findViewById(R.id.ok);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		final CustomEditText commentxt = ((CustomEditText) dialog
				.findViewById(R.id.editText1));
		commentxt.setHint("Enter folder name ...");
		commentxt.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				dialog.dismiss();
			}
		});
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Dismissed before validating, so any error alert appears over the folder screen
				// rather than over this dialog.
				dialog.dismiss();
				String value = commentxt.getText().toString().trim();
				// Blank or whitespace-only input gets the invalid-name alert. The existence check
				// uses the trimmed text, which the AllCaps filter has already capitalised. For
				// example, " food " is checked as "FOOD", and if it is new it is stored as "FOOD".
				if (value.trim().equalsIgnoreCase("") == false) {
					// Uses the shared DatabaseHelper instance because this method is static and
					// has no fragment fields.
					if (DatabaseHelper.getInstance(activity).folderExists(activity, value) == false) {
						// Assigning selected folder name to
						Attributes.selected_folderName = value.toUpperCase(Locale.ENGLISH);
						onNamed.run();
					} else {
						AlertDialogManager alertDialogManager = new AlertDialogManager();
						alertDialogManager
								.showAlertDialog(activity,
										"Folder Already Exist",
										"Please enter another name for your new folder",
										false);
					}
				} else {
					AlertDialogManager alertDialogManager = new AlertDialogManager();
					alertDialogManager.showAlertDialog(activity,
							"Invalid Folder Name",
							"Please enter a valid folder name", false);

				}

			}
		});
		dialog.show();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloads on every resume, so changes made while another screen was showing appear when
		// the user comes back.
		loadFolders();
	}

	// Called when folder is selected to make a new expense
	private void addFolder(String folderName) {
		// FOLDER_NAME is taken from Attributes.selected_folderName rather than the parameter; its
		// only caller passes that same value, so both agree.
		CreateExpense Fragment = new CreateExpense();
		Bundle bundle = new Bundle();// Arguments for the CreateExpense fragment
		bundle.putString("FOLDER_NAME", Attributes.selected_folderName);// Passing
																		// selected
																		// folder
																		// name
		// Passing bank accounts list to CreateExpense
		bundle.putSerializable("BANK_ACCOUNT_LIST", FoldersList.mBankAccountList);
		Fragment.setArguments(bundle);// Setting bundle to fragment
		FoldersList.replaceFragment(Fragment);// Replacing FolderFragment with
												// CreateExpense
	}

	// when folder is clicked calling the folderDetailFramgnet
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// A tap while the side menu's layout has a non-zero colour only closes the menu. Otherwise
		// the folder name and receipt id are stored in Attributes and passed to ReceiptFolders as
		// arguments.
		try {
			ColorDrawable viewColor = (ColorDrawable) FoldersList.mLayoutMenu
					.getBackground();
			int colorId = viewColor.getColor();

			// Colour 0 is Color.TRANSPARENT, which is the colour both this branch and the touch
			// listener set when closing the menu.
			if (colorId != 0) {
				FoldersList.mMenu.closeItems();
				FoldersList.mLayoutMenu.setBackgroundColor(Color.TRANSPARENT);
				FoldersList.mMenu.clearAnimation();
				FoldersList.mMenu.clearDisappearingChildren();
			} else {

				Attributes.folderListcheking = "FolderDetailFragment";// Assigning
																		// which
																		// fragment
																		// will
																		// visible
				Attributes.selected_folderName = mUserFolderList
						.get(position).getFolderName();
				Attributes.selectedRecieptid = mUserFolderList.get(position)
						.getReceiptId();
				// Creating Fragment object
				ReceiptFolders fragementObj = new ReceiptFolders();
				Bundle bundle = new Bundle();
				bundle.putString("FOLDER_NAME", mUserFolderList.get(position)
						.getFolderName());
				bundle.putString("RECEIPT_ID", mUserFolderList.get(position)
						.getReceiptId());
				fragementObj.setArguments(bundle);
				FoldersList.replaceFragment(fragementObj);// Replacing
															// FolderFragment
															// with
															// FolderDetailFragment
			}
		} catch (Exception ex) {
			// If reading the menu background throws, for example because there is no
			// ColorDrawable, the folder opens exactly as in the else branch above.
			Mint.logException(ex);
			Attributes.folderListcheking = "FolderDetailFragment";// Assigning
																	// which
																	// fragment
																	// will
																	// visible
			Attributes.selected_folderName = mUserFolderList.get(position)
					.getFolderName();
			Attributes.selectedRecieptid = mUserFolderList.get(position)
					.getReceiptId();
			// Creating Fragment object
			ReceiptFolders fragementObj = new ReceiptFolders();
			Bundle bundle = new Bundle();
			bundle.putString("FOLDER_NAME", mUserFolderList.get(position)
					.getFolderName());
			bundle.putString("RECEIPT_ID", mUserFolderList.get(position)
					.getReceiptId());
			fragementObj.setArguments(bundle);
			FoldersList.replaceFragment(fragementObj);// Replacing
														// FolderFragment with
														// FolderDetailFragment
		}

	}

	// Request code for the camera activity
	final int REQ_CODE_CAM = 202;
	// This is Uri instance helsp in getting image
	Uri fileUri;
	// Time stamp to maintain the name of the image
	static String timeStamp = "";
	// Images list
	ArrayList<CharSequence> images;

	
	// This method helps to open camera for taking picture
	public void openCamera() {

		// Creating String Time stamp to maintain image name
		SimpleDateFormat m_sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		// Formats the current time as 17 digits, from year down to milliseconds, using the default
		// locale.
		timeStamp = m_sdf.format(new Date());// Assigning current
												// timestamp to millisecond
												// as well
		// Assigning image name
		String fileName = "Reciept.jpg";
		// Creating tp empty fiels which saves the image
		ContentValues values = new ContentValues();
		// Inserts a MediaStore row first, so the camera app writes into the returned content URI;
		// the title and description are fixed.
		values.put(MediaStore.Images.Media.TITLE, fileName);
		values.put(MediaStore.Images.Media.DESCRIPTION, "Image capture by camera");
		Uri uri = getActivity().getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		// Getting image uri
		fileUri = uri;
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor editor = pref.edit();
		// Saves the URI's path part under "path"; this is the content URI path, not a file path.
		editor.putString("path", uri.getPath());
		editor.commit();
		// Starting the camera
		startActivityForResult(intent, 1);

	}

	// Called when activity result status is positive from camera
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {		
		// Handles two request codes: 1 from openCamera and REQ_CODE_CAM (202) from CameraActivity.
		// Both open NewRecieptfragment with FOLDER_NAME "WAITINGTOBEPROCESSED" and Action
		// "AddEXPENSE".
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
				// Resolves the MediaStore URI saved by openCamera into a file path through
				// getRealPathFromURI.
				String file_path = getRealPathFromURI(fileUri);
				// calling image preview activity with fm
				Bundle bundle = new Bundle();
				bundle.putString("SELECTED_FOLDER", "");
				bundle.putString("FOLDER_NAME", "WAITINGTOBEPROCESSED");
				bundle.putString("Action", "AddEXPENSE");
				bundle.putString("TOTAL", "");
				bundle.putString("RECEIPT_ID", "");
				bundle.putString("image_path", file_path);
				NewRecieptfragment fragment = new NewRecieptfragment();
				fragment.setArguments(bundle);
				FoldersList.replaceFragment(fragment);
			}
			// Require Code is 202
			if (requestCode == REQ_CODE_CAM) {
				// Initializing empty images list & bitmap & Uri
				images = null;
				// Clears the fields first so an image from an earlier capture can't be forwarded.
				// If data is null, reading the extra throws and the outer catch shows the retry
				// toast.
				fileUri = null;
				FoldersList.expenseImage = null;
				// Adding captured images to images list
				images = data.getCharSequenceArrayListExtra("List");
				// Adding images to bitmap
				try {
					// Decodes only the first entry into FoldersList.expenseImage, then breaks. An
					// empty list skips the loop and leaves fileUri null.
					Iterator<CharSequence> iterator = images.iterator();
					while (iterator.hasNext()) {
						CharSequence c = iterator.next();
						fileUri = Uri.parse(c.toString());
						FoldersList.expenseImage = MediaStore.Images.Media.getBitmap(getActivity()
								.getContentResolver(), fileUri);
						break;
					}
				} catch (IOException e) {
					Mint.logException(e);
				}
				// All four must be set. For example, an empty image list leaves fileUri null, so
				// nothing opens and the folder list stays.
				if (images != null && !images.isEmpty() && fileUri != null && FoldersList.expenseImage != null) {
					// calling image preview activity with fm
					Bundle bundle = new Bundle();
					bundle.putString("SELECTED_FOLDER", "");
					bundle.putString("FOLDER_NAME", "WAITINGTOBEPROCESSED");
					bundle.putString("Action", "AddEXPENSE");
					bundle.putString("TOTAL", "");
					bundle.putString("RECEIPT_ID", "");
					// The first image path is passed separately, along with the whole list under
					// IMG_LIST.
					bundle.putString("image_path",  images.get(0).toString());
				  	bundle.putCharSequenceArrayList("IMG_LIST", images);
					NewRecieptfragment fragment = new NewRecieptfragment();
					fragment.setArguments(bundle);
					FoldersList.replaceFragment(fragment);
				}
			}
		} catch (Exception e) {
			// Any failure in either branch is logged and a short retry toast is shown.
			Mint.logException(e);
			Toast.makeText(getActivity(),
					"Sorry,Please try again",Toast.LENGTH_SHORT).show();
		}
	}

	// This gives absolute path of an image
	public String getRealPathFromURI(Uri uri) {
		// Cursor Query
		Cursor cursor = getActivity().getContentResolver().query(uri, null, null,
				null, null);
		// Reads the DATA column of the first row, which holds the file path for MediaStore images.
		// A null cursor or an empty result throws into the caller's catch.
		cursor.moveToFirst();
		// Finding Idx from data
		int idx = cursor
				.getColumnIndex(android.provider.MediaStore.Images.ImageColumns.DATA);
		return cursor.getString(idx);
	}

    /**
     * Inner AsyncTask that renames a folder on the server. onPreExecute shows a progress dialog,
     * doInBackground posts the form, and onPostExecute dismisses the dialog and acts on the
     * returned status.
     */
    class FolderReame extends AsyncTask<String, String, String> {
        ProgressDialog progressDialog;
        /**
         * success stays 0 and rResponceMessage stays null when the request fails or has no body,
         * so onPostExecute then neither refreshes, redirects nor shows a toast.
         */
        String existing_folder_name, new_folder_name, rResponceMessage;
        int success;

        public FolderReame(String existing_folder_name, String new_folder_name) {
            this.existing_folder_name = existing_folder_name;
            this.new_folder_name = new_folder_name;
        }

        @Override
        protected String doInBackground(String... params) {
            SharedPreferences spx = PreferenceManager
                    .getDefaultSharedPreferences(getActivity());
            // Server URL comes from preferences under "app_url", with null when unset.
            String url = spx.getString("app_url", null);
            try {
                // Builds {"root":{appversion, appid, appname, auth_key,
                // data:{existing_folder_name, new_folder_name}}}, which is sent as the form field
                // "data".
                JSONObject jsn = new JSONObject();
                JSONObject root = new JSONObject();
                JSONObject data = new JSONObject();
                data.put("existing_folder_name", existing_folder_name);
                data.put("new_folder_name", new_folder_name);

                root.put("appversion", "5");
                root.put("appid", "com.zaltavel.torvivel.android");
                root.put("appname", "Torvivel");
                root.put("auth_key", spx.getString("AUTH_KEY", ""));
                root.put("data", data);
                jsn.put("root", root);

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                        2);
                // The method field names the server action using the rename_folder string
                // resource.
                nameValuePairs.add(new BasicNameValuePair("method",
                        getString(R.string.rename_folder)));
                nameValuePairs.add(new BasicNameValuePair("data", jsn.toString()));

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(url);
                try {
                    // The form is URL-encoded as UTF-8, so non-ASCII folder names survive.
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        InputStream inputstream;
                        inputstream = entity.getContent();
                        JsonParser jsonparser = new JsonParser();
                        JSONObject json = jsonparser.jsonParser(inputstream);
                        inputstream.close();
                        // The reply must contain a root object with an int status and a string
                        // message. A missing key throws, is logged, and leaves any field not yet
                        // set at its default.
                        JSONObject rootjson = json.getJSONObject("root");
                        Log.e("rootjson FolderFragment class", "" + rootjson);
                        success = rootjson.getInt("status");
                        rResponceMessage = rootjson.getString("message");
                    }
                } catch (Exception e) {
                    Mint.logException(e);
                }
            } catch (JSONException e) {
                Mint.logException(e);
            }
            // The result is returned through the success and rResponceMessage fields, not this
            // value.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // Status 1 refreshes the folders with no progress dialog. Status -2 opens the login
            // screen with login-failure extras, CLEAR_TOP and NO_HISTORY. Any other status only
            // shows the message.
            if (success == 1) {
                Attributes.currentListName = "folderFragment";
                executeAsync(false);// Invoking Async Task
            } else if (success == -2) {
                Intent intent = new Intent(getActivity(), ActivityLogin.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.putExtra("loginfailure", "loginfail");
                intent.putExtra("login_status", "-2");
                startActivity(intent);
            }
            // The server message is shown whenever it is non-blank, whatever the status.
            if (rResponceMessage != null && rResponceMessage.trim().length() > 0)
                Toast.makeText(getActivity(), rResponceMessage, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the background work; doInBackground can't touch views.
            progressDialog = ProgressDialog.show(getActivity(), "Please wait ...",
                    "Task in progress ...", true);
        }
    }

    /**
     * Hides the soft keyboard for whichever view of the activity has focus; does nothing when no
     * view is focused.
     */
    private void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
