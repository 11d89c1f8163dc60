/*
 * Supplies the rows of a heart-rate history list from a list of record entities. Each row is
 * inflated from a layout looked up by name, and its child views are cached in a ViewHolder kept in
 * the view's tag, so recycled rows skip the lookups. getView fills in time, heart rate, vitality
 * age, stress and a 1–5 mood bucket, and stripes rows by position parity. The edit icon shows
 * whether the record has a memo. Listeners given to setEvent and setListItemEvent are attached as
 * rows are drawn, with the row's record stored as the clicked panel's tag so a listener can read
 * it back.
 */
package com.meldarix.ecgbox.ui;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldarix.ecgbox.database.ECGHRRecordDataEntity;
import com.meldarix.ecgbox.helper.Helper;

import java.util.ArrayList;

public class HeartRhythmHistoryAdapter extends BaseAdapter {
	private Context mContext = null;
	/**
	 * The constructor stores the caller's list as given, not a copy; getView reads it on every
	 * call.
	 */
	private ArrayList<ECGHRRecordDataEntity> mList;
	/**
	 * Tap handler for the right panel of each row; it reads the record from the panel's tag.
	 */
	private View.OnClickListener onEditEvent = null;
	/**
	 * Tap handler for the left panel; it is attached only when that panel is clickable.
	 */
	private View.OnClickListener onListItemEvent = null;

	public HeartRhythmHistoryAdapter(Context context, ArrayList<ECGHRRecordDataEntity> list) { // 建構子
		mContext = context;
		mList = list;
	}

	/**
	 * Only rows drawn after this call get the listener.
	 */
	public void setEvent(View.OnClickListener event) {
		onEditEvent = event;
	}

	public void setListItemEvent(View.OnClickListener event) {
		onListItemEvent = event;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is never asked for a position.
		return (mList != null) ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Positions outside the list throw from ArrayList.get.
		return (mList != null) ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) { // convertView為空時創造新布局
			LayoutInflater mInflater = LayoutInflater.from(mContext);
			// The layout is resolved by resource name at runtime, so a layout with exactly this
			// name must exist in the package.
			convertView = mInflater.inflate(Helper.R.getIdByName(mContext, "layout", "ecg_listitem_heart_rhythm_history"), null);
			holder = new ViewHolder();
			// 初始化主要元件
			holder.tv_record_time = (TextView) convertView.findViewById(getIdByName("tv_record_time"));
			holder.tv_HR = (TextView) convertView.findViewById(getIdByName("tv_HR"));
			holder.tv_VA = (TextView) convertView.findViewById(getIdByName("tv_VA"));
			holder.tv_stress = (TextView) convertView.findViewById(getIdByName("tv_stress"));
			holder.tv_mood = (TextView) convertView.findViewById(getIdByName("tv_mood"));
			holder.iv_stress = (ImageView) convertView.findViewById(getIdByName("iv_stress"));
			holder.iv_mood = (ImageView) convertView.findViewById(getIdByName("iv_mood"));
			holder.iv_edit = (ImageView) convertView.findViewById(getIdByName("iv_edit"));
			holder.lnleft = (LinearLayout) convertView.findViewById(getIdByName("linear_left"));
			holder.lnright = (LinearLayout) convertView.findViewById(getIdByName("linear_right"));
			// Storing the holder lets the else branch reuse the child views of a recycled row
			// without searching again.
			convertView.setTag(holder);
		}
		else { // convertView不為空則取出holder
			holder = (ViewHolder) convertView.getTag();
		}
		ECGHRRecordDataEntity data = mList.get(position);
		// 依序給定listitem的資料內容
		if ((position % 2) == 0) {
			// Even positions (0, 2, 4…) get bg1 on the left and bg2 on the right; odd positions
			// get bg3 and bg1, which produces alternating stripes.
			holder.lnleft.setBackgroundColor(getColorByName("ecg_history_list_bg1"));
			holder.lnright.setBackgroundColor(getColorByName("ecg_history_list_bg2"));
		}
		else {
			holder.lnleft.setBackgroundColor(getColorByName("ecg_history_list_bg3"));
			holder.lnright.setBackgroundColor(getColorByName("ecg_history_list_bg1"));
		}
		holder.tv_record_time.setText(data.getRecordTimeHistory());
		holder.tv_HR.setText(data.getHeartbeat() + "");
		holder.tv_VA.setText(data.getVitalityAge() + "");
		holder.tv_stress.setText(data.getPressure() + "");
		// The emotion index is shown as a bucket: 0–20 gives "1", 21–40 "2", 41–60 "3", 61–80 "4",
		// above 80 "5"; for example, 55 shows "3". A negative index matches no branch and leaves
		// the text unchanged.
		int moodValue = data.getEmoIndex();
		if (moodValue >= 0 && moodValue <= 20) {
			holder.tv_mood.setText("1");
		}
		if (moodValue > 20 && moodValue <= 40) {
			holder.tv_mood.setText("2");
		}
		if (moodValue > 40 && moodValue <= 60) {
			holder.tv_mood.setText("3");
		}
		if (moodValue > 60 && moodValue <= 80) {
			holder.tv_mood.setText("4");
		}
		if (moodValue > 80) {
			holder.tv_mood.setText("5");
		}

		// A null, empty or whitespace-only memo selects the "off" edit icon. Any other memo
		// selects the "on" icon.
		if (data.getMemo() == null || data.getMemo() == "" || data.getMemo().trim().equals("")) {
			holder.iv_edit.setBackgroundResource(Helper.R.getIdByName(mContext, "drawable", "ecg_off_edit_btn"));
		}
		else {
			holder.iv_edit.setBackgroundResource(Helper.R.getIdByName(mContext, "drawable", "ecg_on_edit_btn"));
		}

		if (onEditEvent != null) {
			// The record goes into the tag so the shared listener can tell which row was tapped.
			holder.lnright.setTag(data);
			holder.lnright.setOnClickListener(onEditEvent);
		}
		if (onListItemEvent != null && holder.lnleft.isClickable() == true) {
			holder.lnleft.setTag(data);
			holder.lnleft.setOnClickListener(onListItemEvent);
		}

		// Both icons are chosen by Helper.R from the raw index values, not from the 1–5 bucket.
		holder.iv_mood.setImageResource(Helper.R.getMoodId(mContext, data.getEmoIndex()));
		holder.iv_stress.setImageResource(Helper.R.getStressId(mContext, data.getPressure()));

		return convertView;
	}

	/**
	 * Holds one row's child views so they are looked up once per inflated view.
	 */
	public class ViewHolder { // listitem空間物件
		TextView tv_record_time, tv_HR, tv_VA, tv_stress, tv_mood;
		ImageView iv_stress, iv_mood, iv_edit;
		LinearLayout lnleft, lnright;
	}

	/**
	 * Resolves a view id by its resource name.
	 */
	private int getIdByName(String name) {
		return Helper.R.getId(mContext, name);
	}

	@SuppressWarnings("deprecation")
	private int getColorByName(String name) {
		// From API 23 the color goes through ContextCompat; older releases use the deprecated
		// Resources.getColor, both given an id resolved by name.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return ContextCompat.getColor(mContext, Helper.R.getColorId(mContext, name));
		}
		else {
			return mContext.getResources().getColor(Helper.R.getColorId(mContext, name));
		}
	}
}
