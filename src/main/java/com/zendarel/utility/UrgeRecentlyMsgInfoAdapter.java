/*
 * Binds a list of recent cheer messages to list rows showing the sender, a relative time, the
 * message text, good, bad and reply counts with icons, and an avatar. For each row getView records
 * the avatar's target view at the row's position in the static image_unfo list and starts a
 * RunImage thread. That thread makes sure the picture file is stored locally, checking the
 * database helper and downloading from the profile URL when needed, then posts MEG_DRAW with the
 * position. The handler then loads the bitmap, caches it in mHashMapAvatars by file name and sets
 * it on the recorded ImageView. Good and bad clicks start UrgeUploadCmdService with a type letter
 * and the message id, raise the shown counts and update the matching list items, while reply
 * clicks open UrgeMessageReplyPage with the message and the group id.
 */
package com.zendarel.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.UrgeRecentlyMsgInfo;
import com.zendarel.service.UrgeUploadCmdService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tw.com.lanritro.UrgeMessageReplyPage;
import tw.com.draveria.R;

public class UrgeRecentlyMsgInfoAdapter extends BaseAdapter {
	private Context mContext;
	private Activity mActivity;
	private CommonFunction commonfun = new CommonFunction();
	private List<Parcelable> mListUrgeRecentlyMsgInfo;
	private UrgeRecentlyMsgViewHolder holder;
	/**
	 * Avatar cache keyed by picture file name, shared by every instance but replaced with an empty
	 * map by each constructor call.
	 */
	private static HashMap<String, Bitmap> mHashMapAvatars;
	private DatabaseHelper dbHelper;
	/**
	 * Static and never cleared here; it holds one entry per list position shown for the life of
	 * the process.
	 */
	public static ArrayList<UrgeRecentlyIMGINFO> image_unfo=new ArrayList<UrgeRecentlyIMGINFO>();
	private String picName;
	private Bitmap bm;
	private Thread thread;
	/**
	 * Message code the loader thread posts; arg1 carries the list position whose avatar is ready.
	 */
	public static final int MEG_DRAW = 9527;
	/**
	 * Passed unchanged to the reply page as the "GroupIdF" extra.
	 */
	String mGroupIdF = "";
	
	/**
	 * One avatar request: the ImageView to draw into, the full profile URL and the file name cut
	 * from it; getView sets the first three fields.
	 */
	static class UrgeRecentlyIMGINFO {
		ImageView adapter_view;
		String ProfileImgUrl;
		String picName;
		Bitmap Avatar_view;
		
	}
    
	/**
	 * Row view references found once per inflated row and kept as the row's tag so recycled rows
	 * skip findViewById.
	 */
	static class UrgeRecentlyMsgViewHolder {
		RelativeLayout rlUrgeMain;
        TextView tvName;
        TextView tvContent;
        TextView tvGoodCount;
        TextView tvBadCount;
        TextView tvReplyCount;
        TextView tvMinutesAgo;
        TextView tvMsId;
        ImageView ivAvatar;
        ImageView ivGood;
        ImageView ivBad;
        ImageView ivReply;
    }
	
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the adapter; it looks the request up again by position and draws into whatever view that
	 * entry names.
	 */
	Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MEG_DRAW:
				int pos = msg.arg1;
				UrgeRecentlyIMGINFO info_handle = image_unfo.get(pos);
				Log.d("UrgeRecently", "MEG_DRAW " + pos + " " + info_handle.picName);
				// Names containing either default marker get the bundled drawable without touching
				// storage.
				if (info_handle.picName.contains("pic_mug_shot") || info_handle.picName.contains("expert_default_image")){
	        		info_handle.adapter_view.setImageResource(R.drawable.pic_mug_shot2);
	        		
	        	}else{
		        	// A cache hit avoids reading the file again; a miss loads it at the size
		        	// argument 90 and stores the result under the file name.
		        	if (mHashMapAvatars.containsKey(info_handle.picName)){
		        		bm = mHashMapAvatars.get(info_handle.picName);
		        	}else{
						try {
							bm = commonfun.loadBitmap(mContext, info_handle.picName, 90);
						} catch (IOException e) {
							e.printStackTrace();
						}
		        		mHashMapAvatars.put(info_handle.picName, bm);
		        	}
	        		info_handle.adapter_view.setImageBitmap(bm);
		        }
				
				break;
			}
			
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Creates a new DatabaseHelper and resets the shared avatar cache, so avatars loaded by an
	 * earlier adapter are loaded again.
	 */
	public UrgeRecentlyMsgInfoAdapter(Context cxt, List<Parcelable> listNews, Activity act, String GroupIdF){
		mContext = cxt;
		mListUrgeRecentlyMsgInfo = listNews;
		mActivity = act;
		dbHelper = new DatabaseHelper(mContext);
		mHashMapAvatars = new HashMap<String, Bitmap>();
		mGroupIdF = GroupIdF;
	}

	@Override
	public int getCount() {
		return mListUrgeRecentlyMsgInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return mListUrgeRecentlyMsgInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d("UrgeRecently", "getView " + position);
		
		// Reuse view or not
		if (convertView == null){
			// Inflate a view template
			convertView = LayoutInflater.from(mContext).inflate(R.layout.urge_main_layout, null);
			holder = new UrgeRecentlyMsgViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
    		holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
    		holder.tvGoodCount = (TextView) convertView.findViewById(R.id.tvGoodCount);
    		holder.tvBadCount = (TextView) convertView.findViewById(R.id.tvBadCount);
    		holder.tvReplyCount = (TextView) convertView.findViewById(R.id.tvReplyCount);
    		holder.tvMinutesAgo = (TextView) convertView.findViewById(R.id.tvMinutesAgo);
    		holder.tvMsId = (TextView) convertView.findViewById(R.id.tvMsId);
    		holder.ivAvatar = (ImageView) convertView.findViewById(R.id.ivAvatar);
    		holder.ivGood = (ImageView) convertView.findViewById(R.id.ivGood);
    		holder.ivBad = (ImageView) convertView.findViewById(R.id.ivBad);
    		holder.ivReply = (ImageView) convertView.findViewById(R.id.ivReply);
    		holder.rlUrgeMain = (RelativeLayout) convertView.findViewById(R.id.rlUrgeMain);
    		
			convertView.setTag(holder);
		} else {
			holder = (UrgeRecentlyMsgViewHolder) convertView.getTag();
		}
		
		UrgeRecentlyMsgInfo oMsgInfo = (UrgeRecentlyMsgInfo) mListUrgeRecentlyMsgInfo.get(position);
		
		// The click listeners read the message id back from this TextView rather than from
		// position, so it must be set on every bind.
		holder.tvMsId.setText(String.valueOf(oMsgInfo.getMessId()));
		String ProfileImgUrl = oMsgInfo.getProfileImgUrl();
		
		if ((ProfileImgUrl !=null) && (!ProfileImgUrl.isEmpty())){
			// Keeps the text after the last slash, so a URL ending in /img/u42.png gives
			// "u42.png"; with no slash lastIndexOf is -1 and the whole string is kept.
			picName = ProfileImgUrl.substring(ProfileImgUrl.lastIndexOf("/")+1, ProfileImgUrl.length());
			
        }else{
        	picName = "";
        }
		
		// Show the default avatar until the background loader has the picture
		holder.ivAvatar.setImageResource(R.drawable.pic_mug_shot2);
		// A recycled row gets a new request whose view is the same ImageView, so a late draw for
		// an old position can land on a reused row.
		UrgeRecentlyIMGINFO imginfo = new UrgeRecentlyIMGINFO();
		imginfo.adapter_view = holder.ivAvatar;
        imginfo.ProfileImgUrl = ProfileImgUrl;
        imginfo.picName = picName;
        Log.d("UrgeRecently", "image_unfo.add " + position);
        // The entry for this position replaces any earlier one, so a view drawn again for an
        // already-seen position keeps a single entry. The loader thread and the handler both
        // read image_unfo by that same position.
        synchronized (image_unfo) {
        	while (image_unfo.size() <= position) {
        		image_unfo.add(null);
        	}
        	image_unfo.set(position, imginfo);
        }
		// One loader thread is started per bind, including rebinds of rows already drawn.
		thread = new Thread(new RunImage(position));
		thread.start();
		
		//Set replied-name in TextView
		holder.tvName.setText(oMsgInfo.getSenderName());
		
		//Get message submited time
		String strDate = oMsgInfo.getCreateDate();
		GetDateTimeUtil gdtu = new GetDateTimeUtil();
		// Converts the stored creation date into the relative-time text that is then shown in
		// parentheses.
		String strbandDate = gdtu.compareJsonCurrentTime(strDate, mContext);
		//Set message submited time in TextView
		holder.tvMinutesAgo.setText("(" + strbandDate + ")"); 
		
		//Set replied-content in TextView
		holder.tvContent.setText(CommonFunction.parseMultiLanguageCheerMessage(mContext, oMsgInfo.getMessage()));
        // Icon rule: zero count gives the _f icon; a positive count gives the full icon while
        // getHaveMark1 is true and the _g icon after it turns false.
        if(oMsgInfo.getMark1Count() > 0){
        	if(oMsgInfo.getHaveMark1())
        		holder.ivGood.setImageResource(R.drawable.icon_hand_good); //加油圖示
        	else
        		holder.ivGood.setImageResource(R.drawable.icon_hand_good_g); //加油圖示
        }else
        	holder.ivGood.setImageResource(R.drawable.icon_hand_good_f); //加油圖示
        
        // The listener is set only while the mark is still available; the else branch clears it
        // because a recycled row would otherwise keep a previous row's listener.
        if(oMsgInfo.getHaveMark1()){
	        holder.ivGood.setOnClickListener(new View.OnClickListener(){  
	
				@Override
				public void onClick(View v) {
					// Relies on tvMsId, tvGoodCount, tvReplyCount and ivReply sharing ivGood's
					// parent layout.
					View itemView = (View)v.getParent();
					Intent intent = new Intent();
					int iGoodCnt;
					int iMessageCnt;
					
					String strMsId = ((TextView)itemView.findViewById(R.id.tvMsId)).getText().toString();
					intent.setClass(mActivity, UrgeUploadCmdService.class);
					intent.putExtra("type", "G");
					intent.putExtra("msid", strMsId);
					mActivity.startService(intent);
					
					TextView tvTemp = (TextView)itemView.findViewById(R.id.tvGoodCount);
					// The new count is read back from the shown text, so "4" becomes 5, and the
					// reply count is raised by one as well.
					iGoodCnt = Integer.valueOf(tvTemp.getText().toString()).intValue() + 1;
					tvTemp.setText(String.valueOf(Integer.valueOf(tvTemp.getText().toString()).intValue() + 1));
					((ImageView)itemView.findViewById(R.id.ivGood)).setImageResource(R.drawable.icon_hand_good_g);
					
					tvTemp = (TextView)itemView.findViewById(R.id.tvReplyCount);
					iMessageCnt = Integer.valueOf(tvTemp.getText().toString()).intValue() + 1;
					tvTemp.setText(String.valueOf(Integer.valueOf(tvTemp.getText().toString()).intValue() + 1));
					((ImageView)itemView.findViewById(R.id.ivReply)).setImageResource(R.drawable.icon_message);
					// Writes the new counts and clears getHaveMark1 on every item with this id, so
					// a later getView draws the _g icon and sets no listener.
					for (int i=0; i< mListUrgeRecentlyMsgInfo.size(); i++){
						UrgeRecentlyMsgInfo oMsgInfo = (UrgeRecentlyMsgInfo) mListUrgeRecentlyMsgInfo.get(i);
						if (strMsId.equals(String.valueOf(oMsgInfo.getMessId()))){
							((UrgeRecentlyMsgInfo) mListUrgeRecentlyMsgInfo.get(i)).setMark1Count(iGoodCnt);
							((UrgeRecentlyMsgInfo) mListUrgeRecentlyMsgInfo.get(i)).setRelayCount(iMessageCnt);
							((UrgeRecentlyMsgInfo) mListUrgeRecentlyMsgInfo.get(i)).setHaveMark1(false);
						}
					}
					
					// Removing the listener makes the button fire once per bind.
					v.setOnClickListener(null);// turn off Click process
				}
	        	
	        });
        }else
        	holder.ivGood.setOnClickListener(null);
        
        // Same icon rule as the good button, applied to the third mark.
        if (oMsgInfo.getMark3Count() > 0){
        	if(oMsgInfo.getHaveMark3())
        		holder.ivBad.setImageResource(R.drawable.icon_hand_bad);
        	else
        		holder.ivBad.setImageResource(R.drawable.icon_hand_bad_g);
        }else
        	holder.ivBad.setImageResource(R.drawable.icon_hand_bad_f);
        
        // Mirrors the good handler with type "B" and the bad count; the reply count is raised here
        // too.
        if(oMsgInfo.getHaveMark3()){ 
	        holder.ivBad.setOnClickListener(new View.OnClickListener(){  
	
				@Override
				public void onClick(View v) {
					View itemView = (View)v.getParent();
					Intent intent = new Intent();
					int iBadCnt;
					int iMessageCnt;
					
					String strMsId = ((TextView)itemView.findViewById(R.id.tvMsId)).getText().toString();
					intent.setClass(mActivity, UrgeUploadCmdService.class);
					intent.putExtra("type", "B");
					intent.putExtra("msid", strMsId);
					mActivity.startService(intent);
					
					TextView tvTemp = (TextView)itemView.findViewById(R.id.tvBadCount);
					iBadCnt = Integer.valueOf(tvTemp.getText().toString()).intValue() + 1;
					tvTemp.setText(String.valueOf(Integer.valueOf(tvTemp.getText().toString()).intValue() + 1));
					((ImageView)itemView.findViewById(R.id.ivBad)).setImageResource(R.drawable.icon_hand_bad_g);
					
					tvTemp = (TextView)itemView.findViewById(R.id.tvReplyCount);
					iMessageCnt = Integer.valueOf(tvTemp.getText().toString()).intValue() + 1;
					tvTemp.setText(String.valueOf(Integer.valueOf(tvTemp.getText().toString()).intValue() + 1));
					((ImageView)itemView.findViewById(R.id.ivReply)).setImageResource(R.drawable.icon_message);
					for (int i=0; i< mListUrgeRecentlyMsgInfo.size(); i++){
						UrgeRecentlyMsgInfo oMsgInfo = (UrgeRecentlyMsgInfo) mListUrgeRecentlyMsgInfo.get(i);
						if (strMsId.equals(String.valueOf(oMsgInfo.getMessId()))){
							((UrgeRecentlyMsgInfo) mListUrgeRecentlyMsgInfo.get(i)).setMark3Count(iBadCnt);
							((UrgeRecentlyMsgInfo) mListUrgeRecentlyMsgInfo.get(i)).setRelayCount(iMessageCnt);
							((UrgeRecentlyMsgInfo) mListUrgeRecentlyMsgInfo.get(i)).setHaveMark3(false);
						}
					}
					
					// Removing the listener makes the button fire once per bind.
					v.setOnClickListener(null);// turn off Click process
				}
	        	
	        });
        }else
        	holder.ivBad.setOnClickListener(null);
        
        // The reply icon only reflects whether the stored reply count is positive.
        if (oMsgInfo.getRelayCount() > 0){
        	holder.ivReply.setImageResource(R.drawable.icon_message);
        }else{
        	holder.ivReply.setImageResource(R.drawable.icon_message_f);
        }
        
        // Set on every bind, unlike the mark buttons, so replies stay open after marking.
        holder.ivReply.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				try{
					String strMsId = ((TextView)((View)v.getParent()).findViewById(R.id.tvMsId)).getText().toString();
					Intent intent = new Intent();
					for (int i=0; i< mListUrgeRecentlyMsgInfo.size(); i++){
						UrgeRecentlyMsgInfo oMsgInfo = (UrgeRecentlyMsgInfo) mListUrgeRecentlyMsgInfo.get(i);
						// Compares as ints; with several matches the last one's data is sent, and
						// any exception, such as a non-numeric id, is only printed.
						if (oMsgInfo.getMessId()==Integer.valueOf(strMsId).intValue()){
							intent.putExtra("msgData", oMsgInfo);
						}
					}
					intent.setClass(mActivity, UrgeMessageReplyPage.class);
					intent.putExtra("GroupIdF", mGroupIdF);
					mActivity.startActivity(intent);
				}catch(Exception ex){
					System.out.println(ex.toString());
				}
			}
        });
        
		// Counts are set last from the item, and the click handlers later parse these same texts.
		holder.tvGoodCount.setText(String.valueOf(oMsgInfo.getMark1Count()));
		holder.tvBadCount.setText(String.valueOf(oMsgInfo.getMark3Count()));
		holder.tvReplyCount.setText(String.valueOf(oMsgInfo.getRelayCount()));
		return convertView;
	}
		
	/**
	 * Background job for one position; it only prepares the file and signals, leaving drawing to
	 * the handler on the handler's thread.
	 */
	private class RunImage implements Runnable {
    	private int position;
    	
    	public RunImage(int position) {
    		this.position = position;
    	}
    	
    	public void run(){
    		// Every branch that posts uses this one message with the same position.
    		Message m = new Message();
        	m.what=MEG_DRAW;
			try {
				
				UrgeRecentlyIMGINFO info_r = new UrgeRecentlyIMGINFO();
				
				// Reads the shared static list by position from a background thread, locked
				// against the UI thread's writes; a later getView may have replaced the entry.
				synchronized (image_unfo) {
					// Entry may have been replaced by a later bind for this position, so the
					// latest request is read.
					info_r = image_unfo.get(position);
				}
				Log.d("UrgeRecently", "RunImage picName:" + info_r.picName + " " + info_r.ProfileImgUrl+ " position=" + position);
				// Default pictures need no download and are signalled at once.
				if (info_r.picName.contains("pic_mug_shot") || info_r.picName.contains("expert_default_image")){
				    m.arg1 = position;
				    handler.sendMessage(m);
				    Log.d("UrgeRecently", "RunImage default");
	        	}else{
				    //====== Judge if pictures are in database, if not, download and insert =======
				    if (!info_r.picName.isEmpty()){
					    // Not registered yet: download, save and register only when the download
					    // gives a bitmap, but signal either way so the handler still tries to
					    // draw.
					    if (!dbHelper.CheckPicExist(info_r.picName)){
							Log.d("UrgeRecently", "pic is not exist " + info_r.picName + " position=" + position);
							bm = commonfun.getBitmapFromURL(info_r.ProfileImgUrl);
							if (bm != null){									
								Log.d("UrgeRecently", "bm != null");
								commonfun.saveBitmap(mContext, info_r.picName, bm);
								dbHelper.InsertPic(info_r.picName);
							}
							m.arg1 = position;
							handler.sendMessage(m);
					    }else{
							Log.d("UrgeRecently", "pic is exist " + info_r.picName + " position=" + position);
							// Registered file: load it to check it is readable; the handler loads
							// it again for display.
							bm = commonfun.loadBitmap(mContext, info_r.picName, 90);
							// Registered but not loadable from storage: download it again
							if (bm == null){
								Log.d("UrgeRecently", "bm == null");
								bm = commonfun.getBitmapFromURL(info_r.ProfileImgUrl);
								if (bm != null){									
									Log.d("UrgeRecently", "bm != null");
									commonfun.saveBitmap(mContext, info_r.picName, bm);
								}
								m.arg1 = position;
								handler.sendMessage(m);
						    }else{
								m.arg1 = position;
								handler.sendMessage(m);
						    }
						}
					}
				}		    	
			} catch (IOException e) {
				e.printStackTrace();
			}
			return;
    	}
    }
	
}
