/*
 * Lets the user choose which of seven days repeat, exchanging the choice with the launching screen
 * as a comma-separated string of day numbers 1 to 7, or "0" for none. onCreate reads the string
 * from the intent and refreshWeeksView turns it into seven 0/1 flags and matching checkmark
 * images. Each row tap flips one flag and its image, then refreshWeeks rebuilds the string from
 * all seven flags. onBackPressed returns the current string as the result, so the flags, images
 * and string must be kept in step by these two refresh methods.
 */
package tw.com.lanritro;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarel.utility.MainActivity;

import tw.com.draveria.R;

public class SmartWristbandWeekEditActivity extends MainActivity {

	private String TAG = "SmartWristbandWeekEditActivity";
	/**
	 * Checkmark images, one per day row; an image is visible exactly when its day's flag is 1.
	 */
	private ImageView week1Iv, week2Iv, week3Iv, week4Iv, week5Iv, week6Iv, week7Iv;
	/**
	 * Current selection, such as "1,3,5", or "0" when no day is selected; this is what gets
	 * returned on back.
	 */
	private String weeks;

	/**
	 * Per-day selection flags, 0 or 1; refreshWeeks reads them in day order 1 to 7.
	 */
	private int check1 = 0;
	private int check2 = 0;
	private int check3 = 0;
	private int check4 = 0;
	private int check5 = 0;
	private int check6 = 0;
	private int check7 = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The window feature has to be requested before setContentView; the custom title layout is
		// installed only afterwards and only if the request succeeded.
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.smart_wristband_week_edit_layout);

		if (customTitleSupported) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_new);
		}

		// Runs after the title layout is installed so the title bar views can be found.
		setActionBar();

		week1Iv = (ImageView) findViewById(R.id.ImageView1);
		week2Iv = (ImageView) findViewById(R.id.ImageView2);
		week3Iv = (ImageView) findViewById(R.id.ImageView3);
		week4Iv = (ImageView) findViewById(R.id.ImageView4);
		week5Iv = (ImageView) findViewById(R.id.ImageView5);
		week6Iv = (ImageView) findViewById(R.id.ImageView6);
		week7Iv = (ImageView) findViewById(R.id.ImageView7);

		RelativeLayout week1Layout = (RelativeLayout) findViewById(R.id.RelativeLayout1);
		// Every row listener toggles its flag and image together and then rebuilds weeks, so weeks
		// always matches the latest taps.
		week1Layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (check1 == 1) {
					check1 = 0;
					week1Iv.setVisibility(View.INVISIBLE);
				} else {
					check1 = 1;
					week1Iv.setVisibility(View.VISIBLE);
				}
				refreshWeeks();
			}
		});

		RelativeLayout week2Layout = (RelativeLayout) findViewById(R.id.RelativeLayout2);
		week2Layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (check2==1) {
					check2 = 0;
					week2Iv.setVisibility(View.INVISIBLE);
				}
				else {
					check2 = 1;
					week2Iv.setVisibility(View.VISIBLE);
				}
				refreshWeeks();
			}
		});

		RelativeLayout week3Layout = (RelativeLayout) findViewById(R.id.RelativeLayout3);
		week3Layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (check3==1) {
					check3 = 0;
					week3Iv.setVisibility(View.INVISIBLE);
				}
				else {
					check3 = 1;
					week3Iv.setVisibility(View.VISIBLE);
				}
				refreshWeeks();
			}
		});

		RelativeLayout week4Layout = (RelativeLayout) findViewById(R.id.RelativeLayout4);
		week4Layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (check4==1) {
					check4 = 0;
					week4Iv.setVisibility(View.INVISIBLE);
				}
				else {
					check4 = 1;
					week4Iv.setVisibility(View.VISIBLE);
				}
				refreshWeeks();
			}
		});

		RelativeLayout week5Layout = (RelativeLayout) findViewById(R.id.RelativeLayout5);
		week5Layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (check5==1) {
					check5 = 0;
					week5Iv.setVisibility(View.INVISIBLE);
				}
				else {
					check5 = 1;
					week5Iv.setVisibility(View.VISIBLE);
				}
				refreshWeeks();
			}
		});

		RelativeLayout week6Layout = (RelativeLayout) findViewById(R.id.RelativeLayout6);
		week6Layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (check6==1) {
					check6 = 0;
					week6Iv.setVisibility(View.INVISIBLE);
				}
				else {
					check6 = 1;
					week6Iv.setVisibility(View.VISIBLE);
				}
				refreshWeeks();
			}
		});

		RelativeLayout week7Layout = (RelativeLayout) findViewById(R.id.RelativeLayout7);
		week7Layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (check7==1) {
					check7 = 0;
					week7Iv.setVisibility(View.INVISIBLE);
				}
				else {
					check7 = 1;
					week7Iv.setVisibility(View.VISIBLE);
				}
				refreshWeeks();
			}
		});

		// Read before refreshWeeksView, which parses this string to set the initial flags and
		// images.
		weeks = getIntent().getStringExtra(SmartWristbandAlarmEditActivity.WEEKS);
		refreshWeeksView();
	}

	/**
	 * Sets up the title bar: back arrow shown, save and chart buttons hidden, title text set.
	 */
	public void setActionBar() {
		// Each title view is null-checked because the custom title is installed only when the
		// feature request succeeded.
		Button myTitleBtn = (Button) findViewById(R.id.btnTitle);
		if (myTitleBtn != null) {
			myTitleBtn.setText(R.string.strSave);
			myTitleBtn.setVisibility(View.INVISIBLE);
		}

		RelativeLayout rl_btnlist = (RelativeLayout) findViewById(R.id.rl_btnlist);
		if (rl_btnlist != null) {
			rl_btnlist.setVisibility(View.VISIBLE);
			rl_btnlist.setBackgroundResource(R.drawable.arrow_left);
			Button leftBtn = (Button) findViewById(R.id.btn_list);
			leftBtn.setVisibility(View.INVISIBLE);
		}
		RelativeLayout rl_btnchart = (RelativeLayout) findViewById(R.id.rl_btnchart);
		if (rl_btnchart != null) {
			rl_btnchart.setVisibility(View.INVISIBLE);
		}

		TextView myTitleText = (TextView) findViewById(R.id.textView1);
		if (myTitleText != null) {
			myTitleText.setText(R.string.strRepeat);
		}
	}

	/**
	 * Sends the back control through onBackPressed so it returns the same result as the system
	 * back key.
	 */
	public void goToHistoryList(View btnBack) {
		onBackPressed();
	}


	public void onClickTitleBarButton(View view) {

	}

	/**
	 * Always reports RESULT_OK with the current weeks under the same key it was read from, even
	 * when nothing was changed.
	 */
	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed() ");

		Intent intent = new Intent();
		intent.putExtra(SmartWristbandAlarmEditActivity.WEEKS, weeks);
		setResult(RESULT_OK, intent);
		finish();
	}

	// Builds a comma-separated list of the selected days, or "0" when none is selected.
	private void refreshWeeks() {
		// "0" is a sentinel: the first selected day replaces it and each later one is appended
		// after a comma. With days 5 and 2 selected, check2 gives "2" and check5 gives "2,5"; the
		// list is always in ascending day order, whatever the tap order.
		weeks = "0";
		if (check1 == 1)
			weeks = "1";
		if (check2 == 1) {
			if (weeks.equals("0"))
				weeks = "2";
			else
				weeks = weeks + ",2";
		}
		if (check3 == 1) {
			if (weeks.equals("0"))
				weeks = "3";
			else
				weeks = weeks + ",3";
		}
		if (check4 == 1) {
			if (weeks.equals("0"))
				weeks = "4";
			else
				weeks = weeks + ",4";
		}
		if (check5 == 1) {
			if (weeks.equals("0"))
				weeks = "5";
			else
				weeks = weeks + ",5";
		}
		if (check6 == 1) {
			if (weeks.equals("0"))
				weeks = "6";
			else
				weeks = weeks + ",6";
		}
		if (check7 == 1) {
			if (weeks.equals("0"))
				weeks = "7";
			else
				weeks = weeks + ",7";
		}
		// Logs the rebuilt string; the result is only sent back when the user leaves through
		// onBackPressed.
		Log.d(TAG, "refreshWeeks week=" + weeks);

	}

	private void refreshWeeksView() {
		// Clears every flag and hides every checkmark first, so only days named in the string end
		// up selected.
		check1 = 0;
		check2 = 0;
		check3 = 0;
		check4 = 0;
		check5 = 0;
		check6 = 0;
		check7 = 0;

		week1Iv.setVisibility(View.INVISIBLE);
		week2Iv.setVisibility(View.INVISIBLE);
		week3Iv.setVisibility(View.INVISIBLE);
		week4Iv.setVisibility(View.INVISIBLE);
		week5Iv.setVisibility(View.INVISIBLE);
		week6Iv.setVisibility(View.INVISIBLE);
		week7Iv.setVisibility(View.INVISIBLE);

		// "0" means no day, so parsing is skipped. Otherwise the string is split on commas: "1,7"
		// sets check1 and check7. Tokens other than "1" to "7" are ignored, and a repeated day
		// just sets the same flag again.
		if (!weeks.equals("0")) {
			String[] weekArray = weeks.split(",");

			for (int i = 0; i < weekArray.length; i++) {
				if (weekArray[i].equals("1")) {
					check1 = 1;
					week1Iv.setVisibility(View.VISIBLE);
				} else if (weekArray[i].equals("2")) {
					check2 = 1;
					week2Iv.setVisibility(View.VISIBLE);
				} else if (weekArray[i].equals("3")) {
					check3 = 1;
					week3Iv.setVisibility(View.VISIBLE);
				} else if (weekArray[i].equals("4")) {
					check4 = 1;
					week4Iv.setVisibility(View.VISIBLE);
				} else if (weekArray[i].equals("5")) {
					check5 = 1;
					week5Iv.setVisibility(View.VISIBLE);
				} else if (weekArray[i].equals("6")) {
					check6 = 1;
					week6Iv.setVisibility(View.VISIBLE);
				} else if (weekArray[i].equals("7")) {
					check7 = 1;
					week7Iv.setVisibility(View.VISIBLE);
				}
			}
		}
	}

}
