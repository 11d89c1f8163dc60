/*
 * Registration runs as a chain of services linked by broadcasts. onClickRegister checks the form,
 * builds memberData and starts CheckUserExistService. The receiver then starts
 * UploadProfileImageToTempService if a photo was picked, then CreateNewUserService, and finally
 * returns to login or shows the server's refusal. memberData and profileImg carry state along the
 * chain. The progress dialog opened on submit stays up until backToLogin or showRefusal closes it.
 */
package tw.com.lanritro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.MemberData;
import com.zendarel.service.CheckUserExistService;
import com.zendarel.service.CreateNewUserService;
import com.zendarel.service.UploadProfileImageToTempService;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import tw.com.draveria.R;

/* member registration form opened from login: check the account, upload the optional photo, create the user */
public class MemberRegister extends Activity {
	/**
	 * Action names the receiver filters on; each service's reply broadcast must carry the matching
	 * one.
	 */
	public static final String CheckUserExistService = "draveria_CHECK_USER_EXIT_SERVICE";
	public static final String CreateNewUserService = "draveria_CREATE_NEW_USER_SERVICE";
	public static final String UploadProfileImageToTempService = "draveria_UPLOAD_PROFILEIMAGE_TO_TEMP_SERVICE";
	/**
	 * Request code that ties the picker's answer to onActivityResult.
	 */
	private static final int PICK_PHOTO_REQUEST = 1;
	private EditText etAccount, etPassword, etPasswordAgain, etName, etNickname, etBirthday, etEmail, etPhone;
	private RadioButton rbMale, rbFemale;
	private CheckBox cbAgree;
	private Spinner spArea;
	private ProgressDialog progressDialog;
	private MemberData memberData;
	/**
	 * JPEG bytes of the picked photo after scaling. Null when no photo was picked or it could not
	 * be read, which skips the upload step.
	 */
	private byte[] profileImg;
	/**
	 * Name given to the uploaded photo, kept so it can be stored in memberData once the upload
	 * succeeds.
	 */
	private String profileFileName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.member_register);
		if (customTitleSupported) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		}
		TextView myTitleText = (TextView) findViewById(R.id.textView1);
		if (myTitleText != null) {
			myTitleText.setText(R.string.strMemberRegister);
		}
		Button myTitleBtn = (Button) findViewById(R.id.btnTitle);
		if (myTitleBtn != null) {
			myTitleBtn.setVisibility(View.INVISIBLE);
		}
		ImageView myTitleImgView = (ImageView) findViewById(R.id.imgView_title);
		if (myTitleImgView != null) {
			myTitleImgView.setVisibility(View.INVISIBLE);
		}
		etAccount = (EditText) findViewById(R.id.etAccount);
		etPassword = (EditText) findViewById(R.id.etPassword);
		etPasswordAgain = (EditText) findViewById(R.id.etPasswordAgain);
		etName = (EditText) findViewById(R.id.etName);
		etNickname = (EditText) findViewById(R.id.etNickname);
		etBirthday = (EditText) findViewById(R.id.etBirthday);
		etEmail = (EditText) findViewById(R.id.etEmail);
		etPhone = (EditText) findViewById(R.id.etPhone);
		rbMale = (RadioButton) findViewById(R.id.rbMale);
		rbFemale = (RadioButton) findViewById(R.id.rbFemale);
		cbAgree = (CheckBox) findViewById(R.id.cbAgree);
		// 區域清單: MemberData.getAreaID 以名稱對應區域代碼
		spArea = (Spinner) findViewById(R.id.spArea);
		ArrayAdapter<String> areaAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, MemberData.getAreaArray());
		areaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spArea.setAdapter(areaAdapter);

		// One receiver serves all three steps and tells them apart by action.
		IntentFilter filter = new IntentFilter();
		filter.addAction(CheckUserExistService);
		filter.addAction(UploadProfileImageToTempService);
		filter.addAction(CreateNewUserService);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		registerLocalReceiver(receiver, filter);
	}

	private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From API level 33 the receiver is registered as not exported, so only broadcasts from
		// this app reach it.
		if (Build.VERSION.SDK_INT >= 33)
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The dialog is cancelled so it does not outlive the activity; the receiver registered in
		// onCreate is removed here.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
		unregisterReceiver(receiver);
	}

	public void onClickTreaty(View view) {
		Intent intent = new Intent();
		intent.setClass(this, RegisterTreaty.class);
		startActivity(intent);
	}

	public void onClickPhoto(View view) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		// Any image type may be picked; the answer arrives in onActivityResult under
		// PICK_PHOTO_REQUEST.
		intent.setType("image/*");
		startActivityForResult(intent, PICK_PHOTO_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty pick leaves any earlier photo in place.
		if (requestCode != PICK_PHOTO_REQUEST || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			// decodeStream returns null for data it cannot decode; the dereference below then
			// throws and lands in the catch.
			Bitmap bmp = BitmapFactory.decodeStream(in);
			in.close();
			// 縮到最長邊 480 像素再以 JPEG 上傳
			float scale = Math.min(1f, 480f / Math.max(bmp.getWidth(), bmp.getHeight()));
			// Example: 1920×1080 gives a scale of 0.25 and 480×270. An image already within 480
			// keeps its size because the scale is capped at 1. max(1, …) stops a very thin side
			// from rounding to zero.
			Bitmap small = Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)),
					Math.max(1, Math.round(bmp.getHeight() * scale)), true);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			small.compress(Bitmap.CompressFormat.JPEG, 80, out);
			profileImg = out.toByteArray();
			((ImageView) findViewById(R.id.ivPhoto)).setImageBitmap(small);
		} catch (Exception e) {
			// Any failure clears the photo, so registration goes ahead without one.
			profileImg = null;
			Toast.makeText(this, R.string.register_photo_unreadable, Toast.LENGTH_SHORT).show();
		}
	}

	/* 送出: 先檢查表單，再向伺服器確認帳號可用 */
	public void onClickRegister(View view) {
		// Checked in this order, stopping at the first blank field; each field pairs with the
		// message at the same index, and phone is optional.
		EditText[] required = { etAccount, etPassword, etPasswordAgain, etName, etNickname, etBirthday, etEmail };
		int[] emptyMsg = { R.string.account_with_blank, R.string.password_with_blank, R.string.second_password_empty,
				R.string.name_with_blank, R.string.nickname_with_blank, R.string.no_pick_birthyear, R.string.email_with_blank };
		for (int i = 0; i < required.length; i++) {
			if (required[i].getText().toString().trim().length() == 0) {
				required[i].requestFocus();
				showMessage(getString(emptyMsg[i]));
				return;
			}
		}
		// Dashes are accepted and turned into slashes, so a dash-separated birthday is checked and
		// sent in slash form.
		String birthday = etBirthday.getText().toString().trim().replace('-', '/');
		if (!isBirthday(birthday)) {
			etBirthday.requestFocus();
			showMessage(getString(R.string.birthday_format_error));
			return;
		}
		// Passwords are compared as typed, without trimming, and sent the same way.
		if (!etPassword.getText().toString().equals(etPasswordAgain.getText().toString())) {
			etPasswordAgain.requestFocus();
			showMessage(getString(R.string.second_password_error));
			return;
		}
		if (!CommonFunction.checkEmailAddressFormat(etEmail.getText().toString().trim())) {
			etEmail.requestFocus();
			showMessage(getString(R.string.email_format_error));
			return;
		}
		if (!rbMale.isChecked() && !rbFemale.isChecked()) {
			showMessage(getString(R.string.gender_not_chosen));
			return;
		}
		if (!cbAgree.isChecked()) {
			showMessage(getString(R.string.read_treaty));
			return;
		}
		// The account is trimmed and lower-cased. Gender is sent as the text of rbMale's checked
		// state, true or false. The area is sent as the selected spinner text.
		memberData = new MemberData(etAccount.getText().toString().trim().toLowerCase(),
				etName.getText().toString().trim(), etNickname.getText().toString().trim(), birthday,
				String.valueOf(rbMale.isChecked()), "true", etPhone.getText().toString().trim(),
				etEmail.getText().toString().trim(), (String) spArea.getSelectedItem(),
				etPassword.getText().toString(), "", "");
		progressDialog = ProgressDialog.show(this, "", getString(R.string.processing), true);
		startMemberService(CheckUserExistService.class);
	}

	private void startMemberService(Class<?> service) {
		Intent intent = new Intent();
		// memberData goes in a one-element Parcelable array under MemberData. Every step sends the
		// same object, so a photo name set after the upload reaches CreateNewUserService.
		intent.putExtra("MemberData", new Parcelable[] { memberData });
		intent.setClass(this, service);
		startService(intent);
	}

	private boolean isBirthday(String birthday) {
		// The pattern requires zero-padded four, two and two digits before parsing is tried.
		if (!birthday.matches("\\d{4}/\\d{2}/\\d{2}")) {
			return false;
		}
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
			// Non-lenient parsing rejects impossible dates such as day 30 of February instead of
			// rolling them over.
			sdf.setLenient(false);
			// A parsed date falls at midnight, so today passes and any later day fails.
			return !sdf.parse(birthday).after(new Date());
		} catch (Exception e) {
			return false;
		}
	}

	/* 交回登入頁: 成功時帶帳密自動登入，網路失敗時帶 msg */
	private void backToLogin(boolean registered) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
		Intent intent = new Intent();
		intent.setClass(this, login.class);
		// CLEAR_TOP returns to an existing login instance and closes the activities stacked above
		// it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (registered) {
			// On success the account and password go along, so the login screen can sign in at
			// once.
			intent.putExtra("login", "true");
			intent.putExtra("username", memberData.getAccount());
			intent.putExtra("password", memberData.getPassword());
		} else {
			intent.putExtra("msg", "true");
		}
		startActivity(intent);
		finish();
	}

	/* 伺服器拒絕時顯示它的訊息，沒有訊息就顯示代碼 */
	private void showRefusal(Intent intent, String result) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
		String message = intent.getStringExtra("Message");
		// A blank message, or the literal text anyType{}, counts as no message: a result of 3 then
		// shows the failure text followed by (3).
		if (message == null || message.trim().length() == 0 || message.equals("anyType{}")) {
			message = getString(R.string.strRegister_failed) + "(" + result + ")";
		}
		showMessage(message);
	}

	private void showMessage(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View msgView = LayoutInflater.from(this).inflate(R.layout.center_text_dialog, null);
		TextView tvMessage = (TextView) msgView.findViewById(R.id.tvMessage);
		tvMessage.setText(message);
		builder.setView(msgView);
		// The button only closes the dialog; it has no listener.
		builder.setPositiveButton(R.string.submit, null);
		builder.show();
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String result = intent.getStringExtra("result");
			// Replies without a result, or arriving before any submit has built memberData, are
			// ignored.
			if (result == null || memberData == null) {
				return;
			}
			if (intent.getAction().equals(CheckUserExistService)) {
				// An empty result returns to login with the msg flag; 0 means the account is free;
				// anything else is a refusal.
				if (result.length() == 0) {
					backToLogin(false);
				} else if (!result.equals("0")) {
					showRefusal(intent, result);
				} else if (profileImg != null) {
					// The name joins the account and the current time in milliseconds and ends in
					// .jpg.
					profileFileName = memberData.getAccount() + "_" + System.currentTimeMillis() + ".jpg";
					Intent upload = new Intent();
					upload.putExtra("profileimg", profileImg);
					upload.putExtra("filename", profileFileName);
					upload.setClass(MemberRegister.this, UploadProfileImageToTempService.class);
					startService(upload);
				} else {
					startMemberService(CreateNewUserService.class);
				}
			} else if (intent.getAction().equals(UploadProfileImageToTempService)) {
				// 照片上傳失敗仍以無照片註冊
				if (result.length() > 0) {
					// A non-empty result counts as success; only then is the file name recorded in
					// memberData.
					memberData.setProfileImg(profileFileName);
				} else {
					Toast.makeText(MemberRegister.this, R.string.personal_photo_upload_fail, Toast.LENGTH_SHORT).show();
				}
				startMemberService(CreateNewUserService.class);
			} else if (intent.getAction().equals(CreateNewUserService)) {
				// 0 is success, and an empty result returns to login with the msg flag, as in the
				// first step.
				if (result.equals("0")) {
					backToLogin(true);
				} else if (result.length() == 0) {
					backToLogin(false);
				} else {
					showRefusal(intent, result);
				}
			}
		}
	};
}
