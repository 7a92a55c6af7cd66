package com.torvivel.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltavel.torvivel.R;
import com.torvivel.bean.ReceiptWithImages;

import java.util.ArrayList;

/**
 * 
 * @File           : InrLIstAdapter.java 
 * @Project        : Torvivel
 * @Description    : InrLIstAdapter is a list adapter which extends the BaseAdapter and implement methods getCount(), getItem(int), getItemId(int),
 * 	 			      getView(int, View, ViewGroup).
 *   
 */
public class InrLIstAdapter extends BaseAdapter  {

	private LayoutInflater l_Inflater;

	Context mContext; 
	ViewHolder holder;
	public ArrayList<ReceiptWithImages> ocrItems;
	ArrayList<String> currency_List;
	/**
	 * Holds the currently highlighted row, shared across all rows, so a new tap moves the single
	 * highlight rather than adding another.
	 */
	TextView global_textView;
	
	public InrLIstAdapter(Context mContext,ArrayList<String> currency_List) {
		this.mContext = mContext;
		this.currency_List = currency_List;
		l_Inflater = LayoutInflater.from(mContext);
	}
	
	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = l_Inflater.inflate(R.layout.custom_inr_list, null);
			holder.textView_inr = (TextView) convertView
					.findViewById(R.id.textview_currency_inr);

			holder.textView_inr
					.setTag(holder);

			convertView.setTag(holder);
			// The listener sits on the row root, so in onClick v is the root of custom_inr_list.
			// The cast to TextView holds only while that layout's root is a TextView.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(global_textView == null)
		        	{
		        		global_textView = (TextView)v;
		        		global_textView.setTextColor(Color.WHITE);
		        		global_textView.setBackgroundColor(Color.parseColor("#FF7C00"));
		        		
		        	}
		        	else
		        	{
		        		// The previous selection is returned to grey on white before the highlight
		        		// moves, so two rows are never orange at once.
		        		global_textView.setTextColor(Color.parseColor("#757575"));
		        		global_textView.setBackgroundColor(Color.parseColor("#FFFFFF"));
		        		
		        		global_textView = (TextView)v;
		        		global_textView.setTextColor(Color.WHITE);
		        		global_textView.setBackgroundColor(Color.parseColor("#FF7C00"));
		        	}
					// The list's own OnItemClickListener then takes the tap as well.
					AdapterView<?> list = (AdapterView<?>) parent;
					int at = list.getPositionForView(v);
					list.performItemClick(v, at, at);
				}
			});
			
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A highlighted row reused for another currency is highlighted no more.
			if (holder.textView_inr == global_textView && !global_textView.getText().toString().equals(currency_List.get(position))) {
				global_textView.setTextColor(Color.parseColor("#757575"));
				global_textView.setBackgroundColor(Color.parseColor("#FFFFFF"));
				global_textView = null;
			}
		}
		// A row made for one position is reused for others, so its text is set from currency_List
		// at each call.
		holder.textView_inr.setText(currency_List.get(position));
		return convertView;
	}

	@Override
	public int getCount() {
		return currency_List.size();
	}

	@Override
	public Object getItem(int listrowposition) {
		return ocrItems.get(listrowposition);
	}

	@Override
	public long getItemId(int listrowposition) {
		return listrowposition;
	}

	static class ViewHolder {

		TextView textView_inr;
	}

}
