/*
 * Shows a list of date parts as strings, such as month names, years or day numbers, and keeps a
 * highlighted entry in orange. The constructor captures today's month, year and day. An entry
 * equal to today's English month name, year or day number is highlighted when its view is first
 * inflated. Tapping a row greys the previously highlighted row and highlights the tapped one.
 * holderObj holds the highlighted row's ViewHolder across getView calls and clicks.
 */
package com.torvivel.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltavel.torvivel.R;

import java.util.ArrayList;
import java.util.Calendar;

public class DateListAdapter extends BaseAdapter  
{
    Context mContext;
    
     ArrayList<String> dateList;
     String selected_date="";
    int month;
    int year;
   int dayofmonth;
    /**
     * English name of the current month, compared with the list entries in getView.
     */
    String curent_month="";
    public DateListAdapter(Context context, ArrayList<String> datelist){
        this.mContext=context;
        this.dateList=datelist;
        Log.e("v.size()==", ""+datelist.size());
        Calendar cal = Calendar.getInstance();
         month = cal.get(Calendar.MONTH);
         year=cal.get(Calendar.YEAR);
          dayofmonth=cal.get(Calendar.DAY_OF_MONTH);
        
        
       
       // Calendar.MONTH is zero-based, so 0 maps to January and 11 to December.
       switch(month){
       
        case 0 : curent_month="January";
          break;
        case 1 : curent_month="February";
        break;
        case 2 : curent_month="March";
        break;
        case 3 : curent_month="April";
        break;
        case 4 : curent_month="May";
        break;
        case 5 : curent_month="June";
        break;
        case 6 : curent_month="July";
        break;
        case 7 : curent_month="August";
        break;
        case 8 : curent_month="September";
        break;
        case 9 : curent_month="October";
        break;
        case 10 : curent_month="November";
        break;
        case 11 : curent_month="December";
        break;
          }
        }
 
    @Override
    public int getCount()
    {
        return dateList.size();
    }
     
    @Override
    public Object getItem(int listrowposition)
    {
        return dateList.get(listrowposition);
    }
 
    @Override
    public long getItemId(int position)
    {
        return position;
    }
     /**
      * Shared across calls: holder is the most recently bound row's holder, and holderObj is the
      * one drawn in orange, or null when none is.
      */
     ViewHolder holder;
     ViewHolder holderObj;
     static class ViewHolder{
     
         TextView textView_date;
        
    }
     
     
    @SuppressLint("ResourceAsColor")
	@Override
    public View getView(final int position, View convertview, ViewGroup parent)
    {
        
        LayoutInflater inflater = (LayoutInflater) mContext.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         
        // The colour and click listener are set when a view is first inflated; the text at every
        // call, since a recycled view comes from another position.
        if (convertview == null)
        {
            convertview = inflater.inflate(R.layout.customdatelistlayout, parent, false);
            
              holder=new ViewHolder();
              holder.textView_date=(TextView)convertview.findViewById(R.id.textView_date);
             Log.e("dayofyear==","\n"+month);
              Log.e("year==",""+year);
             Log.e("dayofmonth==",""+dayofmonth);
             
              
          // Matching is by exact string, so on the 7th the entry "7" is highlighted but "07" is
          // not; the year must equal String.valueOf(year).
          if((dateList.get(position).equals(curent_month))||(dateList.get(position).equals(String.valueOf(year)))||(dateList.get(position).equals(String.valueOf(dayofmonth)))){
        	  Log.e("dateList.get(position)====",""+dateList.get(position));
        	  holderObj=holder;
        	  holderObj.textView_date.setTextColor(Color.parseColor("#ED7F1E"));
          }
              convertview.setTag(holder);
        convertview.setOnClickListener(new View.OnClickListener() {
 
			@Override
			public void onClick(View v) {
				// The tapped row's own holder, read from its tag, not the shared field of the same
				// name.
				ViewHolder holder=(ViewHolder)v.getTag();
				
				// Highlight the tapped date and reset the previously selected one
				if(holderObj==null){
				holderObj=holder;
				holderObj.textView_date.setTextColor(Color.parseColor("#ED7F1E"));
				}else{
					holderObj.textView_date.setTextColor(Color.parseColor("#9D9D9D"));
					 holderObj=holder;
					 holderObj.textView_date.setTextColor(Color.parseColor("#ED7F1E"));
				}
			}
		});
			    
          
        } else {
            holder = (ViewHolder) convertview.getTag();
            // The highlighted view now shows another date, so it is highlighted no more.
            if (holder == holderObj && !holder.textView_date.getText().toString().equals(dateList.get(position))) {
                holderObj.textView_date.setTextColor(Color.parseColor("#9D9D9D"));
                holderObj = null;
            }
        }
        // The text is set after the highlight check above, so that check compares the recycled
        // row's old text with the new date.
        holder.textView_date.setText(dateList.get(position));
        
        return convertview;
    }
    
}
