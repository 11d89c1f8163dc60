/*
 * Shows one message, its counts and its replies. The message comes in as the parcelable "msgData"
 * and a group id as "GroupIdF". SetData fills the header from the message, and
 * loadMessageReplyData starts GetUrgeMsgReplyService with the message id and the last-updated
 * stamp stored for it. The receiver saves each returned reply to the local database, then reads
 * the full reply list for that message and group back from the database, so the list shows stored
 * data rather than the raw broadcast. The title button opens the reply composer for a result; on
 * success the reply count is bumped locally and both steps run again.
 */
package tw.com.lanritro;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.UrgeMessageReplyInfo;
import com.zendarel.entity.UrgeRecentlyMsgInfo;
import com.zendarel.service.GetUrgeMsgReplyService;
import com.zendarel.utility.ActivityNoMenu;
import com.zendarel.utility.GetDateTimeUtil;
import com.zendarel.utility.UrgeMessageReplyInfoAdapter;

import java.util.ArrayList;
import java.util.List;

import tw.com.draveria.R;

public class UrgeMessageReplyPage extends ActivityNoMenu{	
	private ResponseReceiver receiver;
	private List<UrgeRecentlyMsgInfo> listUrgeRecentlyMsgInfo = new ArrayList<UrgeRecentlyMsgInfo>();
	
	ProgressDialog myDialog;
	/**
	 * Static, so the reference is shared by every instance and outlives this activity. It is
	 * looked up again on each broadcast.
	 */
	public static ListView mGridMain;
	UrgeRecentlyMsgInfo msgdata;
	String mGroupIdF = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
 
        setContentView(R.layout.urge_msgreply);
			
        // msgData must be present: SetData and loadMessageReplyData dereference it without a null
        // check.
        msgdata = getIntent().getParcelableExtra("msgData");
        mGroupIdF = getIntent().getStringExtra("GroupIdF");
        
        if(customTitleSupported)
        	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
        
        TextView myTitleText = (TextView) findViewById(R.id.textView1);
        if (myTitleText != null)
            myTitleText.setText(R.string.strMessageReply);
		
        Button myTitleBtn = (Button) findViewById(R.id.btnTitle);
        if (myTitleBtn != null){
        	myTitleBtn.setText(R.string.strReply);  
        	myTitleBtn.setVisibility(View.VISIBLE);
        }
		
        ImageView myTitleImgView = (ImageView) findViewById(R.id.imgView_title); 
        if (myTitleImgView != null)
        	myTitleImgView.setVisibility(View.INVISIBLE);

        IntentFilter filter = new IntentFilter(ResponseReceiver.GetUrgeMessageReplyService);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
		receiver = new ResponseReceiver();	        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        	registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
        	registerReceiver(receiver, filter);
        
        SetData();
        loadMessageReplyData(msgdata);          
	}
	
	public void SetData(){		
		final UrgeRecentlyMsgInfo entry1 = msgdata;
        ImageView ivAvatar = (ImageView)findViewById(R.id.ivAvatar);  
        // The default avatar is set first, so it stays when the URL is empty or loading throws.
        ivAvatar.setImageResource(R.drawable.pic_mug_shot2);
        try{
	        String profileimgurl = entry1.getProfileImgUrl();
	        String picName = "";
	        // Takes the text after the last slash, e.g. ".../img/u12.png" gives "u12.png". A URL
	        // with no slash is kept whole because lastIndexOf returns -1 and the substring starts
	        // at 0.
	        if (profileimgurl!= null && !profileimgurl.isEmpty())
	        	picName = profileimgurl.substring(profileimgurl.lastIndexOf("/")+1, profileimgurl.length());
	        else
	        	picName = "pic_mug_shot";
	        // Any name containing "pic_mug_shot", including the fallback, keeps the bundled
	        // picture.
	        if (!picName.contains("pic_mug_shot")){   
	        	ivAvatar.setImageBitmap(commonfun.loadBitmap(UrgeMessageReplyPage.this, picName, 80));
	        }
        } catch(Exception e){
        	// Only the avatar block is guarded, so a failed image load leaves the default picture
        	// and the rest still fills in.
        	e.printStackTrace();
        }
                 			    
  	    TextView tvName = (TextView)findViewById(R.id.tvName); 
  	    tvName.setText(entry1.getSenderName());       						
        
  	    TextView tvMinuteAgo = (TextView)findViewById(R.id.tvMinutesAgo); 
  	    
        String strDate = entry1.getCreateDate();  
	    GetDateTimeUtil gdtu = new GetDateTimeUtil(); 
	    // Turns the creation date into text relative to the current time, shown in parentheses.
	    strDate = gdtu.compareJsonCurrentTime(strDate, this);
	    
        tvMinuteAgo.setText("(" + strDate + ")"); ;  
        
  	    TextView tvContent = (TextView)findViewById(R.id.tvContent); 
	    tvContent.setText(CommonFunction.parseMultiLanguageCheerMessage(this, entry1.getMessage())); 

	    ImageView ivGood = (ImageView)findViewById(R.id.ivGood); 
		// Each icon picks its g or f variant by whether the count is above zero, e.g. Mark1Count 3
		// gives icon_hand_good_g and 0 gives icon_hand_good_f.
		if(entry1.getMark1Count()>0)
			ivGood.setImageResource(R.drawable.icon_hand_good_g); 
		else
			ivGood.setImageResource(R.drawable.icon_hand_good_f);  	    
	    // Clearing the listeners makes the three icons display-only on this screen.
	    ivGood.setOnClickListener(null);
	    
	    ImageView ivBad = (ImageView)findViewById(R.id.ivBad);  
		if(entry1.getMark3Count()>0)
			ivBad.setImageResource(R.drawable.icon_hand_bad_g); 
		else
			ivBad.setImageResource(R.drawable.icon_hand_bad_f);   
	    ivBad.setOnClickListener(null);
	    
	    ImageView ivReply = (ImageView)findViewById(R.id.ivReply);
	    
		if(entry1.getRelayCount() > 0){
			ivReply.setImageResource(R.drawable.icon_message_g);
		} else {
			ivReply.setImageResource(R.drawable.icon_message_f);   
	    }
	    ivReply.setOnClickListener(null);
	    
	    TextView tvGoodCount = (TextView)findViewById(R.id.tvGoodCount);  
	    tvGoodCount.setText(String.valueOf(entry1.getMark1Count()));
	    
	    TextView tvBadCount = (TextView)findViewById(R.id.tvBadCount); 
	    tvBadCount.setText(String.valueOf(entry1.getMark3Count()));
	    
	    TextView tvReplyCount = (TextView)findViewById(R.id.tvReplyCount); 
	    tvReplyCount.setText(String.valueOf(entry1.getRelayCount()));   
	}

	public void loadMessageReplyData(UrgeRecentlyMsgInfo msgdata){
		
		// With no connection no dialog is shown and no service starts, so the receiver never fires
		// for this attempt.
		if (commonfun.haveInternet(this, true)){
			myDialog = ProgressDialog.show(this, "", getResources().getString(R.string.processing), true);

			listUrgeRecentlyMsgInfo.add(msgdata);
	
			Intent i = new Intent();
			// The message id becomes a string, which serves both as the service extra and as the
			// database key.
			String msid = String.valueOf(msgdata.getMessId());
			i.putExtra("msid", msid);
			i.putExtra("LastUpdated", dbHelper.getUrgeMessageReplyLastUpdated(msid));
			i.setClass(this, GetUrgeMsgReplyService.class); 
			startService(i);   	
		}
     }    
	
    public void onClickTitleBarButton(View v) {	    	
		Intent intent = new Intent();   
		intent.putExtra("messId", String.valueOf(msgdata.getMessId())); 
        intent.setClass(this, UrgeNewMessage.class);
        // Request code 1 is the value onActivityResult checks for.
        startActivityForResult(intent, 1);    	
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
   	    super.onActivityResult(requestCode, resultCode, data);

   	    if (requestCode == 1) 
   	       if (resultCode == RESULT_OK) {	    	   
   	       	   // The count is incremented locally rather than fetched, so the header shows the new
   	       	   // reply count at once. The reload then fetches the replies themselves.
   	       	   msgdata.setRelayCount(msgdata.getRelayCount()+1);
   	       	   SetData();
   	    	   loadMessageReplyData(msgdata);                   
   	    }
    }    
    
    @Override
    public void onDestroy() {  
        // Unregisters before super.onDestroy, matching the single registration in onCreate.
        unregisterReceiver(receiver);
        
        super.onDestroy();
    }
    
	public class ResponseReceiver extends BroadcastReceiver { 
		public static final String GetUrgeMessageReplyService = "draveria_GET_URGEMESSAGEREPLY_SERVICE";
		UrgeMessageReplyInfoAdapter adapter = null;

		@Override
		public void onReceive(Context context, Intent intent) {			
			mGridMain = (ListView)findViewById(R.id.gvMsgReply);	
			List<UrgeMessageReplyInfo> list;
        		        	
			// The "result" extra must be present. trim lets " 0 " count as success.
			String resultStr = intent.getStringExtra("result").trim();
			if (resultStr.equals("0")){ // good
				String LastUpdate = intent.getStringExtra("LastUpdate");				
			
				list = intent.getParcelableArrayListExtra("info");
				if (list != null){
					for (int i = 0; i < list.size(); i++) {
						UrgeMessageReplyInfo info = (UrgeMessageReplyInfo)list.get(i);
						// Each reply is stored under the message id together with the LastUpdate
						// value from the same broadcast.
						dbHelper.updateUrgeMessageReplyInfo(msgdata.getMessId() + "", info, LastUpdate);
					}
				}
				
				// Read back by message id and mGroupIdF, so the list holds earlier stored replies
				// as well as this batch.
				list = dbHelper.getUrgeMessageReplyInfos(msgdata.getMessId() + "", mGroupIdF);
				adapter = new UrgeMessageReplyInfoAdapter(UrgeMessageReplyPage.this, new ArrayList<android.os.Parcelable>(list));			
				mGridMain.setAdapter(adapter);
			}
			// The dialog is dismissed on both success and failure.
			myDialog.dismiss();
		}
	}	
	
}
