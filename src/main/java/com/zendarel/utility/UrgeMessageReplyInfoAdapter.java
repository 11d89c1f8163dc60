/*
 * Fills each row of a list of reply messages with an avatar, the sender name followed by a "say"
 * label, a relative time, and the message text in blue. A row first shows the bundled default
 * picture. For other picture names, a new thread loads the avatar from a saved file, or downloads,
 * saves and records it in the database and then reloads it. The result goes back through
 * showAvatar, which applies it on the UI thread only if the view's tag still names that picture.
 * Recycled row views are reused, and any error while filling a row is shown as a toast.
 */
package com.zendarel.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcelable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.UrgeMessageReplyInfo;

import java.util.List;

import tw.com.draveria.R;

public class UrgeMessageReplyInfoAdapter extends BaseAdapter {
	private Context mContext;

	/**
	 * Items must be UrgeMessageReplyInfo; another Parcelable type makes the cast in getView throw,
	 * which ends in the toast.
	 */
	private List<Parcelable> mListUrgeMessageReplyInfo = null;

	private DatabaseHelper dbHelper;
	private CommonFunction commonfun = new CommonFunction();// 共用區

	public UrgeMessageReplyInfoAdapter(Context mContext,
			List<Parcelable> mListUrgeMessageReplyInfo) {
		this.mContext = mContext;
		this.mListUrgeMessageReplyInfo = mListUrgeMessageReplyInfo;

		// Records which picture names have been saved on the device; background threads started in
		// getView query it and add to it.
		dbHelper = new DatabaseHelper(mContext);
	}

	public int getCount() {
		return mListUrgeMessageReplyInfo.size();
	}

	public Object getItem(int position) {
		return mListUrgeMessageReplyInfo.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/** Shows bm on iv from the loader thread, unless iv has been reused for another picture since. */
	private void showAvatar(final ImageView iv, final String picName, final Bitmap bm) {
		// A recycled row may have been retagged by a later getView call before this runs; the tag
		// check then drops the stale bitmap.
		iv.post(new Runnable() {
			@Override
			public void run() {
				if (picName.equals(iv.getTag()))
					iv.setImageBitmap(bm);
			}
		});
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			UrgeMessageReplyInfo entry = (UrgeMessageReplyInfo) mListUrgeMessageReplyInfo
					.get(position);

			// A new view is inflated only when there is no recycled one; without a holder, every
			// call looks up the child views again.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(R.layout.urge_msgreply_layout,
						null);
			}

			Log.v("position", " loca=other");

			ImageView ivAvatar = (ImageView) convertView.findViewById(R.id.ivAvatar);
			// The default is set before the lookup so a recycled row never keeps showing the
			// previous row's avatar.
			ivAvatar.setImageResource(R.drawable.pic_mug_shot2);

			// 設定頭像
			try {
				String ProfileImgUrl = entry.getProfileImgUrl();
				String picName = ProfileImgUrl.substring(
						ProfileImgUrl.lastIndexOf("/") + 1,
						ProfileImgUrl.length());
				// The tag must be set before the thread starts, because showAvatar compares
				// against it.
				ivAvatar.setTag(picName);
				
				// Names containing "pic_mug_shot" use the bundled picture without any network
				// access.
				if(picName.contains("pic_mug_shot"))
				{
					Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.pic_mug_shot2); // 設定頭像: load預設圖

					ivAvatar.setImageBitmap(bm);
				}
				else
				{
					new Thread(new Runnable(){
						@Override
						public void run() {
							try {
								// Off the UI thread. Cache miss: download, save, record the name, then reload
								// from the saved file so the shown bitmap is the one scaled by loadBitmap.
								if (dbHelper.CheckPicExist(picName) == false) {// 如果圖片檔案尚未存在手機中
									Bitmap bm = commonfun.getBitmapFromURL(ProfileImgUrl);// 取得圖片資訊
									if (bm != null) {
										commonfun.saveBitmap(mContext, picName, bm);// 下載圖片
							
										dbHelper.InsertPic(picName);
							
										bm = commonfun.loadBitmap(mContext, picName, 80);// 導入檔案
							
										showAvatar(ivAvatar, picName, bm); // load一般user圖
									}
								} else // 如果圖片已存在手機中
								{
									Bitmap bm = commonfun.loadBitmap(mContext, picName, 80);// 讀取放置在手機中的圖片

									// The name is recorded but its file could not be loaded, so
									// the picture is downloaded again; the name is not inserted a
									// second time.
									if (bm == null) {// 如果圖片因故遺失
										bm = commonfun.getBitmapFromURL(ProfileImgUrl);
										if (bm != null) {
											commonfun.saveBitmap(mContext, picName, bm);
								
											bm = commonfun.loadBitmap(mContext, picName, 80);// 導入檔案
								
											showAvatar(ivAvatar, picName, bm); // load一般user圖
										}
									}
									else
									{
										showAvatar(ivAvatar, picName, bm); // load一般user圖
									}

								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			} catch (Exception e) {

				e.printStackTrace();
			}

			TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
			tvName.setText(entry.getSenderName()+ " "+ mContext.getResources().getString(R.string.say)
					+ "：");

			TextView tvMinutesAgo = (TextView) convertView
					.findViewById(R.id.tvMinutesAgo);

			String strDate = entry.getCreateDate();

			// 將json時間格式轉換成相對時間
			GetDateTimeUtil gdtu = new GetDateTimeUtil();
			// Turns the JSON date string from the entry into text relative to now.
			strDate = gdtu.compareJsonCurrentTime(strDate, mContext);
			
			tvMinutesAgo.setText("(" + strDate + ")");

			TextView tvContent = (TextView) convertView
					.findViewById(R.id.tvContent);

			// Html.fromHtml interprets any markup in the parsed message together with the
			// surrounding font tag.
			String strMsg = CommonFunction
					.parseMultiLanguageCheerMessage(mContext,entry.getMessage());
			tvContent
					.setText(
							Html.fromHtml("<font color='#4169E1'>" + strMsg
									+ "</font>"), TextView.BufferType.SPANNABLE);

		} catch (Exception ex) {
			// The row is returned only as far as it was filled before the exception.
			Toast.makeText(mContext, ex.getMessage(), 2000).show();
		}
		return convertView;
	}

}
