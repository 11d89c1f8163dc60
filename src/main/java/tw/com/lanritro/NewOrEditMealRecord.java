/*
 * Builds one meal record from the form and the food picker, stores it locally, then tries to
 * upload. onCreate chooses new or edit from the extras, prefills fields, photos and the food map
 * from local tables, and registers for the upload reply. Food picking sends the dailyData and
 * deleteData maps to MealFoodDataBaseActivity and takes them back in onActivityResult. After every
 * change, showFoods rebuilds foodList and the calorie total from dailyData. onClickSave validates,
 * writes the record and its food rows, and then either starts the upload service, whose broadcast
 * opens the meal history, or opens the history at once when offline.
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
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.MealRecord;
import com.zendarel.entity.MealTypeInfo;
import com.zendarel.service.NewMealRecordUploadService;
import com.zendarel.utility.DailyFoodDateAdapter;
import com.zendarel.utility.MainActivity;
import com.zendarel.utility.MealImageAdapter;
import com.zendarel.utility.MealTypeAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import tw.com.lanritro.dataaccesses.DailyFoodInfoDataSource;
import tw.com.lanritro.dataaccesses.FoodDataSource;
import tw.com.lanritro.dataaccesses.FoodUnitDataSource;
import tw.com.lanritro.dataaccesses.entities.CandidateDailyFoodInfoEntity;
import tw.com.lanritro.dataaccesses.entities.DailyFoodInfoEntity;
import tw.com.lanritro.dataaccesses.entities.FoodUnitEntity;
import tw.com.draveria.R;

/*
 * meal tab: a new meal, or the meal in melData (NewOrEdit=false): meal type, date and time, up to nine photos, a memo and
 * the foods picked in MealFoodDataBaseActivity. Saved in MealRecord (foods in the food database's DailyFoodInfo), then
 * the meals not uploaded yet go up with NewMealRecordUploadService and the meal history opens.
 */
public class NewOrEditMealRecord extends MainActivity {
	/**
	 * The only action the upload receiver is registered for.
	 */
	public static final String UploadMealRecordService = "draveria_UPLOAD_MEAL_RECORD_SERVICE";
	/**
	 * Results are offered to RecordForm first, so this code only reaches the food branch when
	 * RecordForm does not claim it.
	 */
	private static final int FOOD_DATABASE_REQUEST = 1;
	/** Meals older than this cannot be recorded (the meal history shows 30 days). */
	private static final int DAYS_BACK = 30;
	private Intent intent = new Intent();
	private Bundle bData = new Bundle();
	/**
	 * true means a new meal; it also decides the title, the defaults and whether saving adds or
	 * updates.
	 */
	private boolean NewOrEdit = true;
	private MealRecord melData;
	/** 1..8 as MealRecord.nameR, 0 before one is chosen. */
	private int mealType;
	// 已選食物 (key: 食物編號)，與要刪除的已存食物 (食物編號 → _id)，與 MealFoodDataBaseActivity 互傳
	private HashMap<Integer, CandidateDailyFoodInfoEntity> dailyData = new HashMap<Integer, CandidateDailyFoodInfoEntity>();
	private HashMap<Integer, Integer> deleteData = new HashMap<Integer, Integer>();
	/**
	 * Backing list of foodAdapter, rebuilt from dailyData by showFoods. Positions passed to
	 * deleteDailyFoodInfoItem index into it.
	 */
	private ArrayList<DailyFoodInfoEntity> foodList = new ArrayList<DailyFoodInfoEntity>();
	private DailyFoodDateAdapter foodAdapter;
	private TextView tvMealType, tvTotalKcal;
	private EditText etMealDate, etMealTime, etMemo;
	private RecordForm photos;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the activity is already finishing, nothing is set up and photos stays null; onDestroy
		// relies on that to skip closing and unregistering.
		if (isFinishing()) {
			return;
		}
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.neworeditmealrecord);
		// An edit request without a melData extra still falls back to a new meal, because
		// NewOrEdit is recomputed from melData.
		NewOrEdit = getIntent().getBooleanExtra("NewOrEdit", true);
		melData = NewOrEdit ? null : (MealRecord) getIntent().getParcelableExtra("melData");
		NewOrEdit = melData == null;
		CommonFunction.setFragmentTab(findViewById(R.id.fragment_tab), 3);
		if (customTitleSupported) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		}
		TextView myTitleText = (TextView) findViewById(R.id.textView1);
		if (myTitleText != null) {
			myTitleText.setText(NewOrEdit ? R.string.strNewMealRecord : R.string.strEditMealRecord);
		}
		Button myTitleBtn = (Button) findViewById(R.id.btnTitle);
		if (myTitleBtn != null) {
			myTitleBtn.setVisibility(View.INVISIBLE);
		}
		ImageView myTitleImgView = (ImageView) findViewById(R.id.imgView_title);
		if (myTitleImgView != null) {
			myTitleImgView.setVisibility(View.INVISIBLE);
		}
		tvMealType = (TextView) findViewById(R.id.tvMealType);
		tvTotalKcal = (TextView) findViewById(R.id.tvTotalKcal);
		etMealDate = (EditText) findViewById(R.id.etMealDate);
		etMealTime = (EditText) findViewById(R.id.etMealTime);
		etMemo = (EditText) findViewById(R.id.etMemo);
		// RecordForm gets showPhotos as its callback so the grid and count can be redrawn when the
		// photo set changes.
		photos = new RecordForm(this, (GridView) findViewById(R.id.gvMealPic), (TextView) findViewById(R.id.tvPhotoCount),
				MealPictureMaintain.class, new Runnable() {
					public void run() {
						showPhotos();
					}
				});
		Date now = new Date();
		if (NewOrEdit) {
			// A new meal defaults to the current date and minute.
			etMealDate.setText(new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(now));
			etMealTime.setText(new SimpleDateFormat("HH:mm", Locale.US).format(now));
		} else {
			int id = melData.getMealRecordId();
			mealType = Integer.parseInt(melData.getMealType());
			etMealDate.setText(melData.getMealDate());
			// A stored time with seconds is cut to "HH:mm", so "12:30:00" shows as "12:30".
			etMealTime.setText(melData.getMealTime().length() > 5 ? melData.getMealTime().substring(0, 5) : melData.getMealTime());
			etMemo.setText(melData.getMemo());
			photos.set(dbHelper.getMealPicturesByMealRecordIdPart1(id));
			photos.set(dbHelper.getMealPicturesByMealRecordIdPart2(id));
			photos.set(dbHelper.getMealPicturesByMealRecordIdPart3(id));
			// Stored foods are keyed by food number, so two rows with the same number leave only
			// the later one in the map.
			for (DailyFoodInfoEntity entity : new DailyFoodInfoDataSource(this).getDailyFoodInfo(id)) {
				CandidateDailyFoodInfoEntity candidate = new CandidateDailyFoodInfoEntity();
				candidate.setEntity(entity);
				dailyData.put(entity.getFoodNo(), candidate);
			}
		}
		// Keeps 0 (not chosen) or an out-of-range stored type from indexing nameR.
		if (mealType >= 1 && mealType <= MealRecord.nameR.length) {
			tvMealType.setText(MealRecord.nameR[mealType - 1]);
		}
		foodAdapter = new DailyFoodDateAdapter(this, foodList);
		((ListView) findViewById(R.id.lvFoodData)).setAdapter(foodAdapter);
		showFoods();
		showPhotos();
		// The receiver must be registered before any save can start the upload, since the
		// service's reply is what closes the dialog.
		IntentFilter filter = new IntentFilter(UploadMealRecordService);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(onUploadMealRecordService, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(onUploadMealRecordService, filter);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// photos is non-null only when onCreate ran past the isFinishing check, which is also when
		// the receiver was registered.
		if (photos != null) {
			photos.close();
			unregisterReceiver(onUploadMealRecordService);
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}

	private void showPhotos() {
		photos.show(new MealImageAdapter(this, photos.list, getResources().getDisplayMetrics().widthPixels, "N"), 1);
	}

	private void showFoods() {
		// 沒有單位的食物 (新選或下載的) 補上食物的第一個單位
		for (CandidateDailyFoodInfoEntity entity : dailyData.values()) {
			// Foods without a unit get the first unit listed for that food; if the food has no
			// units the unit stays null.
			if (entity.getEntity().getMealUnit() == null) {
				ArrayList<FoodUnitEntity> units = new FoodUnitDataSource(this).getFoodUnits(entity.getEntity().getFoodNo());
				if (!units.isEmpty()) {
					entity.getEntity().setMealUnit(units.get(0).getUnits());
					entity.getEntity().setMealUnitValue(units.get(0).getUnitsValue());
				}
			}
		}
		// Rebuilt from the map's values, so the list order follows HashMap iteration, not the
		// order the foods were picked.
		foodList.clear();
		float kcal = 0;
		for (CandidateDailyFoodInfoEntity entity : dailyData.values()) {
			foodList.add(entity.getEntity());
			kcal += entity.getEntity().getMealCal();
		}
		foodAdapter.notifyDataSetChanged();
		// The summed calories are rounded once at the end, so 120.4 and 80.3 show as 201.
		tvTotalKcal.setText(getString(R.string.meal_food_kcal, Math.round(kcal)));
	}

	/* 選擇餐別 */
	public void onClickMealType(View view) {
		MealTypeInfo[] types = new MealTypeInfo[MealRecord.nameR.length];
		for (int i = 0; i < types.length; i++) {
			types[i] = new MealTypeInfo(null, getString(MealRecord.nameR[i]));
		}
		new AlertDialog.Builder(this).setTitle(R.string.meal_type_choose).setAdapter(new MealTypeAdapter(this, types),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Dialog rows start at 0 and meal types at 1, so the first row stores
						// mealType 1.
						mealType = which + 1;
						tvMealType.setText(MealRecord.nameR[which]);
					}
				}).show();
	}

	public void onClickFoodDatabase(View view) {
		Intent it = new Intent();
		it.setClass(this, MealFoodDataBaseActivity.class);
		// Both maps travel as Serializable extras; the picker's returned versions replace them in
		// onActivityResult.
		it.putExtra("dailyData", dailyData);
		it.putExtra("deleteData", deleteData);
		startActivityForResult(it, FOOD_DATABASE_REQUEST);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A photo result is consumed by RecordForm and stops here.
		if (photos.onActivityResult(requestCode, resultCode, data)) {
			return;
		}
		if (requestCode == FOOD_DATABASE_REQUEST && resultCode == RESULT_OK && data != null) {
			HashMap<Integer, CandidateDailyFoodInfoEntity> daily = (HashMap<Integer, CandidateDailyFoodInfoEntity>) data.getSerializableExtra("dailyDataResult");
			HashMap<Integer, Integer> delete = (HashMap<Integer, Integer>) data.getSerializableExtra("deleteDataResult");
			// A result missing either map keeps the current one, so a partial reply changes only
			// what it carries.
			if (daily != null) {
				dailyData = daily;
			}
			if (delete != null) {
				deleteData = delete;
			}
			showFoods();
		}
	}

	/* DailyFoodDateAdapter 的刪除鈕: 移出清單，已存過的食物記入待刪除 */
	public void deleteDailyFoodInfoItem(int position) {
		// Ignores positions outside the current list.
		if (position < 0 || position >= foodList.size()) {
			return;
		}
		DailyFoodInfoEntity entity = foodList.get(position);
		dailyData.remove(entity.getFoodNo());
		// An _id of -1 is never added to deleteData, so only foods with a stored row are queued
		// for deletion.
		if (entity.get_id() != -1) {
			deleteData.put(entity.getFoodNo(), entity.get_id());
		}
		showFoods();
	}

	/* 存檔: 檢查欄位，存入手機，再上傳未上傳的飲食紀錄 */
	public void onClickSave(View view) {
		// The checks run in order: meal type, then date and time, then content; the first failure
		// stops the save.
		if (mealType == 0) {
			showMessage(getString(R.string.meal_type_empty));
			return;
		}
		// A null result stops the save; dates more than DAYS_BACK days back are handed to
		// RecordForm.when to judge.
		Date when = RecordForm.when(this, etMealDate, etMealTime, DAYS_BACK);
		if (when == null) {
			return;
		}
		String memo = etMemo.getText().toString().trim();
		// At least one photo, food or memo is needed.
		if (photos.list.isEmpty() && foodList.isEmpty() && memo.length() == 0) {
			showMessage(getString(R.string.meal_nothing_recorded));
			return;
		}
		// Date and time are formatted again from the parsed value, so the record always stores
		// "yyyy/MM/dd" and "HH:mm" whatever was typed.
		String date = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(when);
		String time = new SimpleDateFormat("HH:mm", Locale.US).format(when);
		StringBuilder foods = new StringBuilder();
		ArrayList<CandidateDailyFoodInfoEntity> picked = new ArrayList<CandidateDailyFoodInfoEntity>();
		int userId = dbHelper.getUserIdByUserName(userinfo.getUserName());
		for (CandidateDailyFoodInfoEntity candidate : dailyData.values()) {
			DailyFoodInfoEntity entity = candidate.getEntity();
			entity.setUser(userId);
			// Every food is stamped with the user and the meal's "yyyy/MM/dd HH:mm" before it is
			// serialized into the foods string.
			entity.setMealTime(date + " " + time);
			foods.append(foods.length() > 0 ? "," : "").append(entity.toParseJsonString());
			// Only candidates that carry a selected time are passed on to updateSeleteTime.
			if (candidate.getSelectedTime() != null) {
				picked.add(candidate);
			}
		}
		// The nine photo slots are read by index from RecordForm. Server id and comment id come
		// from the edited meal, or 0 and -1 for a new one.
		MealRecord mel = new MealRecord(userId, String.valueOf(mealType), date, time, photos.get(0), photos.get(1), photos.get(2),
				photos.get(3), photos.get(4), photos.get(5), photos.get(6), photos.get(7), photos.get(8), memo,
				NewOrEdit ? 0 : melData.getServerId(), 1, null, NewOrEdit ? -1 : melData.getCommentID(), -1);
		mel.setMealUpdateDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		// 食物清單存成 {'foodlist':[{'fooditemid':'101' , 'amount':'1.5'},...]}，無食物時為空字串
		mel.set_foodDataBase(foods.length() == 0 ? "" : "{'foodlist':[" + foods + "]}");
		long id;
		// A new meal takes the row id from addMealRecord; an edit keeps its own id and updates
		// that row.
		if (NewOrEdit) {
			id = dbHelper.addMealRecord(mel);
		} else {
			id = melData.getMealRecordId();
			mel.setMealRecordId((int) id);
			dbHelper.updateMealRecord(mel);
		}
		// Food rows are replaced wholesale, so a food removed from the list disappears and a kept
		// one is not written twice.
		new DailyFoodInfoDataSource(this).DeleteDailyFoodByMealRecoredId((int) id);
		new DailyFoodInfoDataSource(this).InsertAndReplaceDailyFood(id, foodList);
		new FoodDataSource(this).updateSeleteTime(picked);
		if (commonfun.haveInternet(this, false)) {
			Intent it = new Intent();
			it.setClass(this, NewMealRecordUploadService.class);
			it.putExtra("FromActivity", NewOrEditMealRecord.class.toString());
			// Every meal of this user not yet uploaded is sent, not only the one just saved.
			it.putExtra("MelDatas", dbHelper.getNotUploadMealRecordByUserName(userinfo.getUserName(), null));
			startService(it);
			// The dialog cannot be cancelled, so the screen waits for the upload broadcast, which
			// closes it and moves on.
			progressDialog = ProgressDialog.show(this, "", getString(R.string.processing), true, false);
		} else {
			openHistory(getString(R.string.meal_saved_upload_later));
		}
	}

	/* 上傳結果 (同 ViewMealRecord): A5 已有評論，2 登入失效，0 成功，A3 資料已存在 */
	BroadcastReceiver onUploadMealRecordService = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			// A missing result becomes the text "null", which contains none of the codes and ends
			// in upload_meal_data_failed.
			String result = String.valueOf(intent.getStringExtra("result")).trim();
			// Matching uses contains and the first hit wins, so a result containing both "A5" and
			// "0" shows the comment message.
			if (result.contains("A5")) {
				openHistory(getString(R.string.meal_add_havecomment));
			} else if (result.contains("2")) {
				commonfun.Logout(NewOrEditMealRecord.this, false);
			} else if (result.contains("0")) {
				openHistory(null);
			} else if (result.contains("A3")) {
				openHistory(getString(R.string.data_exists_please_see_fooddata_again));
			} else {
				openHistory(getString(R.string.upload_meal_data_failed));
			}
		}
	};

	/* 30 天飲食紀錄: 沒有訊息時一併同步 (上傳、下載、熱量與評論) */
	private void openHistory(String msg) {
		Intent it = new Intent(this, ViewMealRecord.class);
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
		openHistory(null);
	}

	private void showMessage(String msg) {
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

	public void goToTabSport(View view) {
		bData.putBoolean("NewOrEdit", true);
		intent.putExtras(bData);
		goTo(NewOrEditSportRecord.class);
	}

	/**
	 * Left empty because this screen already is the meal tab.
	 */
	public void goToTabMeal(View view) {
	}

	public void goToTabMenu(View view) {
		goTo(MyMainPage.class);
	}

	public void goToOnline(View view) {
		goTo(SPNewMainPage.class);
	}
}
