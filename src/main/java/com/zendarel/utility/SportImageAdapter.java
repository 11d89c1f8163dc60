/*
 * Grid adapter that turns a list of encoded images into square thumbnails sized from a third of
 * the given width. Each thumbnail is stamped with a magnifier overlay through
 * CommonFunction.createWatermarkBitmap. Any failure while building a thumbnail is shown to the
 * user in an alert dialog instead of being thrown.
 */
package com.zendarel.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zendarel.entity.CommonFunction;

import java.util.List;

import tw.com.draveria.R;

public class SportImageAdapter extends BaseAdapter 
{
	private Context mContext;
	private List<byte[]> mListBtImgs;
	private CommonFunction commonfun = new CommonFunction();
	/**
	 * Holds only the bitmap built most recently; each getView call overwrites it.
	 */
	private Bitmap bMap;
	private int width;

	public SportImageAdapter(Context c, List<byte[]> lstBtImgs, int width) 
	{
		mContext = c;
		this.mListBtImgs = lstBtImgs;
		this.width = width;
	}

	public int getCount() 
	{
		return mListBtImgs.size();
	}

	public Object getItem(int posotion) 
	{
		return mListBtImgs.get(posotion);
	}

	public long getItemId(int posotion) 
	{
		return posotion;
	}

	// create a new ImageView for each item referenced by the Adapter
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ImageView imageView;
		if (convertView == null) 
		{
			// if it's not recycled, initialize some attributes
			imageView = new ImageView(mContext);
			// The cell side is width / 3 - 5, so a width of 480 gives a 155 px square.
			imageView.setLayoutParams(new AbsListView.LayoutParams(width / 3
	                - 5, width / 3 - 5));
	        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setPadding(3, 3, 3, 3);
		} else {
			imageView = (ImageView) convertView;
		}
		try 
		{
			byte[] bMapArray = this.mListBtImgs.get(position);
			// The cell side is passed to decodeFile as its size argument.
			bMap = commonfun.decodeFile(bMapArray, width / 3 - 5);
			Drawable d = mContext.getResources()
					.getDrawable(R.drawable.magnifier);
			// The overlay bitmap is rebuilt from the drawable on every call.
			Bitmap watermark = CommonFunction.drawable2Bitmap(d);
	
			bMap = commonfun.createWatermarkBitmap(bMap, watermark);
			
			imageView.setImageBitmap(bMap);
			 
			imageView.setBackgroundResource(R.drawable.imageview_bg_frame);
		} 
		catch (Exception ex) 
		{
			// On failure the recycled or new view is still returned, without a new image being
			// set.
			android.app.AlertDialog.Builder b = new AlertDialog.Builder(mContext);
			b.setMessage(ex.toString());
			b.show();
		} 
		return imageView;
	}
}
