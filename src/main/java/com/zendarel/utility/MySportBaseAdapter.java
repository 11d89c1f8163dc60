/*
 * Feeds a list view with a sport history, using the same scheme as the meal list: the parallel
 * type list marks date headers with -1 (data element is a "yyyy/MM/dd" string) and sport rows with
 * any other value (data element is a SportRecord). Headers show the date followed by the localized
 * weekday. Sport rows show an asset icon looked up by sport type, the sport name, the duration
 * formatted by commonfun and the calories with a thousands comma, plus the remark. Any exception
 * while building a row is reported in an alert dialog and the view built so far is returned.
 */
package com.zendarel.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.SportRecord;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.IOUtils;

import tw.com.draveria.R;

public	class MySportBaseAdapter extends BaseAdapter {
	
	/**
	 * Raw list of header date strings and SportRecord objects, index-aligned with mListType.
	 */
	private	List mListData;
	/**
	 * -1 marks a header position; every other value marks a sport row.
	 */
	private	List<Integer> mListType;
	private	Context mContext;
	private	DatabaseHelper dbHelper;
	private CommonFunction commonfun = new CommonFunction();
	
	/**
	 * The lists are stored as given and read on each getView call.
	 */
	public	MySportBaseAdapter(Context context, List listdata, List<Integer> listtype)
	{
        	super();
        	mContext	= context;
        	mListData	= listdata;
		mListType	= listtype;
        	dbHelper = new DatabaseHelper(mContext);		
    	}
	
	@Override
    	public	int getCount()
	{
        	return	mListData.size();
    	}
	
	@Override
    	public Object getItem(int position)
	{
		// Header positions return null from getItem.
		return (mListType.get(position) != -1) ? mListData.get(position) : null;
    	}
	
	@Override
	public	long getItemId(int position)
	{
        	return position;
    	}

	@Override
	public	View getView(int position, View convertView, ViewGroup parent)
	{
		// Each call inflates a fresh layout and ignores convertView.
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		View	view = null;

		try {
			if	(mListType.get(position) == -1) {
				view = mInflater.inflate(R.layout.title_item, null);
				String	strdate	= mListData.get(position).toString();

				// A header string that does not match "yyyy/MM/dd" throws ParseException and ends
				// in the alert dialog.
				DateFormat	fmat = new SimpleDateFormat("yyyy/MM/dd");
				Date date = fmat.parse(strdate);
				Calendar c = Calendar.getInstance();
				c.setTime(date);
				String strWeek;
				// Calendar gives 1–7 here, so the default branch is not reached.
				switch (c.get(Calendar.DAY_OF_WEEK)) {
					case Calendar.SUNDAY:
						strWeek = mContext.getResources().getString(R.string.Sunday);
						break;
					case Calendar.MONDAY:
						strWeek = mContext.getResources().getString(R.string.Monday);
						break;
					case Calendar.TUESDAY:
						strWeek = mContext.getResources().getString(R.string.Tuesday);
						break;
					case Calendar.WEDNESDAY:
						strWeek = mContext.getResources().getString(R.string.Wednesday);
						break;
					case Calendar.THURSDAY:
						strWeek = mContext.getResources().getString(R.string.Thursday);
						break;
					case Calendar.FRIDAY:
						strWeek = mContext.getResources().getString(R.string.Friday);
						break;
					case Calendar.SATURDAY:
						strWeek = mContext.getResources().getString(R.string.Saturday);
						break;
					default:
						strWeek = " ";
						break;
				}
				
				TextView tvDate = (TextView)view.findViewById(R.id.tvDate);
				// The weekday is appended with no separator, and unlike the meal list there is no
				// comment panel or colour change.
				tvDate.setText(strdate + strWeek);
				
            		} else {
				view = mInflater.inflate(R.layout.sport_allview_layout, null);
			        // The layout is inflated before the cast, so a wrong element type still
			        // returns an empty sport row along with the alert.
			        SportRecord sr = (SportRecord)mListData.get(position);

				String	itemid = sr.getSportType();
				// The database gives an asset path for the sport type id.
				String	itemimg = dbHelper.getItemImgByItemId(itemid);

				int serverid = sr.getServerId();
				int updateflag = sr.getUpdateFlag();
				
				//ivSportIcon
        			if (serverid == 0 || updateflag == 1) {
        				// A record without a server id, or with update flag 1, shows the
        				// not-uploaded asset; any other flag value keeps the type image.
        				itemimg = "img/not_uploaded.png"; 
        			}
            
        			ImageView sporticon = (ImageView)view.findViewById(R.id.ivSportIcon);
        			AssetManager	am = mContext.getAssets();
        			BufferedInputStream buf;
        			try {
					// Only IOException is caught here, so a missing asset leaves the layout's
					// default icon and the rest of the row is still filled.
					buf = new BufferedInputStream(am.open(itemimg));
					byte[]  bytes = IOUtils.toByteArray(buf);
					Bitmap	bitmap = commonfun.decodeFile(bytes, 60);
					sporticon.setImageBitmap(bitmap);
					buf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		
				//itemname 運動自動抓取其name
				String	itemname = sr.getSportTypeName();
                		TextView tvSportItem = (TextView)view.findViewById(R.id.tvSportItem);
				tvSportItem.setText(itemname);
            
				//span運動時間
				int runminutes = sr.getRunMinutes();
				TextView tvRunMinutes = (TextView)view.findViewById(R.id.tvRunMinutes);
				tvRunMinutes.setText(commonfun.parseMinutesToHour(mContext, runminutes));
				
				//tvCalories
				String calories = String.valueOf((int) sr.getCalorie());
				// Calories are truncated to int before formatting.
				TextView tvCalories = (TextView)view.findViewById(R.id.tvCalories);
				
				// Exactly one comma is inserted before the last three digits: "1234" becomes
				// "1,234", but "1234567" becomes "1234,567".
				if (calories.length() > 3) {
					tvCalories.setText(" / " + mContext.getResources().getString(R.string.cost) + calories.substring(0, calories.length() - 3) + "," + calories.substring(calories.length() - 3, calories.length()) + mContext.getResources().getString(R.string.calorie_unit));
				} else {
					tvCalories.setText(" / " + mContext.getResources().getString(R.string.cost) + calories + mContext.getResources().getString(R.string.calorie_unit));
				}
					
				//tvRemarks
				TextView tvRemarks = (TextView)view.findViewById(R.id.tvRemarks);
                		String	memo = sr.getTextRemark();
		                tvRemarks.setText(memo);
		            
			}
		} catch(Exception ex) {
			// The exception text is shown in a dialog built on mContext.
			AlertDialog.Builder b	= new AlertDialog.Builder(mContext);
			b.setMessage(ex.toString());
			b.show();
		}
		return	view;
    	}
}
