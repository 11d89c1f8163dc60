/*
 * List adapter for one user's sport records on one date, loaded once in the constructor through
 * DatabaseHelper. Each row shows an icon, the sport name, a duration or step count, remarks and
 * whole-number calories. The row background is a top, middle or bottom style chosen by the row's
 * place in the list. Records not yet uploaded get a not-uploaded asset icon. Uploaded records show
 * their first stored picture, falling back to a generic sport asset when there is none or it fails
 * to decode.
 */
package com.zendarel.utility;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.SportRecord;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.List;

import org.apache.commons.io.IOUtils;

import tw.com.draveria.R;

/**
 * Lists a user's sport records of one date.
 * 
 * @see DatabaseHelper
 * @see SportRecord
 * @see CommonFunction
 * 
 * */
public class SportRecordByDateAdapter extends BaseAdapter 
{
	private boolean SmartWristExist;
	private Context mContext;
	private DatabaseHelper dbHelper;
	private List<SportRecord> sportRecordList;

	private CommonFunction commonfun = new CommonFunction();

	private String date = "";
	private int count = 0;

	/**
	 * Caches a row's child views in the row's tag, so a recycled row skips findViewById.
	 */
	static class ViewHolder 
	{
		ImageView ivSportIcon;
		TextView tvSportItem;
		TextView tvSportRecordId;
		TextView tvRunMinutes;
		TextView tvRemarks;
		TextView tvCalories;
		RelativeLayout rlInnerBg;
		ImageView ivNextArrow;
	}

	public SportRecordByDateAdapter(Context context, String date, String userName) 
	{
		this.mContext = context;
		this.date = date;
		dbHelper = new DatabaseHelper(this.mContext);
		// The records are queried only here; no method in this class reloads them.
		sportRecordList = dbHelper.getSportRecordByDate(dbHelper.getUserIdByUserName(userName), date);
		count = 0;
		SmartWristExist = false;
	}

	@Override
	public int getCount() 
	{
		return sportRecordList.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return sportRecordList.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// Every row reports id 0; getRealPosition maps a record id to its index instead.
		return 0;
	}

	/**
	 * Linear scan for the index of the record with the given id. When no record matches, it
	 * returns the list size, for example 3 for a three-record list.
	 */
	public int getRealPosition(int sportRecordId) 
	{
		int result = 0;
		for (SportRecord sr : sportRecordList) 
		{
			if (sr.getSportRecordId() == sportRecordId) 
			{
				break;
			}
			result = result + 1;
		}
		return result;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		if (convertView == null) 
		{
			LayoutInflater mInflater = LayoutInflater.from(mContext);
			convertView = mInflater.inflate(R.layout.sportrecord_detail, null);
			holder = new ViewHolder();
			holder.tvSportItem = (TextView) convertView.findViewById(R.id.tvSportItem);
			holder.tvRunMinutes = (TextView) convertView.findViewById(R.id.tvRunMinutes);
			holder.tvSportRecordId = (TextView) convertView.findViewById(R.id.tvSportRecordId);

			holder.tvCalories = (TextView) convertView.findViewById(R.id.tvCalories);

			holder.rlInnerBg = (RelativeLayout) convertView.findViewById(R.id.rl_inner_bg);

			holder.ivSportIcon = (ImageView) convertView.findViewById(R.id.ivSportIcon);
			holder.tvRemarks = (TextView) convertView.findViewById(R.id.tvRemarks);
			holder.ivNextArrow = (ImageView) convertView.findViewById(R.id.ivForwardArrow);
			convertView.setTag(holder);
		} 
		else 
		{
			holder = (ViewHolder) convertView.getTag();
		}

		SportRecord sportRecord = (SportRecord) getItem(position);

		// Uses the full record count so the first and last rows get their own backgrounds.
		setBackground(getCount(), holder.rlInnerBg, position);

		String itemid = dbHelper.getItemIdByItemName(sportRecord.getSportTypeName());

		dbHelper.getItemImgByItemId(itemid);

		int serverid = sportRecord.getServerId();
		int updateflag = sportRecord.getUpdateFlag();
		// 0 mean haven't upload
		String itemimg = "img/sport.png";
		// The first picture is loaded into the record before the upload check, from element 0 of
		// the part-1 result.
		sportRecord.setBtImg1(dbHelper.getSportPicturesBySportRecordIdPart1(sportRecord.getSportRecordId())[0]);
		if (serverid == 0 || updateflag == 1) {
			itemimg = "img/not_uploaded.png";
		}

		// The stored picture is used only when it exists and the record does not count as
		// not-uploaded.
		AssetManager am = mContext.getAssets();
		// if sportRecord Img1 is not null
		if (sportRecord.getBtImg1() != null
				&& !itemimg.equals("img/not_uploaded.png")) {
			try {
				byte[] bytes = sportRecord.getBtImg1();
				Bitmap bitmap = commonfun.decodeFile(bytes, 60);
				if (bitmap != null) {
					holder.ivSportIcon.setImageBitmap(bitmap);
				} else {
					// When decoding the stored bytes gives null, the default asset for this record
					// is shown instead.
					BufferedInputStream buf = new BufferedInputStream(
							am.open(itemimg));
					byte[] bytes2 = IOUtils.toByteArray(buf);
					bitmap = commonfun.decodeFile(bytes2, 60);
					holder.ivSportIcon.setImageBitmap(bitmap);
				}
			} catch (Exception e) {
				// Errors are only logged, so the icon keeps whatever a recycled row showed last.
				e.printStackTrace();
			}
		} else {
			try {
				BufferedInputStream buf = new BufferedInputStream(am.open(itemimg));
				byte[] bytes = IOUtils.toByteArray(buf);
				Bitmap bitmap = commonfun.decodeFile(bytes, 60);

				holder.ivSportIcon.setImageBitmap(bitmap);

				buf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		holder.tvSportItem.setText(sportRecord.getRealSportTypeName(mContext));
		holder.tvRemarks.setText(sportRecord.getTextRemark());
		// Reset on every row, because type 420 hides the arrow and recycled views keep that state.
		holder.ivNextArrow.setVisibility(View.VISIBLE);

		// Type code "419" shows the step count in place of minutes.
		if (sportRecord.getSportType().equals("419")) {
			holder.tvRunMinutes.setText(String.valueOf(sportRecord
					.getfootsteps())
					+ mContext.getResources().getString(R.string.step));
		} else if (sportRecord.getSportType().equals("420")) {
			// Type code "420" shows the minutes, puts the step count in the remarks line in place
			// of the text remark, and hides the forward arrow.
			holder.tvRunMinutes.setText(commonfun.parseMinutesToHour(
					mContext, sportRecord.getRunMinutes()));

			holder.ivNextArrow.setVisibility(View.INVISIBLE);

			holder.tvRemarks.setText(sportRecord.getfootsteps()
					+ mContext.getResources().getString(R.string.step));

		} else {
			holder.tvRunMinutes.setText(commonfun.parseMinutesToHour(
					mContext, sportRecord.getRunMinutes()));
		}
		holder.tvSportRecordId.setText(sportRecord.getSportRecordId() + "");

		NumberFormat nf = NumberFormat.getInstance();
		// No fraction digits, so 152.6 calories format as 153, with the locale's grouping for
		// large values.
		nf.setMaximumFractionDigits(0);
		String calories = String.valueOf(nf.format(sportRecord.getCalorie()));

		holder.tvCalories.setText("("
				+ mContext.getResources().getString(R.string.cost) + calories
				+ mContext.getResources().getString(R.string.calorie_unit)
				+ ")");
		return convertView;
	}

	/**
	 * Chooses a background by the row's place. A single row gets the full style, the first row
	 * gets top, the last gets bottom, and the others get middle; with 4 rows, rows 1 and 2 are
	 * middle. With a count of 0 nothing is set.
	 */
	private void setBackground(int count, RelativeLayout rlInnerBg, int position) 
	{
		if (count == 1) 
		{
			rlInnerBg.setBackgroundResource(R.drawable.bg_list);
		} 
		else if (count == 2) 
		{
			if (position == 0) 
			{
				rlInnerBg.setBackgroundResource(R.drawable.bg_list_top);
			} 
			else 
			{
				rlInnerBg.setBackgroundResource(R.drawable.bg_list_down);
			}
		} 
		else if (count > 2) 
		{
			if (position == 0) 
			{
				rlInnerBg.setBackgroundResource(R.drawable.bg_list_top);
			} 
			else if (position == count - 1) 
			{
				rlInnerBg.setBackgroundResource(R.drawable.bg_list_down);
			} 
			else 
			{
				rlInnerBg.setBackgroundResource(R.drawable.bg_list_middle);
			}
		}
	}
}
