/*
 * Feeds an AdapterView from an array of WeightRecord objects, building one row per record from the
 * wgt_rl_content layout. Each record value arrives as a String and is parsed with Float.parseFloat
 * for display with one decimal place. The constructor reads the user's height once. getView
 * queries the database for the baseline and target records on every row, so each row costs
 * database calls. getView also derives fat mass, metabolic power and protein from each record, and
 * setBackground picks a top, middle, bottom or single-row background by position.
 */
package com.zendarel.utility;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendarel.dao.DatabaseHelper;
import com.zendarel.entity.CommonFunction;
import com.zendarel.entity.WeightRecord;

import java.text.DecimalFormat;

import tw.com.draveria.R;

public class WgtListAdapter extends BaseAdapter {
	private WeightRecord[] WeightRecordArray;
	private CommonFunction commonfun = new CommonFunction();
	private Context mContext;
	private DatabaseHelper dbHelper;
	/**
	 * strNowHeight is the height string used for BMI; username keys the baseline lookups in
	 * getView.
	 */
	private String strNowHeight, username;

	public WgtListAdapter(Context context, String userName, WeightRecord[] dataList) {		
		this.username = userName;
		this.mContext = context;
		dbHelper = new DatabaseHelper(mContext);
		WeightRecordArray = dataList;
		// Height is read only once here, so a height change made after construction does not reach
		// the BMI column until a new adapter is built.
		strNowHeight = dbHelper.getUserHeight(userName);
	}

	/**
	 * Counts the array given at construction; the adapter never replaces it.
	 */
	public int getCount() {
		return WeightRecordArray.length;
	}

	public Object getItem(int position) {
		return WeightRecordArray[position];
	}

	/**
	 * Every row reports id 0, so item ids cannot tell rows apart.
	 */
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated only when no recycled view is supplied; a reused view brings back
		// its ViewHolder through getTag, which skips the findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.wgt_rl_content, null);
			viewHolder = new ViewHolder();
			viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			viewHolder.tvBMI = (TextView) convertView.findViewById(R.id.tvBMI);
			viewHolder.tvWeight = (TextView) convertView.findViewById(R.id.tvWeight);
			viewHolder.tvBodyFat = (TextView) convertView.findViewById(R.id.tvBodyFat);
			viewHolder.tvDiff = (TextView) convertView.findViewById(R.id.tvDiff);
			viewHolder.rl_wgt_content = (RelativeLayout) convertView.findViewById(R.id.rl_wgt_content);
			viewHolder.tvWater = (TextView) convertView.findViewById(R.id.tvWater);
			viewHolder.tvMuscle = (TextView) convertView.findViewById(R.id.tvMuscle);
			viewHolder.tvBone = (TextView) convertView.findViewById(R.id.tvBone);
			viewHolder.tvBMR = (TextView) convertView.findViewById(R.id.tvBMR);
			// The tag is set before the last four lookups, but the same holder object is stored,
			// so the fields filled afterwards are still seen on reuse.
			convertView.setTag(viewHolder);	
			
			viewHolder.tvVisceralFat = (TextView) convertView.findViewById(R.id.tvVfat);
			viewHolder.tvProtein = (TextView) convertView.findViewById(R.id.tvProtein);
			viewHolder.tvFatMass = (TextView) convertView.findViewById(R.id.tvFatMass);
			viewHolder.tvMetabolismPower = (TextView) convertView.findViewById(R.id.tvMetabolismPower);
			
			
		}
		else
			viewHolder = (ViewHolder)convertView.getTag();	
		
		WeightRecord mWeightRecord = WeightRecordArray[position];		
    				
		// A date with more than two colon-separated parts is cut after the second part, so a value
		// ending in 12:30:45 is shown ending in 12:30.
		if (mWeightRecord.getDate().split(":").length > 2)
			viewHolder.tvDate.setText(mWeightRecord.getDate().split(":")[0] + ":" + mWeightRecord.getDate().split(":")[1]);
		else
			viewHolder.tvDate.setText(mWeightRecord.getDate());
		
		// A stored height of "0" blanks the BMI column instead of computing BMI from a zero
		// height.
		if (strNowHeight.equals("0"))
			viewHolder.tvBMI.setText("");
		else
			viewHolder.tvBMI.setText(String.format("%3.1f", commonfun.getBMI(strNowHeight, mWeightRecord.getWeight())));
		
		viewHolder.tvWeight.setText(String.format("%3.1f", Float.parseFloat(mWeightRecord.getWeight())));
		viewHolder.tvBodyFat.setText(String.format("%3.1f", Float.parseFloat(mWeightRecord.getBodyFat())));
		
		// Fat mass
		float fatmass = (Float.parseFloat(mWeightRecord.getWeight()) * Float.parseFloat(mWeightRecord.getBodyFat())) / 100;
		// Body fat is treated as a percentage, so a weight of 70 at body fat 20 gives 70 * 20 /
		// 100 = 14.0.
		viewHolder.tvFatMass.setText(String.format("%3.1f", fatmass));
		
		// Difference from the starting weight
		String strTarget = mWeightRecord.getWeight();
		// The first element of the "B" record is the baseline weight subtracted from this record's
		// weight.
		String[] WeightBegin = dbHelper.getBasicWwightRecord(username, "B");
		// The "#.#" pattern rounds to one decimal and drops a trailing zero, so 71.5 - 70 gives
		// "1.5" but 72 - 70 gives "2", which the check below pads to "2.0". A tiny loss such as
		// -0.04 formats as "-0" and becomes "-0.0".
		String strDiffTemp = new DecimalFormat("#.#").format(Float.valueOf(strTarget) - Float.valueOf(WeightBegin[0]));
		String strTemp;
		if(strDiffTemp.indexOf('.') == -1)
			strDiffTemp = strDiffTemp + ".0";
		
		// A difference is shown only when the first element of the "T" record is not "0";
		// otherwise the column stays empty.
		if (!dbHelper.getBasicWwightRecord(username, "T")[0].equals("0")) {
			// A weight of "0" marks an unmeasured record and shows the fixed blue label instead of
			// a difference.
			if (strTarget.equals("0"))
				strTemp = "<font color='#4169E1'>未測量</font>";
			else if (strDiffTemp.equals("0.0") || strDiffTemp.equals("-0.0"))
				strTemp = "<font color='#4169E1'>(0)</font>";
			else {
				// The sign test uses the raw float difference. A gain that rounds to "0.0" has
				// already been handled above, so from here a gain is shown red with a plus sign
				// and a loss blue with the formatter's own minus sign.
				if (Float.valueOf(strTarget) - Float.valueOf(WeightBegin[0]) >= 0)
					strTemp = "<font color='#ff4241'>(+" + strDiffTemp + ")</font>"; 
				else
					strTemp = "<font color='#4169E1'>(" + strDiffTemp + ")</font>"; 
			}			
		}
		else
			strTemp = "";
		
		// Html.fromHtml turns the font tags into colored spans, and an empty string clears the
		// field.
		viewHolder.tvDiff.setText(Html.fromHtml(strTemp), TextView.BufferType.SPANNABLE);
		
		setBackground(getCount(), viewHolder.rl_wgt_content, position);
	
		viewHolder.tvWater.setText(String.format("%3.1f", Float.parseFloat(mWeightRecord.getWater())));
		viewHolder.tvMuscle.setText(String.format("%3.1f", Float.parseFloat(mWeightRecord.getMuscle())));
		viewHolder.tvBone.setText(String.format("%3.1f", Float.parseFloat(mWeightRecord.getBone())));
		// Basal metabolism is shown as the raw string, without the one-decimal formatting the
		// other fields get.
		viewHolder.tvBMR.setText(mWeightRecord.getBasalMetabolism());
		
		// Requiring a positive weight keeps the division from producing Infinity or NaN on an
		// unmeasured record; for example, 1400 / 70 shows 20.0.
		if (Float.parseFloat(mWeightRecord.getWeight()) > 0)
		{
			// Metabolic power
			float metabolismPower = Float.parseFloat(mWeightRecord.getBasalMetabolism()) /
					Float.parseFloat(mWeightRecord.getWeight());	
			viewHolder.tvMetabolismPower.setText(String.format("%3.1f", metabolismPower));
		}
		else
			viewHolder.tvMetabolismPower.setText("");
		
		viewHolder.tvVisceralFat.setText(String.format("%3.1f", Float.parseFloat(mWeightRecord.getVisceralFatLevel())));
		
		// Protein
		float fprotein = (Float.parseFloat(mWeightRecord.getMuscle()) - (Float.parseFloat(mWeightRecord.getWeight()) * (Float.parseFloat(mWeightRecord.getWater()) / 100F)))
				/ Float.parseFloat(mWeightRecord.getWeight()) * 100F;
		// Protein is computed as (muscle - weight * water / 100) / weight * 100. With weight 70,
		// water 55 and muscle 50, that is (50 - 38.5) / 70 * 100, about 16.4. Results at or below
		// zero, and NaN such as 0/0 from an all-zero record, show 0.0.
		if (fprotein <= 0 || Float.isNaN(fprotein))
			fprotein = 0;
		
		// The cap also catches the positive infinity produced by a zero weight with nonzero
		// muscle, so such a row shows 97.4.
		if (fprotein >= 97.4)
			fprotein = (float) 97.4;
		
		viewHolder.tvProtein.setText(String.format("%3.1f", fprotein));
			
		return convertView;
	}
	
	/**
	 * Chooses the row background from list size and position. A single row gets bg_list, two rows
	 * get top and down, and longer lists get top, middle and down. A count of 0 sets no
	 * background.
	 */
	private void setBackground(int count, RelativeLayout rlInnerBg, int position) {
		if (count == 1) {
			rlInnerBg.setBackgroundResource(R.drawable.bg_list);
		}
		else if (count == 2) {
			if (position == 0)
				rlInnerBg.setBackgroundResource(R.drawable.bg_list_top);
			else
				rlInnerBg.setBackgroundResource(R.drawable.bg_list_down);
		}
		else if (count > 2) {
			if (position == 0)
				rlInnerBg.setBackgroundResource(R.drawable.bg_list_top);
			else if (position == (count-1))
				rlInnerBg.setBackgroundResource(R.drawable.bg_list_down);
			else
				rlInnerBg.setBackgroundResource(R.drawable.bg_list_middle);
		}
	}
	 
	static class ViewHolder {
		TextView tvDate;
		TextView tvBMI;
		TextView tvWeight;
		TextView tvBodyFat;
		TextView tvDiff;
		RelativeLayout rl_wgt_content;
		TextView tvWater;
		TextView tvMuscle;
		TextView tvBone;
		TextView tvBMR;
		
		TextView tvVisceralFat;	//Visceral Fat Level
		TextView tvProtein;		//Protein
		TextView tvFatMass;		//Fat Mass
		TextView tvMetabolismPower;	//Metabolism power
	}
}
