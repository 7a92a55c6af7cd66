/*
 * Shows a list of currency strings, inflating a fresh currency_list_row for each position and
 * colouring the row at cPosition orange. cPosition starts at -1, which matches no position.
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

public class CurrencyAdapter extends ArrayAdapter<String> {
	public static String sCurrency = "";
	Context mContext;
	
	ArrayList<String> currencyList;
	
	/**
	 * Index of the row to highlight; -1 means none.
	 */
	int cPosition = -1;
	
	
	public CurrencyAdapter(Context con, int resource, ArrayList<String> mainCurrencies) {
 		super(con, resource, mainCurrencies);

 		mContext = con;
 		
 		this.currencyList = mainCurrencies;
		
 	}
	
	
	
	
	@Override
	public int getCount()
	{
		// Counts the list held here, which is the same list handed to the ArrayAdapter superclass.
		return currencyList.size();}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// No convertView reuse: each call inflates a fresh row, so a highlight colour never
		// carries over to another position.
		View rowView = inflater.inflate(R.layout.currency_list_row, parent,
				false);

		TextView textView = (TextView) rowView.findViewById(R.id.currency_name);
		
		textView.setText(currencyList.get(position));

		if(cPosition==position)
			textView.setTextColor(Color.parseColor("#ffa500"));

		return rowView;
	}
}
