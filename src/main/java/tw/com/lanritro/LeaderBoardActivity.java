/*
 * Shows a group's step ranking for a seven-day period. It draws the ranking already stored in the
 * local database first, then, when online, asks GetStepRankService for fresh data. When the
 * service's broadcast arrives, the list is redrawn from the database. The database is shared by
 * both paths, so the service result only shows up through what it stored there.
 */
package tw.com.lanritro;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.StepRank;
import com.zendarel.service.GetStepRankService;
import com.zendarel.utility.MainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import tw.com.draveria.R;

/* step leaderboard of a cheering group, opened from UrgNewMainPage with GroupIdF: the members' steps of the last seven days, most first */
public class LeaderBoardActivity extends MainActivity {
	private String GroupIdF;
	private String startDate, endDate;
	private ListView lvRank;
	private ProgressDialog progressDialog;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The dialog exists only when the request was started, so it is null-checked before
			// cancelling.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			String result = intent.getStringExtra("result");
			// Result "0" is the only result that gets no extra handling: "2" and "4" hand off to
			// commonfun, and any other value shows the update-failure toast.
			if ("2".equals(result)) {
				commonfun.Logout(LeaderBoardActivity.this, false);
			} else if ("4".equals(result)) {
				commonfun.goAndSetMemberPlan(LeaderBoardActivity.this, true);
			} else if (!"0".equals(result)) {
				Toast.makeText(LeaderBoardActivity.this, R.string.update_fail, Toast.LENGTH_SHORT).show();
			}
			// This redraw runs for every result, so a failed refresh still shows whatever ranking
			// the database held before.
			setAdapter();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, and the custom title layout is
		// only set if the feature was granted.
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.leaderboardactivity);
		if (customTitleSupported) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		}
		TextView myTitleText = (TextView) findViewById(R.id.textView1);
		if (myTitleText != null) {
			myTitleText.setText(R.string.leaderboard);
		}
		Button myTitleBtn = (Button) findViewById(R.id.btnTitle);
		if (myTitleBtn != null) {
			myTitleBtn.setVisibility(View.INVISIBLE);
		}
		ImageView myTitleImgView = (ImageView) findViewById(R.id.imgView_title);
		if (myTitleImgView != null) {
			myTitleImgView.setVisibility(View.INVISIBLE);
		}
		GroupIdF = getIntent().getStringExtra("GroupIdF");

		// the period: the last seven days, today included
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		Calendar cal = Calendar.getInstance();
		endDate = sdf.format(cal.getTime());
		// Going back six days from today gives seven calendar days with both ends included. For
		// example, if today is day 10, the period runs from day 4 to day 10.
		cal.add(Calendar.DATE, -6);
		startDate = sdf.format(cal.getTime());
		((TextView) findViewById(R.id.tvPeriod)).setText(getString(R.string.leaderboard_period, startDate, endDate));

		lvRank = (ListView) findViewById(R.id.lvRank);
		// Drawing the cached ranking before the request means the screen is filled even offline or
		// while waiting.
		setAdapter();

		IntentFilter filter = new IntentFilter(GetStepRankService.GetStepRank_Service);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// Registration happens before the service starts so its broadcast cannot be missed. On API
		// 33 and above, a receiver registered at runtime must state whether it is exported.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}

		if (commonfun.haveInternet(this, true)) {
			progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.processing), true);
			Intent intent = new Intent();
			intent.putExtra("groupIdF", GroupIdF);
			intent.putExtra("startDate", startDate);
			intent.putExtra("endDate", endDate);
			// This is the same stored timestamp setAdapter shows under the list, read for the same
			// group, item and period.
			intent.putExtra("LastUpdated", dbHelper.getUrgeLastUpdated(GroupIdF, DatabaseHelper.UrgeDataItem.UrgeStepRank, startDate, endDate));
			intent.setClass(this, GetStepRankService.class);
			startService(intent);
		}
	}

	@Override
	public void onDestroy() {
		// The receiver is registered in every onCreate, so it is always registered when
		// unregistered here.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/* the ranking kept for the period, and when it was refreshed */
	private void setAdapter() {
		List<String> rows = new ArrayList<String>();
		ArrayList<StepRank> ranks = dbHelper.getUrgeStepRanks(GroupIdF, startDate, endDate);
		for (int i = 0; i < ranks.size(); i++) {
			// The rank is the list position plus one, in the order the database returns the rows.
			// Equal step counts still get different ranks.
			rows.add(getString(R.string.leaderboard_row, i + 1, ranks.get(i)._UserName, ranks.get(i)._Steps));
		}
		lvRank.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		// An empty timestamp means nothing is stored yet for this period, so the label is cleared
		// instead of showing a bare prefix.
		String strtime = dbHelper.getUrgeLastUpdated(GroupIdF, DatabaseHelper.UrgeDataItem.UrgeStepRank, startDate, endDate);
		((TextView) findViewById(R.id.tvUpdateTime)).setText(strtime.isEmpty() ? "" : getString(R.string.strUpdateTime) + strtime);
	}
}
