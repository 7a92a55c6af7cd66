/*
 * Lists receipt folders by name, each with its total formatted in the user's default currency.
 * When the adapter is built for the approved-user list, the total is hidden instead. Both
 * constructors read user_default_currency from the default preferences, using INR if it is unset;
 * the three-argument one also records which screen it serves. getView takes a recycled row's
 * ViewHolder from its tag and tags the row again on every call.
 */
package com.torvivel.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zaltavel.torvivel.R;
import com.torvivel.bean.BeanFolders;

import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;

public class AdapterPendingFolders extends ArrayAdapter<BeanFolders> {
	public ArrayList<BeanFolders> receiptFolders;
	private LayoutInflater l_Inflater;
	Context mContext;
	SharedPreferences pref;
	String user_default_currency;
	/**
	 * Marker that getView compares with the caller's screen tag; when they are equal, the folder
	 * totals are hidden.
	 */
	private static final String FROM_APPROVED_LIST_FRAGMENT="ApprovedUserListFragment";
	/**
	 * Stays empty with the two-argument constructor, so totals are shown.
	 */
	String fromApprovedUserListFragment="";
	public AdapterPendingFolders(Context con,ArrayList<BeanFolders> mainrecipt) {
		super(con,R.layout.activity_new_rdmyfolders_adapter,mainrecipt);
		this.receiptFolders = mainrecipt;
		this.mContext = con;
		l_Inflater = LayoutInflater.from(mContext);
		pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		user_default_currency = pref.getString("user_default_currency",
				"INR");
	}
	public AdapterPendingFolders(Context con,ArrayList<BeanFolders> mainrecipt, String fromApprovedUserListFragment) {
		super(con,R.layout.activity_new_rdmyfolders_adapter,mainrecipt);
		this.receiptFolders = mainrecipt;
		this.mContext = con;
		l_Inflater = LayoutInflater.from(mContext);
		pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		user_default_currency = pref.getString("user_default_currency",
				"INR");
		this.fromApprovedUserListFragment=fromApprovedUserListFragment;
	}
	static class ViewHolder {
		TextView tv_folderName;
		TextView tv_foldersum;
	}
	@SuppressLint("ViewHolder")
	public View getView(int position, View convert, ViewGroup parent) {
		ViewHolder holder;
		View thisView;
		holder = new ViewHolder();
		if (convert == null) {
		thisView = l_Inflater.inflate(R.layout.activity_new_rdmyfolders_adapter,parent, false);
		holder.tv_folderName = (TextView) thisView.findViewById(R.id.tv_receiptFolder);
		holder.tv_foldersum = (TextView) thisView.findViewById(R.id.tv_folderSum);
		} else {
		thisView = convert;
		holder = (ViewHolder) convert.getTag();
		}
		holder.tv_folderName.setText(receiptFolders.get(position).getFolderName());
		// Changes the process-wide default locale so that getSymbol and String.format below use UK
		// conventions.
		Locale.setDefault(Locale.UK);
		// The preference must hold a valid ISO 4217 code; an unknown one makes getInstance throw,
		// and nothing here catches it.
		Currency currency = Currency.getInstance(user_default_currency);
		String currency_symbol = currency.getSymbol();
		if(!fromApprovedUserListFragment.equals(FROM_APPROVED_LIST_FRAGMENT)){
			
			if (currency_symbol.equals("Rs.")) {
				
	 			// The total is parsed from the bean's string and printed with two decimals, e.g.
	 			// "12.5" shows as "12.50"; a non-numeric total throws NumberFormatException.
	 			holder.tv_foldersum.setText(mContext.getResources()
	 					.getString(R.string.indian_currency_symbol)+" " + String.format("%.2f",Double.parseDouble(receiptFolders.get(position).getTotal())));
	 		} else {
	 			
	 			holder.tv_foldersum.setText(currency_symbol + " " + String.format("%.2f",Double.parseDouble(receiptFolders.get(position).getTotal())));
	 		}
		}else{
			// INVISIBLE keeps the sum's space in the row; its text is not set in this mode.
			holder.tv_foldersum.setVisibility(View.INVISIBLE);
		}
		
		// Tagging here covers both paths, so a newly inflated row carries its holder for later
		// reuse.
		thisView.setTag(holder);
		
		return thisView;
	}

}
