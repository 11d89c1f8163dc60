// Stand-in for a pull-to-refresh SwipeMenuListView (library not served by any registry): a ListView whose rows open a menu of buttons (swipe left or long-press), whose clicks reach OnMenuItemClickListener, and whose pull-down header calls OnHeaderRefreshListener.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows a row's menu as a PopupWindow over the right end of the row, in this stub. A long press or
 * a leftward swipe opens it. The header starts hidden by a negative top padding equal to its
 * measured height. Dragging down at the top of the list moves the header at half the finger's
 * speed. Lifting once the header is fully out sets the refreshing state and calls the refresh
 * listener. The header then stays shown until onHeaderRefreshComplete or
 * onHeaderRefreshCompleteOnLastUpdate hides it.
 */
public class RefreshSwipeMenuListView extends ListView {

    public interface OnHeaderRefreshListener {
        void onReFresh();
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

    private final LinearLayout header;
    private final TextView headerText;
    private final TextView headerTime;
    private int headerHeight;
    private int state = DONE;
    private final int touchSlop;
    private float downX, downY;
    private boolean pulling, swiped;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private OnHeaderRefreshListener headerRefreshListener;
    private PopupWindow menuWindow;

    public RefreshSwipeMenuListView(Context context) {
        this(context, null);
    }

    public RefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public RefreshSwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setGravity(Gravity.CENTER);
        headerText = new TextView(context);
        headerText.setPadding(0, touchSlop, 0, touchSlop);
        header.addView(headerText);
        headerTime = new TextView(context);
        headerTime.setVisibility(View.GONE);
        header.addView(headerTime);
        addHeaderView(header, null, false);
        measureHeader();
        setState(DONE);
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return showMenu(position, view);
            }
        });
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        headerRefreshListener = listener;
    }

    /** Hides the header after a refresh */
    public void onHeaderRefreshComplete() {
        setState(DONE);
    }

    /** Hides the header and shows the time of this update in it from now on */
    public void onHeaderRefreshCompleteOnLastUpdate() {
        headerTime.setText("Last update: " + new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date()));
        headerTime.setVisibility(View.VISIBLE);
        measureHeader();
        setState(DONE);
    }

    private void measureHeader() {
        header.setPadding(0, 0, 0, 0);
        header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = header.getMeasuredHeight();
    }

    private void setState(int newState) {
        state = newState;
        switch (newState) {
        case DONE:
            header.setPadding(0, -headerHeight, 0, 0);
            // fall through
        case PULL:
            headerText.setText("Pull down to refresh");
            break;
        case RELEASE:
            headerText.setText("Release to refresh");
            break;
        case REFRESHING:
            header.setPadding(0, 0, 0, 0);
            headerText.setText("Refreshing...");
            break;
        }
    }

    /** Shows the row's menu over its right end; listPosition counts the header row */
    private boolean showMenu(int listPosition, View row) {
        final int position = listPosition - getHeaderViewsCount();
        if (menuCreator == null || row == null || position < 0 || getAdapter() == null
                || listPosition >= getAdapter().getCount() - getFooterViewsCount()) {
            return false;
        }
        final SwipeMenu menu = new SwipeMenu();
        menuCreator.create(menu);
        if (menu.items.isEmpty()) {
            return false;
        }
        int height = row.getHeight() > 0 ? row.getHeight() : ViewGroup.LayoutParams.WRAP_CONTENT;
        LinearLayout bar = new LinearLayout(getContext());
        for (int i = 0; i < menu.items.size(); i++) {
            SwipeMenuItem item = menu.items.get(i);
            TextView button = new TextView(getContext());
            button.setText(item.title);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
            button.setTextColor(item.titleColor);
            button.setGravity(Gravity.CENTER);
            button.setBackground(item.background);
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuWindow.dismiss();
                    if (menuItemClickListener != null) {
                        menuItemClickListener.onMenuItemClick(position, menu, index);
                    }
                }
            });
            bar.addView(button, new LinearLayout.LayoutParams(item.width > 0 ? item.width : ViewGroup.LayoutParams.WRAP_CONTENT, height));
        }
        bar.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int width = bar.getMeasuredWidth();
        menuWindow = new PopupWindow(bar, width, height, true);
        menuWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        menuWindow.setOutsideTouchable(true);
        menuWindow.showAsDropDown(row, row.getWidth() - width, -row.getHeight());
        return true;
    }

    private void cancelListTouch(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            downY = ev.getY();
            pulling = false;
            swiped = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (swiped) {
                return true;
            }
            float dx = ev.getX() - downX, dy = ev.getY() - downY;
            if (!pulling && state != REFRESHING && dy > touchSlop && dy > Math.abs(dx) && !canScrollVertically(-1)) {
                pulling = true;
                cancelListTouch(ev);
            }
            if (pulling) {
                // the header follows the finger at half speed; fully out means release to refresh
                int top = Math.min((int) (dy - touchSlop) / 2 - headerHeight, headerHeight);
                header.setPadding(0, top, 0, 0);
                if (top >= 0 && state != RELEASE) {
                    setState(RELEASE);
                } else if (top < 0 && state != PULL) {
                    setState(PULL);
                }
                return true;
            }
            if (menuCreator != null && -dx > touchSlop * 2 && -dx > 2 * Math.abs(dy)) {
                swiped = true;
                cancelListTouch(ev);
                int listPosition = pointToPosition((int) downX, (int) downY);
                if (listPosition != INVALID_POSITION) {
                    showMenu(listPosition, getChildAt(listPosition - getFirstVisiblePosition()));
                }
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (swiped) {
                return true;
            }
            if (pulling) {
                pulling = false;
                if (state == RELEASE) {
                    setState(REFRESHING);
                    if (headerRefreshListener != null) {
                        headerRefreshListener.onReFresh();
                    }
                } else {
                    setState(DONE);
                }
                return true;
            }
            break;
        }
        return super.onTouchEvent(ev);
    }
}
