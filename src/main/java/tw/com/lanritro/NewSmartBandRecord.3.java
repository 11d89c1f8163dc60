package tw.com.lanritro;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.circleprogress.DonutProgress;
import com.zendarel.utility.MainActivity;
import com.zendarel.utility.MyViewPagerAdapter;
import com.calrovia.bleA2.commom.BroadcastType;
import com.calrovia.bleA2.commom.DeviceType;
import java.util.ArrayList;
import java.util.List;

import tw.com.draveria.R;

@SuppressLint("NewApi")
public class NewSmartBandRecord extends MainActivity implements ViewPager.OnPageChangeListener{
	/**
	 * views
	 */
	private ViewPager mViewPager;

	View viewSport, viewSleep;
	private View viewHeartRate;
	// sport
	private DonutProgress sportTargetProgress;
	private TextView sportDistanceTv;
    private TextView sportCalorieTv;
	private TextView sportExerciseTimeTv; 
	private TextView sportTargetTv;
	private TextView sportReachingRateTv;
	private TextView sportTodayStepsTv;
	// sleep
	private DonutProgress sleepTargetProgress;
    private TextView sleepTotalTimeTv;
	private TextView sleepDateTv;
	private TextView lightSleepTv;
	private TextView deepSleepTv;
	private TextView awakeSleepTv;
	private TextView sleepTimeTv;
	
	private TextView wakeUpTimeTv;
	// heart rate
	private TextView heartRateTv;
	private TextView averageHeartRateTv;
	private TextView maxmumHeartRateTv;
	private TextView minimumHeartRateTv;
	private TextView heartRateTimeTv;

	private TextView bleStatusTv;

	
	Button btnHeartRate;
	Button btnSport;
	Button btnSleep;
	
	Button setBtn;
	/**
	 * BroadcastType，广播类型
	 */
	private BroadcastType mBroadcastType;
	
	/**
	 * DeviceType,扫描的设备类型
	 */
	private List<DeviceType> mScanDeviceType;
	
	/**
	 * pair progress dialog
	 */
	private ProgressDialog BTprogressDialog;
	

	/**
	 * pair count handler
	 */
	private Handler countHandler;
	private Handler pairCountHandler;

	private void findViewInit(){
		setBtn = (Button) findViewById(R.id.btnSet);
		if(setBtn != null){
			setBtn.setVisibility(View.VISIBLE);		
			setBtn.setText(R.string.strsportset);
		}
		
		RelativeLayout shareLayout = (RelativeLayout) findViewById(R.id.rl_btnshare);
		if(shareLayout != null){
			shareLayout.setVisibility(View.VISIBLE);
		}
		RelativeLayout setLayout = (RelativeLayout) findViewById(R.id.rl_btnSet);
		if(setLayout != null){
			setLayout.setVisibility(View.VISIBLE);
		}
		
		Button infoBtn = (Button) findViewById(R.id.btnTitle);
		if(infoBtn != null){
			infoBtn.setVisibility(View.VISIBLE);
			infoBtn.setText("");//清空信息按钮的文本
			infoBtn.setBackgroundResource(R.drawable.info);
		}
		RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.rl_btnTitle);
		// Unlike the other title-bar lookups this one has no null check, so the layout must
		// contain rl_btnTitle.
		titleLayout.setVisibility(View.GONE);
		
		RelativeLayout listLayout = (RelativeLayout) findViewById(R.id.rl_btnlist);
		if(listLayout != null){
			listLayout.setVisibility(View.GONE);
		}
		
		TextView title = (TextView)findViewById(R.id.textView1);
		if(title != null) {
			title.setText(R.string.smart_band);
		}
		
		
		btnSport = (Button)findViewById(R.id.sportBtn);
		btnSleep = (Button)findViewById(R.id.sleepBtn);
		btnHeartRate = (Button)findViewById(R.id.heartRateBtn);
		
		// The sport button keeps its background and the other two are cleared, matching the pager
		// opening on the sport page.
		btnSleep.setBackgroundDrawable(null);
		btnHeartRate.setBackgroundDrawable(null);
		
		// viewPager find
		mViewPager = (ViewPager) findViewById(R.id.viewpager_smart_band);

		// viewPager adapter
		final MyViewPagerAdapter mPagerAdapter = new MyViewPagerAdapter();
		// view inflater
		final LayoutInflater mLi = LayoutInflater.from(this);
		// If inflation throws, the exception is only logged and the later findViewById calls on
		// these views fail with a NullPointerException.
		try {
			viewSport = mLi.inflate(R.layout.new_smart_band_sport, null);
			viewSleep = mLi.inflate(R.layout.new_smart_band_sleep, null);
			// The heart-rate page is inflated and its text views are looked up below, but it is
			// not added to the pager list, so only sport and sleep can be swiped to.
			viewHeartRate = mLi.inflate(
					R.layout.new_smart_band_heart_rate, null);
		} catch (Exception e) {
			Log.i("exception",e.getMessage());
		}
		// viewPager listData
		final ArrayList<View> views = new ArrayList<View>();
		// The order of this list sets the page indices: 0 is sport, 1 is sleep.
		views.add(viewSport);
		views.add(viewSleep);
		mPagerAdapter.getView(views);

		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(this);

		// sport records
		sportTargetProgress = (DonutProgress) viewSport
				.findViewById(R.id.donut_progress);
		sportDistanceTv = (TextView) viewSport
				.findViewById(R.id.textView_sport_distance);
	    sportCalorieTv = (TextView) viewSport
				.findViewById(R.id.textView_sport_calorie);
		sportExerciseTimeTv = (TextView) viewSport
				.findViewById(R.id.textView_sport_exercise_time);
		sportTargetTv = (TextView) viewSport
				.findViewById(R.id.textView_sport_target);
		sportReachingRateTv = (TextView) viewSport
				.findViewById(R.id.textView_sport_reaching_rate);
		sportTodayStepsTv = (TextView) viewSport
				.findViewById(R.id.textView_sport_today_steps);

		// sleep records
		sleepTargetProgress = (DonutProgress) viewSleep
				.findViewById(R.id.donut_progress);
		sleepTotalTimeTv = (TextView) viewSleep
				.findViewById(R.id.textView_sleep_time);
		sleepDateTv = (TextView) viewSleep
				.findViewById(R.id.textView_sleep_date);
		lightSleepTv = (TextView) viewSleep.findViewById(R.id.textView_light);
		deepSleepTv = (TextView) viewSleep.findViewById(R.id.textView_deep);
		awakeSleepTv = (TextView) viewSleep.findViewById(R.id.textView_awake);
		sleepTimeTv = (TextView) viewSleep
				.findViewById(R.id.textView_sleep);
		wakeUpTimeTv = (TextView) viewSleep
				.findViewById(R.id.textView_wake_up);

		// heart rate
		heartRateTv = (TextView) viewHeartRate
				.findViewById(R.id.textView_heart_rate_value);
		averageHeartRateTv = (TextView) viewHeartRate
				.findViewById(R.id.textView_average);
		maxmumHeartRateTv = (TextView) viewHeartRate
				.findViewById(R.id.textView_maxmum);
		minimumHeartRateTv = (TextView) viewHeartRate
				.findViewById(R.id.textView_minimum);
		heartRateTimeTv = (TextView) viewHeartRate
				.findViewById(R.id.textView_heart_rate_time);
		
		// Looked up on the activity layout, not on a pager page.
		bleStatusTv = (TextView)findViewById(R.id.textViewBleStatus);
	}

	// Bluetooth progress dialog; its cancel button stops the counters and the link
	private void showBTProgressDialog(String beginMsg,String finishStr) {
		// The dialog is created once and reused; each call replaces its message and negative
		// button.
		if (BTprogressDialog == null) {
			BTprogressDialog = new ProgressDialog(this);
		}
		BTprogressDialog.setMessage(beginMsg);
		// The dialog can only be closed with its button, so the counters are always stopped before
		// the link is cancelled.
		BTprogressDialog.setCancelable(false);
		BTprogressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				finishStr,
		         new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dialog, int which) {
		             // Both handlers and runnables must be assigned before the button is pressed,
		             // or these calls throw a NullPointerException.
		             countHandler.removeCallbacks(countRunnable);
		 		    pairCountHandler.removeCallbacks(pairCountRunnable);
		 		    dialog.dismiss();
		 		    cancelBTLink();
		            }
		         });
		BTprogressDialog.show();

	}

	/**
	 * Created on first use with only PEDOMETER; later calls return the same list, so changes to it
	 * persist.
	 */
	private List<DeviceType> getDeviceTypes() {
		if (mScanDeviceType == null) {
			mScanDeviceType = new ArrayList<DeviceType>();
			mScanDeviceType.add(DeviceType.PEDOMETER);
		}
		return mScanDeviceType;
	}

	/**
	 * Returns null until mBroadcastType is assigned.
	 */
	private BroadcastType getBroadcastType() {
		return mBroadcastType;
	}


	Runnable countRunnable;
	Runnable pairCountRunnable;

}
