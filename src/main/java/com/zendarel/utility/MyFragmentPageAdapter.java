/*
 * Pages through a list of fragments that can be replaced; the count is zero until setFragment is
 * called.
 */
package com.zendarel.utility;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class MyFragmentPageAdapter extends FragmentPagerAdapter {
	
	public MyFragmentPageAdapter(FragmentManager fm) {
		super(fm);
	}

	private ArrayList<Fragment> all_views = new ArrayList<>();
	
	@Override
	public int getCount() {
		return all_views.size();
	}
	
	public void setFragment(ArrayList<Fragment> list_view){
		// Keeps the given list itself, so later changes to it are seen by the adapter.
		all_views = list_view;
	}

	@Override
	public Fragment getItem(int position) {
		
		// Returns the fragment stored at that page position.
		return all_views.get(position);
	}

}
