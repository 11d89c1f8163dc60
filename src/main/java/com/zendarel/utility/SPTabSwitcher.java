/*
 * A horizontal tab bar made of a row of equal-width labels drawn over a sliding highlight image.
 * The highlight moves to a tab on a click, on a drag, or through switchtab. Labels come from an
 * xml string array read in onFinishInflate or from setTexts, and onSizeChanged builds the row and
 * highlight from them using the measured size, so the texts must be in place before the first
 * layout. Every move goes through doAnimation. mAnimationListener then fixes the highlight's real
 * position, swaps label colours and clickability, and reports to the listener only when a click or
 * drag started the move.
 */
package com.zendarel.utility;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.com.draveria.R;

public class SPTabSwitcher extends FrameLayout {
	private Context context;
	private String[] texts;
	/**
	 * One label per text. The selected label is white and not clickable, which is how the click
	 * handler and switchtab tell that a tab is already selected.
	 */
	private TextView[] tvs;
	private ImageView iv;
	private static final String tag = "TabSwitcher";
	private LinearLayout layout;
	/**
	 * Resource id of a string array; it stays 0 when the attribute is absent, which
	 * onFinishInflate treats as no xml texts.
	 */
	private int arrayId;
	private OnItemClickLisener onItemClickLisener;
	private int selectedPosition = 0;// 当前按下位置
	private int oldPosition = selectedPosition;// 上一次按下位置
	/**
	 * Width of one tab and of the highlight, set in onSizeChanged as the measured width divided by
	 * the tab count.
	 */
	private int iv_width;
	private LinearLayout.LayoutParams params;
	private boolean isNotifyPositionChanged = false;// 是否需要通知位置发生改变

	/**
	 * 布局xml调用
	 * 
	 * @param context
	 * @param attrs
	 */
	public SPTabSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.i(tag, "TabSwitcher");
		Log.i(tag, "--------------TabSwitcher2---------------------");
		init();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.custom);
		// Reads index 0 of R.styleable.custom, defaulting to 0; the TypedArray is recycled only
		// after this read.
		arrayId = a.getResourceId(0, 0);
		a.recycle();
	}

	/**
	 * 直接new
	 * 
	 * @param context
	 */
	public SPTabSwitcher(Context context) {
		super(context);
		init();
	}

	/**
	 * Shared by both constructors: makes the bar fill the parent's width at content height and
	 * sets the long background that the highlight slides over.
	 */
	private void init() {
		Log.i(tag, "init");
		this.context = getContext();
		FrameLayout.LayoutParams f_params = new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(f_params);
		this.setBackgroundResource(R.drawable.tabswitcher_long);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		Log.i(tag, "onFinishInflate");
		Log.i(tag, "--------------onFinishInflate---------------------");

		// Without an xml array, texts stays empty; setTexts must be called before the first
		// layout.
		if (arrayId != 0) {//xml
			texts = getResources().getStringArray(arrayId);
		} else {
			texts = new String[0];
		}
		tvs = new TextView[texts.length];
	}

	/**
	 * Moves the highlight from code without notifying the listener, because
	 * isNotifyPositionChanged is left false. It does nothing when the tab is already selected. It
	 * reads tvs and iv, so it needs a valid index and a bar that has already been laid out.
	 */
	public void switchtab(int selectedPosition) {
		Log.i(tag, "switchtab");
		this.selectedPosition = selectedPosition;
		if (tvs[this.selectedPosition].isClickable()) {
			doAnimation(oldPosition * iv_width, this.selectedPosition * iv_width);
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Log.i(tag, "onSizeChanged");
		Log.i("tag", "---------------onSizeChanged--------------------");
		// Also fires on every resize: the old highlight and label row are replaced, and the new
		// highlight starts at the selected tab.
		if (selectedPosition > texts.length - 1) {
			// With an empty texts array even position 0 is rejected, since 0 > -1.
			throw new IllegalArgumentException("The selectedPosition can't be > texts.length.");
		}
		removeAllViews();
		layout = new LinearLayout(context);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				getMeasuredHeight());
		// Weight 1 on every label splits the row evenly, so each label lines up with one highlight
		// width.
		params.weight = 1;
		params.gravity = Gravity.CENTER_VERTICAL;
		TextView tv;
		tvs = new TextView[texts.length];
		for (int i = 0; i < texts.length; i++) {
			tv = new TextView(context);
			tv.setTag(i);
			tv.setText(texts[i]);
			tv.setTextSize(16);
			tv.setTextColor(Color.BLACK);
			tv.setGravity(Gravity.CENTER);
			tv.setOnClickListener(listener);
			// Set after setOnClickListener, which itself makes a view clickable, so the selected
			// label really ends up non-clickable.
			if (i == selectedPosition) {
				tv.setClickable(false);
				tv.setTextColor(Color.WHITE);
			} else {
				tv.setClickable(true);
				tv.setTextColor(Color.BLACK);
			}
			tvs[i] = tv;
			layout.addView(tv, params);
		}

		// The highlight is placed directly at the selected tab, so the animation baseline is reset
		// to match it.
		oldPosition = selectedPosition;
		// Integer division: for example, 481 px over 3 tabs gives 160, leaving 1 px at the right
		// edge.
		iv_width = getMeasuredWidth() / texts.length;

		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(iv_width, getMeasuredHeight());
		// For example, tab 2 with 160 px tabs starts at margin 320.
		p.leftMargin = selectedPosition * iv_width;

		iv = new ImageView(context);
		iv.setBackgroundResource(R.drawable.tabswitcher_short);
		iv.setOnTouchListener(touchListener);
		iv.setClickable(true);
		this.addView(iv, p);
		// The row is added after the highlight, so it draws on top. A touch on the non-clickable
		// selected label is not taken by it and reaches the highlight beneath, which is what lets
		// the highlight be dragged.
		this.addView(layout, params);
	}
	
	/**
	 * The translation is relative to the highlight's laid-out spot at the old tab. For example,
	 * going from tab 0 to tab 2 with 160 px tabs translates 0 to 320.
	 */
	OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.i(tag, "OnClickListener");
			selectedPosition = (Integer) v.getTag();
			if (tvs[selectedPosition].isClickable()) {
				isNotifyPositionChanged = true;
				doAnimation(0, (selectedPosition - oldPosition) * iv_width);
			}
		}
	};

	private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			Log.i("AnimationListenerStart01", "getLeft=" + iv.getLeft());
			Log.i("AnimationListenerStart01", "getRight=" + iv.getRight());
			Log.i("AnimationListenerStart02", "getLeft=" + iv.getLeft());
			Log.i("AnimationListenerStart02", "getRight=" + iv.getRight());
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			Log.i("AnimationListenerEnd01", "getLeft=" + iv.getLeft());
			Log.i("AnimationListenerEnd01", "getRight=" + iv.getRight());
			// A TranslateAnimation only moves the drawing, so the real layout is set here to where
			// the animation ended, and the margin too, so that a later layout pass keeps it there.
			iv.layout(selectedPosition * iv_width, iv.getTop(),
					(selectedPosition + 1) * iv_width, iv.getBottom());
			((FrameLayout.LayoutParams) iv.getLayoutParams()).leftMargin = selectedPosition * iv_width;
			Log.i("AnimationListenerEnd02", "getLeft=" + iv.getLeft());
			Log.i("AnimationListenerEnd02", "getRight=" + iv.getRight());

			// Skipped when the highlight lands back on its own tab, for example after a short
			// drag, so nothing is recoloured or reported.
			if (oldPosition != selectedPosition) {
				tvs[oldPosition].setClickable(true);
				tvs[oldPosition].setTextColor(Color.BLACK);

				tvs[selectedPosition].setClickable(false);
				tvs[selectedPosition].setTextColor(Color.WHITE);
				oldPosition = selectedPosition;
				// The flag is cleared only here, after a report.
				if (onItemClickLisener != null && isNotifyPositionChanged) {
					onItemClickLisener.onItemClickLisener(iv, selectedPosition);
					isNotifyPositionChanged = false;
				}
			}
		}
	};

	/**
	 * Returns false so the highlight's own touch handling still runs; because the highlight is
	 * clickable, that handling claims the gesture and MOVE and UP still arrive here.
	 */
	OnTouchListener touchListener = new OnTouchListener() {
		// temp[0] keeps the finger's offset inside the highlight between touch events.
		int[] temp = new int[] { 0, 0 };

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Log.i(tag, "touchListener");
			int eid = event.getAction();
			switch (eid) {
			case MotionEvent.ACTION_DOWN:
				temp[0] = (int) event.getRawX() - getLeft() - v.getLeft();
				break;
			case MotionEvent.ACTION_MOVE:
				// The new left edge keeps the same finger offset: an offset of 40 at raw x 300
				// gives left 260.
				int l = (int) event.getRawX() - temp[0];
				int r = l + iv_width;
				int t = 0;
				int b = t + iv.getHeight();
				// Clamps the highlight inside the bar, so a left edge of -20 becomes 0 with the
				// right edge at one tab width.
				if (l < 0) {
					l = 0;
					r = l + iv_width;
				}
				if (r > getMeasuredWidth()) {
					r = getMeasuredWidth();
					l = r - iv_width;
				}
				iv.layout(l, t, r, b);
				break;
			case MotionEvent.ACTION_UP:
				// Snaps to the nearest tab, then animates only the remaining gap, because
				// iv.layout has already moved the highlight. For example, left 290 snaps to tab 2
				// at 320 and translates 0 to 30.
				setBestPosition();
				isNotifyPositionChanged = true;
				doAnimation(0, selectedPosition * iv_width - iv.getLeft());
				break;
			default:
				break;
			}
			return false;
		}
	};

	/**
	 * Runs a 200 ms linear horizontal translation. fromX and toX are offsets from the current
	 * layout position, and the end listener commits the final place.
	 */
	private void doAnimation(int fromX, int toX) {
		Log.i(tag, "doAnimation");
		Log.i("doAnimation", "oldPosition=" + oldPosition);
		Log.i("doAnimation", "selectedPosition=" + selectedPosition);
		Log.i("doAnimation", "getLeft=" + iv.getLeft());
		Log.i("doAnimation", "getTop=" + iv.getTop());
		Log.i("doAnimation", "getRight=" + iv.getRight());
		Log.i("doAnimation", "getBottom=" + iv.getBottom());
		Log.i("doAnimation", "fromX=" + fromX);
		Log.i("doAnimation", "toX=" + toX);
		TranslateAnimation anim = new TranslateAnimation(fromX, toX, 0, 0);
		anim.setInterpolator(new LinearInterpolator());
		anim.setDuration(200);
		anim.setAnimationListener(mAnimationListener);
		iv.startAnimation(anim);
	}

	public void setOnItemClickLisener(OnItemClickLisener onItemClickLisener) {
		this.onItemClickLisener = onItemClickLisener;
	}

	/**
	 * Receives the highlight view and the newly selected index.
	 */
	public static interface OnItemClickLisener {
		void onItemClickLisener(View v, int position);
	}

	/**
	 * Only stores the array. Labels are rebuilt on the next onSizeChanged, and a view created with
	 * new gets texts only from here because onFinishInflate does not run for it.
	 */
	public void setTexts(String[] texts) {
		Log.i(tag, "setTexts");
		this.texts = texts;
	}

	private void setBestPosition() {
		Log.i(tag, "setBestPosition");
		// Picks the tab nearest the highlight's left edge: left 250 with 160 px tabs gives
		// round(1.5625), which is 2.
		selectedPosition = Math.round(1.0f * iv.getLeft() / iv_width);
	}
}
