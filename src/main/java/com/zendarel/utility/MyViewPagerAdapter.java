/*
 * Serves a fixed list of views as pages, using each view as its own page key.
 */
package com.zendarel.utility;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager over a list of ready views (the smart band's sport, sleep and heart rate pages), set with
 * getView before the adapter is given to the pager.
 */
public class MyViewPagerAdapter extends PagerAdapter {
	/**
	 * Starts empty, so getCount is 0 until getView hands in the list, which is kept by reference.
	 */
	private ArrayList<View> mViews = new ArrayList<View>();

	public void getView(ArrayList<View> views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViews.get(position);
		// The same pages move to a new adapter when the band's model changes.
		if (view.getParent() instanceof ViewGroup)
			((ViewGroup) view.getParent()).removeView(view);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view leaves the pager but stays in mViews, so the same page can be added again
		// later.
		container.removeView((View) object);
	}
}
