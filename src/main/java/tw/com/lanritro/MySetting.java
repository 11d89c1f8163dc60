/*
 * Shows and edits the member's profile and weekly measurement counts; every server exchange goes
 * through a started service, and its reply comes back as a broadcast. onCreate fills the counts
 * from the local database and registers one receiver for all four service actions. When online, it
 * also starts the two fetch services, and the receiver then fills the form or rereads the counts.
 * The two save buttons open a progress dialog and start the update services; the receiver closes
 * the dialog and reports the outcome. A profile save needs the fetched profile first, because the
 * account sent with the update is taken from it.
 */
package tw.com.lanritro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.MemberData;
import com.zendarel.service.AddMeasureTimesService;
import com.zendarel.service.GetMeasureTimesService;
import com.zendarel.service.GetUserInfoService;
import com.zendarel.service.UpdateUserService;
import com.zendarel.utility.MainActivity;

import java.util.Arrays;

import tw.com.draveria.R;

/* settings opened from MyMainPage: the profile, the weekly measurement counts, push messages and the plan */
public class MySetting extends MainActivity {
	/**
	 * Each constant shares its name with an imported service class. As a plain expression the name
	 * means this String, as in the filter and the action checks. In GetUserInfoService.class it
	 * still names the service type.
	 */
	public static final String GetUserInfoService = "draveria_GET_USER_INFO_SERVICE";
	public static final String UpdateUserService = "draveria_UPDATE_USER_SERVICE";
	public static final String GetMeasureTimesService = "draveria_GET_MEASURE_TIMES_SERVICE";
	public static final String AddMeasureTimesService = "draveria_ADD_MEASURE_TIMES_SERVICE";
	/**
	 * Reused by goTo for every navigation, so extras put on it by a tab handler travel with
	 * whatever screen it opens.
	 */
	private Intent intent = new Intent();
	private Bundle bData = new Bundle();
	private EditText etName, etNickname, etBirthday, etEmail, etPhone, etNewPassword, etOldPassword, etBpTimes, etBgTimes;
	private RadioButton rbMale, rbFemale;
	private Spinner spArea;
	private ProgressDialog progressDialog;
	/* 伺服器上的個人資料 (GetUserInfo), 未取得前為 null */
	private MemberData profile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView adds content, so the custom
		// title layout is applied only afterwards and only when the request succeeded.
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
		etName = (EditText) findViewById(R.id.etName);
		etNickname = (EditText) findViewById(R.id.etNickname);
		etBirthday = (EditText) findViewById(R.id.etBirthday);
		etEmail = (EditText) findViewById(R.id.etEmail);
		etPhone = (EditText) findViewById(R.id.etPhone);
		etNewPassword = (EditText) findViewById(R.id.etNewPassword);
		etOldPassword = (EditText) findViewById(R.id.etOldPassword);
		etBpTimes = (EditText) findViewById(R.id.etBpTimes);
		etBgTimes = (EditText) findViewById(R.id.etBgTimes);
		rbMale = (RadioButton) findViewById(R.id.rbMale);
		rbFemale = (RadioButton) findViewById(R.id.rbFemale);
		spArea = (Spinner) findViewById(R.id.spArea);
		// The spinner and showProfile's index lookup both use MemberData.getAreaArray(), so the
		// selection position matches only while both see the same order.
		ArrayAdapter<String> areaAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, MemberData.getAreaArray());
		areaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spArea.setAdapter(areaAdapter);
		// 本機的每週量測次數 (血壓 "0", 血糖 "1"), 伺服器回覆後再更新
		showMeasureTimes();

		IntentFilter filter = new IntentFilter();
		filter.addAction(GetUserInfoService);
		filter.addAction(UpdateUserService);
		filter.addAction(GetMeasureTimesService);
		filter.addAction(AddMeasureTimesService);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// On API 33 and later the three-argument form is used, and RECEIVER_NOT_EXPORTED keeps the
		// receiver from getting broadcasts sent by other apps.
		if (Build.VERSION.SDK_INT >= 33)
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter);
		// Offline, nothing is fetched: profile stays null, so saving the profile only shows
		// setting_profile_not_loaded, and the counts keep their local values.
		if (commonfun.haveInternet(this, true)) {
			startService(new Intent(this, GetUserInfoService.class));
			startService(new Intent(this, GetMeasureTimesService.class));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling a dialog that is still up before the activity goes away avoids leaking its
		// window.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
		// Pairs with the registration in onCreate; after this, late service replies no longer
		// reach the finished screen.
		unregisterReceiver(receiver);
	}

	private void showMeasureTimes() {
		// Called from onCreate and again when the count fetch replies "0", so both times it
		// rereads the same local rows.
		etBpTimes.setText(String.valueOf(dbHelper.getReminderSetting("0")));
		etBgTimes.setText(String.valueOf(dbHelper.getReminderSetting("1")));
	}

	/* 儲存個人資料: 伺服器以舊密碼確認身分, 新密碼留空則不變 */
	public void onClickSaveProfile(View view) {
		// Nothing is validated or sent until showProfile has stored the fetched profile.
		if (profile == null) {
			showMessage(getString(R.string.setting_profile_not_loaded));
			return;
		}
		// Dashes are turned into slashes before the check, so "1990-05-03" passes as "1990/05/03",
		// while "1990/5/3" fails because each part needs its full digit count.
		String birthday = etBirthday.getText().toString().trim().replace('-', '/');
		// The checks run in order and only the first failing one is shown; nothing is sent unless
		// all pass.
		if (etName.getText().toString().trim().length() == 0) {
			showMessage(getString(R.string.name_with_blank));
		} else if (etNickname.getText().toString().trim().length() == 0) {
			showMessage(getString(R.string.nickname_with_blank));
		} else if (!birthday.matches("\\d{4}/\\d{2}/\\d{2}")) {
			showMessage(getString(R.string.birthday_format_error));
		} else if (!CommonFunction.checkEmailAddressFormat(etEmail.getText().toString())) {
			showMessage(getString(R.string.email_format_error));
		} else if (etOldPassword.getText().length() == 0) {
			showMessage(getString(R.string.setting_old_password_empty));
		} else {
			// Text fields are trimmed but both passwords go in exactly as typed. Gender becomes
			// the string "true" or "false" from the male radio button.
			MemberData md = new MemberData(profile.getAccount(), etName.getText().toString().trim(),
					etNickname.getText().toString().trim(), birthday, String.valueOf(rbMale.isChecked()), "true",
					etPhone.getText().toString().trim(), etEmail.getText().toString().trim(), (String) spArea.getSelectedItem(),
					etNewPassword.getText().toString(), "", etOldPassword.getText().toString());
			// Closed by the receiver when the UpdateUserService reply arrives.
			progressDialog = ProgressDialog.show(this, "", getString(R.string.processing), true);
			startService(new Intent(this, UpdateUserService.class).putExtra("MemberData", md));
		}
	}

	public void onClickSaveMeasureTimes(View view) {
		// The counts go out as trimmed text with no check here; the receiver reports whether they
		// were taken.
		progressDialog = ProgressDialog.show(this, "", getString(R.string.processing), true);
		startService(new Intent(this, AddMeasureTimesService.class).putExtra("bpMeasureTimes", etBpTimes.getText().toString().trim())
				.putExtra("bgMeasureTimes", etBgTimes.getText().toString().trim()));
	}

	private void showProfile(MemberData md) {
		// Storing the profile here is what later lets onClickSaveProfile proceed.
		profile = md;
		etName.setText(md.getName());
		etNickname.setText(md.getNickname());
		etBirthday.setText(md.getBirDay());
		// Any gender value other than "true" (ignoring case) makes parseBoolean false, so the
		// female button is checked.
		rbMale.setChecked(Boolean.parseBoolean(md.getGender()));
		rbFemale.setChecked(!Boolean.parseBoolean(md.getGender()));
		etEmail.setText(md.getEmail());
		etPhone.setText(md.getPhone());
		// An area not in the array gives indexOf -1, which Math.max turns into 0, the first area.
		spArea.setSelection(Math.max(0, Arrays.asList(MemberData.getAreaArray()).indexOf(md.getArea())));
	}

	private void showMessage(String message) {
		View msgView = LayoutInflater.from(this).inflate(R.layout.center_text_dialog, null);
		((TextView) msgView.findViewById(R.id.tvMessage)).setText(message);
		new AlertDialog.Builder(this).setView(msgView).setPositiveButton(R.string.submit, null).show();
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String result = intent.getStringExtra("result");
			String action = intent.getAction();
			// The fetch actions never open the dialog, so only the two save replies close it.
			if (progressDialog != null && progressDialog.isShowing() && !action.equals(GetUserInfoService) && !action.equals(GetMeasureTimesService)) {
				progressDialog.cancel();
			}
			// A missing result becomes "", which matches no code, so a save reply without one is
			// reported as network_not_stable.
			if (result == null) {
				result = "";
			}
			// Checked before the action, so "2" logs out whichever of the four services replied.
			if (result.equals("2")) {
				commonfun.Logout(MySetting.this, false);
			} else if (action.equals(GetUserInfoService)) {
				if (result.equals("0")) {
					// The profile arrives as a Parcelable under "data" only on "0"; "4" hands over
					// to the member-plan screen.
					showProfile((MemberData) intent.getParcelableExtra("data"));
				} else if (result.equals("4")) {
					commonfun.goAndSetMemberPlan(MySetting.this, true);
				}
			} else if (action.equals(GetMeasureTimesService)) {
				if (result.equals("0")) {
					showMeasureTimes();
				}
			} else if (action.equals(UpdateUserService)) {
				// "0" and "51" are both handled as saved and differ only in the message shown.
				if (result.equals("0") || result.equals("51")) {
					// 改了密碼時, 之後的呼叫要用新密碼
					if (etNewPassword.getText().length() > 0) {
						// profile is non-null here, since a profile save cannot start without it,
						// and the new password is still in the field because the fields are
						// cleared only below.
						dbHelper.insertUser(profile.getAccount(), etNewPassword.getText().toString(), MySetting.this);
					}
					etNewPassword.setText("");
					etOldPassword.setText("");
					showMessage(getString(result.equals("0") ? R.string.setting_profile_saved : R.string.setting_profile_saved_no_mail));
				} else if (result.equals("1")) {
					showMessage(getString(R.string.setting_profile_refused));
				} else {
					showMessage(getString(R.string.network_not_stable));
				}
			} else if (action.equals(AddMeasureTimesService)) {
				// Any result other than "0" shows a dialog: setting_measure_times_refused for "1",
				// network_not_stable otherwise.
				if (result.equals("0")) {
					Toast.makeText(MySetting.this, R.string.setting_measure_times_saved, Toast.LENGTH_SHORT).show();
				} else {
					showMessage(getString(result.equals("1") ? R.string.setting_measure_times_refused : R.string.network_not_stable));
				}
			}
		}
	};

	public void onClickPushMessageSetting(View view) {
		goTo(PushMessageSetting.class);
	}

	public void onClickMemberPlan(View view) {
		goTo(NewOrEditMemberPlan.class);
	}

	/**
	 * Every exit finishes this screen, so the receiver registered in onCreate is dropped in
	 * onDestroy.
	 */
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
		// The flag goes onto the shared intent, so the next screen opens in its new-record mode.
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
