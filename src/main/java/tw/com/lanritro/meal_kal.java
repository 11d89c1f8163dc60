/*
 * Shows a food calorie list filtered by one of six food types, with a custom title bar and six
 * tappable type labels. Every selection goes through setFoodType, whether it comes from a label
 * click, the initial call at the end of onCreate, or one of the two nested tab fragments.
 * setFoodType recolours the labels and replaces the list adapter with rows queried from dbHelper
 * for that type. The fragments reach setFoodType through the meal_kal they are attached to. The
 * first fragment maps its positions to types from 1 and the second to types from 4. Back always
 * returns to MyMainPage.
 */
package tw.com.lanritro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendarel.utility.FoodCalorieInfoAdapter;
import com.zendarel.utility.MainActivity;
import com.zendarel.utility.TabSwitcher;

import java.util.ArrayList;
import java.util.List;

import tw.com.draveria.R;

public class meal_kal extends MainActivity {

	/**
	 * Six labels, one per food type number 1 to 6. Each click handler below passes its fixed
	 * number to setFoodType.
	 */
	private TextView mFoodType01, mFoodType02, mFoodType03, mFoodType04, mFoodType05, mFoodType06;
	private ListView mList_kal;
	
	/**
	 * Holds the labels so setFoodType can loop over them. The index is the type number minus one.
	 */
	private List<TextView> mFoodTypeTextViews;
	/**
	 * Opaque ARGB colours: unselected labels get this brownish tone and the selected label gets
	 * black.
	 */
	private int unselect_color = 0xFF93845F;
	private int select_color = 0xFF000000;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android needs the custom title feature requested before setContentView, and the title
		// layout can only be applied after it. That is why these steps come in this order.
		boolean useTitleBar = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.meal_kal);

		if (useTitleBar){
			// orient comes from the base class. Any value other than 2 uses the plain title bar,
			// and 2 uses the layout with a menu.
			if(orient != 2)//Portrait 
				getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
			else //Landscape
				getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebarhavemenu);
		}

		// Title views come from whichever title layout was applied, so each lookup is null-checked
		// before use.
		TextView myTitleText = (TextView) findViewById(R.id.textView1);
		if ( myTitleText != null ){
			myTitleText.setText(R.string.strfoodkal);
		}

		Button myTitleBtn = (Button)findViewById(R.id.btnTitle);
		if ( myTitleBtn != null )
			myTitleBtn.setVisibility(View.INVISIBLE);
		
		ImageView myTitleImgView = (ImageView) this.findViewById(R.id.imgView_title);
		if (myTitleImgView != null)
			myTitleImgView.setVisibility(View.INVISIBLE);
		
		mFoodType01 = (TextView)findViewById(R.id.tvFoodType01);
		mFoodType02 = (TextView)findViewById(R.id.tvFoodType02);
		mFoodType03 = (TextView)findViewById(R.id.tvFoodType03);
		mFoodType04 = (TextView)findViewById(R.id.tvFoodType04);
		mFoodType05 = (TextView)findViewById(R.id.tvFoodType05);
		mFoodType06 = (TextView)findViewById(R.id.tvFoodType06);
		
		mList_kal = (ListView)findViewById(R.id.list_kal);
		
		mFoodType01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setFoodType(1);
			}
		});
		mFoodType02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setFoodType(2);
				
			}
		});
		mFoodType03.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setFoodType(3);
			}
		});
		mFoodType04.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setFoodType(4);
			}
		});
		mFoodType05.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setFoodType(5);
			}
		});
		mFoodType06.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setFoodType(6);
			}
		});
		
		// mFoodType01 goes to index 0 as type 1, and so on to index 5 as type 6. The list must be
		// filled before the first setFoodType call, which reads it.
		mFoodTypeTextViews = new ArrayList<TextView>();
		mFoodTypeTextViews.add(mFoodType01);
		mFoodTypeTextViews.add(mFoodType02);
		mFoodTypeTextViews.add(mFoodType03);
		mFoodTypeTextViews.add(mFoodType04);
		mFoodTypeTextViews.add(mFoodType05);
		mFoodTypeTextViews.add(mFoodType06);
		
		// Starts with type 1 highlighted and its list loaded.
		setFoodType(1);
	}
	
	/**
	 * Highlights exactly the label whose number equals ftId and resets the other five, then
	 * reloads the list. For example, ftId 3 gives index 2 the sel background and black text, while
	 * indices 0, 1, 3, 4 and 5 lose their background and turn brown.
	 */
	public void setFoodType(int ftId) {
		for (int i = 1; i <= 6; i++) {
			if (i == ftId) {
				mFoodTypeTextViews.get(i - 1).setBackgroundDrawable(getResources().getDrawable(R.drawable.sel));
				mFoodTypeTextViews.get(i - 1).setTextColor(select_color);
			}
			else {
				mFoodTypeTextViews.get(i - 1).setBackgroundDrawable(null);
				mFoodTypeTextViews.get(i - 1).setTextColor(unselect_color);
			}
		}
		// A fresh adapter is built on every call, so the list always reflects a new query for
		// ftId. An ftId outside 1 to 6 still loads a list but leaves every label unselected.
		mList_kal.setAdapter(new FoodCalorieInfoAdapter(this, dbHelper.getFoodCalorieListByFoodType(ftId)));
	}
	
	/**
	 * Tab whose TabSwitcher items select types starting at 4: position 0 gives type 4, and
	 * position 2 gives type 6.
	 */
	public static class FoodTypeTabFragment02 extends Fragment {
		
		meal_kal parent;
		
		public FoodTypeTabFragment02() {
			
		}
		
		public static FoodTypeTabFragment02 newInstance() {
			return new FoodTypeTabFragment02();
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View tab = inflater.inflate(R.layout.food_type_tab_02, container, false);
			
			TabSwitcher ts02 = (TabSwitcher) tab.findViewById(R.id.tsFoodTypeTab02);
			ts02.setOnItemClickLisener(new ItemClickLisener());
			
			return tab;
		}
		
		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			// onAttach runs before onCreateView, so parent is set before any tab click can use it.
			// The cast means a host other than meal_kal throws ClassCastException here.
			parent = (meal_kal) activity;
		}
		
		private class ItemClickLisener implements TabSwitcher.OnItemClickLisener {

			@Override
			public void onItemClickLisener(View view, int position) {
				// The offset of 4 places this tab's types after those of FoodTypeTabFragment01.
				parent.setFoodType(position + 4);
			}
			
		}
		
	}
	
	/**
	 * Tab whose TabSwitcher items select types starting at 1: position 0 gives type 1.
	 */
	public static class FoodTypeTabFragment01 extends Fragment {
	
		meal_kal parent;
		
		public FoodTypeTabFragment01() {
			
		}
		
		public static FoodTypeTabFragment01 newInstance() {
			return new FoodTypeTabFragment01();
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View tab = inflater.inflate(R.layout.food_type_tab_01, container, false);
			
			TabSwitcher ts01 = (TabSwitcher) tab.findViewById(R.id.tsFoodTypeTab01);
			ts01.setOnItemClickLisener(new ItemClickLisener());
			
			return tab;
		}
		
		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			// The same cast as in the other tab: only a meal_kal host works.
			parent = (meal_kal) activity;
		}
		
		private class ItemClickLisener implements TabSwitcher.OnItemClickLisener {

			@Override
			public void onItemClickLisener(View view, int position) {
				parent.setFoodType(position + 1);
			}
			
		}
	
	}
	
	/**
	 * Replaces the default back behaviour: it opens MyMainPage as a new activity and finishes this
	 * one.
	 */
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.setClass(meal_kal.this, MyMainPage.class);
		startActivity(intent);
		finish();
	}
}
