/*
 * Turns each mileage entry into a row showing the day, the distance with its unit and the amount
 * with its currency symbol, reusing inflated rows through a ViewHolder kept in the row's tag. Each
 * getView call reformats the entry at that position of MileageItemsList, and getItem returns the
 * same list element.
 */
package com.torvivel.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltavel.torvivel.R;
import com.torvivel.CircularImageView;
import com.torvivel.bean.Mileage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class MileageListAdapter extends BaseAdapter {

	private LayoutInflater l_Inflater;
	
	Context mContext; 
	public  ArrayList<Mileage> MileageItemsList;

	public MileageListAdapter(Context mContext,
			ArrayList<Mileage> mileageItemsList) {
		
		this.mContext = mContext;
		MileageItemsList = mileageItemsList;
		l_Inflater = LayoutInflater.from(mContext);
	}

	@SuppressLint({ "ResourceAsColor","SimpleDateFormat" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = new ViewHolder();
		
		if (convertView == null) {
			convertView = l_Inflater.inflate(
					R.layout.custom_mileage_layout, null);
			
			holder.textView_date = (TextView) convertView.findViewById(R.id.textView_date);
			holder.textView_distance = (TextView) convertView.findViewById(R.id.textView_distance);
			holder.textView_amount = (TextView) convertView.findViewById(R.id.textView_amount);
			convertView.setTag(holder);// set tag for holder
		}
		else
			holder = (ViewHolder) convertView.getTag();

		try 
		{
			// The stored date is a yyyyMMddHHmmss stamp, and only day, month and year survive into
			// dd/MM/yyyy. If parsing fails, the date view keeps its previous text.
			SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyyMMddHHmmss"); 
			SimpleDateFormat DesiredFormat = new SimpleDateFormat("dd/MM/yyyy");
			
			Date date_reverse = sourceFormat.parse(MileageItemsList.get(position).getMileage_date()); 
			
			String Reverse_date = DesiredFormat.format(date_reverse.getTime());
			
			holder.textView_date.setText(Reverse_date );
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		
		try 
		{
			// Unit "K" in any case shows " KM", and every other unit shows " Mile". A null unit
			// throws here and is caught, so the distance text keeps what it had.
			if (MileageItemsList.get(position).getMileage_unit().equalsIgnoreCase("K")) {
				holder.textView_distance.setText(MileageItemsList.get(position)
						.getMileage_distance() + " KM");
			} else {
				holder.textView_distance.setText(MileageItemsList.get(position)
						.getMileage_distance() + " Mile");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Currency currency;

		// This changes the default locale of the whole process on every call. Both getSymbol and
		// String.format below use it.
		Locale.setDefault(Locale.UK);

		// getMileage_currency must return an ISO 4217 code, or Currency.getInstance throws
		// IllegalArgumentException, which nothing here catches.
		currency = Currency.getInstance(MileageItemsList.get(position).getMileage_currency());

		String currency_symbol = currency.getSymbol();
		
		
		// A symbol of "Rs." is replaced by the indian_currency_symbol string. The amount text is
		// parsed and always shown with two decimals, so "12.5" becomes "12.50".
		if (currency_symbol.equals("Rs.")) {
			holder.textView_amount
			.setText(mContext.getResources().getString(
					R.string.indian_currency_symbol)
					+ " "
					+ String.format("%.2f",Double.parseDouble(MileageItemsList.get(position).getMileage_amount())));
		} else {
			holder.textView_amount.setText(currency_symbol + " "
					+ String.format("%.2f",Double.parseDouble(MileageItemsList.get(position).getMileage_amount())));
		}
		
		return convertView;
	}

	@Override
	public int getCount() {
		return MileageItemsList.size();
	}

	@Override
	public Object getItem(int listrowposition) {
		return MileageItemsList.get(listrowposition);
	}

	@Override
	public long getItemId(int listrowposition) {
		return listrowposition;
	}

	static class ViewHolder {
		CircularImageView imageView_mileage;
		TextView textView_date,textView_distance,textView_amount;
	}
}
