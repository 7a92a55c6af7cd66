package com.torvivel.receipt;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.ixrotix.CircularProgressView;
import com.zaltavel.torvivel.R;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.torvivel.ActivityLogin;
import com.torvivel.bean.LineItemData;
import com.torvivel.database.DatabaseHelper;
import com.torvivel.fonts.CustomText;
import com.torvivel.imagezooming.TouchImageView;
import com.torvivel.json.JsonParser;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Currency;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receipt detail screen: the receipt line-item list adapter, the background tasks that
 * convert currency, load images and save line items, and small helpers for the soft
 * keyboard and the text fields.
 */
@SuppressLint("SimpleDateFormat")
public class ReceiptDetails extends SlidingFragmentActivity implements View.OnClickListener {

	String from,to,Line_receipt_item_id,DESCRIPTION,vat_qalified_line,PERCENTAGE,AMOUNT,VAT_NET_EXPENSE,VAT_AMOUNT,LineItemReciepId;
	JSONObject json;
	TouchImageView imageView_receipt_zoom;
	ImageView imageView_vat_switch;
	public Bitmap bitmap;
	DatabaseHelper mDatabase;
	int lineitem_action,Is_Delete;
	CircularProgressView progress_view_add_image;
	SharedPreferences prefs;
	EditText mExpnseDescription,mMechantName,mExpenseCurrency;
	JSONObject data;
	String mReceiptId;

	/**
	 * Converts a receipt amount to the user's default currency on the server, then recomputes the
	 * VAT fields from the converted amount.
	 */
	class Conver_Amount extends AsyncTask<String , String, String>
	{
		TextView textView_amount;
		TextView textView_currency;
		TextView netExpanse;
		TextView vatPercent;
		TextView vatAmount;
		CustomText ctextView_convert;
		int success;
		ProgressDialog progressDialog;
		String rResponceMessage;
		String amount="";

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
			int frm = 0,too=1,amt=2;

			JSONObject jsn = new JSONObject();
			JSONObject root = new JSONObject();
			JSONObject data = new JSONObject();

			try {
				// The parameters arrive in order: source currency, target currency, amount.
				// Thousands separators are removed so the server receives a plain number, e.g.
				// "1,234.50" becomes "1234.50".
				String amount_convert = params[amt];
				if(amount_convert.contains(","))
				{
					amount_convert = amount_convert.replace(",", "");
				}
				data.put("from",params[frm]);
				data.put("to", params[too]);
				data.put("amount",amount_convert);
				// Every request uses the same envelope: app fields and auth key under "root", with
				// the call's own fields under "root.data".
				root.put("appversion", "5");
				root.put("appid", "com.zaltavel.torvivel.android");
				root.put("appname","Torvivel");
				root.put("auth_key", spx.getString("AUTH_KEY",""));

				root.put("data", data);
				jsn.put("root", root);
			} catch (Exception e) {
				e.printStackTrace();
			}

			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("method", "convert_currency"));
			nameValuePairs.add(new BasicNameValuePair("data", jsn.toString()));
			Log.e("Url in Folder Class",url);
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			try
			{
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpEntity httpentity = httpclient.execute(httppost).getEntity();

				if (httpentity != null) {
					InputStream inputstream = httpentity.getContent();
					JsonParser jparser = new JsonParser();
					JSONObject json = jparser.jsonParser(inputstream);
					inputstream.close();

					JSONObject rootjson = json.getJSONObject("root");
					Log.e("rootjson FolderList class", rootjson+"");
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
			progressDialog.dismiss();

			// A status of 1 means the converted amount can be shown. A status of -2 sends the user
			// to the login screen. The server message is shown as a toast in every case.
			if(success == 1)
			{
				String currency_type = prefs.getString("user_default_currency", null);
				textView_currency.setText(currency_type);
				ctextView_convert.setVisibility(View.GONE);
				textView_amount.setText(amount);
				// Clearing from and to marks the conversion as done.
				from=null;
				to=null;
				
				// The active VAT percentage preference wins; the percentage already on screen is
				// used only when that preference is absent. Entries 0, 1 and 2 of the result fill
				// the VAT amount, net expense and percentage, each shown to two decimals.
				String[] line_vat_array = showVat(amount,Double.parseDouble(prefs.getString("active_vat_percentage", vatPercent.getText().toString())));

				vatAmount.setText(String.format("%.2f",Double.parseDouble(line_vat_array[0])));
				netExpanse.setText(String.format("%.2f",Double.parseDouble(line_vat_array[1])));
				vatPercent.setText(String.format("%.2f",Double.parseDouble(line_vat_array[2])));
				
			}else if(success==-2){
				Intent i = new Intent(ReceiptDetails.this,ActivityLogin.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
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
			progressDialog = ProgressDialog.show(ReceiptDetails.this, "", "Please wait ...", true);
		}

	}

	/**
	 * Loads an image from a URL into the given view and shows a spinner meanwhile. If the load
	 * fails, the task returns null, which clears the view.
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
	 * Loads the full image for the zoom view. The result is also kept in the activity's bitmap
	 * field.
	 */
	class LoadImage extends AsyncTask<String, String, Bitmap> {
		ProgressDialog dailog; 
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			dailog = ProgressDialog.show(ReceiptDetails.this, "", "zooming...");
		}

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
					bitmap = BitmapFactory.decodeStream(new BufferedInputStream(
							imageContentInputStream));
					return bitmap;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// On failure this returns whatever the bitmap field already holds, which may be an
			// earlier image or null.
			return bitmap;
		}

		protected void onPostExecute(Bitmap bitmap) { 
			if (bitmap != null) 
			{
				try {
					dailog.dismiss();
					imageView_receipt_zoom.setImageBitmap(bitmap);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Turns off long-press and text selection, which removes the copy and paste actions for this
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
		public TextView tv_itemAmount, tv_itemName, tv_itemId;
	}

	/*
	 * Class to manage Line Item in server
	 */
	class ManageLineItem extends AsyncTask<String, String, String> {

		int success,pos;

		ProgressDialog progressDialog;
		String rResponceMessage;

		public ManageLineItem() {}

		@Override
		protected String doInBackground(String... params) {
			// The VAT switch's tag decides the flag; only the tag "Check" sends "1", anything else
			// sends "0".
			if (imageView_vat_switch.getTag().equals("Check")) {
				vat_qalified_line = "1";
			} else {
				vat_qalified_line = "0";
			}
			JSONObject data = null;
			SharedPreferences spx = PreferenceManager
					.getDefaultSharedPreferences(ReceiptDetails.this);
			String url = spx.getString("app_url", null);
			try {
				JSONObject jsn = new JSONObject();
				JSONObject root = new JSONObject();
				data = new JSONObject();
				data.put("receipt_uid", mReceiptId);
				// Action 2 updates the item in LineItemReciepId, action 3 deletes the item whose
				// id is passed as params[0], and any other value creates an item with an empty id.
				if (lineitem_action == 2) {
					data.put("receipt_item_uid", LineItemReciepId);
					data.put("is_deleted", "0");
				} else if (lineitem_action == 3) {
					data.put("receipt_item_uid", params[0]);
					data.put("is_deleted", "1");
				} else {
					data.put("receipt_item_uid", "");
					data.put("is_deleted", "0");
				}
				String currency_type = prefs.getString("user_default_currency", null);
				data.put("currency_id", currency_type);
				data.put("item_name", DESCRIPTION);
				data.put("amount", AMOUNT);
				data.put("vat_qualified", vat_qalified_line);
				data.put("vat_percentage", PERCENTAGE);
				data.put("vat_amount", VAT_AMOUNT);
				data.put("net_expense", VAT_NET_EXPENSE);
				// An Is_Delete of 2 is reset to 0; other values are left as they are.
				Is_Delete=Is_Delete==2?0:Is_Delete;

				root.put("appversion", "5");
				root.put("appid", "com.zaltavel.torvivel.android");
				root.put("appname", "Torvivel");
				root.put("auth_key",spx.getString("AUTH_KEY", ""));

				root.put("data", data);
				jsn.put("root", root);
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("method",getString(R.string.manage_lineitem)));
				nameValuePairs.add(new BasicNameValuePair("data", jsn.toString()));
				Log.e("Url in connection class", url);
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);
				try {
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpEntity httpentity = httpclient.execute(httppost).getEntity();

					if (httpentity != null) {
						InputStream inputstream = httpentity.getContent();
						JsonParser jparser = new JsonParser();
						JSONObject json = jparser.jsonParser(inputstream);
						inputstream.close();

						JSONObject rootjson = json.getJSONObject("root");
						Log.e("rootjson in ReceiptDetail class LineItems Add Responce",
								rootjson + "");
						success = rootjson.getInt("status");
						rResponceMessage = rootjson.getString("message");
						Line_receipt_item_id = rootjson.getString("receipt_item_id");
						// The server's item id replaces the one sent, so a newly created row
						// reaches the local database with its real id.
						data.put("receipt_item_uid", Line_receipt_item_id);
						data.put("currency_id", currency_type);

						Log.e("data in tast ", data.toString());

						return data.toString();

					}
				}

				catch (Exception e) {
					e.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// On a network or parse failure the request JSON is still returned, without a server
			// item id; success then stays 0, so onPostExecute changes no local row.
			return data.toString();

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();

			if(rResponceMessage!=null&&rResponceMessage.trim().length()>0){
				Toast.makeText(ReceiptDetails.this, rResponceMessage, Toast.LENGTH_SHORT).show();

			}

			// Updates and deletes both remove the local row; only a create inserts one. Each
			// branch then reloads the list.
			if (success == 1) {
				if (lineitem_action == 3) {
					try {
						mDatabase.delUserReceipt_Items(result);
					} catch (Exception e) {
						e.printStackTrace();
					}

					loadReceiptItems();
				} else if (lineitem_action == 2) {
					try {
						mDatabase.delUserReceipt_Items(result);
					} catch (Exception e) {
						e.printStackTrace();
					}

					loadReceiptItems();
				} else {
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
				i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				i.putExtra("loginfailure", "loginfail");
				i.putExtra("login_status","-2");
				startActivity(i);

			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(ReceiptDetails.this, "",
					"Please wait ...", true);
		}
	}

	/**
	 * Lists the receipt's line items, showing each item's name and its amount with a currency
	 * symbol.
	 */
	public class Adapterclass extends BaseAdapter {
		LayoutInflater layoutinflater;
		ArrayList<LineItemData> ListAdpLineItemdata = new ArrayList<LineItemData>();
		Context con;
		public Adapterclass(
				ArrayList<LineItemData> ListAdpLineItemdata, Context context) {
			this.ListAdpLineItemdata = ListAdpLineItemdata;
			layoutinflater = LayoutInflater.from(context);
			con = context;

			Log.e("size====", "" + ListAdpLineItemdata.size());

		}
		@Override
		public int getCount() {
			return ListAdpLineItemdata.size();
		}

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
			// Recycled rows reuse the holder stored in their tag, so findViewById runs only once
			// per inflated row.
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
			// Currency.getSymbol() depends on the default locale, so it is pinned to UK first.
			// This also makes the String.format below use "." as the decimal mark, so "12.5"
			// becomes "12.50".
			Locale.setDefault(Locale.UK);
			// Currency.getInstance throws IllegalArgumentException for a code that is not ISO
			// 4217, so each row needs a valid currency id.
			Currency currencyObj = Currency.getInstance(ListAdpLineItemdata.get(postion).getCurrency_id());
			String currency_symbol = currencyObj.getSymbol();
			// Under the UK locale the rupee comes back as "Rs.", so the app's own rupee symbol
			// resource is shown instead.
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

		public Viewholder init(View view) {
			Viewholder viewholder = new Viewholder();

			viewholder.tv_itemName = (TextView) view.findViewById(R.id.lineitemname);
			viewholder.tv_itemAmount = (TextView) view.findViewById(R.id.lineitemcurrency_rupee);

			return viewholder;
		}

	}
	private void hideKeyboard(View view) {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(view.getWindowToken(),
				InputMethodManager.RESULT_UNCHANGED_SHOWN);
	}
	/**
	 * Hides the keyboard for whichever view has focus; nothing happens when no view has focus.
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

	/**
	 * Removes a leading byte-order mark from the merchant, currency and description fields.
	 */
	public void torvivelData(){

		String merchantname=mMechantName.getText().toString().trim();
		String currency=mExpenseCurrency.getText().toString().trim();
		String desc=mExpnseDescription.getText().toString().trim();

		char[] ch=merchantname.toCharArray();
		char[] dec = desc.toCharArray(); 
		char[] cur = currency.toCharArray();
		if(merchantname.length()>0){

			// String.trim() does not remove U+FEFF because it is above ' ', so a leading
			// byte-order mark survives the trim and is cut here.
			if(ch[0]=='\ufeff'){

				// The field is rewritten from the trimmed text, so it also loses its surrounding
				// spaces. Fields that do not start with U+FEFF keep their text untouched. Only one
				// leading mark is removed.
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
