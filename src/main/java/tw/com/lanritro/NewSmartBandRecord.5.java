package tw.com.lanritro;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.circleprogress.DonutProgress;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.HeartRateRecord;
import com.zendarel.entity.SleepRecord;
import com.zendarel.entity.SportConfig;
import com.zendarel.entity.SportRecord;
import com.zendarel.entity.UserInfo;
import com.zendarel.service.GetOriginalSleepRecordsService;
import com.zendarel.service.HeartRateRecordUploadService;
import com.zendarel.service.SleepRecordUploadService;
import com.zendarel.service.SportRecordJsonUploadService;
import com.zendarel.utility.GetDateTimeUtil;
import com.zendarel.utility.MainActivity;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import tw.com.draveria.R;

@SuppressLint("NewApi") 
public class NewSmartBandRecord extends MainActivity  implements
ViewPager.OnPageChangeListener {
	/**
	 * Action string identifying the original sleep records service broadcast.
	 */
	public static final String GetOriginalSleepRecordsService = "draveria_GET_ORIGINAL_SLEEP_RECORDS_SERVICE";
	private TextView sportTodayStepsTv;
	private TextView sportDistanceTv;
	private TextView sportCalorieTv;
	private TextView sportExerciseTimeTv;
	private DonutProgress sportTargetProgress;
	private TextView sportTargetTv;
	private TextView sportReachingRateTv;
	
	private TextView sleepTotalTimeTv;
	private TextView lightSleepTv;
	private TextView deepSleepTv;
	private TextView awakeSleepTv;
	private TextView sleepTimeTv;
	private TextView wakeUpTimeTv;
	private TextView sleepDateTv;
	private DonutProgress sleepTargetProgress;
	
	private TextView heartRateTv;
	private TextView heartRateTimeTv;
	private TextView averageHeartRateTv;
	private TextView maxmumHeartRateTv;
	private TextView minimumHeartRateTv;
	public UserInfo userinfo;
	private String TAG = "NewSmartBandRecord";
	Button setBtn;
	Button btnSport;
	Button btnSleep;
	Button btnHeartRate;
	private int autoTargetSteps;
	
	/**
	 * Shows the sport tab: today's steps, distance, calories, exercise time and progress toward
	 * the step target, plus the count of records not uploaded.
	 */
	public void setSportView(String UserName)
	{
		Log.d(TAG, "setSportView");
		
		btnSport.setBackgroundResource(R.drawable.tabswitcher_short);
		btnSport.setTextColor(Color.BLACK);
		btnSleep.setBackgroundDrawable(null);
		btnSleep.setTextColor(0xFF93845F);
		btnHeartRate.setBackgroundDrawable(null);
		btnHeartRate.setTextColor(0xFF93845F);	
		setBtn.setVisibility(View.VISIBLE);
		RelativeLayout setLayout = (RelativeLayout) findViewById(R.id.rl_btnSet);
		if (setLayout != null)
		setLayout.setVisibility(View.VISIBLE);
		
			GetDateTimeUtil gutil = new GetDateTimeUtil();
			String today = gutil.getDateTime().split(" ")[0];
			int userid = dbHelper.getUserIdByUserName(UserName);
			String useridstr = String.valueOf(userid);
			
			// The first ten characters of the date part are used as the day key for the lookup.
			SportRecord[] getAutoSpt = dbHelper.getAutoSportDataByData(UserName, today.substring(0, 10));
			SportConfig[] getAutoSptCfg = dbHelper.getAutoSportConfigData(useridstr);
			
			double TargetRate;
			
			// Every field is reset to zero first, so values from an earlier tab or an earlier day
			// never stay on screen when no data or cache exists.
			sportTargetProgress.setProgress(0);	
			sportTodayStepsTv.setText("0");
			sportDistanceTv.setText("0");
			sportCalorieTv.setText("0");
			sportExerciseTimeTv.setText("0");
			
			sportReachingRateTv.setText(getResources().getString(R.string.reaching_rate)+":" + "0" + "%");
			
			if ( getAutoSptCfg == null)
	    	{
				sportTargetTv.setText(getResources().getString(R.string.target)+":"+getResources().getString(R.string.no_setting));
	    		
	    	}
			else {
				// Only the first config entry supplies the target; an empty array here would throw
				// before the length check further down.
				autoTargetSteps = getAutoSptCfg[0].getTargetFootSteps();
				sportTargetTv.setText(getResources().getString(R.string.target)+":"+String.valueOf(autoTargetSteps)+getResources().getString(R.string.step_unit));
			}
			
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(NewSmartBandRecord.this);
			String stepsTemp = sp.getString("Steps_temp", "");
			String exerciseTimeTemp = sp.getString("ExerciseTime_temp", "");
			String caloriesTemp = sp.getString("Calories_temp", "");
			String distanceTemp = sp.getString("Distance_temp", "");
			
			Log.d(TAG, "steps="+stepsTemp+" exerciseTime="+exerciseTimeTemp+" calories="+caloriesTemp+" distance="+distanceTemp);
			
			if (getAutoSpt.length != 0)
			{
				Log.d(TAG, "getAutoSpt.length > 0");
				// The last element of the result is taken as the most recent record for today.
				SportRecord last_SportRecord = getAutoSpt[getAutoSpt.length - 1];
				
				if ( getAutoSptCfg == null)
		    	{	
					Log.i(TAG,"No Sport Config Data");	
					TargetRate = 0;
		    	}
				else 
				{
					int autoSptCfg_count = getAutoSptCfg.length;
					if (autoSptCfg_count == 0) {
						Log.i(TAG,"Sport Config size = 0");	
						TargetRate = 0;
					}else {
						// A target of zero would divide by zero, so the rate is forced to 0
						// instead.
						if (autoTargetSteps == 0)
							TargetRate = 0;
						else if(stepsTemp.equals("")){
							// With no cached step count, the rate comes from the latest stored
							// record; e.g. 4500 steps against a 6000 target gives 75.0.
							TargetRate = ((double)last_SportRecord.getfootsteps() / autoTargetSteps)*100;
						}else {
							// A cached step count in preferences takes priority over the stored
							// record; it must parse as an integer or Integer.valueOf throws.
							TargetRate = ((double)Integer.valueOf(stepsTemp) / autoTargetSteps)*100;
						}
						// The rate is capped at 100 so the donut never overflows, even when steps
						// exceed the target.
						if (TargetRate > 100)
							TargetRate = 100;
						Log.i(TAG,"TargetRate = "+TargetRate);		
					}	
				}
				
				sportTargetProgress.setProgress((int) TargetRate);			
				
				if(stepsTemp.equals(""))
					sportTodayStepsTv.setText(String.valueOf(last_SportRecord.getfootsteps()));
				else
					sportTodayStepsTv.setText(stepsTemp);

				if(distanceTemp.equals(""))
					sportDistanceTv.setText(String.format("%.0f", Float.valueOf(last_SportRecord.getdistance())));
				else
					sportDistanceTv.setText(String.format("%.0f", Float.valueOf(distanceTemp)));
					
				if(caloriesTemp.equals(""))
					sportCalorieTv.setText(String.valueOf((int)last_SportRecord.getCalorie()));
				else
					sportCalorieTv.setText(caloriesTemp);

				if(exerciseTimeTemp.equals(""))
					sportExerciseTimeTv.setText(String.valueOf(last_SportRecord.getRunMinutes()));
				else
					sportExerciseTimeTv.setText(exerciseTimeTemp);
				
				sportReachingRateTv.setText(getResources().getString(R.string.reaching_rate)+":" + String.format("%.1f", TargetRate) + "%");
					
			}else {
				Log.d(TAG, "getAutoSpt.length = 0");
				
				if ( getAutoSptCfg == null)
		    	{	
					TargetRate = 0;
		    	}
				else 
				{
					int autoSptCfg_count = getAutoSptCfg.length;
					if (autoSptCfg_count == 0) {
						TargetRate = 0;	
					}else {
						if (autoTargetSteps == 0)
							TargetRate = 0;
						else if(stepsTemp.equals("")){
							// Without any record and without a cached step count there is nothing
							// to measure, so the rate stays 0.
							TargetRate = 0;
						}else {
							TargetRate = ((double)Integer.valueOf(stepsTemp) / autoTargetSteps)*100;
						}
						if (TargetRate > 100)
							TargetRate = 100;			
					}	
				}
				
				sportTargetProgress.setProgress((int) TargetRate);	
				
				// With no stored record, cached values are shown only where present; the rest keep
				// the zeros set above.
				if(!stepsTemp.equals(""))
					sportTodayStepsTv.setText(stepsTemp);

				if(!distanceTemp.equals(""))
					sportDistanceTv.setText(String.format("%.0f", Float.valueOf(distanceTemp)));
					
				if(!caloriesTemp.equals(""))
					sportCalorieTv.setText(caloriesTemp);

				if(!exerciseTimeTemp.equals(""))
					sportExerciseTimeTv.setText(exerciseTimeTemp);
				
				sportReachingRateTv.setText(getResources().getString(R.string.reaching_rate)+":" + String.format("%.1f", TargetRate) + "%");
			}	
			int count = dbHelper.getNotUploadSportRecordCountByUserName(userinfo.getUserName());
	         TextView tvNotUploadCount = (TextView) findViewById(R.id.tvHeader);
	         tvNotUploadCount.setText(getResources().getString(R.string.sportRecord) + String.valueOf(count)+getResources().getString(R.string.how_many_not_uploaded));
			
	}
	
	/**
	 * Shows the sleep tab with the latest sleep record, or placeholder dashes when none exist.
	 */
	private void setSleepView(String UserName)
	{
		Log.d(TAG, "setSleepView");
		
		btnSleep.setBackgroundResource(R.drawable.tabswitcher_short);
		btnSleep.setTextColor(Color.BLACK);
		btnSport.setBackgroundDrawable(null);
		btnSport.setTextColor(0xFF93845F);
		btnHeartRate.setBackgroundDrawable(null);
		btnHeartRate.setTextColor(0xFF93845F);	
		
		setBtn.setVisibility(View.INVISIBLE);
		RelativeLayout setLayout = (RelativeLayout) findViewById(R.id.rl_btnSet);
		if (setLayout != null)
		setLayout.setVisibility(View.GONE);
		
		GetDateTimeUtil gutil = new GetDateTimeUtil();
		String s = gutil.getDateTime().split(" ")[0];
		int userid = dbHelper.getUserIdByUserName(UserName);
		String useridstr = String.valueOf(userid);
		
		SleepRecord[] sleepRecord = dbHelper.getSleepDataInTimeIntervalByUserId(useridstr, "", "", "" , true);
		
		if (sleepRecord.length != 0)
		{
			sleepTargetProgress.setProgress(0);	
			
			// The first element is treated as the latest night, unlike the sport lookup which
			// takes the last element.
			SleepRecord lastSleepRecord = sleepRecord[0];
			
			sleepDateTv.setText(lastSleepRecord.getSleepStartTime().split(" ")[0]);
			// Total sleep counts light and deep minutes only; awake minutes are shown separately.
			sleepTotalTimeTv.setText(minutes2HourString(lastSleepRecord.getLightMinutes() + lastSleepRecord.getDeepMinutes()));
			lightSleepTv.setText(minutes2HourString(lastSleepRecord.getLightMinutes()));
			deepSleepTv.setText(minutes2HourString(lastSleepRecord.getDeepMinutes()));
			awakeSleepTv.setText(minutes2HourString(lastSleepRecord.getAwakeMinutes()));
			
			// Times are expected as "date HH:mm:ss"; only hours and minutes are kept, and any
			// other format throws on the split.
			sleepTimeTv.setText(lastSleepRecord.getSleepStartTime().split(" ")[1].split(":")[0]+":"
					+lastSleepRecord.getSleepStartTime().split(" ")[1].split(":")[1]);
			wakeUpTimeTv.setText(lastSleepRecord.getSleepEndTime().split(" ")[1].split(":")[0]+":"
					+lastSleepRecord.getSleepEndTime().split(" ")[1].split(":")[1]);	
			
		}else {
			sleepTargetProgress.setProgress(0);	
			
			sleepDateTv.setText("--");
			sleepTotalTimeTv.setText("-h-m");
			lightSleepTv.setText("-h-m");
			deepSleepTv.setText("-h-m");
			awakeSleepTv.setText("-h-m");
			sleepTimeTv.setText("--:--");
			wakeUpTimeTv.setText("--:--");
		}
		
		int count = dbHelper.getNotUploadSleepRecordCountByUserName(userinfo.getUserName());
        TextView tvNotUploadCount = (TextView) findViewById(R.id.tvHeader);
        tvNotUploadCount.setText(getResources().getString(R.string.sleepRecord) + String.valueOf(count)+getResources().getString(R.string.how_many_not_uploaded));
	}

	/**
	 * Shows today's heart rate summary: latest nonzero reading, average, max and min.
	 */
	private void setHeartRateView(String UserName)
	{
		Log.d(TAG, "setHeartRateView");
		btnHeartRate.setBackgroundResource(R.drawable.tabswitcher_short);
		btnHeartRate.setTextColor(Color.BLACK);
		btnSport.setBackgroundDrawable(null);
		btnSport.setTextColor(0xFF93845F);
		btnSleep.setBackgroundDrawable(null);
		btnSleep.setTextColor(0xFF93845F);	
		setBtn.setVisibility(View.GONE);	
		
		GetDateTimeUtil gutil = new GetDateTimeUtil();
		String today = gutil.getDateTime().split(" ")[0];
		int userid = dbHelper.getUserIdByUserName(UserName);
		String useridstr = String.valueOf(userid);
		
		int count = dbHelper.getNotUploadHeartRateRecordCountByUserName(userinfo.getUserName());
        TextView tvNotUploadCount = (TextView) findViewById(R.id.tvHeader);
        tvNotUploadCount.setText(getResources().getString(R.string.heart_rate_record) + String.valueOf(count)+getResources().getString(R.string.how_many_not_uploaded));
		
		HeartRateRecord[] hrRecord = dbHelper.getHeartRateDataInTimeIntervalByUserId(useridstr, today, today, "", true);
		
		int lastValue = 0;
		int index = 0;
		
			if (hrRecord.length > 0)
			{
				// The record holds comma-separated readings; a zero reading means no measurement
				// for that slot and is skipped.
				String[] value = hrRecord[0].getHeartRateValueArray().split(",");
				
				int max = 0, min = 0, hrCount=0, total = 0;
				for(int i=0; i<value.length; i++){
					if(Integer.valueOf(value[i])!=0){
						lastValue = Integer.valueOf(value[i]);
						index = i;
						hrCount++;
						
						total = total + Integer.valueOf(value[i]);
						// The first nonzero reading seeds both max and min, so a zero slot never
						// becomes the minimum.
						if(hrCount==1){
							max = Integer.valueOf(value[i]);
							min = Integer.valueOf(value[i]);
						}else{
							if(Integer.valueOf(value[i])> max){
								max = Integer.valueOf(value[i]);
							}
							if(Integer.valueOf(value[i])< min){
								min = Integer.valueOf(value[i]);
							}
						}
					}
				}
				
				// Only zero readings in the record (or no readings at all) means there is nothing
				// to show.
				if(lastValue==0){
					heartRateTv.setText(R.string.data_empty);
		    		heartRateTimeTv.setText("");
		    		averageHeartRateTv.setText("-");
		    		maxmumHeartRateTv.setText("-");
		    		minimumHeartRateTv.setText("-");
				}else{
					heartRateTv.setText(String.valueOf(lastValue));
					// The slot index is passed one-based to indexToTime, giving the time of the
					// last nonzero reading.
					heartRateTimeTv.setText(CommonFunction.indexToTime(index+1));
					
					// Average uses only nonzero readings and rounds to the nearest integer, e.g.
					// 215 over 3 readings gives 72.
					averageHeartRateTv.setText(String.valueOf(Math.round((float)total / hrCount)));
					maxmumHeartRateTv.setText(String.valueOf(max));
					minimumHeartRateTv.setText(String.valueOf(min));
					
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(NewSmartBandRecord.this);
					String heartRateTemp = sp.getString("HeartRate_temp", "");
					String heartRateTimeTemp = sp.getString("HeartRateTime_temp", "");
					
					// A cached reading replaces the value from the database when it is present and
					// not "0", so the most recent band value wins.
					if(!heartRateTemp.equals("") && !heartRateTemp.equals("0")){
						heartRateTv.setText(heartRateTemp);
						heartRateTimeTv.setText(heartRateTimeTemp);
					}
				}
			} else {
				averageHeartRateTv.setText("-");
	    		maxmumHeartRateTv.setText("-");
	    		minimumHeartRateTv.setText("-");
	    		
	    		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(NewSmartBandRecord.this);
				String heartRateTemp = sp.getString("HeartRate_temp", "");
				String heartRateTimeTemp = sp.getString("HeartRateTime_temp", "");
				
				if(!heartRateTemp.equals("") && !heartRateTemp.equals("0")){
					heartRateTv.setText(heartRateTemp);
					heartRateTimeTv.setText(heartRateTimeTemp);
				}else{
		    		heartRateTv.setText(R.string.data_empty);
		    		heartRateTimeTv.setText("");
				}
			}
	}
	
	/**
	 * Formats minutes as hours and minutes, e.g. 135 gives "2h15m" and 45 gives "45m".
	 */
	private String minutes2HourString(int input)
	{
		int hour,minutes;
		hour = input/(int)60;
		minutes = input - hour*60;
		if (hour == 0)
		{
			return String.valueOf(minutes) + "m";
		} else {
			return String.valueOf(hour)+ "h" + String.valueOf(minutes) + "m";
		}
	}
	
	/**
	 * Returns the absolute gap in whole minutes between two "yyyy/MM/dd HH:mm:ss" strings; 0 if
	 * either string is empty.
	 */
	private long dateDiffMinutes(String date1, String date2) {

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

		Date newDate1 = null;
		Date newDate2 = null;
		long result = 0;
		String testD1 = date1; // input Date
		String testD2 = date2; // input Date
		if((testD1.length()!= 0) && (testD2.length()!= 0))
		{
			try {
				newDate1 = formatter.parse(testD1);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			try {
				newDate2 = formatter.parse(testD2);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			long diff;
			// Each time is truncated to whole minutes before subtracting, so seconds never count.
			if(newDate2.getTime() / 60000 > newDate1.getTime() / 60000)
			{
				diff = (newDate2.getTime() / 60000) - (newDate1.getTime() / 60000);
			}
			else
			{
				diff = (newDate1.getTime() / 60000) - (newDate2.getTime() / 60000);
			}
	
			result = diff; // result in minutes
		}
		return result;
	}
	
	private void saveSleepRecordToDB(String senddate, String enddate, long light, long deep, long awake, String rawdata)
	{
		Log.i(TAG, "saveSleepRecordToDB "+senddate+" "+enddate+" "+light+" "+ deep+" "+ rawdata);
		
		
		// Sleep spans shorter than five minutes, or with equal start and end, are not saved.
		if (!senddate.equals(enddate) && dateDiffMinutes(senddate,enddate) >= 5 )
		{
			String sdate = senddate;
			String edate = enddate;
			int userId  = dbHelper.getUserIdByUserName(userinfo.getUserName());

			try
			{
			    dbHelper.addSleepRecord(userId, sdate, edate, light, deep, awake, rawdata);
			    
			}
			catch(Exception ex){
				// A failed insert is reported to the user rather than thrown, so the caller
				// continues.
				Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
			}
			finally
			{
			}
		}
	}

	public void saveAutoSportToDB(Pedometer_Object pedometerData) {
		
		Log.i(TAG, "saveAutoSportToDB");
		
		// The first 16 characters (down to the minute) decide whether a record for that time
		// already exists.
		int autosportcount = dbHelper.getSportRecordCountByUserNameAndDate(userinfo.getUserName(), pedometerData.getDate().substring(0, 16));
		int userid = dbHelper.getUserIdByUserName(userinfo.getUserName());
		
		// New records are inserted with id 0; an existing one is updated using the latest server
		// id.
		if (autosportcount==0)
		{
			Log.i(TAG, "save to loccal");
			SportRecord addSpt;
			int sportId = 0;
			// Total steps are walking plus running steps.
			addSpt = new SportRecord(userid, "420", getResources().getString(R.string.smart_band), null, (float)pedometerData.getCalories(), pedometerData.getExerciseTime(), 
						pedometerData.getDate(), String.valueOf(pedometerData.getDistance()), pedometerData.getWalksteps() + pedometerData.getRunsteps(),
						"Y", null, null, null, null, null, null, null, null, null, sportId, 0);
			
			saveSportRecord(addSpt);

		}
		else
		{
			Log.i(TAG, "update to loccal");
			SportRecord addSpt;
			int serverId;
			serverId = dbHelper.getLatestSeverId();
			addSpt = new SportRecord(userid, "420", getResources().getString(R.string.smart_band), null, (float)pedometerData.getCalories(), 
					pedometerData.getExerciseTime(), pedometerData.getDate(), String.valueOf(pedometerData.getDistance()), 
					pedometerData.getWalksteps() + pedometerData.getRunsteps(), "Y", null, null, null, null, null, null, null,
					null, null, serverId, 1);

			updateAutoSportRecord(addSpt);
		}
		
	}
	
	public void saveSportRecord(SportRecord spt)
	{
		try
		{
		    dbHelper.addSportRecord(spt);
		}
		catch(Exception ex){
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
		finally
		{
		}
	}
	
	public void updateAutoSportRecord(SportRecord spt)
	{
		try
		{
		      dbHelper.updateAutoSportRecord(spt);  
		}
		catch(Exception ex)
		{
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
		finally
		{
		}
	}
	
	public void uploadJsonSleepRecordService(SleepRecord[] uploadSlp) {

		Intent intent_push_sleepdata = new Intent();
    	intent_push_sleepdata.setClass(this, SleepRecordUploadService.class);
    	intent_push_sleepdata.putExtra("FromActivity", NewSmartBandRecord.class.toString());
    	intent_push_sleepdata.putExtra("SlpData", uploadSlp);

    	startService(intent_push_sleepdata);
    	
		showProcessingDialog();
	}
	
	 public void uploadJsonSportRecordService(SportRecord[] uploadSpt){
    	
		 // Only the first record's type and auto flag are sent; an empty array throws here.
		 String sportType = uploadSpt[0].getSportType();
		 String autoMeasure = uploadSpt[0].getautomeasure() ;
		 
    	Intent intent_push_sportdata = new Intent();
    	intent_push_sportdata.setClass(this, SportRecordJsonUploadService.class);
    	intent_push_sportdata.putExtra("FromActivity", NewSmartBandRecord.class.toString());
    	intent_push_sportdata.putExtra("SportType", sportType);
    	intent_push_sportdata.putExtra("AutoMeasure", autoMeasure);
    	startService(intent_push_sportdata);
    	
    	showProcessingDialog();
	 }
	
	 public void uploadJsonHeartRateRecordService(HeartRateRecord[] uploadHr)
	 {
		 Intent intent_push_hr = new Intent();
		 intent_push_hr.setClass(this, HeartRateRecordUploadService.class);
		 intent_push_hr.putExtra("FromActivity", NewSmartBandRecord.class.toString());
		 intent_push_hr.putExtra("HrData", uploadHr);
		 startService(intent_push_hr);
		 
		 showProcessingDialog();
	 }
	
	 private void getOriginalSleepRecords() {
			// The service is started only when a network connection is present; otherwise nothing
			// happens.
			if(commonfun.haveInternet(this,false) == true)
			{
				Log.d(TAG, "getOriginalSleepRecords");
				Intent i = new Intent();
				i.setClass(this, GetOriginalSleepRecordsService.class);
				startService(i);
			}
	 }
}
