/*
 * Shows a settings screen where the user picks pedometer sensitivity and operation mode from
 * single-choice dialogs and saves each choice through PedometerSettings. onCreate loads the
 * display labels from string resources, makes the two layouts open their dialogs, and maps the
 * stored preference strings back to array indices by exact string match, showing a "not chosen"
 * text when nothing matches. Each dialog records a tapped row in whichPattern and writes the
 * matching value string only when the positive button is pressed. Label arrays and value arrays
 * are parallel, so index i in one always pairs with index i in the other.
 */
package com.obbelix.pedometer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tw.com.draveria.R;

public class PedometerSetting extends Activity {

	private static final String TAG = "PedometerSetting";

	/**
	 * Resource ids for the sensitivity labels, in the same order as mStrArySensValue.
	 */
	private static int[] mStrArySensModeR = {
			R.string.mStrArySensModedegree1,
			R.string.mStrArySensModedegree2,
			R.string.mStrArySensModedegree3,
			R.string.mStrArySensModedegree4,
			R.string.mStrArySensModedegree5,
			R.string.mStrArySensModedegree6,
			R.string.mStrArySensModedegree7,
			R.string.mStrArySensModedegree8,
			R.string.mStrArySensModedegree9
	};

	/**
	 * Static, so it is shared by every instance and filled in onCreate; its length of 9 drives the
	 * loop that reads mStrArySensModeR.
	 */
	private static String[] mStrArySensMode = new String[9];
	
	/**
	 * Strings written under the "sensitivity" preference; a stored value is matched by exact
	 * string equality, so "10" matches but "10.0" does not.
	 */
	private static String[] mStrArySensValue = {
			"1.9753",
			"2.9630",
			"4.4444",
			"6.6667",
			"10",
			"15",
			"22.5",
			"33.75",
			"50.625"
	};

	private static int[] mStrAryOPModeR = {
		R.string.mStrAryOPModedegree1,	// run in background
		R.string.mStrAryOPModedegree2,	// keep screen on
		R.string.mStrAryOPModedegree3	// wake up
	};
	
	private static String[] mStrAryOPMode = new String[3];
	
	/**
	 * Strings stored under "operation_level", in the same order as the labels in mStrAryOPModeR.
	 */
	private static String[] mStrAryOPValue = {
		"run_in_background",	// run in background
		"keep_screen_on",		// keep screen on
		"wake_up"				// wake up
	};
	
	private SharedPreferences mSettings;
	private PedometerSettings mPedometerSettings;
	
	// Private Member
	private ArrayAdapter mtSensArrayAdapter;
	private ArrayAdapter mtOPModeArrayAdapter;
	private TextView mSensPattern;
	private TextView mOPModePattern;
	/**
	 * Index of the saved choice, or -1 when the stored string matched no entry; as the checked
	 * item of setSingleChoiceItems, -1 leaves every row unchecked.
	 */
	private int mSensitivitySelected = -1;
	private int mOPModeSelected = -1;
	private RelativeLayout mSensitivityLayout = null;
	private RelativeLayout mOPModeLayout = null;
	
	
	/* Layout click listeners that open the selection dialogs */
	View.OnClickListener sensitivityOnClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			showSensitivityDialog();
		}
	};
	
	View.OnClickListener OPModeOnClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			showOPModeDialog();
		}
	};
	
	/**
	 * Row tapped in the dialog that is currently open, shared by both dialogs; it is reset to -1
	 * on each open, so confirming without a tap changes nothing.
	 */
	int whichPattern = -1 ;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sport_pedometer_setting);
		
		// init member
		for(int i = 0; i < mStrArySensMode.length; ++i) {
			mStrArySensMode[i] = getResources().getString(mStrArySensModeR[i]);
		}
		
		for(int i = 0; i < mStrAryOPMode.length; ++i) {
			mStrAryOPMode[i] = getResources().getString(mStrAryOPModeR[i]);
		}

		mSensitivityLayout = (RelativeLayout)findViewById(R.id.PedSettingSensitivityRellayout);
		mSensitivityLayout.setOnClickListener(sensitivityOnClickListener);

		mOPModeLayout = (RelativeLayout)findViewById(R.id.PedSettingOPModeRellayout);
		mOPModeLayout.setOnClickListener(OPModeOnClickListener);
		
		
		// The adapters wrap the label arrays, so the labels must be loaded first.
		mtSensArrayAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice, mStrArySensMode);
		mtOPModeArrayAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice, mStrAryOPMode);
		
		/* initial setting of Sensitivity */
		mSettings = PreferenceManager.getDefaultSharedPreferences(this);
		mPedometerSettings = new PedometerSettings(mSettings);

		// With no stored value, getSensitivityString returns "50.625", which matches index 8.
		mSensitivitySelected = searchSensArrayIndex(mPedometerSettings.getSensitivityString());
		Log.v(TAG, "Sens = "+ mPedometerSettings.getSensitivity() + ", index = " +mSensitivitySelected );

		mSensPattern = (TextView) findViewById(R.id.SensitivityPatternTV);

		if (mSensitivitySelected >= 0) {
			mSensPattern.setText(mStrArySensMode[mSensitivitySelected]);
		} else {
			mSensPattern.setText(getResources().getString(R.string.notchoose));
		}
		
		/* initial setting of Operate Mode */
		mOPModeSelected = searchOPModeArrayIndex(mPedometerSettings.getOPMode());
		// With no stored mode, getOPMode returns "wake_up", which maps to index 2.
		Log.v(TAG, "OPM = "+ mPedometerSettings.getOPMode() + ", index = " +mOPModeSelected );

		mOPModePattern = (TextView) findViewById(R.id.OPModePatternTV);

		if (mOPModeSelected >= 0) {
			mOPModePattern.setText(mStrAryOPMode[mOPModeSelected]);
		} else {
			mOPModePattern.setText(getResources().getString(R.string.notchoose));
		}
	}

	/**
	 * Linear search that returns the first matching index, or -1; a null searchStr also gives -1,
	 * because equals(null) is false.
	 */
	private int searchSensArrayIndex(String searchStr) {
		for(int i = 0; i < mStrArySensValue.length; ++i) {
			if( mStrArySensValue[i].equals(searchStr) ) {
				return i;
			}
		}
		
		return -1;
	}
	
	private int searchOPModeArrayIndex(String searchStr) {
		for(int i = 0; i < mStrAryOPValue.length; ++i) {
			if( mStrAryOPValue[i].equals(searchStr) ) {
				return i;
			}
		}
		
		return -1;
	}
	
	private void showSensitivityDialog() {
		if (mStrArySensMode != null) {
			whichPattern = -1;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.choose_sensitivity));
			
			// The current index preselects its row; a tap only records the index and saves
			// nothing.
			builder.setSingleChoiceItems(mtSensArrayAdapter, mSensitivitySelected ,new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					whichPattern = which;
				}
			});

			// The dialog cannot be cancelled, so only the two buttons close it, and only the
			// positive one applies the choice.
			builder.setCancelable(false).setPositiveButton(getResources().getString(R.string.submit), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// only apply when a pattern has been chosen
					if(whichPattern >= 0) 
					{
						// The index, the saved value and the label all use the same index, so they
						// stay in step.
						mSensitivitySelected = whichPattern;
						// set setting
						mPedometerSettings.setSensitivity(mStrArySensValue[mSensitivitySelected]);
						
						// update view
						mSensPattern.setText(mStrArySensMode[mSensitivitySelected]);
					}
				}
			});
			
			// Closing with this button leaves both the saved setting and mSensitivitySelected as
			// they were.
			builder.setNegativeButton(getResources().getString(R.string.strCancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
	/**
	 * Works like showSensitivityDialog, but for operation mode, saving mStrAryOPValue entries
	 * through setOPMode.
	 */
	private void showOPModeDialog() {
		if (mStrAryOPMode != null) {
			whichPattern = -1;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.choose_operatemode));
			
			builder.setSingleChoiceItems(mtOPModeArrayAdapter, mOPModeSelected ,new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					whichPattern = which;
				}
			});

			builder.setCancelable(false).setPositiveButton(getResources().getString(R.string.submit), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// only apply when a pattern has been chosen
					if(whichPattern >= 0) 
					{
						mOPModeSelected = whichPattern;
						// set setting
						mPedometerSettings.setOPMode(mStrAryOPValue[mOPModeSelected]);
						
						// update view
						mOPModePattern.setText(mStrAryOPMode[mOPModeSelected]);
					}
				}
			});
			
			builder.setNegativeButton(getResources().getString(R.string.strCancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
	/**
	 * These lifecycle overrides only call the superclass.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
