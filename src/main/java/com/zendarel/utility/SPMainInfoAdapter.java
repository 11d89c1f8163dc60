/*
 * Inflates sp_main_item cells and fills them from the SPMainInfo at each position, reusing
 * recycled cells.
 */
package com.zendarel.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendarel.entity.SPMainInfo;

import java.util.List;

import tw.com.draveria.R;

/**
 * Grid cells of the service providers (SP main page): picture, name and service level. The list
 * is kept by reference; the screens read the chosen SPMainInfo back with getItemAtPosition.
 */
public class SPMainInfoAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Shared with the caller: changes to the list show once the caller calls notifyDataSetChanged.
	 */
	private List<SPMainInfo> mListSPMainInfo;

	public SPMainInfoAdapter(Context context, List<SPMainInfo> spMainInfos)
	{
		this.mContext = context;
		this.mListSPMainInfo = spMainInfos;
	}

	public int getCount()
	{
		return mListSPMainInfo.size();
	}

	public Object getItem(int position)
	{
		return this.mListSPMainInfo.get(position);
	}

	public long getItemId(int position)
	{
		// The position doubles as the id, so ids do not follow an entry when the list is
		// reordered.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		SPMainInfo entry = this.mListSPMainInfo.get(position);
		if (convertView == null)
		{
			// Passing parent with false uses its layout params without attaching; the grid adds
			// the cell itself.
			convertView = LayoutInflater.from(this.mContext).inflate(R.layout.sp_main_item, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.ivAvatar)).setImageBitmap(entry.getAvatar());
		((TextView) convertView.findViewById(R.id.tvSPName)).setText(entry.getSPName());
		((TextView) convertView.findViewById(R.id.tvContent)).setText(entry.getContent());
		// A recycled cell has all three views overwritten, so no value from its old entry remains.
		return convertView;
	}
}
