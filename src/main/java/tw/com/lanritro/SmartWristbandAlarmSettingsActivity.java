/*
 * Shows three stored alarms, each with an on/off switch image, a 12-hour time, and a weekday
 * label. readSettingFromDB loads records 1 to 3 and styles each row. It runs in onCreate and again
 * in every onResume, so values saved in SmartWristbandAlarmEditActivity appear when the user
 * returns. Tapping a switch image flips that alarm's m_intSwitch flag, restyles the row and writes
 * the change to the database at once. Tapping a row opens the editor with NUMBER set to 1, 2 or 3,
 * but only while that alarm is on.
 */
package tw.com.lanritro;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.AlarmClockRecord;
import com.zendarel.entity.CommonFunction;
import com.zendarel.utility.MainActivity;

import tw.com.draveria.R;

public class SmartWristbandAlarmSettingsActivity extends MainActivity{

		private String TAG = "SmartWristbandAlarmSettingsActivity";

		private DatabaseHelper dbHelper;
		private RelativeLayout switch1Layout;
		private RelativeLayout switch2Layout;
		private RelativeLayout switch3Layout;
		private TextView switch1AmpmTv;
		private TextView switch2AmpmTv;
		private TextView switch3AmpmTv;
		private TextView switch1TimeTv;
		private TextView switch2TimeTv;
		private TextView switch3TimeTv;
		private TextView switch1WeekTv;
		private TextView switch2WeekTv;
		private TextView switch3WeekTv;		
		private ImageView switch1Iv;
		private ImageView switch2Iv;
		private ImageView switch3Iv;
		/**
		 * Indexed by the switch flags, so 0 shows the off image and 1 the on image. Any stored
		 * open value other than 0 or 1 would fall outside this array.
		 */
		int[] m_intResId = {R.drawable.switch_off, R.drawable.switch_on};
		/**
		 * Mirrors the open value of the loaded record and is set again on each readSettingFromDB.
		 * The row and switch handlers read and flip it.
		 */
		int m_intSwitch1 = 0;
		int m_intSwitch2 = 0;
		int m_intSwitch3 = 0;		
		/**
		 * The loaded records are kept so that a switch toggle can change only the open flag and
		 * write back the rest of the record as loaded. They are reloaded on each onResume.
		 */
		private AlarmClockRecord alarm1;
		private AlarmClockRecord alarm2;
		private AlarmClockRecord alarm3;
		
		/**
		 * Extra key that carries the alarm number; the edit activity reads it with a default of 1.
		 */
		public static String NUMBER = "NUMBER";
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			setContentView(R.layout.smart_wristband_alarm_settings_layout);
			if ( customTitleSupported ) {
				getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_new);
			}			
			setActionBar();

			dbHelper = new DatabaseHelper(this);

			switch1Iv = (ImageView)findViewById(R.id.imageView_switch1);
			switch2Iv = (ImageView)findViewById(R.id.imageView_switch2);
			switch3Iv = (ImageView)findViewById(R.id.imageView_switch3);

			switch1Layout = (RelativeLayout)findViewById(R.id.relativeLayout_alarm1);
			switch2Layout = (RelativeLayout)findViewById(R.id.relativeLayout_alarm2);
			switch3Layout = (RelativeLayout)findViewById(R.id.relativeLayout_alarm3);
						
			switch1AmpmTv = (TextView)findViewById(R.id.textView_alarm1_ampm);
			switch2AmpmTv = (TextView)findViewById(R.id.textView_alarm2_ampm);
			switch3AmpmTv = (TextView)findViewById(R.id.textView_alarm3_ampm);
			switch1TimeTv = (TextView)findViewById(R.id.textView_alarm1_time);
			switch2TimeTv = (TextView)findViewById(R.id.textView_alarm2_time);
			switch3TimeTv = (TextView)findViewById(R.id.textView_alarm3_time);
			switch1WeekTv = (TextView)findViewById(R.id.textView_alarm1_week);
			switch2WeekTv = (TextView)findViewById(R.id.textView_alarm2_week);
			switch3WeekTv = (TextView)findViewById(R.id.textView_alarm3_week);
			
					
			// Loads records and styles before the listeners below are attached; the switch
			// handlers rely on alarm1 to alarm3 being set.
			readSettingFromDB();
			
			switch1Layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// A switched-off alarm cannot be edited. setSwitch1Off also makes the row
					// unclickable, and this flag check is a second guard.
					if ( m_intSwitch1 == 1 ) {
						Intent i = new Intent();
						i.setClass(SmartWristbandAlarmSettingsActivity.this, SmartWristbandAlarmEditActivity.class);
						i.putExtra(NUMBER, 1);
						startActivity(i);
					}
				}
				
			});
			
			switch2Layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if ( m_intSwitch2 == 1 ) {
						Intent i = new Intent();
						i.setClass(SmartWristbandAlarmSettingsActivity.this, SmartWristbandAlarmEditActivity.class);
						i.putExtra(NUMBER, 2);
						startActivity(i);
					}					
				}
				
			});

			switch3Layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if ( m_intSwitch3 == 1 ) {
						Intent i = new Intent();
						i.setClass(SmartWristbandAlarmSettingsActivity.this, SmartWristbandAlarmEditActivity.class);
						i.putExtra(NUMBER, 3);
						startActivity(i);
					}					
				}
				
			});
						
			switch1Iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Flips between 0 and 1. For example, a stored 0 becomes 1, the row gets the
					// on style, and the on image is shown.
					if ( m_intSwitch1 == 0) {
						m_intSwitch1 = 1;
						setSwitch1On();				
					}
					else {
						m_intSwitch1 = 0;
						setSwitch1Off();
					}
					
					switch1Iv.setImageResource(m_intResId[m_intSwitch1]);					
					// There is no save step on this screen: each toggle is written to the database
					// immediately through the kept record.
					alarm1.setClockIsOpen(m_intSwitch1);
					dbHelper.updateAlarmClockSetting(alarm1);
				}
			});
			
			switch2Iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if ( m_intSwitch2 == 0) {
						m_intSwitch2 = 1;
						setSwitch2On();				
					}
					else {
						m_intSwitch2 = 0;
						setSwitch2Off();
					}
					
					switch2Iv.setImageResource(m_intResId[m_intSwitch2]);					
					alarm2.setClockIsOpen(m_intSwitch2);
					dbHelper.updateAlarmClockSetting(alarm2);
				}
			});

			switch3Iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if ( m_intSwitch3 == 0) {
						m_intSwitch3 = 1;
						setSwitch3On();				
					}
					else {
						m_intSwitch3 = 0;
						setSwitch3Off();
					}
					
					switch3Iv.setImageResource(m_intResId[m_intSwitch3]);					
					alarm3.setClockIsOpen(m_intSwitch3);
					dbHelper.updateAlarmClockSetting(alarm3);
				}
			});
						
		}
		
		/**
		 * On style: the row is clickable, with a mostly transparent background and black text on
		 * all three labels.
		 */
		private void setSwitch1On()
		{
			switch1Layout.setClickable(true);
			switch1Layout.setBackgroundColor(0x0FFFFFFF);
			switch1AmpmTv.setTextColor(0xFF000000);
			switch1TimeTv.setTextColor(0xFF000000);
			switch1WeekTv.setTextColor(0xFF000000);			
		}
		
		/**
		 * Off style: the row is unclickable, with an opaque light-grey background and grey text;
		 * the switch image itself stays tappable.
		 */
		private void setSwitch1Off()
		{
			switch1Layout.setClickable(false);
			switch1Layout.setBackgroundColor(0xFFF4F4F4);
			switch1AmpmTv.setTextColor(0xFF9B9B9B);
			switch1TimeTv.setTextColor(0xFF9B9B9B);
			switch1WeekTv.setTextColor(0xFF9B9B9B);			
		}

		private void setSwitch2On()
		{
			switch2Layout.setClickable(true);
			switch2Layout.setBackgroundColor(0x0FFFFFFF);
			switch2AmpmTv.setTextColor(0xFF000000);
			switch2TimeTv.setTextColor(0xFF000000);
			switch2WeekTv.setTextColor(0xFF000000);			
		}
		
		private void setSwitch2Off()
		{
			switch2Layout.setClickable(false);
			switch2Layout.setBackgroundColor(0xFFF4F4F4);
			switch2AmpmTv.setTextColor(0xFF9B9B9B);
			switch2TimeTv.setTextColor(0xFF9B9B9B);
			switch2WeekTv.setTextColor(0xFF9B9B9B);			
		}

		private void setSwitch3On()
		{
			switch3Layout.setClickable(true);
			switch3Layout.setBackgroundColor(0x0FFFFFFF);
			switch3AmpmTv.setTextColor(0xFF000000);
			switch3TimeTv.setTextColor(0xFF000000);
			switch3WeekTv.setTextColor(0xFF000000);			
		}
		
		private void setSwitch3Off()
		{
			switch3Layout.setClickable(false);
			switch3Layout.setBackgroundColor(0xFFF4F4F4);
			switch3AmpmTv.setTextColor(0xFF9B9B9B);
			switch3TimeTv.setTextColor(0xFF9B9B9B);
			switch3WeekTv.setTextColor(0xFF9B9B9B);			
		}
		
		
		/**
		 * Reads each alarm and sets its switch state, image, AM/PM label, time and weekday label.
		 * The same steps are repeated for alarms 1, 2 and 3, so a change to the display has to be
		 * made in all three blocks.
		 */
		private void readSettingFromDB()
		{
			String strAlarm = getResources().getString(R.string.strClock);
			
			alarm1 = dbHelper.getAlarmClockSetting(1);
			m_intSwitch1 = alarm1.getClockIsOpen();
			if ( m_intSwitch1 == 1 ) {
				setSwitch1On();
			}
			else {
				setSwitch1Off();
			}
			
			switch1Iv.setImageResource(m_intResId[m_intSwitch1]);
			// 24-hour to 12-hour conversion: hour 13 shows "01" with the after12 label, while hour
			// 12 stays "12" and hour 0 shows "00", both with before12. Minutes are zero-padded,
			// for example 7 becomes "07".
			if ( alarm1.getClockHour() > 12 ) {
			    switch1AmpmTv.setText(R.string.after12);
				switch1TimeTv.setText(String.format("%02d", alarm1.getClockHour() - 12)+ ":" + String.format("%02d", alarm1.getClockMinute()));
			}
			else {
			    switch1AmpmTv.setText(R.string.before12);
				switch1TimeTv.setText(String.format("%02d", alarm1.getClockHour())+ ":" + String.format("%02d", alarm1.getClockMinute()));
			}
			
			// An empty weekday string shows only the alarm label; otherwise the day names follow
			// it after a comma.
			String week = CommonFunction.weekString(this, alarm1.getClockWeeks());
			if ( week.equals("")) {
				switch1WeekTv.setText(strAlarm);
			}
			else {
				switch1WeekTv.setText(strAlarm + "," + week);
			}

			alarm2 = dbHelper.getAlarmClockSetting(2);
			m_intSwitch2 = alarm2.getClockIsOpen();
			if ( m_intSwitch2 == 1 ) {
				setSwitch2On();
			}
			else {
				setSwitch2Off();
			}
			
			switch2Iv.setImageResource(m_intResId[m_intSwitch2]);
			if ( alarm2.getClockHour() > 12 ) {
			    switch2AmpmTv.setText(R.string.after12);
				switch2TimeTv.setText(String.format("%02d", alarm2.getClockHour() - 12)+ ":" + String.format("%02d", alarm2.getClockMinute()));
			}
			else {
			    switch2AmpmTv.setText(R.string.before12);
				switch2TimeTv.setText(String.format("%02d", alarm2.getClockHour())+ ":" + String.format("%02d", alarm2.getClockMinute()));
			}
			
			week = CommonFunction.weekString(this, alarm2.getClockWeeks());
			if ( week.equals("")) {
				switch2WeekTv.setText(strAlarm);
			}
			else {
				switch2WeekTv.setText(strAlarm + "," + week);
			}

			alarm3 = dbHelper.getAlarmClockSetting(3);
			m_intSwitch3 = alarm3.getClockIsOpen();
			if ( m_intSwitch3 == 1 ) {
				setSwitch3On();
			}
			else {
				setSwitch3Off();
			}
			
			switch3Iv.setImageResource(m_intResId[m_intSwitch3]);
			if ( alarm3.getClockHour() > 12 ) {
			    switch3AmpmTv.setText(R.string.after12);
				switch3TimeTv.setText(String.format("%02d", alarm3.getClockHour() - 12)+ ":" + String.format("%02d", alarm3.getClockMinute()));
			}
			else {
			    switch3AmpmTv.setText(R.string.before12);
				switch3TimeTv.setText(String.format("%02d", alarm3.getClockHour())+ ":" + String.format("%02d", alarm3.getClockMinute()));
			}
			
			week = CommonFunction.weekString(this, alarm3.getClockWeeks());
			if ( week.equals("")) {
				switch3WeekTv.setText(strAlarm);
			}
			else {
				// Unlike the rows for alarms 1 and 2, this row puts a space after the comma.
				switch3WeekTv.setText(strAlarm + ", " + week);
			}

		}
		
		/**
		 * Turns the shared title bar into a plain back bar: the save button is hidden, the left
		 * area shows an arrow background with its button hidden, and the chart button is hidden.
		 */
		public void setActionBar() {

			Button myTitleBtn = (Button) findViewById(R.id.btnTitle);
			if ( myTitleBtn != null ) {
				myTitleBtn.setText(R.string.strSave);
				myTitleBtn.setVisibility(Button.INVISIBLE);

			}

			RelativeLayout rl_btnlist = (RelativeLayout) findViewById(R.id.rl_btnlist);
			if ( rl_btnlist != null ) {
				rl_btnlist.setVisibility(View.VISIBLE);
				rl_btnlist.setBackgroundResource(R.drawable.arrow_left);
				Button leftBtn = (Button)findViewById(R.id.btn_list);
				leftBtn.setVisibility(Button.INVISIBLE);

			}

			RelativeLayout rl_btnchart = (RelativeLayout) findViewById(R.id.rl_btnchart);
			if ( rl_btnchart != null ) {
				rl_btnchart.setVisibility(View.INVISIBLE);
			}

			TextView myTitleText = (TextView) findViewById(R.id.textView1);
			if ( myTitleText != null ) {
				myTitleText.setText(R.string.strAlarmClock);
			}
		}


		/**
		 * Left title-bar handler: it just closes the screen.
		 */
		public void goToHistoryList(View v) {
			onBackPressed();
		}

		public void onClickTitleBarButton(View v)
		{		
		}

		@Override
		public void onBackPressed() {
			Log.d(TAG, "onBackPressed() ");
			// Simply finishes; toggles have already been saved, so nothing is lost.
			finish();

		}
		
		@Override
		public void onResume() {
			
			// On first launch this reloads right after onCreate's own load. Later it refreshes the
			// rows after returning from the editor.
			Log.d(TAG, "onResume");
			super.onResume();
			readSettingFromDB();
		}
		
}
