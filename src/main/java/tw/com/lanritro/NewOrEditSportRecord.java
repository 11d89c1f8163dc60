/*
 * Builds one manual sport record, stores it locally, then tries to upload. onCreate chooses new or
 * edit from the extras, prefills the form, looks up the stored record's sport in the local
 * catalogue, and registers for the upload reply. The chosen SportItem drives the calorie estimate,
 * which fillCalorie rewrites whenever the minutes change or a sport is picked; the user may still
 * type over it. onClickSave validates every number field and writes the record. It then either
 * starts the upload service, whose broadcast opens the sport calendar, or opens the calendar at
 * once when offline.
 */
package tw.com.lanritro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.SportClass;
import com.zendarel.entity.SportItem;
import com.zendarel.entity.SportRecord;
import com.zendarel.service.GetSportClassService;
import com.zendarel.service.GetSportItemService;
import com.zendarel.service.SportRecordUploadService;
import com.zendarel.utility.MainActivity;
import com.zendarel.utility.SportImageAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import tw.com.draveria.R;

/*
 * sport tab: a new sport record (on pickedDate when SportCalendar gives one), or the record in sptData (NewOrEdit=false):
 * the sport from the catalogue, date and time, minutes, distance, steps, calories (worked out from the sport's factor and
 * the member's weight), photos and a memo. Saved in SportRecord, then the manual records not uploaded yet go up with
 * SportRecordUploadService and the sport calendar opens.
 */
public class NewOrEditSportRecord extends MainActivity {
	/**
	 * The only action the upload receiver is registered for.
	 */
	public static final String UploadSportRecordService = "draveria_UPLOAD_SPORT_RECORD_SERVICE";
	/** Records older than this cannot be entered (the app keeps and downloads 90 days). */
	private static final int DAYS_BACK = 90;
	private Intent intent = new Intent();
	private Bundle bData = new Bundle();
	/**
	 * true means a new record; it also picks the title and whether saving adds or updates.
	 */
	private boolean NewOrEdit = true;
	private SportRecord sptData;
	/** The chosen sport, null before one is chosen. */
	private SportItem item;
	private TextView tvSportItem;
	private EditText etSportDate, etSportTime, etMinutes, etDistance, etSteps, etCalorie, etMemo;
	private RecordForm photos;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isFinishing()) {
			return;
		}
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.neworeditsportrecord);
		NewOrEdit = getIntent().getBooleanExtra("NewOrEdit", true);
		sptData = NewOrEdit ? null : (SportRecord) getIntent().getParcelableExtra("sptData");
		// An edit request without a sptData extra falls back to a new record, because NewOrEdit is
		// recomputed from sptData.
		NewOrEdit = sptData == null;
		CommonFunction.setFragmentTab(findViewById(R.id.fragment_tab), 2);
		if (customTitleSupported) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		}
		TextView myTitleText = (TextView) findViewById(R.id.textView1);
		if (myTitleText != null) {
			myTitleText.setText(NewOrEdit ? R.string.strNewSportRecord : R.string.strEditSportRecord);
		}
		Button myTitleBtn = (Button) findViewById(R.id.btnTitle);
		if (myTitleBtn != null) {
			myTitleBtn.setVisibility(View.INVISIBLE);
		}
		ImageView myTitleImgView = (ImageView) findViewById(R.id.imgView_title);
		if (myTitleImgView != null) {
			myTitleImgView.setVisibility(View.INVISIBLE);
		}
		tvSportItem = (TextView) findViewById(R.id.tvSportItem);
		etSportDate = (EditText) findViewById(R.id.etSportDate);
		etSportTime = (EditText) findViewById(R.id.etSportTime);
		etMinutes = (EditText) findViewById(R.id.etMinutes);
		etDistance = (EditText) findViewById(R.id.etDistance);
		etSteps = (EditText) findViewById(R.id.etSteps);
		etCalorie = (EditText) findViewById(R.id.etCalorie);
		etMemo = (EditText) findViewById(R.id.etMemo);
		photos = new RecordForm(this, (GridView) findViewById(R.id.gvSportPic), (TextView) findViewById(R.id.tvPhotoCount),
				SportPictureMaintain.class, new Runnable() {
					public void run() {
						showPhotos();
					}
				});
		Date now = new Date();
		etSportTime.setText(new SimpleDateFormat("HH:mm", Locale.US).format(now));
		String picked = getIntent().getStringExtra("pickedDate");
		// A new record uses the picked calendar date when one is passed, otherwise today; an edit
		// overwrites both fields below.
		etSportDate.setText(picked != null ? picked : new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(now));
		if (!NewOrEdit) {
			int id = sptData.getSportRecordId();
			// When the record's sport type is missing from the local catalogue, an item is built
			// from the record's own type and name, so the save still has one.
			List<SportItem> items = dbHelper.getSportItems(null, sptData.getSportType());
			item = items.isEmpty() ? new SportItem(sptData.getSportType(), sptData.getSportTypeName(), 0, 0, "", 0) : items.get(0);
			// The stored time is split at the space; a time part shorter than five characters
			// leaves the time field empty for RecordForm.when to judge.
			String[] time = sptData.getRecordTime().split(" ");
			etSportDate.setText(time[0]);
			etSportTime.setText(time.length > 1 && time[1].length() >= 5 ? time[1].substring(0, 5) : "");
			etMinutes.setText(String.valueOf(sptData.getRunMinutes()));
			etDistance.setText(sptData.getdistance());
			etSteps.setText(String.valueOf(sptData.getfootsteps()));
			etCalorie.setText(String.valueOf(Math.round(sptData.getCalorie())));
			etMemo.setText(sptData.getTextRemark());
			photos.set(dbHelper.getSportPicturesBySportRecordIdPart1(id));
			photos.set(dbHelper.getSportPicturesBySportRecordIdPart2(id));
			photos.set(dbHelper.getSportPicturesBySportRecordIdPart3(id));
			tvSportItem.setText(sptData.getRealSportTypeName(this));
		}
		// Added only after the prefill, so loading an edited record's minutes does not overwrite
		// its stored calories.
		etMinutes.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				fillCalorie();
			}
		});
		showPhotos();
		IntentFilter filter = new IntentFilter(UploadSportRecordService);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(onUploadSportRecordService, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(onUploadSportRecordService, filter);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (photos != null) {
			photos.close();
			unregisterReceiver(onUploadSportRecordService);
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}

	private void showPhotos() {
		photos.show(new SportImageAdapter(this, photos.list, getResources().getDisplayMetrics().widthPixels), 0);
	}

	/* 運動消耗熱量 = 係數 (每公斤每小時) x 體重 x 分鐘 / 60；不知道體重時由使用者輸入 */
	private void fillCalorie() {
		// Weight outside 0 to 500 and minutes outside 1 to 1440 come back as -1. With a factor of
		// 7, a 60 kg weight and 30 minutes, the field gets round(7 × 60 × 30 / 60) = 210.
		float weight = parse(dbHelper.getUserWeight(userinfo.getUserName()), 0, 500);
		float minutes = parse(etMinutes.getText().toString(), 1, 1440);
		// If anything is missing, the field is left as it is for the user to fill in.
		if (item != null && item.getCofficient() > 0 && weight > 0 && minutes > 0) {
			etCalorie.setText(String.valueOf(Math.round(item.getCofficient() * weight * minutes / 60)));
		}
	}

	/** The number in text when it lies in min..max, else -1. */
	private static float parse(String text, float min, float max) {
		// Text that does not parse, and a null text whose trim throws, both end in the catch and
		// give -1.
		try {
			float v = Float.parseFloat(text.trim());
			return v >= min && v <= max ? v : -1;
		} catch (Exception e) {
			return -1;
		}
	}

	/* 選擇運動: 先選類別，再選項目 */
	public void onClickSportItem(View view) {
		// Picks in two steps: a class dialog, then an item dialog listing that class's items.
		final List<SportClass> classes = dbHelper.getAllSportClass();
		if (classes.isEmpty()) {
			// 運動項目尚未下載: 重新下載後再選
			Toast.makeText(this, R.string.sport_catalogue_missing, Toast.LENGTH_SHORT).show();
			// Both catalogue downloads are started and the user has to tap again once they are
			// done.
			startService(new Intent(this, GetSportClassService.class));
			startService(new Intent(this, GetSportItemService.class));
			return;
		}
		String[] names = new String[classes.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = classes.get(i).getRealClassName(this);
		}
		new AlertDialog.Builder(this).setTitle(R.string.sport_class_choose).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				chooseItem(dbHelper.getSportItems(classes.get(which).getClassId(), null));
			}
		}).show();
	}

	private void chooseItem(final List<SportItem> items) {
		String[] names = new String[items.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = items.get(i).getRealItemName(this);
		}
		new AlertDialog.Builder(this).setTitle(R.string.sport_item_choose).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Choosing an item recomputes the calories at once, using the minutes already
				// entered.
				item = items.get(which);
				tvSportItem.setText(item.getRealItemName(NewOrEditSportRecord.this));
				fillCalorie();
			}
		}).show();
	}

	public void onClickAddPhoto(View view) {
		photos.add();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Photo picks are the only results this screen uses, so every result goes to RecordForm.
		photos.onActivityResult(requestCode, resultCode, data);
	}

	/* 存檔: 檢查欄位，存入手機，再上傳未上傳的手動運動紀錄 */
	public void onClickSave(View view) {
		// Then date and time, then the number fields; the first failure stops the save.
		if (item == null) {
			showMessage(R.string.sport_item_empty);
			return;
		}
		Date when = RecordForm.when(this, etSportDate, etSportTime, DAYS_BACK);
		if (when == null) {
			return;
		}
		String minutes = etMinutes.getText().toString().trim(), distance = etDistance.getText().toString().trim();
		String steps = etSteps.getText().toString().trim(), calorie = etCalorie.getText().toString().trim();
		// The first failing check wins. Minutes must be whole and 1 to 1440, so "90.5" gets
		// sport_minutes_range. Distance is optional and may have decimals up to 1000. Steps are
		// optional and whole up to 200000. Calories are required and whole up to 10000.
		int msg = minutes.isEmpty() ? R.string.sport_minutes_empty : !minutes.matches("\\d+") || parse(minutes, 1, 1440) < 0
				? R.string.sport_minutes_range : !distance.isEmpty() && parse(distance, 0, 1000) < 0 ? R.string.sport_distance_range
				: !steps.isEmpty() && (!steps.matches("\\d+") || parse(steps, 0, 200000) < 0) ? R.string.sport_steps_range
				: calorie.isEmpty() ? R.string.sport_calorie_empty : !calorie.matches("\\d+") || parse(calorie, 0, 10000) < 0
				? R.string.sport_calorie_range : 0;
		if (msg != 0) {
			showMessage(msg);
			return;
		}
		int userId = dbHelper.getUserIdByUserName(userinfo.getUserName());
		// The parseInt calls cannot throw here, because the checks above admit only digit strings
		// within bounded ranges. The time is written as "yyyy/MM/dd HH:mm", the form onCreate
		// splits when editing.
		SportRecord spt = new SportRecord(userId, item.getItemId(), item.getItemName(), etMemo.getText().toString().trim(),
				Integer.parseInt(calorie), Integer.parseInt(minutes), new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US).format(when),
				distance.isEmpty() ? "0" : distance, steps.isEmpty() ? 0 : Integer.parseInt(steps), "N", photos.get(0), photos.get(1),
				photos.get(2), photos.get(3), photos.get(4), photos.get(5), photos.get(6), photos.get(7), photos.get(8),
				NewOrEdit ? 0 : sptData.getServerId(), 1);
		// A new record is added; an edit keeps the stored row id so updateSportRecord writes over
		// that row.
		if (NewOrEdit) {
			dbHelper.addSportRecord(spt);
		} else {
			spt.setSportRecordId(sptData.getSportRecordId());
			dbHelper.updateSportRecord(spt);
		}
		if (commonfun.haveInternet(this, false)) {
			Intent it = new Intent();
			it.setClass(this, SportRecordUploadService.class);
			it.putExtra("FromActivity", NewOrEditSportRecord.class.toString());
			// Sends every record of this user not yet uploaded, filtered by the same "N" that is
			// passed to the SportRecord above.
			it.putExtra("SptDatas", dbHelper.getNotUploadSportRecordByUserName(userinfo.getUserName(), null, "N"));
			startService(it);
			// The dialog cannot be cancelled; the upload broadcast closes it and opens the
			// calendar.
			progressDialog = ProgressDialog.show(this, "", getString(R.string.processing), true, false);
		} else {
			openCalendar(getString(R.string.sport_saved_upload_later));
		}
	}

	BroadcastReceiver onUploadSportRecordService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			// The result is a boolean; a missing extra counts as false and opens the calendar with
			// the failure message.
			openCalendar(intent.getBooleanExtra("result", false) ? null : getString(R.string.exerciseRecord_upload_failed));
		}
	};

	/* 運動日曆: 沒有訊息時一併同步 (上傳、下載) */
	private void openCalendar(String msg) {
		Intent it = new Intent(this, SportCalendar.class);
		// Only a call without a message adds NewOrEdit; a message is passed as upload_msg instead.
		if (msg == null) {
			it.putExtra("NewOrEdit", true);
		} else {
			it.putExtra("upload_msg", msg);
		}
		startActivity(it);
		finish();
	}

	public void onClickHistory(View view) {
		openCalendar(null);
	}

	public void onClickStepChart(View view) {
		goTo(SportAuto_chart.class);
	}

	private void showMessage(int msg) {
		new AlertDialog.Builder(this).setMessage(msg).setPositiveButton(R.string.submit, null).show();
	}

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

	/**
	 * Left empty because this screen already is the sport tab.
	 */
	public void goToTabSport(View view) {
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
