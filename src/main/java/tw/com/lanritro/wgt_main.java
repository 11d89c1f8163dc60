/*
 * Shows the weight summary screen. On create it first renders any cached summary HTML from the
 * local database, then, when a network is available, starts two background services and waits for
 * a broadcast that carries a result code and fresh HTML. The nested receiver sends that broadcast
 * to member-plan setup, to logout, or to getMaineInfo. getMaineInfo caches the HTML and cuts fixed
 * table cells out of it to fill six text views. The click listeners and the onClick handlers open
 * the add or list screens and finish this one, and the back key is ignored.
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
import android.widget.TextView;

import com.zendarel.service.GetMemberPlanService;
import com.zendarel.service.GetWgtMainService;
import com.zendarel.utility.MainActivity;

import tw.com.draveria.R;

public class wgt_main extends MainActivity {
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only runs while this activity
	 * exists.
	 */
	public class ResponseReceiver extends BroadcastReceiver {
		/**
		 * Action for the IntentFilter built in onCreate; only broadcasts with this action and the
		 * default category reach the receiver.
		 */
		public static final String GetWgtMainService = "draveria_GET_WGTMAIN_SERVICE";

		@Override
		public void onReceive(Context context, Intent intent) {
			// Codes "4" and "2" are checked before any HTML is read, so for them the "infohtml"
			// extra is unused. Every other code goes to getMaineInfo. A missing "result" extra
			// makes equals throw a NullPointerException.
			if (intent.getStringExtra("result").equals("4")) {
				commonfun.goAndSetMemberPlan(wgt_main.this, true);
			}
			else if (intent.getStringExtra("result").equals("2")) {
				commonfun.Logout(wgt_main.this, false);
			}
			else
			{
				getMaineInfo(intent.getStringExtra("infohtml"));
			}
		}
	}

	/**
	 * Kept so onDestroy can unregister the same instance that was registered.
	 */
	private ResponseReceiver receiver;
	private AlertDialog alertDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// set activity layout
		boolean customTitleSupported = requestWindowFeature(
				Window.FEATURE_CUSTOM_TITLE);
		// requestWindowFeature above must run before this call, because window features can't be
		// requested once content is set. initTitle comes after so its findViewById calls see the
		// inflated layout.
		setContentView(R.layout.wgt_main);
		initTitle(customTitleSupported);
		IntentFilter filter = new IntentFilter(
				ResponseReceiver.GetWgtMainService);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new ResponseReceiver();
		// RECEIVER_NOT_EXPORTED exists only from API 33; older versions use the two-argument
		// overload.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}

		// binding button
		findViewById(R.id.rlNew).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(wgt_main.this, wgt_add.class);
				startActivity(intent);
				// Finishing removes this screen from the back stack, so coming back means a new
				// launch, which re-runs onCreate and the services.
				wgt_main.this.finish();
			}
		});
		findViewById(R.id.rlBrowse).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(wgt_main.this, wgt_list.class);
				startActivity(intent);
				wgt_main.this.finish();
			}
		});

		// The dialog is shown only when the launching intent carries "upload_msg"; the empty title
		// is ignored by getAlertMessageDialog.
		if (getIntent().getStringExtra("upload_msg") != null) {
			alertDialog = getAlertMessageDialog("",
					getIntent().getStringExtra("upload_msg"));
			alertDialog.show();
		}

		// Both run after the receiver is registered, so a broadcast from the services started by
		// CallService is not missed.
		setNotUploadCount();
		CallService();
	}

	/**
	 * The custom title layout is installed only when the feature request succeeded; each title
	 * view is null-checked so a missing one is skipped.
	 */
	private void initTitle(boolean customTitleSupported) {
		// title bar
		if (customTitleSupported) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.titlebar);
		}
		TextView myTitleText = (TextView) findViewById(R.id.textView1);
		if (myTitleText != null) {
			myTitleText.setText(R.string.strMeasure);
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
	}

	/**
	 * Counts this user's weight records not yet uploaded. Above zero the label turns blue, at zero
	 * it stays black. The count plus a localized suffix fills tvNotUploadCount, e.g. 3 gives "3"
	 * followed by the how_many_not_uploaded string.
	 */
	public void setNotUploadCount() {
		int count = dbHelper
				.getNotUploadWeightRecordCountByUserName(userinfo.getUserName());
		if (count > 0) {
			((TextView) findViewById(R.id.tvViewSport))
					.setTextColor(Color.BLUE);
		} else {
			((TextView) findViewById(R.id.tvViewSport))
					.setTextColor(Color.BLACK);
		}
		((TextView) findViewById(R.id.tvNotUploadCount)).setText(String
				.valueOf(count)
				+ getResources().getString(R.string.how_many_not_uploaded));
	}

	/**
	 * Shows cached HTML first so the screen has data at once, then refreshes in the background.
	 * The cached value is skipped when null, empty or the literal "anyType{}". Without a network
	 * no service is started and only the cache is shown.
	 */
	public void CallService() {
		String strResult = dbHelper.GetHtmlData(userinfo.getUserName(),
				"ol_WeightHtml");
		if (strResult != null && strResult.length() > 0
				&& !strResult.equals("anyType{}")) {
			getMaineInfo(strResult);
		}

		if (commonfun.haveInternet(this, true)) {
			Intent intent = new Intent();
			intent.setClass(wgt_main.this, GetWgtMainService.class);
			startService(intent);

			Intent intent11 = new Intent();
			intent11.setClass(wgt_main.this, GetMemberPlanService.class);
			startService(intent11);
		}
	}

	/**
	 * Writes the HTML to the cache before parsing, so the next CallService can render it. Parsing
	 * expects a fixed layout: splitting on "<td" must give at least 16 pieces. Each value is the
	 * text between the last ">" and the first "</span>" of a piece, and fewer pieces or spans
	 * throw ArrayIndexOutOfBoundsException. Example: the piece " class='v'>12</span>kg" split on
	 * "</span>" gives " class='v'>12", and the text after its last ">" is "12".
	 */
	public void getMaineInfo(String infohtml) {
		dbHelper.UpdateHtml(userinfo.getUserName(), "ol_WeightHtml", infohtml);
		// 擷取span 中data
		String[] arrstrinfohtml = infohtml.split("<td");

		// Cell 3 holds two values. The second piece after splitting on "<span" (index 1) is the
		// day count and the fourth (index 3) is the week count. Both are wrapped in the first, day
		// and week strings for tvInfo.
		String[] arrstrDays = arrstrinfohtml[3].split("<span");
		String[] arrstrTemp = arrstrDays[1].split("</span>");
		String strDays = arrstrTemp[0].substring(arrstrTemp[0]
				.lastIndexOf(">") + 1);
		arrstrTemp = arrstrDays[3].split("</span>");
		String strWeeks = arrstrTemp[0].substring(arrstrTemp[0]
				.lastIndexOf(">") + 1);
		SetHtmlText(
				R.id.tvInfo,
				getResources().getString(R.string.first)
						+ "<font color='#4169E1'>" + strDays + "</font>"
						+ getResources().getString(R.string.day) + "( "
						+ getResources().getString(R.string.first)
						+ "<font color='#4169E1'>" + strWeeks + "</font>"
						+ getResources().getString(R.string.week) + " )");

		// Odd cells 7 to 15 each feed one view. Cells 9 to 15 use both their first and second
		// span-ended segments, with the second shown in parentheses.
		arrstrTemp = arrstrinfohtml[7].split("</span>");
		SetHtmlText(
				R.id.tvRecDayData,
				"<font color='#4169E1'>"
						+ arrstrTemp[0].substring(arrstrTemp[0]
								.lastIndexOf(">") + 1) + "</font>"
						+ getResources().getString(R.string.day));

		arrstrTemp = arrstrinfohtml[9].split("</span>");
		// save user weight
		dbHelper.updateUserWeight(
				userinfo.getUserName(),
				arrstrTemp[0].substring(arrstrTemp[0].lastIndexOf(">") + 1));
		String strTemp = "<font color='#994444'>"
				+ arrstrTemp[0].substring(arrstrTemp[0].lastIndexOf(">") + 1)
				+ "</font>"
				+ getResources().getString(R.string.kilogram)
				+ " (<font color='#994444'>"
				+ arrstrTemp[1].substring(arrstrTemp[1].lastIndexOf(">") + 1)
				+ "</font>)";
		SetHtmlText(R.id.tvCurrentWeightData, strTemp);

		arrstrTemp = arrstrinfohtml[11].split("</span>");
		strTemp = "<font color='#994444'>"
				+ arrstrTemp[0].substring(arrstrTemp[0].lastIndexOf(">") + 1)
				+ "</font>%"
				+ " (<font color='#994444'>"
				+ arrstrTemp[1].substring(arrstrTemp[1].lastIndexOf(">") + 1)
				+ "</font>)";
		SetHtmlText(R.id.tvCurrentBodyFatData, strTemp);

		arrstrTemp = arrstrinfohtml[13].split("</span>");
		strTemp = "<font color='#994444'>"
				+ arrstrTemp[0].substring(arrstrTemp[0].lastIndexOf(">") + 1)
				+ "</font>"
				+ getResources().getString(R.string.inch)
				+ " (<font color='#994444'>"
				+ arrstrTemp[1].substring(arrstrTemp[1].lastIndexOf(">") + 1)
				+ "</font>)";
		SetHtmlText(R.id.tvCurrentWaistlineData, strTemp);

		arrstrTemp = arrstrinfohtml[15].split("</span>");
		strTemp = "<font color='#994444'>"
				+ arrstrTemp[0].substring(arrstrTemp[0].lastIndexOf(">") + 1)
				+ "</font>"
				+ getResources().getString(R.string.inch)
				+ "(<font color='#994444'>"
				+ arrstrTemp[1].substring(arrstrTemp[1].lastIndexOf(">") + 1)
				+ "</font>)";
		SetHtmlText(R.id.tvCurrentButtockData, strTemp);
	}

	// 開啟歷史資料頁面
	public void onClickView(View v) {
		Intent intent = new Intent();
		intent.setClass(wgt_main.this, wgt_list.class);
		startActivity(intent);
		wgt_main.this.finish();
	}

	// 開啟新增紀錄頁面
	public void onClickNew(View v) {
		Intent intent = new Intent();
		intent.setClass(wgt_main.this, wgt_add.class);
		startActivity(intent);
		wgt_main.this.finish();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Html.fromHtml turns the font tags into colored spans. The id must exist in the current
	 * layout or setText throws NullPointerException.
	 */
	private void SetHtmlText(int iViewId, String strMsg) {
		TextView txtTarget = (TextView) findViewById(iViewId);
		txtTarget.setText(Html.fromHtml(strMsg), TextView.BufferType.SPANNABLE);
	}

	/**
	 * The title argument is not used; the message goes into a centered-text layout and the
	 * positive button only closes the dialog.
	 */
	private AlertDialog getAlertMessageDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View msgView = inflater.inflate(R.layout.center_text_dialog, null);
		((TextView) msgView.findViewById(R.id.tvMessage)).setText(message);
		builder.setView(msgView);
		builder.setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		return builder.create();
	}

	/**
	 * Empty body, so the back key does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
	}

}
