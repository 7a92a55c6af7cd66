package com.torvivel.receipt;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ext.SatelliteMenu;
import android.view.ext.SatelliteMenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.ixrotix.CircularProgressView;
import com.zaltavel.torvivel.R;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.torvivel.CircularImageView;
import com.torvivel.FoldersList;
import com.torvivel.database.DatabaseHelper;
import com.torvivel.fonts.CustomEditText;
import com.torvivel.fonts.CustomText;
import com.torvivel.imagezooming.TouchImageView;
import com.torvivel.prefrences.PreferenceConnector;

import brireria.ImageDownloaderTask;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Screen for viewing and editing one receipt: its fields, fuel calculation, receipt image and the
 * satellite add-menu.
 */
@SuppressLint("SimpleDateFormat")
public class ReceiptDetails extends SlidingFragmentActivity implements android.view.View.OnClickListener {

	Button mBillable;
	Button mPayment;
	Button mVat;
	Button mFuel;
	CircularImageView mAddReceipt;

	SatelliteMenu mMenu;
	ScrollView mScrollViewInside, mScrollViewOutside;
	EditText mExpenseCurrency;
	
	TextView imageView_inr_new;
	LinearLayout mCurrencyConverter;
	TextView  imageView_convertInr_new;  
    CustomText ctextView_convertInr_new ; 
   
    CustomText ctextview_diesel,ctextview_petrol;

	String totalFuel,rate,amount;
	
	CustomText ctextView_convertInr, ctextview_save;	
	CustomText billable_project, imageView_convertInr;
	CircularProgressView progress_view_add_image;

	ImageView billable_projectimage, imageViewPlus, imageView_cross,
			payment_method_ListImage, bank_account_ListImage, mImageCurrency,
			mImageCategory, mImageDate;

	TouchImageView imageView_receipt_zoom;
	
	EditText mMechantName, mLine_vat_percent, mLine_vat_amount_, mLine_netexpense, mLine_amount;
	EditText mExpnseDescription, mline_des;
	CustomEditText mExpenseCategory;
	TextView imageview_back, mExpenseDate, mExpensePaymentBankAccount;
	EditText mExpenseVatPercentage, mExpenseVatAmount, mExpnseVatNetExpense;
	
	EditText mExpenseFuelRate, mExpenseFuelTotal;
	EditText mExpenseFuelAmount;
	EditText mCurrency;

	TextView paymentmethod;
	ImageView mCheckboxSync, mCheckboxApproval, mCheckboxIsPaid, mCheckboxAmountReceipt, 
	mCheckboxIsfuel, mCheckboxQualifying;
	ImageView imageView_menu;
	LinearLayout linear_expense_layout, linear_mileage_layout, linear_help_layout, linear_setting_layout, linear_approved_layout;
	private CustomText textView_right_cancel;

	byte[] byteArray;
	TextView textView_inr_menu;
	SharedPreferences prefs;
	CustomText mSave;
	
	Date gmtDate;
	
	DatabaseHelper mDatabase;
	ArrayList<ArrayList<String>> mCategoryList;
	ArrayList<String> mCurrencyList;

	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat serverDateFormat;

	public void settingCopyPaste()
	{
		// The category field only has long-press turned off. The other fields go through
		// copyPasteDisable.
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
	 * Every control here is routed to this activity's onClick. The petrol and diesel views are
	 * registered twice, and the later call replaces the earlier listener with the same one.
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
	 * The cast truncates toward zero, e.g. 10 dp at a density of 1.33 gives 13 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(
	    		TypedValue.COMPLEX_UNIT_DIP, 
	    	    dp, 
	    	    getResources().getDisplayMetrics());
	}

	private void setMenu() {
		// Converts 120 dp to pixels for the current screen, e.g. 240 px at a density of 2.0.
		float distance = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 120,
				getResources().getDisplayMetrics());
		
		mMenu.setSatelliteDistance((int)distance);
		mMenu.setExpandDuration(500);
		mMenu.setCloseItemsOnClick(false);
		mMenu.setTotalSpacingDegree(90);

		// Plan "2" gives the items the ids 3 and 2; every other plan, including a missing value,
		// gives all items the id 0.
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

		mMenu.setOnSateliteItemClickedListener(new SatelliteMenu.SateliteClickedListener() {

			@Override
			public void eventOccured(int mCurrentPlan, final String mExpenseCategory) {

				mMenu.onClick();
				mMenu.close();
				mMenu.clearAnimation();
				mMenu.clearDisappearingChildren();
				mMenu.closeItems();

				// Items are matched by their label text, so these strings must stay identical to
				// the ones passed to SatelliteMenuItem above. Only "Add Mileage" is acted on here.
				if (mExpenseCategory.equals("Add Mileage")) 
				{
					// This activity closes first. FoldersList is then brought to the top with
					// CLEAR_TOP and told which fragment to show.
					finish();
					Intent intent = new Intent(getBaseContext(),FoldersList.class);
					intent.putExtra("FragmentName", "MileageAddFragment");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} 
			}
		});
	}
	
	private void getAllData()
	{
		mCurrencyList = mDatabase.getAllCurrencies();
		mCategoryList = mDatabase.getAllCategories();
		
		SQLiteDatabase db = mDatabase.getWritableDatabase();
		Cursor cursor = db
				.query("receipt_item", null, null, null, null, null, null);
		String data = "";
		// Each row overwrites data, so only the last row is logged. An empty table logs "".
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
	
	private void setDispatchEvent()
	{
		mScrollViewInside.setOnTouchListener(new View.OnTouchListener() {
		    // Setting on Touch Listener for handling the touch inside ScrollView
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        // Disallow the touch request for parent scroll on touch of child view
		    	
		    	 int action = event.getAction();
		    	 
		    	 // A touch down stops the outer ScrollView from taking over the gesture, so the
		    	 // inner one can scroll. A touch up hands control back to the outer one.
		    	 switch ( action ) {
		            case MotionEvent.ACTION_DOWN:
		            	mScrollViewOutside.requestDisallowInterceptTouchEvent(true);
		               break;

		            case MotionEvent.ACTION_UP:
		            	mScrollViewOutside.requestDisallowInterceptTouchEvent(false);
		               break;

		         }
		    	 
		    	 // The event still reaches the inner view's own handling before this listener
		    	 // consumes it.
		    	 v.onTouchEvent(event);
		         return true;
		    }
		});
	}
	
	@SuppressLint("NewApi")
	private void setReceiptImage()
	{
		// A null or empty path shows the placeholder image instead of starting a download.
		String imagePath=PreferenceConnector.readString(this,"IMAGE_PATH");
		
		if(!TextUtils.isEmpty(imagePath))
		{
			final String imagepath = imagePath;
			// Posting defers the download start to the looper of the thread that created this
			// Handler.
			final Handler handler = new Handler();
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					String image=imagepath;
					
					progress_view_add_image.setVisibility(View.VISIBLE);
					if(image!=null)
					{
						ImageDownloaderTask imagedownloadertask= new ImageDownloaderTask(mAddReceipt,progress_view_add_image);
						imagedownloadertask.execute(image);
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
		// parses with. serverDateFormat must be assigned before this is called.
		SimpleDateFormat mServerDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");

		try {

			gmtDate = serverDateFormat.parse(gmtime);
			gmtDate = serverDateFormat.parse(getIntent().getStringExtra(
					"billDate"));

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return mServerDateFormat.format(gmtDate);
	}
	
	/**
	 * Reads the file in 8 KB chunks. An empty file yields an empty array, and any IOException
	 * yields null.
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
}
