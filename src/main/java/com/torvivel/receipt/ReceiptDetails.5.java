package com.torvivel.receipt;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zaltavel.torvivel.R;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.torvivel.CheckNetwork;
import com.torvivel.FoldersList;
import com.torvivel.ReceiptDetailsService;
import com.torvivel.SaveToLocalOrServer;
import com.torvivel.Utility;
import com.torvivel.adapters.CurrencyAdapter;
import com.torvivel.bean.LineItemData;
import com.torvivel.constants.Attributes;
import com.torvivel.database.DatabaseHelper;
import com.torvivel.database.MyDatabaseHelper;
import com.torvivel.fonts.CustomEditText;
import com.torvivel.fonts.CustomText;
import java.util.ArrayList;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class ReceiptDetails extends SlidingFragmentActivity implements
		View.OnClickListener {
	int idToUpdate;
	CustomText mSave,billable_project;
	JSONObject data;
	RelativeLayout relative_footer_layout,linear_firstViewLayout;
	ArrayList<CharSequence> images;
	SwipeMenuListView swipe_listview;
	Adapterclass adapter;
	public Bitmap bitmap;
	TextView mImageCurrency, textView_inr_menu;
	static RelativeLayout mLayoutMenu;
	String vat_amount;

	CustomEditText mExpenseCategory;
	TextView mExpensePaymentBankAccount, paymentmethod;
	String net_expense;
	Double gst_percentage;
	Double new_gstRate;
	String vat_percentage;
	LinearLayout mCurrencyConverter;
	String mAction;
	DatabaseHelper mDatabase;
	ArrayList<LineItemData> ListLineItemdata;
	Boolean isShown_message;
	String mReceiptId;
	byte[] byteArray;
	String is_synced;
	SharedPreferences prefs;

	boolean isNewFolder;
	String mDefaultCurrency;
	boolean isOpened;
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Clears the image shared through FoldersList so the next expense does not reuse it.
		FoldersList.expenseImage = null;
		finish();
	}

	private void createExpense(JSONObject json, int imgNumber) {
		try {
			JSONObject rootjson = json.getJSONObject("root");
			// A response without "data" does nothing: no save, no toast, and mSave is not
			// re-enabled.
			if (rootjson.has("data")) {
				JSONObject data_obj = rootjson.getJSONObject("data");
				mReceiptId = data_obj.getString("receipt_uid");
				ReceiptDetailsService objReceiptDetailsService=new ReceiptDetailsService();
				data=objReceiptDetailsService.appendDataForLocal(data, mReceiptId, is_synced, mAction);
				long cntRows = 0;
				if (mAction.equals(getString(R.string.update_expense))) {
					cntRows=objReceiptDetailsService.UpdateExpense(this, data.toString(), mAction, idToUpdate);
				} else {
					idToUpdate=(int) objReceiptDetailsService.InsertExpense(this, data, mAction, idToUpdate, bitmap, byteArray);
				}
				// On insert, cntRows stays 0, so success depends on InsertExpense returning a
				// positive row id. On update, success is either a changed row count or an existing
				// positive idToUpdate.
				if (cntRows > 0 || idToUpdate > 0) {
					int lastImgCount = 0;
					// With no attached images, the image count passed on is 0.
					if (images != null) {
						lastImgCount = images.size();
					}
					MyDatabaseHelper mdbHelper = new MyDatabaseHelper();
					SaveToLocalOrServer objSaveToLocalOrServer=new SaveToLocalOrServer();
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
					// Re-enabled only on this path so the user can retry after a failed save.
					mSave.setEnabled(true);
				}
			}
		} catch (Exception e) {
			Log.e("exception", e.getMessage());

		}
	}

	private void FolderOpenAction(String folderName, String defaultcur) {
		ArrayList<com.torvivel.bean.ReceiptDetails> mReceiptDetails;
		// quotes are doubled so the name stays inside the SQL string literal
		String safeFolderName = folderName == null ? null : folderName.replace("'", "''");
		mReceiptDetails = mDatabase.getAllReceipts_Items("WHERE  folder_name='"
				+ safeFolderName + "'", defaultcur, this);
		// Returns to the folder list only when adding to a new folder or when the folder now holds
		// exactly one receipt. CLEAR_TOP drops any screens stacked above it.
		if ((isNewFolder == true || mReceiptDetails.size() == 1) && mAction.equals(getString(R.string.add_expense))) {
			finish();
			Intent intent = new Intent(getBaseContext(), FoldersList.class);
			intent.putExtra("FragmentName", "ExpenseFragment");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			Attributes.BACKGROUND_SYNC_FLAG = false;
		} else {
			// Only updates start the sync service here before closing.
			if(mAction.equals(getString(R.string.update_expense)))
			{
				Utility.startSyncServiceIfNotRunning(this);
			}
			finish();
		}
	}

	/**
	 * The tag must already be set. Any tag other than "Check" is treated as unchecked and switched
	 * to checked.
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
				if (which.equals("currency")) {
					// An empty entry leaves the shown currency text alone. The converter is still
					// shown whenever the picked entry differs from the default currency.
					if (!array.get(position).equals("")) {
						mImageCurrency.setText(array.get(position));
					}
					if (!mDefaultCurrency.equals(array.get(position))) {
						mCurrencyConverter.setVisibility(View.VISIBLE);
					} else {
						mCurrencyConverter.setVisibility(View.GONE);
					}
					// Clears the adapter's static selection so the next dialog starts without a
					// highlighted currency.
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
	 * Splits a VAT-inclusive gross into net and VAT. Commas are stripped first, so "1,200" with
	 * rate 20 gives a factor of 1.2, net 1000.00 and VAT 200.00. On an empty gross it only shows a
	 * toast and returns whatever the three fields already held.
	 */
	public String[] showVat(String grossAmount, Double vatRate) {
		if (!grossAmount.equals("")) {
			double grossamount = Double.parseDouble(grossAmount.replace(",", ""));
			gst_percentage = ((vatRate + 100) / 100);
			new_gstRate = gst_percentage;
			net_expense = grossamount / new_gstRate + "";
			vat_amount=grossamount-Double.parseDouble(net_expense)+"";
			vat_percentage = vatRate + "";
			vat_amount = String.format("%.2f",	Double.parseDouble(vat_amount));
			net_expense = String.format("%.2f",	Double.parseDouble(net_expense));
		} else {
			Toast.makeText(getBaseContext(), "Invalid Amount", Toast.LENGTH_SHORT).show();
		}
		return new String[] { vat_amount, net_expense, vat_percentage };

	}

	public String getRealPathFromURI(Uri contentUri) {
		Cursor cursor = getContentResolver().query(contentUri, null, null,
				null, null);
		// Reads the DATA column from the first row only.
		cursor.moveToFirst();
		int idx = cursor
				.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
		return cursor.getString(idx);
	}
	
	/**
	 * Uses the static layout, so it must have been assigned before this is called. The background
	 * is black with alpha 0xB3, about 70% opaque. The false branch does not reset the 0.95 alpha.
	 */
	public static void menuClicked(boolean boolenValue) {
		if (boolenValue) {
			mLayoutMenu.setBackgroundColor(Color.parseColor("#B3000000"));
			mLayoutMenu.setAlpha(0.95F);
		} else {
			mLayoutMenu.setBackgroundColor(0);
		}
	}

	public void loadReceiptItems() {
		ListLineItemdata.clear();
		// Falls back to "GBP" when no default currency is stored, both for the label and for the
		// line-item lookup.
		textView_inr_menu.setText(prefs.getString("user_default_currency",
				"GBP"));
		ListLineItemdata = mDatabase.getAllReceipts_LineItems(mReceiptId,
				prefs.getString("user_default_currency", "GBP"));
		try {
			if (ListLineItemdata.size() > 0) {
				linear_firstViewLayout.setVisibility(View.GONE);
				// A new adapter is built on each load because the list reference is replaced, not
				// refilled.
				adapter = new Adapterclass(ListLineItemdata, getBaseContext());
				swipe_listview.setAdapter(adapter);
			} else {
				linear_firstViewLayout.setVisibility(View.VISIBLE);

				if (isShown_message == false) {
					isShown_message = true;
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}

		} catch (Exception e) {
			Log.e("exception in getAllReceipts_LineItems", e.getMessage());
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The clipboard is emptied each time the screen comes back to the front. Line items are
		// then reloaded so changes made on other screens appear.
		ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE); 
		clipboard.setText(null); 
		loadReceiptItems();
	}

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
						// 100 is a pixel threshold. isOpened makes the footer reappear only once
						// after the keyboard closes, not on every layout pass.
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

}
