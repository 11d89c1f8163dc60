/*
 * Shows the calorie breakdown of one meal as a comment text and a two-column list. onCreate reads
 * the MealId extra and looks up its MealCalorieData in the local database. If none is stored, it
 * starts GetDietCalorieDetailService and waits for a broadcast while a progress dialog is shown.
 * The receiver is registered in onCreate and unregistered in onDestroy; when the result is "0" it
 * re-reads the database and calls showCalorieDetail, which builds twelve label and value rows for
 * ListItemAdapter.
 */
package tw.com.lanritro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.MealCalorieData;
import com.zendarel.service.GetDietCalorieDetailService;

import java.util.ArrayList;
import java.util.List;

import tw.com.draveria.R;

//熱量分析資訊
public class CalorieDetailActivity extends Activity 
{
	CommonFunction commonfun = new CommonFunction();
	
	//定義廣播過濾字串
	public static final String GetDietCalorieDetailServiceCode = "draveria" + "_GET_DIET_CALORIE_DETAILSERVICE"; 
	
	//Controlllers
	TextView tvComment;
	ListView listView;
	
	//Diet object
	int intMealId;
	
	DatabaseHelper dbHelper;
	
    /**
     * Shown only while the service request is pending; cancelled by the receiver or in onStop.
     */
    ProgressDialog progressDialog;  
	
	@Override
    public void onCreate(Bundle savedInstanceState)
	{

        super.onCreate(savedInstanceState);        
        boolean customTitleSupported = requestWindowFeature( Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.meal_history_calorie_detail);
        if (customTitleSupported)
        {
        	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
        }
        
        TextView myTitleText = (TextView) findViewById(R.id.textView1);
        if (myTitleText != null)
        {
        	myTitleText.setText(R.string.meal_history_calorie_detail);
        }
        
        //隱藏title
        Button myTitleBtn = (Button) findViewById(R.id.btnTitle);
        if (myTitleBtn != null)
        {
        	myTitleBtn.setVisibility(View.INVISIBLE);
        }
        
        ImageView myTitleImgView = (ImageView) findViewById(R.id.imgView_title);
        if (myTitleImgView != null)
        {
        	myTitleImgView.setVisibility(View.INVISIBLE);
        }
        
        //註冊取得熱量分析資料的通知
        IntentFilter ifGetDietCalorieDetailService = new IntentFilter(GetDietCalorieDetailServiceCode);
        ifGetDietCalorieDetailService.addCategory(Intent.CATEGORY_DEFAULT);
        // From API 33 a receiver flag can be passed; RECEIVER_NOT_EXPORTED keeps out broadcasts
        // from other apps, and apps targeting API 34 must pass such a flag for a receiver like
        // this one.
        if (Build.VERSION.SDK_INT >= 33) {
        	registerReceiver(onGetDietCalorieDetailService, ifGetDietCalorieDetailService, Context.RECEIVER_NOT_EXPORTED);
        } else {
        	registerReceiver(onGetDietCalorieDetailService, ifGetDietCalorieDetailService);
        }
        
		tvComment = (TextView) findViewById(R.id.tvComment);	        	
		listView = (ListView) findViewById(R.id.listView);

		//Set the size of scrollView and texview by the resolution of the handset
		View vScrollView = (View) findViewById(R.id.scrollView);
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		final float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
		final float dpHeight = displayMetrics.heightPixels / displayMetrics.density;
		// Screen width in dp minus 115 dp, turned back into pixels; the scroll view gets 1/8 of it
		// as left margin and 1/15 as right margin. For 1080 px at density 3: 360 dp, (360 - 115) *
		// 3 = 735 px, so the margins are 91 and 49.
		final double WidthRemain = (dpWidth - 115) * displayMetrics.density;
		// The cast requires the scroll view's parent to be a RelativeLayout; otherwise it throws
		// ClassCastException.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)vScrollView.getLayoutParams();
		params.setMargins((int)(WidthRemain/8), params.topMargin, (int)(WidthRemain/15), params.bottomMargin);
		vScrollView.setLayoutParams(params);
				
    	Intent itent = getIntent();
    	intMealId = itent.getIntExtra("MealId", -1);
    	
    	//dbHelper
    	dbHelper = new DatabaseHelper(this);
    	// A stored result is shown at once; only a missing one triggers a network request.
    	MealCalorieData mcd = dbHelper.getMealCalorieData(intMealId);
    	if (mcd == null)
    	{
    		getDietCalorieDetailService(intMealId);
    	}
    	else
    	{
    		showCalorieDetail(mcd);
    	}
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();  
		        
        // Keeps the dialog from outliving the visible screen; the receiver stays registered until
        // onDestroy, so a later broadcast can still fill the list.
        if (progressDialog != null && progressDialog.isShowing())  
        {
        	progressDialog.cancel();
        } 		
	}
	
	@Override
	public void onDestroy()
	{
		// Pairs with the registration in onCreate; unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		unregisterReceiver(onGetDietCalorieDetailService);
		
		super.onDestroy();
	}	

    //取得熱量分析資料後的通知
    BroadcastReceiver onGetDietCalorieDetailService = new BroadcastReceiver()
    {
		@Override
		public void onReceive(Context context, Intent intent)
		{
	        // The dialog closes for every result, success or not.
	        if (progressDialog != null && progressDialog.isShowing())
			{
	        	progressDialog.cancel();
			}
		     
		    //顯示熱量分析的資料
	        if(intent.getStringExtra("result").equals("0"))
	        {
	        	//Get Diet
		    	MealCalorieData mcd = dbHelper.getMealCalorieData(intMealId);    	
		    	showCalorieDetail(mcd);
	        }
		}
    };
	
	/*
	 * 顯示取得的資料
	 */
	public void showCalorieDetail(MealCalorieData mcd)
	{
    	// A null record changes nothing; an existing comment text is kept when _Feedback is null.
    	if (mcd != null)
    	{
    		if (mcd._Feedback != null)
    		{
    			tvComment.setText(mcd._Feedback);
    		}
    		
    		String strKcal = getString(R.string.kcal);
    		String strShare = getString(R.string.meal_history_calorie_share);
    		
    		// Each row is a pair of label and value; the first value carries the kcal unit and the
    		// other eleven carry the share unit, so a _Heat of 650 becomes "650 " followed by the
    		// kcal string.
    		List<String[]> listItems = new ArrayList<String[]>();
    		listItems.add(new String[] {getString(R.string.meal_history_calorie_heat), mcd._Heat + " " + strKcal});
    		listItems.add(new String[] {getString(R.string.meal_history_calorie_mainfood), mcd._MainFood + " " + strShare});
    		listItems.add(new String[] {getString(R.string.meal_history_calorie_proteinlow), mcd._ProteinLow + " " + strShare});
    		listItems.add(new String[] {getString(R.string.meal_history_calorie_proteinmid), mcd._ProteinMid + " " + strShare});
    		listItems.add(new String[] {getString(R.string.meal_history_calorie_proteinhigh), mcd._ProteinHigh + " " + strShare});
    		listItems.add(new String[] {getString(R.string.meal_history_calorie_sugar), mcd._Sugar + " " + strShare});
    		listItems.add(new String[] {getString(R.string.meal_history_calorie_fruits), mcd._Fruits + " " + strShare});
    		listItems.add(new String[] {getString(R.string.meal_history_calorie_vegetables), mcd._Vegetables + " " + strShare});
    		listItems.add(new String[] {getString(R.string.meal_history_calorie_oil), mcd._Oil + " " + strShare});
    		listItems.add(new String[] {getString(R.string.meal_history_calorie_milklow), mcd._MilkLow + " " + strShare});
    		listItems.add(new String[] {getString(R.string.meal_history_calorie_milkfull), mcd._MilkFull + " " + strShare});
    		listItems.add(new String[] {getString(R.string.meal_history_calorie_milkskim), mcd._MilkSkim + " " + strShare});
    		ListItemAdapter adapter = new ListItemAdapter(this, R.layout.meal_history_calorie_detail_item, listItems);
    		listView.setAdapter(adapter);
    	}
	}
	
	public void getDietCalorieDetailService(int dietId)
	{	 
        // Without a connection, no service is started and no dialog appears, so the list stays
        // empty.
        if (commonfun.haveInternet(this, true)) 
        {     
        	//顯示網路處理中對話窗
        	progressDialog= ProgressDialog.show(this, "", getResources().getString(R.string.processing), true);
        	
    		Intent intent = new Intent();
    	    intent.setClass(this, GetDietCalorieDetailService.class);
    	    // The meal id is sent under the key dietId.
    	    intent.putExtra("dietId", dietId);

    	    //執行 GetDietCalorieDetailService
    	    startService(intent);
        }
	}

	/**
	 * Renders each two-element array as a row with a name and a value.
	 */
	private class ListItemAdapter extends ArrayAdapter 
	{
		List<String[]> mListItems;
		int mLayoutResourceID;

		public ListItemAdapter(Context context, int layoutResourceID, List<String[]> listItems) 
		{
			super(context, layoutResourceID, listItems);
			mLayoutResourceID = layoutResourceID;
			mListItems = listItems;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
			// A fresh row is inflated on each call, without using convertView; the layout must
			// contain tvName and tvValue.
			View view = (View) inflater.inflate(mLayoutResourceID, null);
			// get View reference
			TextView tvName = (TextView) view.findViewById(R.id.tvName);
			TextView tvValue = (TextView) view.findViewById(R.id.tvValue);
			
			tvName.setText(mListItems.get(position)[0]);
			tvValue.setText(mListItems.get(position)[1]);
			
			return view;
		}
	}
}
