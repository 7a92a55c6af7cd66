/*
 * Fragment hosted by FoldersList that lets the user photograph a receipt for the folder named in
 * its arguments, then passes the image to EditImage. The plus button creates a MediaStore row,
 * keeps its Uri in the static fileUri and starts the camera with request code 1. onActivityResult
 * turns that Uri into a file path and calls toeditImage. toeditImage writes the image details to
 * default SharedPreferences, opens EditImage with the folder and bank accounts, and starts
 * DownloadService. fileUri is static and is also saved in the instance state, so it outlives a
 * recreated fragment.
 */
package com.torvivel;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.zaltavel.torvivel.R;
import com.torvivel.bean.BankAccount;
import com.torvivel.constants.Attributes;
import com.torvivel.prefrences.PreferenceConnector;
import com.torvivel.receipt.ReceiptDetails;
import com.torvivel.services.DownloadService;
import com.torvivel.services.EditImage;
import com.splunk.mint.Mint;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CreateExpense extends Fragment implements View.OnClickListener {

	/**
	 * Read once from the resource id; onClick still switches on R.id.plus directly, so both name
	 * the same view.
	 */
	private static final int PLUS_BUTTON = R.id.plus;
	ImageView mPlusButton;
	ImageView mBack;
	/**
	 * Static so the Uri chosen before the camera starts can still be read in onActivityResult when
	 * a new fragment instance gets the result.
	 */
	public static Uri fileUri;
	/**
	 * Set on each plus tap. m_sdf formats it as 17 digits (year, month, day, hour, minute, second,
	 * millisecond), and it goes to EditImage as timeStamp.
	 */
	static String timeStamp;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	SimpleDateFormat m_sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
	String selectedFolder;
	/**
	 * Public and static, starts as the empty string and is set from getRealPathFromURI after a
	 * successful capture.
	 */
	public static String file_path = "";
	ArrayList<BankAccount> mBankAccountList;
	File mCameraImagePath;
	String mTimeStamp;
	String mSelectedFolder;
	File cameraImage_path;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The host activity must be a FoldersList or the cast throws; isNewFolder is set on it
		// every time this view is created.
		FoldersList folderlistActivity= (FoldersList)getActivity();	
		folderlistActivity.isNewFolder = true;
		Log.e("isNewFolder==", "" + folderlistActivity.isNewFolder);
		  prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		  editor = prefs.edit();
		  Attributes.folderListcheking= "FolderDetailFragment";
			Bundle bundle = new Bundle();
			// The arguments must be present and must carry FOLDER_NAME and BANK_ACCOUNT_LIST; the
			// new Bundle made just above is replaced here.
			bundle = getArguments();
		View v = inflater.inflate(R.layout.create_expense, container, false);
		// Brings back the camera Uri when the fragment is rebuilt, for example after the activity
		// was recreated while the camera was in front.
		if (savedInstanceState != null)
			fileUri = savedInstanceState.getParcelable("fileUri");
		mSelectedFolder = bundle.getString("FOLDER_NAME");
		Log.e("selected folder in CReateEXpensse", mSelectedFolder);
		mBankAccountList = (ArrayList<BankAccount>) bundle.getSerializable("BANK_ACCOUNT_LIST");
		initViews(v);
		setClickListener();
		return v;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("fileUri", fileUri);
	}

	private void initViews(View parent) {
		mPlusButton = (ImageView) parent.findViewById(PLUS_BUTTON);
		mBack = (ImageView) parent.findViewById(R.id.imageview_back);
	}
	private void setClickListener() {
		mPlusButton.setOnClickListener(this);
		mBack.setOnClickListener(this);
	}
	  @Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.plus:
				 // The stamp records the moment of the tap, not the moment the photo returns, and
				 // onActivityResult reads it later.
				 timeStamp = m_sdf.format(new Date());
				String fileName = "Reciept.jpg";
				
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.TITLE, fileName);
				values.put(MediaStore.Images.Media.DESCRIPTION,
						"Image capture by camera");
				// A row holding only a title and a description gives a content Uri, and the camera
				// app writes the full image into it through EXTRA_OUTPUT.
				fileUri = getActivity().getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
				// getPath of a content Uri returns only the Uri's path part, not a file system
				// path; the real path is resolved later by getRealPathFromURI.
				editor.putString("path", fileUri.getPath());
				editor.commit();
				
				// Request code 1 is the only value onActivityResult handles.
				startActivityForResult(intent, 1);
				break;
			case R.id.imageview_back:
			// Uses the static fragment manager on FoldersList to go back to the previous fragment.
			FoldersList.fragmentManager.popBackStack();
				break;
			}

		}
	  
		/**
		 * Queries the content resolver for the Uri, reads the DATA column of the first row and
		 * closes the cursor before returning that path.
		 */
		public String getRealPathFromURI(Uri contentUri) {
			Cursor cursor = getActivity().getContentResolver().query(contentUri,
					null, null, null, null);
			cursor.moveToFirst();

			int column_index = cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			String path = cursor.getString(column_index);
			cursor.close();
			return path;
		}
	  
			@Override
		public void onActivityResult(int requestCode, int resultCode, Intent intent) {
			super.onActivityResult(requestCode, resultCode, intent);
			// A cancelled capture leaves file_path unchanged.
			if (requestCode == 1 && Activity.RESULT_OK == resultCode) {
					try {
						Log.e("fileUri===", ""+fileUri);
						// A failure while resolving the path or opening the editor is logged to
						// Mint and shown as a toast, and the user stays on this screen.
						file_path = getRealPathFromURI(fileUri);
						toeditImage(file_path, true, timeStamp);
					} catch (Exception e) {
						Mint.logException(e);
						 Toast.makeText(getActivity(), "Sorry,Please try again",
						 Toast.LENGTH_SHORT).show();
					}
			}
	  }
			
			/**
			 * Other hand-off, opening ReceiptDetails rather than EditImage. It stores values
			 * through PreferenceConnector, keeping the path under IMAGE_PATH rather than
			 * imagePath, and passes the bank accounts as BANK_ACCOUNT_LIST.
			 */
			public void toeditImage1(String path, boolean isCamera_image) {
				 
				 if (!path.equals(null)) {
				  
				  Intent toEdit_intent = new Intent(getActivity(),ReceiptDetails.class);
				  
				  PreferenceConnector.writeString(getActivity(), "IMAGE_PATH", path);
				  PreferenceConnector.writeString(getActivity(), "folderName",
					mSelectedFolder);
				  PreferenceConnector.writeBoolean(getActivity(), "isCamera_image",
				    isCamera_image);
				  PreferenceConnector.writeString(getActivity(), "timeStamp", mTimeStamp);
				  PreferenceConnector.writeBoolean(getActivity(), "isScanner", false);
				  
				  toEdit_intent.putExtra("FOLDER_NAME", mSelectedFolder);
				  toEdit_intent.putExtra("BANK_ACCOUNT_LIST", mBankAccountList);
				  toEdit_intent.putExtra("CREATE_EXPENSE", "CREATE_EXPENSE");
				  startActivity(toEdit_intent);
				  
				  // Same DownloadService request as in toeditImage: flag true and service 2.
				  Intent updateBaseCurrency_service = new Intent(getActivity(),DownloadService.class);
				  updateBaseCurrency_service.putExtra("flag", true);
				  updateBaseCurrency_service.putExtra("service", 2);
				  getActivity().startService(updateBaseCurrency_service);
				 }
				}
			
			/**
			 * Preferences are committed synchronously before EditImage starts, so they are already
			 * present when it reads them. The folderName preference and the FOLDER_NAME extra both
			 * come from mSelectedFolder.
			 */
			public void toeditImage(String path, boolean isCamera_image, String time_stamp) {

				if (!path.equals(null)) {

					Intent toEdit_intent = new Intent(getActivity(), EditImage.class);

					editor.putString("imagePath", path);
					editor.putString("folderName", mSelectedFolder);
					editor.putBoolean("isCamera_image", isCamera_image);
					editor.putString("timeStamp", time_stamp);
					editor.putBoolean("isScanner", false);
					editor.commit();
					
					toEdit_intent.putExtra("FOLDER_NAME", mSelectedFolder);
					toEdit_intent.putExtra("CREATE_EXPENSE", "CREATE_EXPENSE");
					toEdit_intent.putExtra("Action", "AddEXPENSE");
					toEdit_intent.putExtra("bankAccountList", mBankAccountList);
					// Fuel rates come from default preferences as strings and are empty when none
					// were stored.
					toEdit_intent.putExtra("petrol_rate",
							prefs.getString("petrol_rate",""));
					toEdit_intent.putExtra("diesel_rate",
							prefs.getString("diesel_rate",""));
					startActivity(toEdit_intent);
					
					Log.e("path====", path);
					
					// DownloadService starts only after EditImage has been launched, with flag
					// true and service 2.
					Intent updateBaseCurrency_service = new Intent(getActivity(), DownloadService.class);
					updateBaseCurrency_service.putExtra("flag",true);
					updateBaseCurrency_service.putExtra("service", 2);
					getActivity().startService(updateBaseCurrency_service);

				
				editor.putString("imagePath", path);
				editor.putString("folderName", mSelectedFolder);
				editor.putBoolean("isCamera_image", isCamera_image);
				editor.putString("timeStamp", time_stamp);
				editor.putBoolean("isScanner", false);
				editor.commit();

			}
			}

}
