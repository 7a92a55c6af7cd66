package com.torvivel.receipt;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.zaltavel.torvivel.R;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.torvivel.CircularImageView;
import com.torvivel.constants.Attributes;
import com.torvivel.fonts.CustomEditText;
import com.torvivel.fonts.CustomText;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class ReceiptDetails extends SlidingFragmentActivity implements View.OnClickListener {

	TextView mExpenseDate, imageView_inr_new, paymentmethod, mExpensePaymentBankAccount;
	EditText mMechantName, mExpenseFuelRate, mExpenseFuelAmount,
			mExpenseFuelTotal, mExpenseCurrency, mExpnseDescription,
			mExpenseVatPercentage, mExpenseVatAmount, mExpnseVatNetExpense,
			mLine_amount, mline_des;
	CustomEditText mExpenseCategory;
	CustomText billable_project;
	SharedPreferences prefs;
	ScrollView mScrollViewInside;
	View view_payment, view_vat, view_fuel,view_billable;
	LinearLayout mVatDetails, mPaymentDetails,mBillableDetails;
	ImageView mCheckboxQualifying, mCheckboxIsfuel, mCheckboxIsPaid,
			mCheckboxSync, mCheckboxApproval ,imageView_vat_switch;
	CircularImageView mAddReceipt;
	public Bitmap bitmap;
	JSONObject json, data;
	String AUTH_KEY, SELECTED_CATEGORY_ID, SELECTED_PROJECT_ID,
			SELECTED_PAYMENT_ID, SELECTED_BANKACCOUNT_ID, SELECTED_CURRENCY_ID,
			SELECTED_FUEL_TYPE, vat_qualified, is_fuel, is_paid, store_name,
			amount, date_purchase, vat_percentage, is_processed, is_deleted,
			active_vat_percentage, vat_amount, net_expense, description,
			item_name, receipt_format, image_name,
			image_original, user_folder, folder_name, fuel_quantity,
			fuel_amount, rate_Values, is_synced, is_approved, receipt_key,
			mAction, receipt_uid, mSelectedFolder;

	ArrayList<String> categoryNameList, categoryIdList, projectNameList,
			projectIdList, paymentNameList, paymentIdList, bankaccount_List,
			bankaccountid_List;

	/**
	 * Builds the save request as {"root": {app fields, "auth_key", "data": {receipt fields}}}. It
	 * returns null if building the JSON throws, so callers must check for null.
	 */
	public JSONObject gettingAllFieldData() {
		
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		AUTH_KEY = preferences.getString("AUTH_KEY", null);
		
		Date date = new Date();
		SimpleDateFormat DesiredFormat = new SimpleDateFormat(
				"yyyyMMddHHmmss");
		String formateDate = DesiredFormat.format(date.getTime());
		int rand = (int) (Math.random() * 1000);
		String randomPIN = "" + rand;

		// The key is a 14-digit timestamp plus an unpadded random number from 0 to 999. For
		// example, the timestamp plus "7" gives a 15-character key and the timestamp plus "512"
		// gives 17.
		receipt_key = String.valueOf(formateDate + randomPIN);
		store_name = String.valueOf(mMechantName.getText().toString().trim());
		amount = String.valueOf(mExpenseCurrency.getText().toString().trim());
		// The date view's tag must already hold the purchase date, or this throws before any JSON
		// is built.
		date_purchase = String.valueOf(mExpenseDate.getTag().toString());
		
		// mAction must be set before this call. The image values set here are replaced later by
		// the bitmap check.
		if (mAction.equals(getResources().getString(R.string.add_expense))) {
			image_name = String.valueOf("img" + date_purchase);
			image_original = String.valueOf("<base64>");
		}
		
		System.out.println("mAction==="+mAction);
		
		// An update reuses the receipt's existing key and uid from the intent, replacing the
		// generated key. Only updates send a receipt_uid.
		if (mAction.equals(getString(R.string.update_expense))) {
			receipt_uid = getIntent().getStringExtra("receiptId");
			receipt_key = getIntent().getStringExtra("receipt_key");
		}

		is_processed = String.valueOf(1);

		is_deleted = String.valueOf("0");

		try {
			SELECTED_CURRENCY_ID = imageView_inr_new.getText().toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// If the shown name is not in the list, indexOf gives -1 and get(-1) throws. The catch
			// then leaves the previous id, or null, in place. The same applies to project, payment
			// and bank account.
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
		try {
			// This skips the lookup when there are no bank accounts, but a name missing from a
			// non-empty list still throws and is caught.
			if (bankaccount_List.size() > 0) {
				SELECTED_BANKACCOUNT_ID = bankaccountid_List
						.get(bankaccount_List
								.indexOf(mExpensePaymentBankAccount.getText()
										.toString()));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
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
		// user_folder is copied from folder_name and later copied back, so both keep folder_name's
		// earlier value. The satellite-menu check below may replace both.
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


		// Any tag other than "Uncheck" counts as checked. When checked, vat_qualified keeps its
		// existing value rather than being forced to "1"; is_approved works the same way.
		if (mCheckboxQualifying.getTag().equals("Uncheck")) {
			vat_qualified = String.valueOf(0);
		} else {
			vat_qualified = String.valueOf(vat_qualified);
		
		}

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

		if (mCheckboxApproval.getTag().toString().equals("Uncheck")) {
			is_approved = String.valueOf(0);
		} else {
			is_approved = String.valueOf(is_approved);
		}
		
		Log.e("is_approved", is_approved);

		if (mCheckboxSync.getTag().equals("Uncheck")) {
			is_synced = "0";
		} else {
			is_synced = "1";
		}
		Log.e("is_synced", is_synced);
		// With a bitmap the receipt is sent as png, and its image name follows receipt_key.
		// Without one, all three image fields are sent as null, overriding the add-expense values
		// set above.
		try {
			if (bitmap != null) {

				receipt_format = "png";
				if (bitmap != null) {
					image_name = "img" + receipt_key;
				}

				else {
					image_name = "NOIMAGE";
				}
				Log.e("imgname", image_name);

			} else {
				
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

		} catch (Exception e3) {
			e3.printStackTrace();
		}

		// Thousands separators are removed so "1,234.50" is sent as "1234.50".
		if (vat_amount.contains(",")) {
			vat_amount = vat_amount.replaceAll(",", "");
		}
		if (amount.contains(",")) {
			amount = amount.replaceAll(",", "");
		}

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
			// Falls back to "GBP" when the user has no default currency stored.
			prefs.getString("user_default_currency", "GBP");
			data.put("user_default_currency", prefs.getString("user_default_currency", "GBP"));
			
			 // A selected folder in Attributes takes precedence for both keys. Only when it is
			 // null is mSelectedFolder sent, and the folder_name and user_folder fields are never
			 // sent.
			 if(Attributes.selected_folderName!=null)
			 {
				 data.put("folder_name", Attributes.selected_folderName);

				 data.put("user_folder", Attributes.selected_folderName);
			 }
			 else
			 {
				 data.put("folder_name", mSelectedFolder);

				 data.put("user_folder", mSelectedFolder);
			 }



			root.put("appversion", "5");
			root.put("appid", "com.zaltavel.torvivel.android");
			root.put("appname", "Torvivel");
			root.put("auth_key", AUTH_KEY);
			root.put("data", data);
			json.put("root", root);
			return json;
		} catch (Exception e3) {
			e3.printStackTrace();

		}
		return null;

	}

	// Scales the bitmap to the given size around its centre
	public Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		Bitmap scaledBitmap = Bitmap.createBitmap(newWidth, newHeight,
				Bitmap.Config.ARGB_8888);
		// X and Y are scaled independently, so aspect ratio is not kept. Scaling 200x100 to
		// 100x100 gives ratioX 0.5 and ratioY 1.0.
		float ratioX = (float) newWidth / bitmap.getWidth();
		float ratioY = (float) newHeight / bitmap.getHeight();
		float middleX = newWidth / 2.0f;
		float middleY = newHeight / 2.0f;
		Matrix scaleMatrix = new Matrix();
		scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);
		Canvas canvas = new Canvas(scaledBitmap);
		canvas.setMatrix(scaleMatrix);
		// The source is drawn centred on the target's middle before the matrix scales it about
		// that point. The width and height halves use integer division.
		canvas.drawBitmap(bitmap, middleX - bitmap.getWidth() / 2,
				middleY - bitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
		return scaledBitmap;

	}

	/**
	 * Returns a same-size copy of the bitmap in the requested pixel config.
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
		view_payment.setVisibility(View.VISIBLE);
		view_vat.setVisibility(View.GONE);
		view_fuel.setVisibility(View.GONE);
		view_billable.setVisibility(View.GONE);
		
		mPaymentDetails.setVisibility(View.VISIBLE);
		mVatDetails.setVisibility(View.GONE);
		mBillableDetails.setVisibility(View.GONE);
		mVatDetails.setVisibility(View.GONE);
		mScrollViewInside.setVisibility(View.GONE);

		// is_approved must be non-null here. Only the exact string "1" locks the form.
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
			// Date, currency label and approval checkbox are not re-enabled here, so once locked
			// they stay disabled.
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
			// The fuel amount field stays read-only in both states.
			mExpenseFuelAmount.setEnabled(false);
			mExpenseFuelTotal.setEnabled(true);
		}
	}

}
