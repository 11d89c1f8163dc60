/*
 * Builds a flat list of date headers and food entries from maps that hold their text under "data".
 * type[position] chooses the layout: 0 gives a bold title_item with the date, and anything else
 * gives a content_item split on commas. The type array must be at least as long as the list. No
 * views are recycled, so every call inflates a new row.
 */
package com.zendarel.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import tw.com.draveria.R;

@SuppressLint("InflateParams")
public class MyAdapter  extends BaseAdapter { 
	
	private Context context;
	private List<HashMap<String, String>> list ; 
	private int[] type ;
	
	public MyAdapter(Context context, List<HashMap<String, String>> list,int[] type){
		this.context = context;
		this.list = list;
		this.type = type;
	}
	
	@Override
	public int getCount() {
		
	    return list.size(); 
	} 
	
	@Override
	public Object getItem(int position) {
		
	    return list.get(position); 
	} 
	
	@Override
	public long getItemId(int position) {
		
	    return position; 
	} 
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = LayoutInflater.from(context);
		View view;
	    // A header row shows its "data" value unchanged as a bold date.
	    if (type[position] == 0) { 
	        /* view of title_item */
	        view = mInflater.inflate(R.layout.title_item, null);
	        String dateData = list.get(position).get("data");
	        TextView date = (TextView) view.findViewById(R.id.tvDate);
	        date.setText(dateData);
	        date.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD); 
	    } else { 
	        view = mInflater.inflate(R.layout.content_item, null); 
	        
	        /* Due the data is wrapped, split it to string array */
	        String[] items = list.get(position).get("data").split(",");
	        
	        /* Foods' type and portion */
	        TextView contents = (TextView) view.findViewById(R.id.content);  
	        // Entry data must have at least three comma-separated parts. For example,
	        // "Rice,20.0,300 cal" shows "Rice" and "20.0 / 300 cal".
	        contents.setText(items[0]);
	        
	        /* 20.0 / 300 cal */
	        TextView calories = (TextView) view.findViewById(R.id.calories);
	        calories.setText(items[1]+" / "+items[2]);
		} 
	    return view; 
	}
}
