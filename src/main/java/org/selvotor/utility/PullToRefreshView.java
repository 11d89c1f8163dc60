/*
 * The header's top margin alone sets its position. It ranges from minus the header's measured
 * height, where the header is hidden, to plus that height, where it is pulled past its rest.
 * onInterceptTouchEvent decides when a drag belongs to the header and takes it from the content.
 * onTouchEvent moves the margin and switches among the three states. headerRefreshing pins the
 * header in view and fires the listener. While refreshing, drags are neither intercepted nor
 * followed.
 */
package org.selvotor.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import tw.com.draveria.R;

/**
 * Vertical layout that puts a refresh header above its content (a list, grid or scroll view).
 * Pulling the content down while it is scrolled to its top reveals the header; letting go once the
 * header is fully out calls OnHeaderRefreshListener.onHeaderRefresh and keeps the header showing
 * until the owner calls onHeaderRefreshComplete, or onHeaderRefreshCompleteOnLastUpdate, which also
 * stamps the time of the update in the header.
 */
public class PullToRefreshView extends LinearLayout
{
	private static final int PULL_TO_REFRESH = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;

	private LinearLayout mHeaderView;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderTextView;
	private TextView mHeaderUpdateTextView;
	/**
	 * Natural height, measured once in addHeaderView; every margin limit is derived from it.
	 */
	private int mHeaderViewHeight;
	private int mHeaderState = PULL_TO_REFRESH;
	/**
	 * Raw screen Y of the last handled event; each move is measured from it, and then it is
	 * advanced.
	 */
	private int mLastMotionY;
	private final int mTouchSlop;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;

	public interface OnHeaderRefreshListener
	{
		void onHeaderRefresh(PullToRefreshView view);
	}

	public PullToRefreshView(Context context)
	{
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		addHeaderView(context);
	}

	private void addHeaderView(Context context)
	{
		// Ten density-independent pixels, so the padding scales with screen density.
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		mHeaderView = new LinearLayout(context);
		mHeaderView.setOrientation(HORIZONTAL);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderView.setPadding(pad, pad, pad, pad);
		mHeaderProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgressBar.setVisibility(View.GONE);
		mHeaderView.addView(mHeaderProgressBar);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		texts.setPadding(pad, 0, 0, 0);
		mHeaderTextView = new TextView(context);
		mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
		texts.addView(mHeaderTextView);
		mHeaderUpdateTextView = new TextView(context);
		mHeaderUpdateTextView.setVisibility(View.GONE);
		texts.addView(mHeaderUpdateTextView);
		mHeaderView.addView(texts);

		// Measured with no constraints before any layout pass, which gives the header's natural
		// height while the update line is still gone.
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
		// A negative top margin equal to the height places the header just above this view's top
		// edge, out of sight.
		params.topMargin = -mHeaderViewHeight;
		// Inserted first, so children added later, such as those from a layout file, follow it;
		// isContentAtTop relies on the content being child 1.
		addView(mHeaderView, 0, params);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener)
	{
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	/**
	 * This view has no footer (pull up to load more); both callers switch it off.
	 */
	public void setOnfooterRefreshStatus(boolean status)
	{
	}

	/**
	 * Hides the header again after a refresh.
	 */
	public void onHeaderRefreshComplete()
	{
		// May be called in any state; it always returns the header to hidden and idle.
		setHeaderTopMargin(-mHeaderViewHeight);
		mHeaderProgressBar.setVisibility(View.GONE);
		mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
		mHeaderState = PULL_TO_REFRESH;
	}

	/**
	 * Hides the header and shows the time of this update in it from now on.
	 */
	public void onHeaderRefreshCompleteOnLastUpdate()
	{
		// Formatted in the device's default locale and time zone; once shown, the update line
		// stays visible for all later pulls.
		String now = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date());
		mHeaderUpdateTextView.setText(getResources().getString(R.string.pull_to_refresh_last_update) + " " + now);
		mHeaderUpdateTextView.setVisibility(View.VISIBLE);
		onHeaderRefreshComplete();
	}

	/** The content is the first child after the header. */
	private boolean isContentAtTop()
	{
		View content = getChildCount() > 1 ? getChildAt(1) : null;
		// canScrollVertically(-1) is false when the content cannot scroll further up; with no
		// content, the view counts as being at its top.
		return content == null || !content.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e)
	{
		int y = (int) e.getRawY();
		switch (e.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag is claimed only when it moves down by more than the touch slop, the content
			// is at its top and no refresh is running; upward or short moves stay with the
			// content.
			if (mHeaderState != REFRESHING && y - mLastMotionY > mTouchSlop && isContentAtTop())
			{
				// Resetting the reference here makes the header start moving from the point of
				// interception, not from the down event.
				mLastMotionY = y;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		// Events that reach this view during a refresh are consumed without effect.
		if (mHeaderState == REFRESHING)
		{
			return true;
		}
		int y = (int) e.getRawY();
		switch (e.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// The header follows the finger at half speed.
			int top = getHeaderTopMargin() + (y - mLastMotionY) / 2;
			mLastMotionY = y;
			// Example: a margin of −60 and a 40 px downward move give −60 + 20 = −40. The clamp
			// stops the header one full height past fully shown.
			top = Math.max(-mHeaderViewHeight, Math.min(top, mHeaderViewHeight));
			setHeaderTopMargin(top);
			// A margin of 0 means the whole header is visible, which arms the release label; the
			// label text changes only when the state actually changes.
			if (top >= 0 && mHeaderState != RELEASE_TO_REFRESH)
			{
				mHeaderTextView.setText(R.string.pull_to_refresh_release_label);
				mHeaderState = RELEASE_TO_REFRESH;
			}
			else if (top < 0 && mHeaderState != PULL_TO_REFRESH)
			{
				mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
				mHeaderState = PULL_TO_REFRESH;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture also starts a refresh if the header was armed; otherwise the
			// header jumps back to hidden, with no animation.
			if (mHeaderState == RELEASE_TO_REFRESH)
			{
				headerRefreshing();
			}
			else
			{
				setHeaderTopMargin(-mHeaderViewHeight);
			}
			break;
		}
		return true;
	}

	private void headerRefreshing()
	{
		mHeaderState = REFRESHING;
		setHeaderTopMargin(0);
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		mHeaderTextView.setText(R.string.pull_to_refresh_refreshing_label);
		// The listener runs synchronously inside the touch handler. The header stays pinned until
		// onHeaderRefreshComplete is called, even when no listener is set.
		if (mOnHeaderRefreshListener != null)
		{
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private int getHeaderTopMargin()
	{
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	private void setHeaderTopMargin(int topMargin)
	{
		// The cast holds because addHeaderView gave the header LinearLayout params; setting them
		// again requests a new layout, so the move shows.
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		mHeaderView.setLayoutParams(params);
	}
}
