/*
 * Lets the user browse food entries by category, favorites or recent use, search them by name and
 * return pending meal edits to the caller. onCreate reads two maps from the launching intent,
 * builds the picker labels from the food types, and shows the first type's foods in the list.
 * Choosing a picker entry arrives in onPostQuery, which reloads fde and replaces the adapter. The
 * helper methods at the end read and change the two maps. The save button hands both maps back
 * through setResult and closes the screen.
 */
package tw.com.lanritro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarel.utility.MealFoodDataBaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import tw.com.lanritro.dataaccesses.FoodDataSource;
import tw.com.lanritro.dataaccesses.FoodTypeDataSource;
import tw.com.lanritro.dataaccesses.entities.CandidateDailyFoodInfoEntity;
import tw.com.lanritro.dataaccesses.entities.FoodDataEntity;
import tw.com.lanritro.dataaccesses.entities.FoodTypeEntity;
import tw.com.draveria.R;
import tw.org.pribeno.n400.android.interfaces.OnePickerPopWindowListener;
import tw.org.pribeno.n400.android.interfaces.Predicate;
import tw.org.pribeno.n400.android.views.OneItemPickerPopupWindow;
import tw.org.pribeno.www.android.utils.ArrayListUtils;

public class MealFoodDataBaseActivity extends Activity implements
		OnePickerPopWindowListener {

	ListView ls = null;
	MealFoodDataBaseAdapter fa = null;
	boolean select = false;
	/**
	 * Index of the picker entry now shown, passed to the picker when it opens. It starts at "2",
	 * the label of the first food type, which is the list onCreate loads.
	 */
	String listTemp = "2";
	int intListTemp = 0;
	EditText edt_edittext;
	TextView textView123;
	TextView myTitleText;
	private int orient;
	int isMode;
	ArrayList<FoodTypeEntity> fte = null;
	ArrayList<FoodDataEntity> fde = null;
	ArrayList<FoodDataEntity> searchResult = null;
	/**
	 * Pending per-food choices and pending deletions keyed by int, both taken from the caller's
	 * intent; the helpers below change them and btn_save returns them.
	 */
	HashMap<Integer, CandidateDailyFoodInfoEntity> hashmap = null;
	HashMap<Integer, Integer> deletehashmap = null;
	String[] _strFoodType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mealfooddatabaseactivity);
		if (customTitleSupported) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.food_titlebar);
		}
		myTitleText = (TextView) findViewById(R.id.textView1);

		Configuration conf = getResources().getConfiguration();
		orient = conf.orientation;
		// In portrait the category name goes in textView123 and the title text is hidden. In
		// landscape it goes in the title bar instead; onPostQuery follows the same split.
		if (orient != Configuration.ORIENTATION_LANDSCAPE) {
			textView123 = (TextView) findViewById(R.id.textView123);
			textView123.setText(R.string.chinese_dishes);
			if (myTitleText != null) {
				myTitleText.setVisibility(View.GONE);
			}
		} else {
			if (myTitleText != null) {
				myTitleText.setVisibility(View.VISIBLE);
				myTitleText.setText(R.string.chinese_dishes);
			}
		}

		// 取出暫存資料
		Intent intent = this.getIntent();
		hashmap = (HashMap<Integer, CandidateDailyFoodInfoEntity>) intent
				.getSerializableExtra("dailyData");
		deletehashmap = (HashMap<Integer, Integer>) intent
				.getSerializableExtra("deleteData");
		// 取出list資料庫資料
		FoodTypeDataSource ftds = new FoodTypeDataSource(this);
		fte = ftds.getFoodType();
		// Picker labels: 0 is the last-20 list, 1 is favorites, and each food type follows from
		// index 2. Example: with three types the array holds five labels.
		String[] tempArray = new String[fte.size() + 2];
		int i = 2;
		tempArray[0] = getResources().getString(R.string.last_20_data);
		tempArray[1] = getResources().getString(R.string.favorites);
		for (FoodTypeEntity entity : fte) {
			if (entity != null) {
				tempArray[i++] = entity.getTypeName();
			}
		}
		_strFoodType = tempArray;
		// 取出DB資料庫資料
		FoodDataSource fds = new FoodDataSource(this);

		fde = fds.getFoodDate(fte.get(0).getFoodType());

		// 圖表按鈕
		RelativeLayout rl_btnchart = (RelativeLayout) findViewById(R.id.rl_btnchart);
		rl_btnchart.setOnClickListener(Listener);
		// 愛心按鈕
		Button btn_favorite = (Button) findViewById(R.id.btn_favorite);
		btn_favorite.setOnClickListener(Listener);
		// List按鈕
		Button btn_list = (Button) findViewById(R.id.btn_list);
		btn_list.setOnClickListener(Listener);

		// 刪除按鈕
		Button btn_delete = (Button) findViewById(R.id.delete);
		btn_delete.setOnClickListener(Listener);

		// 自定意區域開啟清單
		RelativeLayout rl_btnlist = (RelativeLayout) findViewById(R.id.rl_btnlist);
		rl_btnlist.setOnClickListener(Listener);

		// 存檔並返回畫面
		Button btn_confirm = (Button) findViewById(R.id.btn_save);
		btn_confirm.setOnClickListener(Listener);

		// 搜尋輸入框
		EditText search = (EditText) findViewById(R.id.editview1);
		search.setImeActionLabel("Search", KeyEvent.KEYCODE_ENTER);

		ls = (ListView) findViewById(R.id.FoodSelectListView);
		fa = new MealFoodDataBaseAdapter(this, fde);
		ls.setAdapter(fa);

		search.setOnKeyListener(new myOnKeyListener(this, search));

	}

	/**
	 * Reads the search box on every call and keeps entries whose name contains that text, using
	 * case-sensitive String.contains.
	 */
	Predicate<FoodDataEntity> validfoodName = new Predicate<FoodDataEntity>() {
		@Override
		public boolean apply(FoodDataEntity entity) {
			EditText tempET = (EditText) findViewById(R.id.editview1);
			return entity.getFoodName().contains(tempET.getText().toString());
		}
	};

	OnClickListener Listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			edt_edittext = (EditText) findViewById(R.id.editview1);
			switch (v.getId()) {

			case R.id.rl_btnchart:
			case R.id.btn_favorite:
				if (fa != null) {
					// Toggles favorite mode on the current adapter and re-sets it on the list so
					// the rows redraw; both buttons share this toggle.
					if (!select) {

						fa.isFmode(true);
						ls.setAdapter(fa);
						select = true;

					} else {
						select = false;
						fa.isFmode(false);
						ls.setAdapter(fa);
					}
				}
				break;
			case R.id.rl_btnlist:
			case R.id.btn_list:// 自定義PopupWindow
				try {
					LayoutInflater inflater = (LayoutInflater) MealFoodDataBaseActivity.this
							.getSystemService(LAYOUT_INFLATER_SERVICE);
					View layout = inflater.inflate(
							R.layout.oneitempickerpopupwindow, null);
					// The instance is not kept; the chosen index comes back through onPostQuery,
					// because this activity is passed as the listener.
					OneItemPickerPopupWindow oneItemPickerPopupWindow = new OneItemPickerPopupWindow(
							MealFoodDataBaseActivity.this,
							MealFoodDataBaseActivity.this, v, layout,
							_strFoodType, listTemp);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				break;
			// closeEditFocus runs before the maps are packed. The caller then gets them under the
			// keys dailyDataResult and deleteDataResult with RESULT_OK.
			case R.id.btn_save:
				fa.closeEditFocus();

				Intent intent = new Intent(MealFoodDataBaseActivity.this,
						NewOrEditMealRecord.class);
				intent.putExtra("dailyDataResult", hashmap);  
				intent.putExtra("deleteDataResult", deletehashmap);
				setResult(RESULT_OK, intent);
				finish();

				break;
			// Clears the search text and searchResult, then rebuilds the adapter over fde, the
			// list of the current category.
			case R.id.delete:
				edt_edittext.setText("");
				searchResult = null;
				// 清除搜尋字串並回到完整清單
				fa = new MealFoodDataBaseAdapter(
						MealFoodDataBaseActivity.this, fde);
				ls.setAdapter(fa);
				break;

			}
		}
	};

	@Override
	public void onPostQuery(int rspID) {
		select = false;
		listTemp = Integer.toString(rspID);
		intListTemp = rspID;

		if (orient != Configuration.ORIENTATION_LANDSCAPE) {
			if (textView123 != null) {
				textView123.setText(_strFoodType[rspID]);
			}
		} else {
			if (myTitleText != null) {
				myTitleText.setText(_strFoodType[rspID]);
			}
		}

		FoodDataSource fds = new FoodDataSource(this);

		isMode = rspID;
		searchResult = null;
		// Maps the picker index back to a query. Example: rspID 3 loads fte.get(1), the second
		// food type; rspID 1 loads favorites; rspID 0 loads the 20 most recent. isMode keeps the
		// index for removeAndUpdateFavoriteList.
		if (rspID >= 2) {
			fde = fds.getFoodDate(fte.get(rspID - 2).getFoodType());
			fa = new MealFoodDataBaseAdapter(this, fde);
			ls.setAdapter(fa);
		} else {
			if (rspID == 1) {
				fde = fds.getFavoriteFoodDate();
				fa = new MealFoodDataBaseAdapter(this, fde);
				ls.setAdapter(fa);
			} else {
				fde = fds.getRecent(20);
				fa = new MealFoodDataBaseAdapter(this, fde);
				ls.setAdapter(fa);
			}
		}
		// edt_edittext is assigned in the click listener, and the picker is opened only from
		// there, so it is set before this runs.
		edt_edittext.setText("");
	}

	@Override
	public void onPostQuery(String rspDate) {

	}

	@Override
	public void onPostQuery(View selectview, String rspDate) {

	}

	// 搜尋
	class myOnKeyListener implements OnKeyListener {
		Context _Context;
		EditText _search;

		myOnKeyListener(Context mContext, EditText et) {
			_Context = mContext;
			_search = et;
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Enter or D-pad center filters the whole fde list, hides the keyboard and shows the
			// matches. searchResult is saved so later removals can map list positions. Returning
			// false leaves the key event unconsumed.
			if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
					|| (keyCode == KeyEvent.KEYCODE_ENTER)) {
				// 進行字串比較
				ArrayList<FoodDataEntity> selectTimeEntity = (ArrayList<FoodDataEntity>) ArrayListUtils
						.filter(fde, validfoodName);
				// 隱藏鍵盤
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(_search.getWindowToken(), 0);
				fa = new MealFoodDataBaseAdapter(
						MealFoodDataBaseActivity.this, selectTimeEntity);
				searchResult = selectTimeEntity;
				ls.setAdapter(fa);
			}
			return false;
		}
	}

	// Helper's

	// 是否有暫存的HashMap
	public boolean isHashMapExist() {
		return hashmap != null;
	}

	/**
	 * This method and the next three dereference hashmap directly; isHashMapExist tells whether
	 * the caller supplied one.
	 */
	public boolean ifNewAdded(int key) {
		return !hashmap.containsKey(key);
	}

	public CandidateDailyFoodInfoEntity getHashMap(int key) {
		return (hashmap.containsKey(key)) ? hashmap.get(key) : null;
	}

	public void insertHashMap(int key, CandidateDailyFoodInfoEntity entity) {
		hashmap.put(key, entity);
	}

	public void removeHashMap(int key) {
		hashmap.remove(key);
	}

	public void printallHashMap() {
		int size = hashmap.size();
		Log.i("MealFoodDataBaseActivity", "hashMap size = " + size);
		Collection<CandidateDailyFoodInfoEntity> entityList = hashmap.values();
		for (CandidateDailyFoodInfoEntity entity : entityList) {
			Log.i("MealFoodDataBaseActivity", "hashMap collextion food No = "
					+ entity.getEntity().getFoodNo() + "food name = "
					+ entity.getEntity().getMealName() + " food Quantity = "
					+ entity.getEntity().getMealQuantity() + " food update = "
					+ entity.getIsNeworUpdate() + " food Selected Time = "
					+ entity.getSelectedTime());
		}
	}

	/**
	 * Only acts in favorites mode. While a search is shown, position indexes searchResult, so that
	 * entry is removed there and the same object is removed from fde. Example: removing row 0 of a
	 * two-match search drops that food from both lists.
	 */
	public void removeAndUpdateFavoriteList(int position) {
		if (isMode == 1) {// Favorite Modle
			if (searchResult != null) {
				fde.remove(searchResult.remove(position));
			} else {
				fde.remove(position);
			}
			fa.notifyDataSetChanged();
		}
	}

	public void insertHashMapforDelete(int key, int value) {
		if (deletehashmap != null) {
			deletehashmap.put(key, value);
		}

	}

	public void removeHashMapforDelete(int key) {
		if (deletehashmap != null) {
			deletehashmap.remove(key);
		}

	}

	/**
	 * Returns -1 when the key is absent; unlike the insert and remove helpers, this does not check
	 * deletehashmap for null.
	 */
	public Integer getHashMapforDelete(int key) {
		return (deletehashmap.containsKey(key)) ? deletehashmap.get(key)
				: Integer.valueOf(-1);
	}

	public boolean isExistKeyforDelete(int key) {
		// False when there is no delete map or the key is missing; true only for a key that is
		// present.
		return (deletehashmap == null || !deletehashmap.containsKey(key)) ? false
				: true;
	}
}
