/*
 * Composes and sends a message. The caller passes "messId" and optionally "GroupIdF". An empty
 * messId sends a new message through UgreUploadMyMsgService with the group list, and any other id
 * sends a reply through UgreUplaodMsgReplayService. Sending runs in the service. The receiver
 * waits for its broadcast, cancels the progress dialog and, when the result is "0", returns
 * RESULT_OK and closes, which UrgeMessageReplyPage uses to refresh.
 */
package tw.com.lanritro;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendarel.service.UgreUplaodMsgReplayService;
import com.zendarel.service.UgreUploadMyMsgService;
import com.zendarel.utility.ActivityNoMenu;

import tw.com.draveria.R;

public class UrgeNewMessage extends ActivityNoMenu {
	private ProgressDialog progressDialog;		
	private ResponseReceiver receiver;
	/**
	 * Overwritten from the intent in onCreate. Callers must pass messId, since it is later
	 * compared with equals.
	 */
	private String strMessid = "";
	private String strGroupIdF = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.urge_newmessage);
        
        strMessid = getIntent().getStringExtra("messId");  					
		strGroupIdF = getIntent().getStringExtra("GroupIdF"); 
        if(customTitleSupported)
        	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
        
        TextView myTitleText = (TextView) findViewById(R.id.textView1);
        if (myTitleText != null)
            myTitleText.setText(R.string.strNewMessage);

        Button myTitleBtn = (Button) findViewById(R.id.btnTitle);
        if (myTitleBtn != null){
        	myTitleBtn.setText(R.string.strSend);  
        	myTitleBtn.setVisibility(View.VISIBLE);
        }
        
        ImageView myTitleImgView = (ImageView) findViewById(R.id.imgView_title); 
        if (myTitleImgView != null)
        	myTitleImgView.setVisibility(View.INVISIBLE);

    	// A Back key in the text field closes the screen. Returning false lets the event also
    	// reach default handling.
    	OnKeyListener k = new OnKeyListener() {	
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				if (event.getAction() == KeyEvent.ACTION_DOWN)
		        {		          
		          switch (keyCode){
		                case KeyEvent.KEYCODE_BACK:	              	
		                {
		                	finish();
		                    break;
		                }
					}
		        }
		        if (event.getAction() == KeyEvent.ACTION_UP)
		        {		
		          if(keyCode == 4)
		          {
		        	  finish(); 
		          }
		        }
				return false;
			}		
		};
		
		TextView ReplyMsg = (TextView) findViewById(R.id.etMessage);
		ReplyMsg.setOnKeyListener(k);				  
		
        // Both send branches depend on a broadcast with this action to end the wait.
        IntentFilter filter = new IntentFilter(ResponseReceiver.UploadMsgReplyService);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new ResponseReceiver();	        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        	registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
        	registerReceiver(receiver, filter);        
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
  
        unregisterReceiver(receiver);
    }

	public void onClickTitleBarButton(View v) {	  	
		
        // No connection, or text that is empty after trimming (e.g. "   "), sends nothing and
        // shows no dialog.
        if (commonfun.haveInternet(this, true)){
		    	
			TextView ReplyMsg = (TextView) findViewById(R.id.etMessage);
			String strValue = String.valueOf(ReplyMsg.getText());
			if(strValue.trim().length() != 0){
				progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.processing), true);		

				Intent intent = new Intent();
				if (strMessid.equals("")){
					intent.setClass(this, UgreUploadMyMsgService.class);
					intent.putExtra("messId", strMessid);
					intent.putExtra("message", strValue);
					// Only new messages carry groupIdFList. Replies send just the id and the text.
					intent.putExtra("groupIdFList", strGroupIdF);
				} else {
					intent.setClass(this, UgreUplaodMsgReplayService.class);
					intent.putExtra("messId", strMessid);
					intent.putExtra("message", strValue);
				}
				startService(intent);
		 	}	
		}		
	}    
    
	private void finishActivity() {		
		// RESULT_OK with no data. UrgeMessageReplyPage checks only the request and result codes.
		setResult(RESULT_OK, null); 
		finish();
	}
	
	public class ResponseReceiver extends BroadcastReceiver { 
		public static final String UploadMsgReplyService = "draveria_UPLOAD_MSGREPLY_SERVICE";
	
		@Override
		public void onReceive(Context context, Intent intent) {			
	
			// The dialog is created only when a send starts, in onClickTitleBarButton.
			if (progressDialog.isShowing())
				progressDialog.cancel();
			
			// Any result other than "0" closes the dialog but keeps the screen and the typed text
			// in place.
			if (intent.getStringExtra("result").equals("0")){ // good
				finishActivity();			
			}
		}
	}
	
}
