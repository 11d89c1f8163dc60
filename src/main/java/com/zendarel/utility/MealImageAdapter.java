/*
 * Shows meal photos, stored as byte arrays, in a grid. Each photo is decoded to a square cell of
 * width/4-5 pixels and overlaid with a magnifier watermark. In portrait ("N") with fewer than nine
 * photos, position 0 holds a diet_pic placeholder and the photos shift one place right; at nine or
 * more there is no placeholder. Landscape shows the photos only.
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

public class MealImageAdapter extends BaseAdapter {

	private Context mContext;
	private List<byte[]> mListBtImgs;
	private CommonFunction commonfun = new CommonFunction();
	private Bitmap bMap;
	private String LANDSCAPE;
	private int width; 

	public MealImageAdapter(Context c, List<byte[]> listBtImgs, int screenWidth, String LANDSCAPE) {
		mContext = c;
		mListBtImgs = listBtImgs;
		this.width=screenWidth;
		this.LANDSCAPE=LANDSCAPE;
	}

	@Override
	public int getCount() {
		
		// For example, three photos in portrait give four cells, while nine give nine.
		if(LANDSCAPE.equals("N")){
			/*Portrait*/
			if(mListBtImgs.size() < 9)
				return mListBtImgs.size()+1;
			else
				return mListBtImgs.size();
		}else 
			return mListBtImgs.size();
	}

	@Override
	public Object getItem(int posotion) {
		// Uses the raw list index, without the portrait offset that getView applies.
		return mListBtImgs.get(posotion);
	}

	@Override
	public long getItemId(int posotion) {
		return posotion;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(mContext);
			// Cell side is a quarter of the screen width minus 5, e.g. 720 gives 175.
			imageView.setLayoutParams(new AbsListView.LayoutParams(width/4-5,width/4-5));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setPadding(1, 1, 1, 1);		
		} else {
			imageView = (ImageView) convertView;
		}
		if (LANDSCAPE.equals("N")) {
			// Reduces to: nine photos, or any position other than the placeholder at 0.
			if(mListBtImgs.size()==9 || (mListBtImgs.size()!=9 && position != 0)){
				try {
					byte[] bMapArray;
					// With the placeholder present, cell n shows photo n-1.
					if(mListBtImgs.size()!=9)
						bMapArray = mListBtImgs.get(position-1);
					else
						bMapArray = mListBtImgs.get(position);
					
					bMap = commonfun.decodeFile(bMapArray, width/4-5);
					
			        Drawable d = mContext.getResources().getDrawable(R.drawable.magnifier);
			        Bitmap watermark = CommonFunction.drawable2Bitmap(d);
			        
					bMap = commonfun.createWatermarkBitmap(bMap,watermark);
			        
					imageView.setImageBitmap(bMap);
					imageView.setBackgroundResource(R.drawable.imageview_bg_frame);
				} catch (Exception ex) {
					AlertDialog.Builder b = new AlertDialog.Builder(mContext);
					b.setMessage(ex.toString());
					b.show();
				}
			}else {
				// Clears the bitmap so a recycled cell does not keep an old photo behind the
				// placeholder.
				imageView.setImageDrawable(null);
				imageView.setBackgroundResource(R.drawable.diet_pic);
			}
		} else {
			try {
				byte[] bMapArray = mListBtImgs.get(position);
				bMap = commonfun.decodeFile(bMapArray, width/4-5);
				
		        Drawable d = mContext.getResources().getDrawable(R.drawable.magnifier);
		        Bitmap watermark = CommonFunction.drawable2Bitmap(d);
		        
				bMap = commonfun.createWatermarkBitmap(bMap,watermark);
				imageView.setImageBitmap(bMap);
				imageView.setBackgroundResource(R.drawable.imageview_bg_frame);
			} catch (Exception ex) {
				AlertDialog.Builder b = new AlertDialog.Builder(mContext);
				b.setMessage(ex.toString());
				b.show();
			}
		}
		return imageView;
	}
	
}
