/*
 * Binds a list of ReceiptWithImages beans to receipt rows. Each row shows the item name, store,
 * date, a formatted amount and a round thumbnail. The constructors read the default currency
 * preference and find the private expenseimages directory, storing its path with a trailing slash
 * in MyPrefsFile. getView joins that path with each receipt's image name to load a local small
 * image. A receipt with no image name instead has its URL handed to ImageDownloaderTask when the
 * device is online. Rows are reused through ViewHolder tags, so each call resets the picture
 * before deciding what to load.
 */
package com.torvivel.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrotix.CircularProgressView;
import com.zaltavel.torvivel.R;
import com.torvivel.CheckNetwork;
import com.torvivel.CircularImageView;
import com.torvivel.bean.ReceiptWithImages;
import com.torvivel.database.DatabaseHelper;

import brireria.ImageDownloaderTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class AdapterFolderReceipts extends BaseAdapter {
	Context mContext;
	/**
	 * The caller's own list, not a copy; getCount and getView read it directly, so changes the
	 * caller makes show after notifyDataSetChanged.
	 */
	public ArrayList<ReceiptWithImages> ocrItems;
	DatabaseHelper helper;
	String user_default_currency;
	SharedPreferences pref;
	int heightdevided;
	String folderName="";
	/**
	 * Directory path ending in '/', to which getView appends an image name and "_sm.png"; kgzPlan
	 * is set only by the second constructor.
	 */
	String permanentImagePath,kgzPlan="";

	private LayoutInflater l_Inflater;

	public AdapterFolderReceipts(Context con,
			ArrayList<ReceiptWithImages> mainrecipt) {

		this.ocrItems = mainrecipt;
		this.mContext = con;
		l_Inflater = LayoutInflater.from(con);
		pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		user_default_currency = pref.getString("user_default_currency",
				"Rs.");
		// Private app directory holding the stored receipt images.
		ContextWrapper cw = new ContextWrapper(mContext);
		// getDir gives this app's private directory named expenseimages; MODE_PRIVATE keeps it
		// readable by this app alone.
		File dir = cw.getDir("expenseimages", Context.MODE_PRIVATE);
		// When the directory is reported missing, its path is only saved to MyPrefsFile; otherwise
		// the field is read from the saved value, or noImg if none was saved.
		if (!dir.exists()) {
			SharedPreferences sp = mContext.getSharedPreferences(
					"MyPrefsFile", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("permanentImagePath",
					dir.getAbsolutePath().toString() + "/");

			editor.commit();
		} else {
			SharedPreferences sp = mContext.getSharedPreferences(
					"MyPrefsFile", Context.MODE_PRIVATE);
			permanentImagePath = sp.getString("permanentImagePath", "noImg");
		}

	}
	
	/**
	 * Unlike the first constructor, this one always writes the directory path both to MyPrefsFile
	 * and to permanentImagePath, and keeps the caller's folder name and plan string.
	 */
	public AdapterFolderReceipts(Context con,
			ArrayList<ReceiptWithImages> mainrecipt,String folderName,String kgzPlan) {

		this.ocrItems = mainrecipt;
		this.mContext = con;
		l_Inflater = LayoutInflater.from(con);
		pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		user_default_currency = pref.getString("user_default_currency",
				"Rs.");
		this.folderName=folderName;
		this.kgzPlan=kgzPlan;
		// Private app directory holding the stored receipt images.
		ContextWrapper cw = new ContextWrapper(mContext);
		
		File dir = cw.getDir("expenseimages", Context.MODE_PRIVATE);
		SharedPreferences sp = mContext.getSharedPreferences(
					"MyPrefsFile", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("permanentImagePath",
					dir.getAbsolutePath().toString() + "/");

			permanentImagePath = dir.getAbsolutePath().toString() + "/";
			// commit writes the preference synchronously before the constructor returns.
			editor.commit();
		

	}

	@Override
	public int getCount() {

		return ocrItems.size();

	}

	@Override
	public Object getItem(int listrowposition) {
		return ocrItems.get(listrowposition);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Caches a row's child views in the row's tag so a recycled row skips the findViewById
	 * lookups.
	 */
	static class ViewHolder {
		TextView tv_ocrStore;
		TextView tv_ocrAmount;
		CircularImageView iv_imgPreview;
		TextView tv_ocrDate;
		TextView tvNotPublished;
		TextView tv_name;
		CircularProgressView progressView;
	}

	@SuppressLint("ResourceAsColor")
	public View getView(int position, View convert, ViewGroup parent) {
		ViewHolder holder;

		// A fresh holder is built on every call but is swapped for the tagged one when a row is
		// recycled.
		holder = new ViewHolder();
		if (convert == null) {
			convert = l_Inflater.inflate(R.layout.row_receipt, null);
			
			holder.progressView = (CircularProgressView) convert.findViewById(R.id.progress_view);
			holder.progressView.setIndeterminate(true);
			
			holder.tv_ocrStore = (TextView) convert.findViewById(R.id.tv_oct_store);
			holder.tv_ocrAmount = (TextView) convert.findViewById(R.id.tv_folderSum);
			holder.tv_name = (TextView) convert.findViewById(R.id.name);
			holder.tv_ocrDate = (TextView) convert.findViewById(R.id.tv_oct_date);
			holder.iv_imgPreview = (CircularImageView) convert.findViewById(R.id.iv_folder_image);
			holder.tvNotPublished=(TextView) convert.findViewById(R.id.tvNotPublished);
			convert.setTag(holder);
		} else {
			holder = (ViewHolder) convert.getTag();
		}
		String iconCurrency = null;
		ReceiptWithImages bean = ocrItems.get(position);
		// A null item name throws here and is caught, so the name text is not updated.
		try {
			iconCurrency = bean.getCurrency_id();
			String itemName = bean.getItemName().trim();

			if (!itemName.equalsIgnoreCase("")) {
				// Every '?' is stripped from the item name before it is shown.
				if (itemName.contains("?")) {
					itemName = itemName.replace("?", "");
				}
				holder.tv_name.setText(itemName);
			} else {
				holder.tv_name.setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Store, amount and date are read outside any try, so each must be non-null or getView
		// throws.
		String itemMerchant = bean.getStore().trim();
		String itemAmount = bean.getAmount().trim();
		String itemDate = bean.getDate().trim();
		if (!itemMerchant.equalsIgnoreCase("")) {
			holder.tv_ocrStore.setText(itemMerchant);
		} else {
			holder.tv_ocrStore.setText("");
		}
		
		Typeface face = Typeface.createFromAsset(mContext.getAssets(),
				"Rupee_Foradian.ttf");
		holder.tv_ocrAmount.setTypeface(face);
		String rupee_symbol = mContext.getResources().getString(
				R.string.indian_currency_symbol);

		// Thousands separators are removed so parseDouble accepts the amount, e.g. "1,250.50"
		// becomes "1250.50".
		if (itemAmount.contains(","))
			itemAmount = itemAmount.replaceAll(",", "");
		
		// The shown total is the amount plus the optional line amount: amount "100" and line
		// "20.5" give 120.5, displayed as 120.50. If the sum is 0, the raw amount is parsed again,
		// commas included.
		double total = 0.0;
		try {
			if(itemAmount!=null&&itemAmount.trim().length()>0)
				total = Double.parseDouble(itemAmount);
			if(bean.getTotal_amo_line()!=null&&bean.getTotal_amo_line().trim().length()>0){
				total += Double.parseDouble(bean.getTotal_amo_line());
			}
			
			Log.e("total===", "rs.    "+total+" amount==="+bean.getAmount());
              if(total==0)
              	total = Double.parseDouble(bean.getAmount());

			// Setting the default locale affects the whole process; here it fixes the symbol
			// getSymbol returns and how String.format prints the decimals.
			Locale.setDefault(Locale.UK);
			// iconCurrency must be an ISO 4217 code; a null or unknown code throws and is caught
			// below, and the amount text keeps whatever the recycled row showed.
			Currency currency = Currency.getInstance(iconCurrency);
			String currency_symbol = currency.getSymbol();

			// A "Rs." symbol is replaced by the rupee symbol from resources, drawn in the
			// Rupee_Foradian font set above, with no space before the number.
			if (currency_symbol.equals("Rs.")) {

				holder.tv_ocrAmount.setText(rupee_symbol+String.format("%.2f", total));
			} else {
				holder.tv_ocrAmount.setText(currency_symbol + " "
					 		+ String.format("%.2f", total));
			}
				
			 
		} catch (Exception e) {
			e.printStackTrace();
		}

		holder.tv_ocrDate.setText(itemDate);
		String imageURL = ocrItems.get(position).getImage();
		Log.e("Image URl in AdapterFolderReceipts class ", imageURL);
		final ImageView iView = holder.iv_imgPreview;
		// A recycled row starts from the layout's placeholder, not the previous receipt's picture.
		iView.setImageResource(R.drawable.add_receipt);
		holder.progressView.setVisibility(View.INVISIBLE);
		
		// A non-null image name points at a local copy: <permanentImagePath><name>_sm.png is
		// decoded if it exists, else the placeholder stays; NOIMAGE marks a receipt without a
		// picture.
		if(bean.getImage_name()!=null){
			if(!bean.getImage_name().equalsIgnoreCase("NOIMAGE")){
				String image_name = permanentImagePath
						+ bean.getImage_name()
						+ "_sm" + ".png";
				File imgFile = new File(image_name);
				if (imgFile.exists()) {
				                Bitmap myBitmap = BitmapFactory
				                		.decodeFile(imgFile.getAbsolutePath());
				                iView.setImageBitmap(myBitmap);
				}
			}
		}else {
			// Only receipts with no image name are fetched, and only when online; the task gets
			// the view, the spinner, and the receipt's key and id along with the URL.
			if (CheckNetwork.isOnline(mContext))
				{
				new ImageDownloaderTask(iView,holder.progressView,mContext,bean.getReceipt_key(),bean.get_id()).execute(imageURL);
				}
			
		}
		
		
		return convert;
	}
	

	/**
	 * Decodes an encoded image byte array into a Bitmap; returns null for a null array, and
	 * BitmapFactory returns null for bytes it cannot decode.
	 */
	Bitmap bitmapFromByteArray(byte[] imageArray) {
		Bitmap bitmap = null;
		if (imageArray != null) {
			bitmap = BitmapFactory
					.decodeByteArray(imageArray, 0, imageArray.length);
		}
		return bitmap;
	}

	

}
