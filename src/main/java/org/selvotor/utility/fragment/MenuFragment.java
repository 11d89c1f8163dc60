/*
 * Slides a bar sideways by a fixed distance each time the bar or its status button is tapped. Both
 * views share one click listener that flips `status`; true calls openMenuBtn to animate the bar
 * left by openLength pixels, and false calls closeMenuBtn to animate it right. When each 100 ms
 * animation ends, its listener calls layout() to move the bar by the same distance for real and
 * swaps the button's arrow background. onCreateView must run before any tap, since it finds the
 * views and sets openLength in pixels.
 */
package org.selvotor.utility.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;

import tw.com.draveria.R;

public class MenuFragment extends Fragment
{
	View rootView = null;
	RelativeLayout backtop_bar = null;
	Button backtop_status = null;
	
	/**
	 * Flips before the animation starts, so it is true after an odd number of taps whatever the
	 * bar's position on screen.
	 */
	boolean status = false;
	/**
	 * Starts as 80 dp; each onCreateView sets it to 80 dp converted to pixels.
	 */
	int openLength  = 80;

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.menufragment, container,false);
		backtop_bar = (RelativeLayout)rootView.findViewById(R.id.backtop_bar);
		backtop_bar.setOnClickListener(statusListener);
		backtop_status = (Button)rootView.findViewById(R.id.backtop_status);
		backtop_status.setOnClickListener(statusListener);
		
		// Density scales dp to pixels, e.g. density 1.5 gives (int)(80*1.5) = 120 pixels.
		DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		float scale = metrics.density;
		
		// openLength is given in dp, convert it to pixels
		openLength = (int)(80*scale);
		return rootView;
	}
	
	View.OnClickListener statusListener = new Button.OnClickListener()
	{
		public void onClick(View v)
		{
			status = !status;
			if (status == true)
			{
				openMenuBtn();
			}
			else
			{
				closeMenuBtn();
			}			
		}
	};
	
	private Animation.AnimationListener  openAnimationListener = new Animation.AnimationListener()
	{
		@Override
		public void onAnimationStart(Animation animation)
		{

		}
	
		@Override
		public void onAnimationRepeat(Animation animation)
		{
			
		}

		@Override
		public void onAnimationEnd(Animation animation)
		{
			// The finished animation is replaced by one that moves nothing, so the bar's drawn
			// position comes only from the layout call below.
			TranslateAnimation anim = new TranslateAnimation(0, 0, 0, 0);  
			backtop_bar.setAnimation(anim);  
			  
			int left = backtop_bar.getLeft();  
			int top = backtop_bar.getTop();  
			int width = backtop_bar.getRight();  
			int height = backtop_bar.getBottom();  
			  
			// width and height hold the right and bottom edges, so both horizontal edges shift and
			// the bar keeps its size, e.g. left 0, right 300 with openLength 120 becomes
			// -120..180.
			backtop_bar.layout(left - openLength, top, width - openLength, height);
			backtop_status.setBackgroundResource(R.drawable.backtop_right);
			backtop_status.setOnClickListener(statusListener);
		}
	};
	
	
	private Animation.AnimationListener  closeAnimationListener = new Animation.AnimationListener()
	{
		@Override
		public void onAnimationStart(Animation animation)
		{

		}
	
		@Override
		public void onAnimationRepeat(Animation animation)
		{
			
		}

		@Override
		public void onAnimationEnd(Animation animation)
		{
			TranslateAnimation anim = new TranslateAnimation(0, 0, 0, 0);  
			backtop_bar.setAnimation(anim);  
			  
			int left = backtop_bar.getLeft();  
			int top = backtop_bar.getTop();  
			int width = backtop_bar.getRight();  
			int height = backtop_bar.getBottom();  
			  
			// Mirrors the open case, moving both edges right by openLength, e.g. -120..180 back to
			// 0..300.
			backtop_bar.layout(openLength+left, top, openLength+width, height);
			
			backtop_status.setBackgroundResource(R.drawable.backtop_left);
			backtop_status.setOnClickListener(statusListener);
		}
	};
	

	public void openMenuBtn()
	{
		// The offset runs from 0 to -openLength pixels on x only; the layout in
		// openAnimationListener then fixes the bar where the animation ended.
		Animation amOpen = new TranslateAnimation(0, -1.0f * openLength, 0, 0);
		amOpen.setDuration(100);  
		amOpen.setRepeatCount(0);
		amOpen.setAnimationListener(openAnimationListener); 		
		backtop_bar.startAnimation(amOpen);		
	}
	
	public void closeMenuBtn()
	{
		Animation amClose = new TranslateAnimation(0, openLength, 0, 0);
		amClose.setDuration(100);  
		amClose.setRepeatCount(0);
		amClose.setAnimationListener(closeAnimationListener);
		backtop_bar.startAnimation(amClose);		
	}

}
