/*
 * Activity for the meal summary screen. It first shows the HTML summary cached in the local
 * database and, when online, starts GetMealMainService to fetch a fresh copy. The service's answer
 * arrives as a broadcast at the inner ResponseReceiver, which logs out, redirects to the member
 * plan, or passes the HTML to setMealInfo to be cached and parsed. The receiver is registered in
 * onCreate and unregistered in onDestroy. onRestart repeats the refresh and recounts the user's
 * meal records that have not been uploaded.
 */
package tw.com.lanritro;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.zendarel.service.GetMealMainService;
import com.zendarel.utility.MainActivity;

import tw.com.draveria.R;

public class MealMainPage extends MainActivity {
	private TextView tvNotUploadCount;
	private TextView tvViewMeal;
	private AlertDialog alertDialog;
	private ResponseReceiver receiver;

	private View rlNew;

	private View rlView;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires requestWindowFeature before setContentView; setFeatureInt then installs
		// the custom title bar only if the feature was granted.
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.meal_main);

		if (customTitleSupported) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		}

		TextView myTitleText = (TextView) findViewById(R.id.textView1);
		if (myTitleText != null) {
			myTitleText.setText(R.string.strMeal);
		}
		Button myTitleBtn = (Button) findViewById(R.id.btnTitle);
		if (myTitleBtn != null) {
			myTitleBtn.setText(R.string.strSave);
			myTitleBtn.setVisibility(View.INVISIBLE);
		}
		ImageView myTitleImgView = (ImageView) findViewById(R.id.imgView_title);
		if (myTitleImgView != null) {
			myTitleImgView.setVisibility(View.INVISIBLE);
		}

		TextView txtDate = (TextView) findViewById(R.id.tvUpdateTime);
		commonfun.GetNowTimeTitle(txtDate, this);

		// Only broadcasts with this action and the default category reach the receiver.
		IntentFilter ifGetMealMainService = new IntentFilter(ResponseReceiver.GetMealMainService);
		ifGetMealMainService.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new ResponseReceiver();
		if (Build.VERSION.SDK_INT >= 33) {
			// With RECEIVER_NOT_EXPORTED, broadcasts sent by other apps are not delivered to this
			// receiver.
			registerReceiver(receiver, ifGetMealMainService, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, ifGetMealMainService);
		}

		// Called after registration so that the service's reply cannot arrive before the receiver
		// exists.
		GetMealMainService();

		rlNew = (View) findViewById(R.id.rlNew);
		rlNew.setOnClickListener(new LinearLayout.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bData = new Bundle();
				// NewOrEdit true tells NewOrEditMealRecord to open in new-record mode; finish
				// removes this page from the back stack.
				bData.putBoolean("NewOrEdit", true);
				intent.putExtras(bData);
				intent.setClass(MealMainPage.this, NewOrEditMealRecord.class);
				MealMainPage.this.startActivity(intent);
				MealMainPage.this.finish();
			}
		});

		rlView = (View) findViewById(R.id.rlView);
		rlView.setOnClickListener(new LinearLayout.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MealMainPage.this, ViewMealRecord.class);
				MealMainPage.this.startActivity(intent);
				MealMainPage.this.finish();
			}
		});

		// An upload_msg extra, when present, is shown once in the centered message dialog.
		if (this.getIntent().getStringExtra("upload_msg") != null){
			alertDialog = this.getAlertMessageDialog("", this.getIntent().getStringExtra("upload_msg"));
			alertDialog.show();
		}

		tvViewMeal = (TextView) findViewById(R.id.tvViewMeal);
		setNotUploadCount();
	}

	/**
	 * Counts the current user's meal records not yet uploaded; for example, 3 turns the link blue
	 * and shows "3" followed by the no_upload_count text, while 0 leaves it black.
	 */
	public void setNotUploadCount(){
		int count = dbHelper.getNotUploadMealRecordCountByUserName(userinfo.getUserName());
		if (count > 0) {
			tvViewMeal.setTextColor(Color.BLUE);
		} else {
			tvViewMeal.setTextColor(Color.BLACK);
		}
		tvNotUploadCount = (TextView) findViewById(R.id.tvNotUploadCount);
		tvNotUploadCount.setText(String.valueOf(count) + getResources().getString(R.string.no_upload_count));
	}

	@Override public void onRestart()
	{
		super.onRestart();
		// Refreshes on return from another activity, since this page's data may have changed while
		// it was stopped.
		GetMealMainService();
		setNotUploadCount();
	}

	/**
	 * 取得飲食主頁資料
	 */
	private void GetMealMainService() {
		// The cached page is stored per user under the key ol_MealHtml; an empty value or the
		// literal anyType{} counts as no data, and the fields keep their layout defaults.
		String strResult = dbHelper.GetHtmlData(userinfo.getUserName(),"ol_MealHtml");
		if (strResult != null && strResult.length() > 0) {
			if (!strResult.equals("anyType{}")) {
				setMealInfo(strResult);
			}
		}

		// Without a connection, only the cached copy is shown.
		if (commonfun.haveInternet(this, true)) {
			Intent intent = new Intent();
			intent.setClass(this, GetMealMainService.class);
			this.startService(intent);
		}
	}

	/**
	 * 取得飲食主頁資料回復
	 */
	private void setMealInfo(String infohtml) {
		// The HTML is saved before parsing, so the cache is overwritten even if parsing then
		// fails; the cached path calls this too and re-saves the same string.
		try {
			//將infohtml丟進資料庫存起來
			dbHelper.UpdateHtml(userinfo.getUserName(), "ol_MealHtml", infohtml);

			//將回傳結果傳入並丟到方法中做處裡
			if (!infohtml.equals("")) {

				/******塞入資料**************************************************************************/
				String[] arrstrinfohtml = infohtml.split("<td");
				// Element 0 of a split on "<td" is the text before the first cell, so index 3 is
				// the third cell; within it, span pieces 1 and 3 hold the day and week numbers.
				String[] arrstrDays = arrstrinfohtml[3].split("<span");
				String[] arrstrTemp = arrstrDays[1].split("</span>");
				// A span's text is what follows its last ">" before "</span>"; for example, the
				// piece ` class="a">12` yields "12".
				String strDays = arrstrTemp[0].substring(arrstrTemp[0].lastIndexOf(">") + 1);//第幾天
				arrstrTemp = arrstrDays[3].split("</span>");
				String strWeeks = arrstrTemp[0].substring(arrstrTemp[0].lastIndexOf(">") + 1);//第幾週
				String test1 = getResources().getString(R.string.first)+"<font color='#4169E1'>" + strDays + "</font>" + getResources().getString(R.string.day) +" ( "+ getResources().getString(R.string.first)+ "<font color='#4169E1'>" + strWeeks + "</font>"+ getResources().getString(R.string.week) +")";
				this.SetTextView(R.id.tvInfoData, test1);

				/******塞入資料**************************************************************************/
				String strSugAndDes = "";
				// The sixth cell holds two span values, used as the beverage count and the dessert
				// count.
				arrstrTemp = arrstrinfohtml[6].split("</span>");
				strSugAndDes = "<font color='#4169E1'>" + arrstrTemp[0].substring(arrstrTemp[0].lastIndexOf(">") + 1) + "</font>" + getResources().getString(R.string.beverage) +"，";
				strSugAndDes = strSugAndDes + "<font color='#4169E1'>" + arrstrTemp[1].substring(arrstrTemp[1].lastIndexOf(">") + 1) + "</font>" + getResources().getString(R.string.dessert);
				this.SetTextView(R.id.tvSubSummaryOfMeal, strSugAndDes);

				// Cells 7, 9, 10, 12 and 13 are each reduced in place to the text of their first
				// span and shown in blue with a unit label.
				arrstrinfohtml[7] = arrstrinfohtml[7].split("</span>")[0].substring(arrstrinfohtml[7].split("</span>")[0].lastIndexOf(">") + 1);
				this.SetTextView(R.id.tvSummaryOfMealData, "<font color='#4169E1'>" + arrstrinfohtml[7] + "</font>" + getResources().getString(R.string.day));

				arrstrinfohtml[9] = arrstrinfohtml[9].split("</span>")[0].substring(arrstrinfohtml[9].split("</span>")[0].lastIndexOf(">") + 1);
				this.SetTextView(R.id.tvSubSummaryOfDrink, getResources().getString(R.string.every_week) +"< <font color='#4169E1'>" + arrstrinfohtml[9] + "</font>" + getResources().getString(R.string.beverage_unit));

				arrstrinfohtml[10] = arrstrinfohtml[10].split("</span>")[0].substring(arrstrinfohtml[10].split("</span>")[0].lastIndexOf(">") + 1);
				this.SetTextView(R.id.tvSummaryOfDrinkData, "<font color='#4169E1'>" + arrstrinfohtml[10] + "</font>" + getResources().getString(R.string.week));

				arrstrinfohtml[12] = arrstrinfohtml[12].split("</span>")[0].substring(arrstrinfohtml[12].split("</span>")[0].lastIndexOf(">") + 1);
				this.SetTextView(R.id.tvSubSummaryOfDessert, getResources().getString(R.string.every_week) +"< <font color='#4169E1'>" + arrstrinfohtml[12] + "</font>" + getResources().getString(R.string.dinner_unit));

				arrstrinfohtml[13] = arrstrinfohtml[13].split("</span>")[0].substring(arrstrinfohtml[13].split("</span>")[0].lastIndexOf(">") + 1);
				this.SetTextView(R.id.tvSummaryOfDessertData, "<font color='#4169E1'>" + arrstrinfohtml[13] + "</font>" + getResources().getString(R.string.week));
			}
		} catch (Exception ex) {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setMessage(ex.toString());
			b.show();
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; the receiver would otherwise outlive the
		// activity.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void SetTextView(int iViewId, String strMsg) {
		TextView txtTarget = (TextView) this.findViewById(iViewId);
		// Html.fromHtml turns the font color tags into colored spans.
		txtTarget.setText(Html.fromHtml(strMsg), BufferType.SPANNABLE);
	}

	private AlertDialog getAlertMessageDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Inflated without a parent because the dialog supplies the container.
		View msgView = LayoutInflater.from(this).inflate(R.layout.center_text_dialog, null);
		((TextView) msgView.findViewById(R.id.tvMessage)).setText(message);

		builder.setView(msgView);
		// The empty listener still closes the dialog, because an AlertDialog button dismisses it
		// after the click.
		builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		return builder.create();
	}

	/**
	 * Left empty, so the back key does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * 資料回傳Receiver物件
	 *
	 * 定義廣播接收器 (內部類別)
	 */
	public class ResponseReceiver extends BroadcastReceiver {
		/**
		 * The filter in onCreate uses GetMealMainService; onReceive compares against the same
		 * literal.
		 */
		public static final String GetMealMainService = "draveria_GET_MEALMAIN_SERVICE";
		public static final String GetMealLimitService = "draveria_GET_MEALLIMIT_SERVICE";

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("draveria_GET_MEALMAIN_SERVICE"))
			{
				// Result "2" logs the user out, "4" sends them to set a member plan, and any other
				// value means infohtml carries the page.
				if (intent.getStringExtra("result").equals("2"))
				{
					commonfun.Logout(MealMainPage.this,false);
				}
				else if(intent.getStringExtra("result").equals("4"))
				{
					commonfun.goAndSetMemberPlan(MealMainPage.this, true);
				}
				else
				{
					// onReceive runs on the main thread for this registration, so setMealInfo can
					// update views directly.
					setMealInfo(intent.getStringExtra("infohtml"));
				}
			}
		}
	}
}
