/*
 * Fills each partner row with an avatar, the user name, a day count, and a line giving weight
 * change and reached rate. A ViewHolder is created once per inflated view and kept as the view's
 * tag; its fields are looked up again on each call. A null or empty image URL falls back to the
 * name "pic_mug_shot". Names of bundled default images keep the resource bitmap. For other names,
 * the database says whether a file was saved. A missing or unreadable file is downloaded on a new
 * thread, saved, and shown through showAvatar. Meanwhile the UI thread reloads the file itself and
 * changes the avatar only if that load returns a bitmap.
 */
package com.zendarel.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.UrgePartnerInfo;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

import tw.com.draveria.R;

public class UrgePartnerInfoAdapter extends BaseAdapter
{
	/**
	 * Saves allocating a holder per call; its view fields are still reassigned on every getView.
	 */
	static class ViewHolder
	{
		UrgePartnerInfo entry;
		
		ImageView ivAvatar;
		TextView tvName;
		TextView tvLoseWeightDay;
		TextView tvContent;
	}
	
	private Context mContext;
	
	private List<Parcelable> mListUrgePartnerInfo=null; 
	
	private DatabaseHelper dbHelper;
	private CommonFunction commonfun=new CommonFunction();//共用區
	
	public UrgePartnerInfoAdapter(Context context,List<Parcelable> listUrgePartnerInfo)
	{
		mContext=context;
		mListUrgePartnerInfo=listUrgePartnerInfo;
		
		dbHelper=new DatabaseHelper(mContext); 
	}
	@Override
	public int getCount() {
		return mListUrgePartnerInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return mListUrgePartnerInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** After a download: shows the saved picture on iv, unless iv has been reused for another picture since. */
	private void showAvatar(final ImageView iv, final String picName) {
		iv.post(new Runnable() {
			@Override
			public void run() {
				// The file is read on the UI thread after the thread has saved it; IOException is
				// caught here because Runnable.run cannot throw it.
				try {
					if (picName.equals(iv.getTag()))
						iv.setImageBitmap(commonfun.loadBitmap(mContext, picName, 80));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		ViewHolder holder;
		
		if(convertView==null)
		{
			convertView=LayoutInflater.from(mContext).inflate(R.layout.urge_partner_layout,null);
			
			holder=new ViewHolder();
			
			// The tag is set only on fresh inflation; a recycled view carries the holder from
			// before.
			convertView.setTag(holder);
		}
		else
		{
			holder=(ViewHolder) convertView.getTag();
		}
		
		
		holder.entry=(UrgePartnerInfo)mListUrgePartnerInfo.get(position);
		
		//設定頭貼
		holder.ivAvatar=(ImageView)convertView.findViewById(R.id.ivAvatar);
		
		try {  
		
            String ProfileImgUrl=holder.entry.getProfileImgUrl();
            String picName="pic_mug_shot";
            
            Log.d("UrgePartnerInfoAdapter","Name:"+holder.entry.getUserName()+" ,ProfileImgUrl:"+ProfileImgUrl);
            
            if(ProfileImgUrl!=null&&ProfileImgUrl.isEmpty()==false) // 載入使用者圖片 
            	picName=ProfileImgUrl.substring(ProfileImgUrl.lastIndexOf("/")+1, ProfileImgUrl.length());
            
            // Starts as the bundled default; it stays shown for default-image names and when the
            // reload below yields nothing.
            Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.pic_mug_shot2); //設定頭像:  load預設圖
            
            Log.d("UrgePartnerInfoAdapter","picName:"+picName+" "+ProfileImgUrl);
            final String name = picName;
            final ImageView iv = holder.ivAvatar;
            // Tagged before any thread starts, so showAvatar can tell whether the row was reused
            // meanwhile.
            iv.setTag(name);
            
			// Both "pic_mug_shot" and "expert_default_image" names skip storage and network
			// entirely.
			if(picName.contains("pic_mug_shot")==false&&picName.contains("expert_default_image")==false) // pic_mug_shot else為一般user                                     
			{
            	if(dbHelper.CheckPicExist(picName)==false)  // 如果圖片檔案尚未存在手機中
            	{
            		Log.d("UrgePartnerInfoAdapter","pic is not exist");
            		new Thread(new Runnable(){
            			@Override
            			public void run() {
            				// This runs off the UI thread; a null download changes nothing,
            				// leaving the avatar as it was.
            				Bitmap bm = commonfun.getBitmapFromURL(ProfileImgUrl);// 取得圖片資訊
            				
            				if(bm!=null)
            				{
            					Log.d("UrgePartnerInfoAdapter","bm != null");
            					dbHelper.InsertPic(name);
            					commonfun.saveBitmap(mContext, name, bm); // 下載圖片
            					showAvatar(iv, name);
            				}
            			}
            		}).start();
            	}
    			else // 如果圖片已存在手機中
            	{
            		Log.d("UrgePartnerInfoAdapter","pic is exist");
    				bm=commonfun.loadBitmap(mContext, picName,80);//讀取放置在手機中的圖片
    				
    				// A recorded name whose file cannot be read is downloaded again without being
    				// inserted again.
    				if(bm==null)// 如果圖片因故遺失
    				{
    					Log.d("UrgePartnerInfoAdapter","bm == null");
    					new Thread(new Runnable(){
    						@Override
    						public void run() {
    							Bitmap bm = commonfun.getBitmapFromURL(ProfileImgUrl);
    							
    							if(bm!=null) {
    								commonfun.saveBitmap(mContext, name, bm);
    								showAvatar(iv, name);
    							}
    						}
    					}).start();
    				}
    			}
            	
            	// Reloads from storage in every branch; while a download runs, or if the save
            	// failed, this returns null and the check below leaves the avatar unchanged.
            	bm=commonfun.loadBitmap(mContext, picName, 80);//重新讀取放置在手機中的圖片
			} 
			
			if(bm!=null)
				holder.ivAvatar.setImageBitmap(bm); // load一般user圖

			}catch (IOException e) {

			e.printStackTrace();
		    		  
		}  
    
		//Name
		holder.tvName=(TextView)convertView.findViewById(R.id.tvName);		
		holder.tvName.setText(holder.entry.getUserName());
		
		//第幾天
		holder.tvLoseWeightDay=(TextView)convertView.findViewById(R.id.tvLoseWeightDay);
		// Reads as "(" + the which-day label + haveDays + the day label + ")", e.g. haveDays 12
		// puts "12" between the two labels.
		holder.tvLoseWeightDay.setText("("+mContext.getResources().getString(R.string.weight_control_which)+
				String.valueOf(holder.entry.getHaveDays())+
				mContext.getResources().getString(R.string.day)+")");
		
		holder.tvContent=(TextView)convertView.findViewById(R.id.tvContent);
		
		String strMsg="";
		// A non-negative reduction is a loss. A negative one takes the increase label and its
		// absolute value, e.g. -1.26 prints "1.3". "#.#" drops a trailing zero, so a reached rate
		// of 0.5 prints "50%".
		if(holder.entry.getReduction()>=0)
		{
			strMsg= mContext.getResources().getString(R.string.weight_decreased)+
					new DecimalFormat("#.#").format(holder.entry.getReduction())+
					mContext.getResources().getString(R.string.kilo_percentage)+ 
					new DecimalFormat("#.#").format(holder.entry.getReachedRate()*100)+"%\n";
		}
		else
		{
			strMsg=mContext.getResources().getString(R.string.weight_increased)+
					new DecimalFormat("#.#").format(Math.abs(holder.entry.getReduction()))+ //取出絕對值,因這裡體重增加的時候,是負值
					mContext.getResources().getString(R.string.kilo_percentage)+ 
					new DecimalFormat("#.#").format(holder.entry.getReachedRate()*100)+"%\n";
		}
		
		holder.tvContent.setText(strMsg);
				
		return convertView;
	}

}
