/*
 * Collects a free-text question, sends it through a background service, and handles the service's
 * result broadcast. onClickTitleBarButton ignores empty text; otherwise it shows a progress dialog
 * and starts the service with the text as the "question" extra. onSendQuestionService closes the
 * dialog and reads a string result: "0" goes back, "4" and "2" show a message whose button opens
 * MyMainPage, and anything else shows a retry message. The receiver is registered in onCreate and
 * released in onDestroy, and onStop cancels any open progress dialog.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.zendarel.utility.ActivityNoMenu;

import tw.com.draveria.R;

public class SPQuestion extends ActivityNoMenu{
	/**
	 * The receiver only matches broadcasts carrying exactly this action string.
	 */
	public static final String SendQuestionService = "draveria_SED_QUESTION_SERVICE";
	
	private EditText etContent;
	
	private ProgressDialog progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.spquestion);
		
		if(customTitleSupported){
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		}
		
		TextView myTitleText = (TextView)findViewById(R.id.textView1);
		if(myTitleText != null){
			myTitleText.setText(R.string.strspquestion);
			myTitleText.setVisibility(View.VISIBLE);
		}
		
		Button myTitleBtn = (Button)findViewById(R.id.btnTitle);
		if(myTitleBtn != null){
			myTitleBtn.setText(R.string.strSend);
			myTitleBtn.setVisibility(View.VISIBLE);
		}
		
		ImageView myTitleImgView = (ImageView)findViewById(R.id.imgView_title);
		if(myTitleImgView != null){
			myTitleImgView.setVisibility(View.INVISIBLE);
		}
		
		etContent = (EditText)findViewById(R.id.etcontent);
		IntentFilter ifSendQuestionService = new IntentFilter(SendQuestionService);
		ifSendQuestionService.addCategory(Intent.CATEGORY_DEFAULT);
		// From API 33 the exported flag is required; RECEIVER_NOT_EXPORTED limits the receiver to
		// this app's broadcasts.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(onSendQuestionService, ifSendQuestionService, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(onSendQuestionService, ifSendQuestionService);
		}
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		// progressDialog stays null until the first send, so the null check is needed; cancelling
		// here keeps the dialog from outliving a hidden screen.
		if ((progressDialog != null) && progressDialog.isShowing()){
			progressDialog.cancel();
		}
	}
	
	@Override
	public void onDestroy(){
		// Pairs with the registration in onCreate; it is released before the base class tears the
		// activity down.
		unregisterReceiver(onSendQuestionService);
		super.onDestroy();
	}
	
	//取得broadcast回來的值
	BroadcastReceiver onSendQuestionService = new BroadcastReceiver(){
		@Override
		public void onReceive(Context ctxt, Intent intent){
			if (progressDialog != null && progressDialog.isShowing()){
				progressDialog.cancel();
			}
			
			//檢查硬要求回傳的訊息
			String result = intent.getExtras().getString("result");
			// "0" is the only success path; failure messages append the code in parentheses, for
			// example "(4)".
			if(result.equals("0")){
				onBackPressed();
			}
			else{
				if(result.equals("4")){
					ShowMsgDialog(result, getResources().getString(R.string.plan_expired) + "(" + result + ")");
				}
				else if(result.equals("2")){
					ShowMsgDialog(result , getResources().getString(R.string.account_password_error) + "(" + result + ")");
				}
				else{
					ShowMsgDialog(result , getResources().getString(R.string.upload_to_server_failed_try_again) + "(" + result + ")");
				}
			}
		}
	};
	
	public void onClickTitleBarButton(View view){
		// Only an empty field is blocked; whitespace-only text is still sent.
		if(etContent.getText().toString().length() > 0){
			SendQuestionService();
		}
	}
	
	//傳送自訂問題
	private void SendQuestionService(){
		if(commonfun.haveInternet(this, true)){
			progressDialog = ProgressDialog.show(this, "", 
					getResources().getString(R.string.processing), true);
			Intent intent = new Intent();
			intent.setClass(this, com.zendarel.service.SendQuestionService.class);
			
			//取得使用者輸入的自訂問題
			String strcontent = etContent.getText().toString();
			//傳送自訂問題service
			intent.putExtra("question", strcontent);
			// The progress dialog stays up until the result broadcast or onStop cancels it.
			startService(intent);
		}
	}
	
	//回首頁
	private void GoMainPage(){
		// MyMainPage is started without finishing this activity, so this page stays on the back
		// stack.
		Intent intent = new Intent();
		intent.setClass(this, MyMainPage.class);
		startActivity(intent);
	}
	
	//通用訊息框
	private void ShowMsgDialog(final String index, String Msg){
		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);
		MyAlertDialog.setMessage(Msg);
		DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
				// Only codes 4 and 2 navigate away; for other failures the dialog just closes and
				// the typed text remains for another try.
				if(index.equals("4") || index.equals("2")){
		    		GoMainPage();
		    	}
			}
		};
		MyAlertDialog.setNeutralButton(R.string.submit, OkClick);
		MyAlertDialog.show();
	}
}
