package tw.com.lanritro;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendarel.utility.MainActivity;

import tw.com.draveria.R;

/* step leaderboard of a cheering group, opened from UrgNewMainPage with GroupIdF (entry version: title only) */
public class LeaderBoardActivity extends MainActivity {
	private String GroupIdF;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
	}
}
