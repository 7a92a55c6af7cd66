/*
 * Lists receipt folders by name for a dialog, with both the folder total and the row's arrow
 * hidden. getView still formats the total with the Rupee_Foradian font and the rs string resource,
 * stripping "Rs" from the stored total, but that view stays GONE. A recycled row gives back its
 * ViewHolder from its tag, which is set again on every call.
 */
package com.torvivel.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zaltavel.torvivel.R;
import com.torvivel.bean.BeanFolders;

import java.util.ArrayList;

public class DialogFolderadapter extends ArrayAdapter<BeanFolders> {
	public ArrayList<BeanFolders> receiptFolders;
	private LayoutInflater l_Inflater;
	Context mContext;
	
	public DialogFolderadapter(Context con,ArrayList<BeanFolders> mainrecipt) {
		super(con,R.layout.activity_new_rdmyfolders_adapter,mainrecipt);
		this.receiptFolders = mainrecipt;
		this.mContext = con;
		l_Inflater = LayoutInflater.from(mContext);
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
		// GONE removes the sum from the layout entirely, unlike INVISIBLE, which keeps its space.
		holder.tv_foldersum.setVisibility(View.GONE);
		holder.tv_folderName.setText(receiptFolders.get(position).getFolderName());
		// The arrow is looked up by id on each call, since the holder does not cache it.
		thisView.findViewById(R.id.arrow).setVisibility(View.GONE);
		// The font is loaded from assets again on every call, for every row.
		Typeface face = Typeface.createFromAsset(mContext.getAssets(),
				"Rupee_Foradian.ttf");
		holder.tv_foldersum.setTypeface(face);
		// Every "Rs" is removed from the stored total before the prefix is added, e.g. "Rs 250"
		// becomes " 250" after the rs string and two spaces; a null total throws.
		holder.tv_foldersum.setText(mContext.getResources()
 				.getString(R.string.rs)+"  " + receiptFolders.get(position).getTotal().replace("Rs", ""));
		thisView.setTag(holder);
		Log.e("folder list", receiptFolders.get(position).getFolderName()+" POs:--"+position);
		Log.e("folder list",mContext.getResources()
 				.getString(R.string.rs)+"  " +receiptFolders.get(position).getTotal().replace("Rs", ""));
		return thisView;
	}

}
