package tw.com.lanritro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendarel.entity.CommonFunction;
import com.zendarel.utility.DailyFoodDateAdapter;
import com.zendarel.utility.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;

import tw.com.lanritro.dataaccesses.entities.CandidateDailyFoodInfoEntity;
import tw.com.lanritro.dataaccesses.entities.DailyFoodInfoEntity;
import tw.com.draveria.R;

/* meal tab: new or edit a meal record (entry version: the food list picked from the food database) */
public class NewOrEditMealRecord extends MainActivity {
	private static final int FOOD_DATABASE_REQUEST = 1;
	private Intent intent = new Intent();
	private Bundle bData = new Bundle();
	private boolean NewOrEdit = true;
	// 已選食物 (key: 食物編號)，與要刪除的已存食物 (食物編號 → _id)，與 MealFoodDataBaseActivity 互傳
	private HashMap<Integer, CandidateDailyFoodInfoEntity> dailyData = new HashMap<Integer, CandidateDailyFoodInfoEntity>();
	private HashMap<Integer, Integer> deleteData = new HashMap<Integer, Integer>();
	private ArrayList<DailyFoodInfoEntity> foodList = new ArrayList<DailyFoodInfoEntity>();
	private DailyFoodDateAdapter foodAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.neworeditmealrecord);
		NewOrEdit = getIntent().getBooleanExtra("NewOrEdit", true);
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
		foodAdapter = new DailyFoodDateAdapter(this, foodList);
		((ListView) findViewById(R.id.lvFoodData)).setAdapter(foodAdapter);
	}

	public void onClickFoodDatabase(View view) {
		Intent it = new Intent();
		it.setClass(this, MealFoodDataBaseActivity.class);
		it.putExtra("dailyData", dailyData);
		it.putExtra("deleteData", deleteData);
		startActivityForResult(it, FOOD_DATABASE_REQUEST);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == FOOD_DATABASE_REQUEST && resultCode == RESULT_OK && data != null) {
			HashMap<Integer, CandidateDailyFoodInfoEntity> daily = (HashMap<Integer, CandidateDailyFoodInfoEntity>) data.getSerializableExtra("dailyDataResult");
			HashMap<Integer, Integer> delete = (HashMap<Integer, Integer>) data.getSerializableExtra("deleteDataResult");
			if (daily != null) {
				dailyData = daily;
			}
			if (delete != null) {
				deleteData = delete;
			}
			foodList.clear();
			for (CandidateDailyFoodInfoEntity entity : dailyData.values()) {
				foodList.add(entity.getEntity());
			}
			foodAdapter.notifyDataSetChanged();
		}
	}

	/* DailyFoodDateAdapter 的刪除鈕: 移出清單，已存過的食物記入待刪除 */
	public void deleteDailyFoodInfoItem(int position) {
		if (position < 0 || position >= foodList.size()) {
			return;
		}
		DailyFoodInfoEntity entity = foodList.remove(position);
		dailyData.remove(entity.getFoodNo());
		if (entity.get_id() != -1) {
			deleteData.put(entity.getFoodNo(), entity.get_id());
		}
		foodAdapter.notifyDataSetChanged();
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

	public void goToTabMeal(View view) {
	}

	public void goToTabMenu(View view) {
		goTo(MyMainPage.class);
	}

	public void goToOnline(View view) {
		goTo(SPNewMainPage.class);
	}
}
