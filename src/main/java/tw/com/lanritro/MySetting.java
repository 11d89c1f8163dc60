package tw.com.lanritro;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.UserInfo;
import com.zendarel.service.DeleteTokenService;
import com.zendarel.utility.MainActivity;
import com.meldarix.temperature.utility.BaseActivity;

import tw.com.draveria.R;

/* settings hub opened from MyMainPage: push messages, member plan, log out */
public class MySetting extends MainActivity {
	public static final String DeleteTokenService = "draveria_DELETE_TOKEN_SERVICE";
	private Intent intent = new Intent();
	private Bundle bData = new Bundle();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mysetting);
		CommonFunction.setFragmentTab(findViewById(R.id.fragment_tab), 4);
		if (customTitleSupported) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		}
		TextView myTitleText = (TextView) findViewById(R.id.textView1);
		if (myTitleText != null) {
			myTitleText.setText(R.string.strMemberSetting);
		}
		Button myTitleBtn = (Button) findViewById(R.id.btnTitle);
		if (myTitleBtn != null) {
			myTitleBtn.setVisibility(View.INVISIBLE);
		}
		ImageView myTitleImgView = (ImageView) findViewById(R.id.imgView_title);
		if (myTitleImgView != null) {
			myTitleImgView.setVisibility(View.INVISIBLE);
		}
		IntentFilter itDeleteTokenService = new IntentFilter(DeleteTokenService);
		itDeleteTokenService.addCategory(Intent.CATEGORY_DEFAULT);
		if (Build.VERSION.SDK_INT >= 33)
			registerReceiver(onDeleteTokenService, itDeleteTokenService, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(onDeleteTokenService, itDeleteTokenService);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(onDeleteTokenService);
	}

	public void onClickPushMessageSetting(View view) {
		goTo(PushMessageSetting.class);
	}

	public void onClickMemberPlan(View view) {
		goTo(NewOrEditMemberPlan.class);
	}

	/* 登出: 與 MyMainPage 相同，確認後刪除推播 token */
	public void onClickLogout(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View msgView = LayoutInflater.from(this).inflate(R.layout.center_text_dialog, null);
		builder.setView(msgView);
		TextView tvMsg = (TextView) msgView.findViewById(R.id.tvMessage);
		tvMsg.setText(getResources().getString(R.string.logout_confirm) + "\n" + getResources().getText(R.string.company_name) + getResources().getString(R.string.health_manager) + "?");
		builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (commonfun.haveInternet(MySetting.this, false)) {
					Intent intent = new Intent();
					intent.setClass(MySetting.this, DeleteTokenService.class);
					startService(intent);
				} else {
					Toast.makeText(MySetting.this, R.string.not_connet_internet_try_again, Toast.LENGTH_SHORT).show();
				}
			}
		});
		builder.setNegativeButton(R.string.strCancel, null);
		builder.show();
	}

	BroadcastReceiver onDeleteTokenService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent intent) {
			String result = intent.getStringExtra("result");
			if (result != null && result.equals("0")) {
				CommonFunction.stopBleDataReceiveService(MySetting.this, mLsBleManager);
				UserInfo userinfo = dbHelper.getLoginUserInfo();
				dbHelper.logoutUser();
				SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(MySetting.this);
				spref.edit().putInt("PREF_SLEEP_START", 21).putInt("PREF_SLEEP_END", 9)
						.putInt("PREF_ECG_BATTERY_LEVEL", -1).putInt("PREF_ECG_HISTORY_ROW_VERSION_FLAG", 0)
						.putInt(BaseActivity.PREF_TEMPERATURE_ROW_VERSION_FLAG, 0)
						.putString("Cookie_ASPXANONYMOUS", "").putString("Cookie_DOTNETNUKE", "")
						.putString("ShopUrl", "").putBoolean("sport_target_downloaded", false).apply();
				Intent it = new Intent();
				it.putExtra("name", userinfo.getUserName());
				it.setClass(MySetting.this, login.class);
				startActivity(it);
				finish();
			} else {
				Toast.makeText(MySetting.this, R.string.network_not_stable, Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void goTo(Class<?> target) {
		intent.setClass(this, target);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		goTo(MyMainPage.class);
	}

	//=================底部頻道選單===========================
	public void goToTabMe(View view) {
		goTo(me_main.class);
	}

	public void goToTabMeasure(View view) {
		bData.putBoolean("NewOrEdit", true);
		intent.putExtras(bData);
		goTo(wgt_add.class);
	}

	public void goToTabSport(View view) {
		bData.putBoolean("NewOrEdit", true);
		intent.putExtras(bData);
		goTo(NewOrEditSportRecord.class);
	}

	public void goToTabMeal(View view) {
		bData.putBoolean("NewOrEdit", true);
		intent.putExtras(bData);
		goTo(NewOrEditMealRecord.class);
	}

	public void goToTabMenu(View view) {
		goTo(MyMainPage.class);
	}

	public void goToOnline(View view) {
		goTo(SPNewMainPage.class);
	}
}
