/*
 * List adapter showing an array of blood glucose records, one row per record with date, measuring
 * period and glucose value. Rows are recycled through a ViewHolder kept in the view tag, and each
 * row's background is chosen from its place in the list.
 */
package com.zendarel.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.BloodGlucoseData;
import com.zendarel.entity.CommonFunction;

import tw.com.draveria.R;

public class GluListAdapter extends BaseAdapter {
	
	private CommonFunction commonfun = new CommonFunction();
	private String username;
	private Context mContext;
	private DatabaseHelper dbHelper;
	/**
	 * Backing array; its length is the row count, so it must not be null when the list asks for
	 * rows.
	 */
	private BloodGlucoseData[] GLURecordArray;
	
	public GluListAdapter(Context mC, String username, BloodGlucoseData[] gluArray) {
		this.username = username;
		this.mContext = mC;
		this.dbHelper = new DatabaseHelper(mContext);
		this.GLURecordArray = gluArray;
	}

	@Override
	public int getCount() {
		return GLURecordArray.length;
	}

	@Override
	public Object getItem(int arg0) {		
		return GLURecordArray[arg0];
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		// Child views are looked up once per inflated row; a recycled row takes them back from its
		// tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.glu_rl_content, null);
			viewHolder = new ViewHolder();
			viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			viewHolder.tvMeasurePeriod = (TextView) convertView.findViewById(R.id.tvMeasurePeriod);
			viewHolder.tvGLU = (TextView) convertView.findViewById(R.id.tvdglu);
			viewHolder.rl_glu_content = (RelativeLayout) convertView.findViewById(R.id.rl_glu_content);
			convertView.setTag(viewHolder);
		} else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
		
		BloodGlucoseData GLURecord = GLURecordArray[position];
		
		viewHolder.tvDate.setText(GLURecord.getDate());
		viewHolder.tvMeasurePeriod.setText(GLURecord.getMeasurePeriod());
		viewHolder.tvGLU.setText(GLURecord.getGLU());
		// The background is set on every bind, since a recycled row may have been first or last in
		// its earlier position.
		setBackground(this.getCount(), viewHolder.rl_glu_content, position);		
			
		return convertView;
	}
	
	static class ViewHolder {
		TextView tvDate;
		TextView tvMeasurePeriod;
		TextView tvGLU;
		RelativeLayout rl_glu_content;
	}
	
	//判斷背景要用哪一個圖
	private void setBackground(int listSize, RelativeLayout rlInnerBg, int currentPos) {
		// One row takes the single background, and two rows are top then bottom. With three or
		// more, the first is top, the last bottom and the rest middle, e.g. rows 1 to 3 of five.
		// An empty list sets nothing.
		if (listSize == 1) {
			rlInnerBg.setBackgroundResource(R.drawable.bg_list);
		} else if (listSize == 2) {
			if (currentPos == 0) {
				rlInnerBg.setBackgroundResource(R.drawable.bg_list_top);
			} else {
				rlInnerBg.setBackgroundResource(R.drawable.bg_list_down);
			}
		} else if (listSize > 2) {
			if (currentPos == 0) {
				rlInnerBg.setBackgroundResource(R.drawable.bg_list_top);
			} else if (currentPos == listSize - 1) {
				rlInnerBg.setBackgroundResource(R.drawable.bg_list_down);
			} else {
				rlInnerBg.setBackgroundResource(R.drawable.bg_list_middle);
			}
		}
	}
}
