/*
 * Shows receipts stored as columns rather than beans: the outer list holds one list per field, and
 * row i takes entry i from each. getView reads the name from column 0, the amount from column 1,
 * the date from column 3 and the image URL from column 4. Picasso then loads that URL into the
 * row's image. Every call inflates a new row, so the ViewHolder is filled but never reused.
 */
package com.torvivel.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltavel.torvivel.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

@SuppressLint("SimpleDateFormat")
public class AdapterUserReceipts extends BaseAdapter {
	Context mContext;
	/**
	 * Column-major data: index 0 name, 1 amount, 3 date, 4 image URL, 10 status; each column read
	 * must hold at least getCount() entries.
	 */
	public ArrayList<ArrayList<String>> ocrItems;

	
    
	private LayoutInflater l_Inflater;

	public AdapterUserReceipts(Context con,
			ArrayList<ArrayList<String>> mainrecipt) {

		this.ocrItems = mainrecipt;
		this.mContext = con;
		l_Inflater = LayoutInflater.from(con);

	}

	@Override
	public int getCount() {

		// Each inner list is one field column with an entry per receipt, so the row count is the
		// length of the first column (0 when there are no columns).
		return ocrItems.isEmpty() ? 0 : ocrItems.get(0).size();

	}

	@Override
	public Object getItem(int listrowposition) {
		// Returns the inner list at that index, which is a whole field column rather than one row.
		return ocrItems.get(listrowposition);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {

		TextView tv_ocrStore;
		TextView tv_ocrAmount;
		ImageView iv_imgPreview;
		TextView tv_ocrDate;

	}

	@SuppressLint("ResourceAsColor")
	public View getView(int position, View convert, ViewGroup parent) {
		final ViewHolder holder;

		holder = new ViewHolder();

		convert = l_Inflater.inflate(R.layout.row_receipt, null);

		holder.tv_ocrStore = (TextView) convert
				.findViewById(R.id.tv_oct_store);
		holder.tv_ocrAmount = (TextView) convert
				.findViewById(R.id.tv_folderSum);
		convert.setTag(holder);

		holder.tv_ocrDate = (TextView) convert.findViewById(R.id.tv_oct_date);
		holder.iv_imgPreview = (ImageView) convert.findViewById(R.id.iv_folder_image);
		String itemName = ocrItems.get(0).get(position).toString().trim();
		String itemAmount = ocrItems.get(1).get(position).toString().trim();
		String itemDate = ocrItems.get(3).get(position).toString().trim();
		String imageURL = ocrItems.get(4).get(position).toString().trim();
		
		Log.e("ImageURL", ocrItems.get(4).get(position).toString().trim());
		String itemStatus = null;
		// Column 10 is optional: a missing one throws IndexOutOfBoundsException, which is caught
		// so the row still renders; the status is never displayed.
		try {
			
			itemStatus = ocrItems.get(10).get(position).toString().trim();
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!itemName.equalsIgnoreCase("")) {
			holder.tv_ocrStore.setText(itemName);
		} else {
			holder.tv_ocrStore.setText("");
		}

		// The amount view shows date and amount together, e.g. date "12/03" and amount "450" give
		// "12/03 450".
		holder.tv_ocrAmount.setText(itemDate + " " + itemAmount);

		// Picasso loads the URL off the main thread and sets the image when it arrives.
		Picasso 
		.with(mContext) 
		.load(imageURL)
		.into(holder.iv_imgPreview);
		
		return convert;
	}
   

	

}
