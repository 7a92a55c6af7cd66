/*
 * Supplies currency-code cells for a horizontal list and keeps at most one of them highlighted. A
 * tap moves the orange highlight to the tapped cell, and rebinding clears it from a recycled cell
 * that now shows another currency.
 */
package com.torvivel.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zaltavel.torvivel.R;

import java.util.ArrayList;

public class HorizontalListCurrencyAdapter extends ArrayAdapter<String>{

	Context mContext;
	ArrayList<String> currencyList;
	/**
	 * The cell currently highlighted, or null when none is. Every cell's click listener and
	 * getView share it.
	 */
	TextView global_textView;
	
	public HorizontalListCurrencyAdapter(Context context, int resource,
			ArrayList<String> currencyList) {
		super(context, resource, currencyList);
		this.mContext = context;
		this.currencyList = currencyList;
	}
	
	@Override
	public int getCount() {
		return currencyList.size();
	}
		
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (convertView == null) {
			// The listener is attached only when a cell is first inflated and recycled cells keep
			// it, so it must not depend on position.
			convertView = inflater.inflate(R.layout.custom_horizontllist_item,parent, false);
			final TextView textView_currency_item = (TextView)convertView.findViewById(R.id.textView_currency_item);
			
			textView_currency_item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					// With nothing highlighted, the tapped cell just turns white on orange.
					// Otherwise the previous cell first goes back to grey on white. Tapping the
					// highlighted cell again resets it and re-highlights it, so it stays selected.
					if(global_textView == null)
		        	{
		        		global_textView = (TextView)v;
		        		global_textView.setTextColor(Color.WHITE);
		        		global_textView.setBackgroundColor(Color.parseColor("#FF7C00"));
		        	}
		        	else
		        	{
		        		global_textView.setTextColor(Color.parseColor("#757575"));
		        		global_textView.setBackgroundColor(Color.parseColor("#FFFFFF"));
		        		
		        		global_textView = (TextView)v;
		        		global_textView.setTextColor(Color.WHITE);
		        		global_textView.setBackgroundColor(Color.parseColor("#FF7C00"));
		        	}
				}
			});
		}
		// A recycled item comes from another position: it shows this position's currency, and a
		// highlight it carried from its old currency is cleared.
		TextView textView_currency_item = (TextView)convertView.findViewById(R.id.textView_currency_item);
		// This must run before setText below because it compares the cell's old text. A
		// highlighted EUR cell reused for USD is cleared, but one reused for EUR stays
		// highlighted.
		if (textView_currency_item == global_textView && !global_textView.getText().toString().equals(currencyList.get(position))) {
			global_textView.setTextColor(Color.parseColor("#757575"));
			global_textView.setBackgroundColor(Color.parseColor("#FFFFFF"));
			global_textView = null;
		}
		textView_currency_item.setText(currencyList.get(position));
		return convertView;
	}
	
}
