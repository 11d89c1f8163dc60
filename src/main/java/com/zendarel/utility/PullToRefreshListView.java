/*
 * Adds a header row built in code (progress bar, status text, last-update time) and drives it from
 * touch events. A pull starts only when the list's first row is visible, and the label follows the
 * drag. Release or a tap on the header enters the refreshing state, and further pulls and taps are
 * ignored until onRefreshComplete.
 */
package com.zendarel.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import tw.com.draveria.R;

/**
 * ListView with a refresh header: pulling the list down from its top past the header's height, or
 * tapping the header, calls the OnRefreshListener; the screen ends it with onRefreshComplete.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener mOnRefreshListener;
	private final LinearLayout mHeader;
	private final ProgressBar mProgress;
	private final TextView mText;
	private final TextView mUpdatedAt;
	/**
	 * True from refresh until onRefreshComplete; blocks new pulls and repeated taps.
	 */
	private boolean mRefreshing;
	/**
	 * -1 means no pull is being tracked; otherwise it holds the Y of an ACTION_DOWN that began at
	 * the top of the list.
	 */
	private float mDownY = -1;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mHeader = new LinearLayout(context);
		mHeader.setId(R.id.pull_to_refresh_header);
		mHeader.setOrientation(LinearLayout.VERTICAL);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setPadding(0, 10, 0, 10);
		mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mProgress.setId(R.id.pull_to_refresh_progress);
		mProgress.setVisibility(View.GONE);
		mText = new TextView(context);
		mText.setId(R.id.pull_to_refresh_text);
		mUpdatedAt = new TextView(context);
		mUpdatedAt.setId(R.id.pull_to_refresh_updated_at);
		mUpdatedAt.setVisibility(View.GONE);
		mHeader.addView(mProgress);
		mHeader.addView(mText);
		mHeader.addView(mUpdatedAt);
		mHeader.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				refresh();
			}
		});
		// Not selectable as a list item, so only its own click listener reacts to taps.
		addHeaderView(mHeader, null, false);
		showState(R.string.pull_to_refresh_tap_label);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	/** Ends the refresh the listener started and notes the time of it. */
	public void onRefreshComplete() {
		mRefreshing = false;
		mProgress.setVisibility(View.GONE);
		mUpdatedAt.setText(getResources().getString(R.string.pull_to_refresh_last_update)
				+ " " + new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date()));
		mUpdatedAt.setVisibility(View.VISIBLE);
		showState(R.string.pull_to_refresh_tap_label);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mRefreshing) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Only a touch that starts while position 0, the header, is on screen can become a
				// pull.
				mDownY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mDownY >= 0)
					showState(pulledFarEnough(event) ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture never refreshes, however far it was pulled.
				boolean release = mDownY >= 0 && event.getAction() == MotionEvent.ACTION_UP && pulledFarEnough(event);
				mDownY = -1;
				if (release)
					refresh();
				else
					showState(R.string.pull_to_refresh_tap_label);
				break;
			}
		}
		// Always passed on, so the list still scrolls while a pull is tracked.
		return super.onTouchEvent(event);
	}

	private boolean pulledFarEnough(MotionEvent event) {
		// The threshold is 1.5 times the header height, with at least 1 px before layout: a 60 px
		// header needs a drag of more than 90 px.
		return event.getY() - mDownY > Math.max(mHeader.getHeight(), 1) * 1.5f;
	}

	private void refresh() {
		if (mRefreshing)
			return;
		mRefreshing = true;
		mProgress.setVisibility(View.VISIBLE);
		showState(R.string.pull_to_refresh_refreshing_label);
		// Scrolls back to the header so the progress bar can be seen.
		setSelection(0);
		// With no listener the view stays refreshing until onRefreshComplete is called.
		if (mOnRefreshListener != null)
			mOnRefreshListener.onRefresh();
	}

	private void showState(int textId) {
		mText.setText(textId);
	}
}
