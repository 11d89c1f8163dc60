/*
 * List adapter that shows each SPViewSuggestionInfo as one row with an avatar, a fixed title, the
 * abstract text and the transaction date. Rows alternate between a dark and a light background by
 * index. Recycled rows are reused without a holder, so every getView call looks up its child views
 * again.
 */
package com.zendarel.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendarel.entity.SPViewSuggestionInfo;

import java.util.List;

import tw.com.draveria.R;

public class SPViewSuggestionAdapter extends BaseAdapter {
	private Context mContext;
	private List<SPViewSuggestionInfo> mListSPViewSuggestionInfo;

	public SPViewSuggestionAdapter(Context context, List<SPViewSuggestionInfo> abstracts) 
	{
		this.mContext = context;
		// Keeps the given list itself, so the adapter reflects whatever the caller later puts in
		// it.
		this.mListSPViewSuggestionInfo = abstracts;
	}

	public int getCount() 
	{
		return mListSPViewSuggestionInfo.size();
	}

	public Object getItem(int position) 
	{
		return this.mListSPViewSuggestionInfo.get(position);
	}

	public long getItemId(int position) 
	{
		// The row index doubles as the row id.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) 
	{
		SPViewSuggestionInfo entry = this.mListSPViewSuggestionInfo.get(position);
		if (convertView == null) 
		{
			convertView = LayoutInflater.from(this.mContext).inflate(R.layout.sp_viewsuggestion_layout, null);
		}
		// Set on every call, because a recycled view keeps the background of its last row; row 0
		// is dark and row 1 is light.
		if (position % 2 == 0) 
		{
			convertView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_70x540_dark));
		} 
		else 
		{
			convertView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_70x540));
		}

		ImageView ivAvatar = (ImageView) convertView.findViewById(R.id.ivAvatar);
		ivAvatar.setImageBitmap(entry.getAvatar());

		TextView tvSPName = (TextView) convertView.findViewById(R.id.tvSPName);
		// The title is two string resources joined by a space and does not depend on the entry.
		tvSPName.setText(this.mContext.getResources().getString(R.string.app_name) + " " + this.mContext.getResources().getString(R.string.company_reminds_you));

		TextView tvContent = (TextView) convertView
				.findViewById(R.id.tvContent);
		tvContent.setText(entry.getAbstract());

		TextView tvDate = (TextView) convertView
				.findViewById(R.id.tvDate);
		tvDate.setText(entry.getTxDate());

		return convertView;
	}
}
