/*
 * List adapter that shows an array of blood pressure records, one row per record. Each row has the
 * date, systolic, diastolic and pulse text and a flag icon. getView reuses recycled rows through a
 * ViewHolder stored in the row's tag and fills it from the record at that position. It then picks
 * a top, middle, bottom or single background from the row's place in the list.
 */
package com.zendarel.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.BloodPressureData;
import com.zendarel.entity.CommonFunction;

import tw.com.draveria.R;

public class BpListAdapter extends BaseAdapter {
	
	private CommonFunction commonfun = new CommonFunction();
	private String username;
	private Context mContext;
	private DatabaseHelper dbHelper;
	/**
	 * Backing array; its length is the row count, so it must not be null.
	 */
	private BloodPressureData[] BPRecordArray;
	
	public BpListAdapter(Context mC, String username, BloodPressureData[] bpArray) {
		this.username = username;
		this.mContext = mC;
		this.dbHelper = new DatabaseHelper(mContext);
		this.BPRecordArray = bpArray;
	}

	@Override
	public int getCount() {
		return BPRecordArray.length;
	}

	@Override
	public Object getItem(int arg0) {		
		return BPRecordArray[arg0];
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0, so ids cannot tell records apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		// Child views are looked up only when a row is first inflated; later calls read them back
		// from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.bp_rl_content, null);
			viewHolder = new ViewHolder();
			viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			viewHolder.tvSBP = (TextView) convertView.findViewById(R.id.tvsbp);
			viewHolder.tvDBP = (TextView) convertView.findViewById(R.id.tvdbp);
			viewHolder.tvPulse = (TextView) convertView.findViewById(R.id.tvPulse);
			viewHolder.rl_bp_content = (RelativeLayout) convertView.findViewById(R.id.rl_bp_content);
			viewHolder.ivIrFlag = (ImageView) convertView.findViewById(R.id.imageViewIrFlag);
			convertView.setTag(viewHolder);
		} else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
		
		BloodPressureData BPRecord = BPRecordArray[position];
		
		viewHolder.tvDate.setText(BPRecord.getDate());
		viewHolder.tvSBP.setText(BPRecord.getSBP());
		viewHolder.tvDBP.setText(BPRecord.getDBP());
		viewHolder.tvPulse.setText(BPRecord.getPulse());
		setBackground(this.getCount(), viewHolder.rl_bp_content, position);
		
		// The icon shows only when the flag equals 1; INVISIBLE keeps its space in the layout.
		if (BPRecord.getIRPDFlag() == 1) {
			viewHolder.ivIrFlag.setVisibility(View.VISIBLE);
		} else {
			viewHolder.ivIrFlag.setVisibility(View.INVISIBLE);
		}
			
		return convertView;
	}
	
	static class ViewHolder {
		TextView tvDate;
		TextView tvSBP;
		TextView tvDBP;
		TextView tvPulse;
		RelativeLayout rl_bp_content;
		ImageView ivIrFlag;
	}
	
	//判斷背景要用哪一個圖
	private void setBackground(int listSize, RelativeLayout rlInnerBg, int currentPos) {
		// A single row gets the single-row background, and with two rows position 0 is top and the
		// other bottom. With more, e.g. five rows, position 0 is top, 4 is bottom and 1 to 3 are
		// middle. A size of 0 sets nothing.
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
