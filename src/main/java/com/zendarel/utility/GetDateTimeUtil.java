/*
 * Date and time helpers. Several methods format the current moment in fixed patterns, and two turn
 * a timestamp string into a relative label such as minutes or hours ago, or a month/day time.
 * isToday compares a date string with today's date. The two relative methods share the same logic,
 * differ only in the parse pattern, and return an empty string when parsing fails.
 */
package com.zendarel.utility;

import android.content.Context;

import com.zendarel.entity.CommonFunction;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import tw.com.draveria.R;

public class GetDateTimeUtil {
	
	private CommonFunction commonfun = new CommonFunction();
	
	public String getDateTime() {
		// Each formatter is created per call and uses the default locale and time zone.
		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	    Date date = new Date();
	    return dateFormat.format( date );
	}
	
	public String getSecond() {
		DateFormat dateFormat = new SimpleDateFormat("ss");
	    Date date = new Date();
	    return dateFormat.format( date );
	}
	
	public String getDateTimetoScale() {
		DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
	    Date date = new Date();
	    return dateFormat.format( date );
	}
	
	public String getDateTimetoGSHBand() {
		DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	    Date date = new Date();
	    return dateFormat.format( date );
	}
	
	public String getDateTime2() {
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    Date date = new Date();
	    return dateFormat.format( date ); 
	}
	
	public String getToDayWithoutHHmm() {
		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
	    Date date = new Date();
	    return dateFormat.format( date );
	}
	
	public String compareCurrentTime(String date, Context  ctx) {
		String		DisplayString = "";
		SimpleDateFormat sdf;
	    Date inputDate;
	    try {
	    	sdf = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSSZ" );
	    	// The regex drops the colon in a trailing offset such as +08:00, giving +0800, which
	    	// the Z pattern letter accepts.
	    	inputDate = sdf.parse(date.replaceAll(":(..)$","$1"));
	    	
	    	// A record at or after this moment is labelled as 0 minutes before; only a positive
	    	// gap reaches the day, hour or minute branches.
	    	Date currentTime = new Date();
	    	
	    	//當前的時間必需大於紀錄的時間
	    	if( (currentTime.getTime() - inputDate.getTime())>0 )
	    	{
	    		//此判斷是用來判段與現在時間差了幾天，如果有一天以上，就直接顯示日期
	    		if( ((currentTime.getTime() - inputDate.getTime())/1000/60/60/24)>0 )
	    		{
	    			//只有日期 1~9 的時候才需要在前面補 0，其於不需要。
	    			String dateOfTheDate;
	    			
		    		// Reached when the gap is at least one whole day (86,400,000 ms). The label is
		    		// month/day hour:minute, with +1 because getMonth is zero-based, and day and
		    		// minute padded to two digits but hours not, e.g. 3/05 9:07.
		    		if(inputDate.getDate() < 10) {
		    			dateOfTheDate = "0"+inputDate.getDate();
		    		}else {
		    			dateOfTheDate = ""+ inputDate.getDate();
		    		}
		    		
	    			//此判斷是用來決定分鐘數字前面是否需要補上一個0
					if(inputDate.getMinutes()<10)
						DisplayString = inputDate.getMonth()+1 + "/" + dateOfTheDate + " " + 
							inputDate.getHours()+":"+"0"+inputDate.getMinutes();
					else
						DisplayString = inputDate.getMonth()+1 + "/" + dateOfTheDate + " " + 
							inputDate.getHours()+":"+inputDate.getMinutes();
	    		}
	    		else//顯示幾小時或幾分鐘
	    		{
	    			// Under a day, whole hours are shown when at least one, otherwise whole
	    			// minutes. A 90-minute gap gives 1 plus the hours-before text; a 59-minute gap
	    			// gives 59 plus the minutes-before text.
	    			if( ((currentTime.getTime() - inputDate.getTime())/1000/60/60)>0 )
	    				DisplayString = ((currentTime.getTime() - inputDate.getTime())/1000/60/60) + ctx.getResources().getString(R.string.hours_before);
	    			else 
	    				DisplayString = ((currentTime.getTime() - inputDate.getTime())/1000/60) + ctx.getResources().getString(R.string.minutes_before);
	    		}
	    		
	    	}
	    	else
	    		DisplayString = "0" +  ctx.getResources().getString(R.string.minutes_before);

	    } catch( Exception ex ) {
	    	// Any parse or resource failure only prints the message, leaving the result empty.
	    	System.out.println( ex.getMessage() );
	    } 
	    
	    return DisplayString;
	}
	
	public String compareJsonCurrentTime(String date, Context  ctx) {
		String		DisplayString = "";
		SimpleDateFormat sdf;
	    Date inputDate;
	    try {
	    	// Same as compareCurrentTime, except the input has a space instead of T and no zone
	    	// field, so it is read in the default time zone.
	    	sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss.SSS" );
	    	inputDate = sdf.parse(date.replaceAll(":(..)$","$1"));
	    	
	    	Date currentTime = new Date();
	    	
	    	//當前的時間必需大於紀錄的時間
	    	if( (currentTime.getTime() - inputDate.getTime())>0 )
	    	{
	    		//此判斷是用來判段與現在時間差了幾天，如果有一天以上，就直接顯示日期
	    		if( ((currentTime.getTime() - inputDate.getTime())/1000/60/60/24)>0 )
	    		{
	    			//只有日期 1~9 的時候才需要在前面補 0，其於不需要。
	    			String dateOfTheDate;
	    			
		    		if(inputDate.getDate() < 10) {
		    			dateOfTheDate = "0"+inputDate.getDate();
		    		}else {
		    			dateOfTheDate = ""+ inputDate.getDate();
		    		}
		    		
	    			//此判斷是用來決定分鐘數字前面是否需要補上一個0
					if(inputDate.getMinutes()<10)
						DisplayString = inputDate.getMonth()+1 + "/" + dateOfTheDate + " " + 
							inputDate.getHours()+":"+"0"+inputDate.getMinutes();
					else
						DisplayString = inputDate.getMonth()+1 + "/" + dateOfTheDate + " " + 
							inputDate.getHours()+":"+inputDate.getMinutes();
	    		}
	    		else//顯示幾小時或幾分鐘
	    		{
	    			if( ((currentTime.getTime() - inputDate.getTime())/1000/60/60)>0 )
	    				DisplayString = ((currentTime.getTime() - inputDate.getTime())/1000/60/60) + ctx.getResources().getString(R.string.hours_before);
	    			else 
	    				DisplayString = ((currentTime.getTime() - inputDate.getTime())/1000/60) + ctx.getResources().getString(R.string.minutes_before);
	    		}
	    		
	    	}
	    	else
	    		DisplayString = "0" +  ctx.getResources().getString(R.string.minutes_before);

	    } catch( Exception ex ) {
	    	System.out.println( ex.getMessage() );
	    } 
	    
	    return DisplayString;
	}
	
	public boolean isToday(String date) {
		String strToday;
		boolean isToday = false;
				
		Calendar calToday = Calendar.getInstance();
		String thisYear = calToday.get(Calendar.YEAR)+"";
		String thisMonth = (calToday.get(Calendar.MONTH)+1)+"";
		String thisDate = calToday.get(Calendar.DATE)+"";

		// Builds today as year/month/day with month and day passed through putZeroIn2Digit. The
		// match is exact string equality, so the argument must use the same form, and a null
		// argument gives false.
		strToday = thisYear + "/" + commonfun.putZeroIn2Digit(thisMonth) + "/" + commonfun.putZeroIn2Digit(thisDate);	
		
		if (strToday.equals(date))
			isToday = true;
		
		return isToday;
	}
}
