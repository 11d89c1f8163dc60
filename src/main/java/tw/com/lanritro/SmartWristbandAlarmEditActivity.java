/*
 * Edits one stored alarm, chosen by the number passed in the intent. readSettingFromDB fills the
 * hour and minute wheels, the shock-time label and the weekday label from that record. The user
 * changes these values through the wheels, a TimePicker3 dialog and
 * SmartWristbandWeekEditActivity. The picked shock time and weekday string are held in targetTime
 * and weeks until the title-bar button calls saveSettingToDB, which writes a new record built from
 * the wheel positions and those fields. Cancel and back both finish without writing.
 */
package tw.com.lanritro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.AlarmClockRecord;
import com.zendarel.entity.CommonFunction;
import com.zendarel.utility.MainActivity;
import com.landaNix.adapters.NumericWheelAdapter;
import com.landaNix.picker.TimePicker3;
import com.landaNix.util.WheelView3;

import tw.com.draveria.R;

public class SmartWristbandAlarmEditActivity extends MainActivity{

		private String TAG = "SmartWristbandAlarmEditActivity";
		
		private CommonFunction commonfun = new CommonFunction();
		
		private TextView shockTimeTv;
		private TextView weekTv;
		
		/**
		 * These strings are passed to TimePicker3 as its start, end and selected values, with
		 * intervalTime as the step. targetTime is replaced by the stored value and by each
		 * confirmed dialog result, and it must stay an integer string because saveSettingToDB runs
		 * Integer.valueOf on it.
		 */
		private String targetTime = "10";
		private String startTime = "10";
		private String endTime = "60";
		private int intervalTime = 10;

		private DatabaseHelper dbHelper;
		private WheelView3 hours, mins;
		
		/**
		 * Selects which record is read and written; it falls back to 1 when the caller sends no
		 * NUMBER extra.
		 */
		private int alarmNumber = 1;
		

		/**
		 * Weekday string taken from the record and replaced by the week editor's result; the value
		 * "0" is shown as "never".
		 */
		private String weeks;
		/**
		 * Request code for the week editor, checked again in onActivityResult; WEEKS is the extra
		 * key used in both directions.
		 */
		private int WEEKS_CHOOSE = 0;
		public static String WEEKS = "WEEKS";
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// requestWindowFeature has to come before setContentView, and setFeatureInt after it,
			// or the custom title bar is not installed.
			boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			setContentView(R.layout.smart_wristband_alarm_edit_layout);
			if ( customTitleSupported ) {
				getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_new);
			}			
			// Runs after setContentView because it looks up the title-bar views; the null checks
			// inside cover the case where the custom title was not supported.
			setActionBar();

			dbHelper = new DatabaseHelper(this);


			shockTimeTv = (TextView)findViewById(R.id.textView_shock_time);
			weekTv = (TextView)findViewById(R.id.textView_alarm_week);
			RelativeLayout shockTimeLayout = (RelativeLayout)findViewById(R.id.relativeLayout_shock_time);
			shockTimeLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					showTimeDialogWithWheel();					
				}

			});

			RelativeLayout weekLayout = (RelativeLayout)findViewById(R.id.relativeLayout_week);
			weekLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent i = new Intent();
					i.setClass(SmartWristbandAlarmEditActivity.this, SmartWristbandWeekEditActivity.class);
					i.putExtra(WEEKS, weeks);
					startActivityForResult(i, WEEKS_CHOOSE);		
				}

			});			

			hours = (WheelView3) findViewById(R.id.hour);
			// Both wheels start at 0 with step 1, so an item index equals the hour (0–23) or
			// minute (0–59), and the index is stored directly as the time. Cyclic wheels wrap from
			// 23 back to 00.
			NumericWheelAdapter hourAdapter = new NumericWheelAdapter(this, 0, 23, 1, "%02d");
			hourAdapter.setItemResource(R.layout.alarm_wheel_text_item);
			hourAdapter.setItemTextResource(R.id.text);
			hours.setViewAdapter(hourAdapter);
			hours.setCyclic(true);

			mins = (WheelView3) findViewById(R.id.mins);
			NumericWheelAdapter minAdapter = new NumericWheelAdapter(this, 0, 59, 1, "%02d");
			minAdapter.setItemResource(R.layout.alarm_wheel_text_item);
			minAdapter.setItemTextResource(R.id.text);
			mins.setViewAdapter(minAdapter);
			mins.setCyclic(true);


			// Must be read before readSettingFromDB, which uses alarmNumber to pick the record.
			alarmNumber = getIntent().getIntExtra(SmartWristbandAlarmSettingsActivity.NUMBER, 1);
					
			readSettingFromDB();
		}

		private void readSettingFromDB()
		{
			AlarmClockRecord alarm = dbHelper.getAlarmClockSetting(alarmNumber);
			hours.setCurrentItem(alarm.getClockHour());
			mins.setCurrentItem(alarm.getClockMinute());
			targetTime = String.valueOf(alarm.getClockShockTime());
			String strSecond = getResources().getString(R.string.second);
			shockTimeTv.setText(targetTime + strSecond);
			weeks = alarm.getClockWeeks();
			
			// When "0" is stored, the label shows "never" instead of the joined day names.
			if ( weeks.equals("0")) {
				weekTv.setText(R.string.strNever);
			}
			else {
				weekTv.setText(commonfun.weekString(this, weeks));
			}
		}
		
		private void saveSettingToDB()
		{
			Log.d(TAG, "hours.getCurrentItem()=" + hours.getCurrentItem() + " mins.getCurrentItem()=" + mins.getCurrentItem());
			// Builds a fresh record rather than editing the loaded one, so only these fields reach
			// the database. The second and last arguments are always 1 and 0 here.
			AlarmClockRecord alarm = new AlarmClockRecord(alarmNumber, 1, Integer.valueOf(targetTime), weeks, hours.getCurrentItem(), mins.getCurrentItem(), 0);
			
			dbHelper.updateAlarmClockSetting(alarm);
		}

		/**
		 * Turns the shared title bar into a save/cancel bar: the title button reads "save", the
		 * left button loses its icon and reads "cancel", and the chart button is hidden.
		 */
		public void setActionBar() {

			Button myTitleBtn = (Button) findViewById(R.id.btnTitle);
			if ( myTitleBtn != null ) {
				myTitleBtn.setText(R.string.strSave);
				myTitleBtn.setVisibility(Button.VISIBLE);

			}

			RelativeLayout rl_btnlist = (RelativeLayout) findViewById(R.id.rl_btnlist);
			if ( rl_btnlist != null ) {
				rl_btnlist.setVisibility(View.VISIBLE);
				Button leftBtn = (Button)findViewById(R.id.btn_list);
				leftBtn.setBackgroundResource(0);
				leftBtn.setText(R.string.strCancel);
				leftBtn.setVisibility(Button.VISIBLE);

			}

			RelativeLayout rl_btnchart = (RelativeLayout) findViewById(R.id.rl_btnchart);
			if ( rl_btnchart != null ) {
				rl_btnchart.setVisibility(View.INVISIBLE);
			}

			TextView myTitleText = (TextView) findViewById(R.id.textView1);
			if ( myTitleText != null ) {
				myTitleText.setText(R.string.strModifyClock);
			}
		}


		/**
		 * Left title-bar handler: it leaves without saving.
		 */
		public void goToHistoryList(View v) {
			onBackPressed();
		}

		/**
		 * Save handler: the database write happens before the screen closes.
		 */
		public void onClickTitleBarButton(View v)
		{		
			saveSettingToDB();
			onBackPressed();
		}

		private void showTimeDialogWithWheel()
		{
			final TimePicker3 dt = new TimePicker3(this, startTime, endTime, targetTime, intervalTime);
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,R.style.Theme_Transparent));
			builder.setTitle("");
			builder.setView(dt);		
			final AlertDialog dialog = builder.show();
			final Button btnCancel = (Button) (dt.findViewById(R.id.btnCancel));
			Button btnConfirm = (Button) (dt.findViewById(R.id.btnConfirm));

			btnCancel.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v) {  
					// The button is dimmed and the dialog is dismissed; targetTime keeps its
					// previous value.
					btnCancel.setAlpha((float) 0.5);					
					dialog.dismiss();
				}  
			});

			btnConfirm.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v) {
					// Only a confirm press updates targetTime and the label; the database is
					// written later on save.
					targetTime = dt.getTime();
					String strSecond = getResources().getString(R.string.second);
					shockTimeTv.setText(targetTime + strSecond);
					dialog.dismiss();		
				}  
			});

		}

		@Override
		public void onBackPressed() {
			Log.d(TAG, "onBackPressed() ");
			// Back only finishes, so any unsaved edits are dropped.
			finish();

		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);

			if (requestCode == WEEKS_CHOOSE) {
				// A cancelled week editor leaves weeks and the label unchanged. Only the
				// WEEKS_CHOOSE request with RESULT_OK replaces them.
				if (resultCode == Activity.RESULT_OK) {
					weeks = data.getExtras().getString(WEEKS);
					Log.d(TAG, "WEEKS_CHOOSE weeks=" + weeks);

					if ( weeks.equals("0")) {
						weekTv.setText(R.string.strNever);
					}
					else {
						weekTv.setText(commonfun.weekString(this, weeks));
					}   
				}
			}
		}		
		
}
