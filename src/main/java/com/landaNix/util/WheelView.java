/*
 * Draws a column of adapter item views without adding them as children: each frame measures, lays
 * out and paints the rows around currentItem, shifted by scrollingOffset. Drags feed doScroll
 * directly. On release, fling or justify drives a Scroller that onScrollStep advances every 16 ms
 * on the main looper, passing the change in scroller position to doScroll. doScroll keeps the
 * offset under one item height by moving currentItem, and justify brings it back to zero.
 * startScrolling and finishScrolling bracket each scroll so the scrolling listeners hear one start
 * and one finish.
 */
package com.landaNix.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.landaNix.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker: shows the adapter's item views in a column with the current item in a band across
 * the middle. Dragging scrolls it (fling, then it settles on an item), a tap on another row scrolls
 * to that row, setCurrentItem jumps. Changing listeners hear every change of the current item,
 * scrolling listeners the start and the end of each scroll, clicking listeners each tapped item.
 */
public class WheelView extends View {
	
    private static final int SCROLL_DURATION = 300;
    /**
     * The item view cache is cleared as a whole once it holds more than this many entries.
     */
    private static final int MAX_CACHED_VIEWS = 60;
    
    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private int visibleItems = 5;
    private boolean isCyclic = false;
    private int itemHeight = 0;
    // Pixels the rows are moved down from their rest position (negative: up)
    private int scrollingOffset = 0;
    
    /**
     * True from startScrolling until finishScrolling. It stops the scrolling listeners from
     * getting a duplicate start or finish.
     */
    private boolean isScrollingPerformed = false;
    private boolean isDragging = false;
    /**
     * Set while the scroller runs a settling move from justify or a tap. While it is set,
     * onScrollStep ends the scroll when the move stops instead of justifying again, and reaching
     * an end does not cut the move short.
     */
    private boolean justifying = false;
    private float downTouchY, lastTouchY;
    private VelocityTracker velocityTracker;
    private final Scroller scroller;
    /**
     * Scroller position already applied. onScrollStep scrolls by the difference, so this must go
     * back to 0 whenever a new scroller run starts at 0.
     */
    private int lastScrollerY;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final float density;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable scrollStep = new Runnable() {
        public void run() {
            onScrollStep();
        }
    };
    
    // Parent handed to the adapter for inflating item layouts; the item views are drawn, not added
    private final LinearLayout itemsParent;
    private final SparseArray<View> itemViews = new SparseArray<View>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LinearGradient topShadow, bottomShadow;
    
    /**
     * Each listener list is copied before its notification loop, so a listener may add listeners
     * during its callback without disturbing the iteration.
     */
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();
    
    public WheelView(Context context) {
        this(context, null);
    }
    
    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        density = context.getResources().getDisplayMetrics().density;
        itemsParent = new LinearLayout(context);
        itemsParent.setOrientation(LinearLayout.VERTICAL);
    }
    
    /**
     * Sets the number of rows shown
     */
    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }
    
    /**
     * Sets the adapter. The current index is kept, cut back to the last item when the new adapter
     * has fewer items (without telling the changing listeners).
     */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        // The cached views and the measured height came from the old adapter and are rebuilt
        // lazily. Example: index 7 with a 5-item adapter becomes 4, and with an empty adapter it
        // becomes 0.
        itemViews.clear();
        itemHeight = 0;
        scrollingOffset = 0;
        int count = getItemsCount();
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        requestLayout();
        invalidate();
    }
    
    /**
     * A cyclic wheel goes on from the last item to the first and back
     */
    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }
    
    public int getCurrentItem() {
        return currentItem;
    }
    
    /**
     * Makes index the current item at once. An index outside the items wraps round on a cyclic
     * wheel and is ignored otherwise.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return;
            }
            // On a 12-item cyclic wheel, -1 becomes 11 and 13 becomes 1.
            index = wrap(index, count);
        }
        // Any running fling or settle is dropped and the offset is zeroed so the new item sits
        // exactly in the band. finishScrolling then reports the end of any scroll that was in
        // progress.
        stopAnimation();
        scrollingOffset = 0;
        changeCurrent(index);
        finishScrolling();
        invalidate();
    }
    
    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }
    
    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }
    
    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }
    
    protected void notifyChanged(OnWheelChangedListener listener, int oldValue, int newValue) {
        listener.onChanged(this, oldValue, newValue);
    }
    
    protected void notifyScrolling(OnWheelScrollListener listener, boolean started) {
        if (started) {
            listener.onScrollingStarted(this);
        } else {
            listener.onScrollingFinished(this);
        }
    }
    
    protected void notifyClicked(OnWheelClickedListener listener, int itemIndex) {
        listener.onItemClicked(this, itemIndex);
    }
    
    private int getItemsCount() {
        return viewAdapter != null ? viewAdapter.getItemsCount() : 0;
    }
    
    private static int wrap(int index, int count) {
        // Java's % keeps the sign of the dividend, so count is added back: (-1 % 12 + 12) % 12
        // gives 11.
        return ((index % count) + count) % count;
    }
    
    private void changeCurrent(int index) {
        // Setting the same index again is silent. Listeners only hear real changes, and they get
        // the old and the new index.
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            notifyChanged(listener, old, index);
        }
    }
    
    private void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                notifyScrolling(listener, true);
            }
        }
    }
    
    private void finishScrolling() {
        justifying = false;
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                notifyScrolling(listener, false);
            }
        }
        invalidate();
    }
    
    private void stopAnimation() {
        handler.removeCallbacks(scrollStep);
        scroller.forceFinished(true);
    }
    
    /**
     * Moves the rows by delta pixels, making the item that passes the middle the current one.
     * @return true when a non-cyclic wheel hit its first or last item
     */
    private boolean doScroll(int delta) {
        int count = getItemsCount();
        if (count == 0) {
            return true;
        }
        int h = getItemHeight();
        scrollingOffset += delta;
        // Integer division truncates toward zero, so only whole item heights move currentItem; the
        // remainder, between -h and h, stays in scrollingOffset. Example: h 40, current 3, offset
        // 0, delta +95 gives shift 2, pos 1, and leaves an offset of 15.
        int shift = scrollingOffset / h;
        int pos = currentItem - shift;
        boolean atEnd = false;
        if (isCyclic) {
            pos = wrap(pos, count);
        } else if (pos < 0) {
            shift = currentItem;
            pos = 0;
            atEnd = true;
        } else if (pos >= count) {
            shift = currentItem - count + 1;
            pos = count - 1;
            atEnd = true;
        }
        scrollingOffset -= shift * h;
        // At the first item the rows may not move further down, and at the last item not further
        // up. The leftover offset is discarded and the end is reported, which is what stops a
        // fling.
        if (!isCyclic && ((pos == 0 && scrollingOffset > 0) || (pos == count - 1 && scrollingOffset < 0))) {
            scrollingOffset = 0;
            atEnd = true;
        }
        changeCurrent(pos);
        invalidate();
        return atEnd;
    }
    
    private void startScroller(int distance) {
        stopAnimation();
        lastScrollerY = 0;
        // A settling move runs for SCROLL_DURATION milliseconds. Its first step is posted at once,
        // and onScrollStep posts the later ones.
        scroller.startScroll(0, 0, 0, distance, SCROLL_DURATION);
        handler.post(scrollStep);
    }
    
    private void fling(int velocity) {
        // A release slower than the minimum does not fling; the rows just settle on the nearest
        // item.
        if (Math.abs(velocity) < minFlingVelocity) {
            justify();
            return;
        }
        stopAnimation();
        justifying = false;
        lastScrollerY = 0;
        // The ±1000000-pixel bounds leave the fling free. A non-cyclic wheel is stopped at its
        // ends by the result of doScroll instead.
        scroller.fling(0, 0, 0, velocity, 0, 0, -1000000, 1000000);
        handler.post(scrollStep);
    }
    
    /** Settles the rows on the nearest item once a drag or fling has ended */
    private void justify() {
        int h = getItemHeight();
        int offset = scrollingOffset;
        if (offset == 0) {
            finishScrolling();
            return;
        }
        int distance = -offset;
        // The rows may only roll on to a neighbour that exists in that direction: the item above
        // for a positive offset, the item below for a negative one, or either side on a cyclic
        // wheel.
        boolean canGoOn = isCyclic || (offset > 0 ? currentItem > 0 : currentItem < getItemsCount() - 1);
        // Past half an item the rows roll on to the neighbour; otherwise they go back. Example: h
        // 40 and offset 25 give distance 15, so doScroll reaches 40 and the item above becomes
        // current. Offset 10 gives -10, which returns to the current item.
        if (Math.abs(offset) > h / 2 && canGoOn) {
            distance = offset > 0 ? h - offset : -h - offset;
        }
        justifying = true;
        startScroller(distance);
    }
    
    private void onScrollStep() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            int delta = y - lastScrollerY;
            lastScrollerY = y;
            // Only a free fling is cut off when doScroll reports an end. A settling move keeps
            // running.
            if (delta != 0 && doScroll(delta) && !justifying) {
                scroller.forceFinished(true);
            }
            if (!scroller.isFinished()) {
                handler.postDelayed(scrollStep, 16);
                return;
            }
        }
        // A finished settle clears any rounding leftover and ends the scroll. A finished fling
        // still has to settle, and justify ends the scroll itself if the offset is already 0.
        if (justifying) {
            scrollingOffset = 0;
            finishScrolling();
        } else {
            justify();
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float y = event.getY();
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // A press halts any animation where it stands. isScrollingPerformed stays true, so the
            // matching release justifies the rows instead of treating the press as a tap. The
            // parent is kept from intercepting so vertical drags stay with the wheel.
            stopAnimation();
            downTouchY = lastTouchY = y;
            isDragging = false;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // Movement within touchSlop does not count as a drag. lastTouchY is reset at the
            // threshold so the slop distance is not applied as a jump.
            if (!isDragging && Math.abs(y - downTouchY) > touchSlop) {
                isDragging = true;
                lastTouchY = y;
                startScrolling();
            }
            if (isDragging) {
                // Only the whole-pixel part is consumed. lastTouchY advances by that amount, not
                // to y, so fractions carry over to the next move.
                int delta = (int) (y - lastTouchY);
                lastTouchY += delta;
                doScroll(delta);
            }
            break;
        case MotionEvent.ACTION_UP:
            if (isDragging) {
                velocityTracker.computeCurrentVelocity(1000);
                fling((int) velocityTracker.getYVelocity());
            } else if (isScrollingPerformed) {
                justify();
            } else {
                onTap(y);
            }
            recycleTracker();
            break;
        case MotionEvent.ACTION_CANCEL:
            if (isDragging || isScrollingPerformed) {
                justify();
            }
            recycleTracker();
            break;
        }
        return true;
    }
    
    private void recycleTracker() {
        isDragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
    
    /** A tap tells the clicking listeners which item it hit and scrolls that item to the middle */
    private void onTap(float y) {
        int h = getItemHeight();
        // Rows are counted from the top edge of the band and floored, so taps above it give
        // negative rows. Example: height 200, h 40, band top 80: y 150 gives 1, and y 70 gives -1
        // where truncation would give 0.
        int rows = (int) Math.floor((y - (getHeight() - h) / 2f) / h);
        int item = currentItem + rows;
        int count = getItemsCount();
        if (item < 0 || item >= count) {
            if (!isCyclic) {
                return;
            }
            item = wrap(item, count);
        }
        for (OnWheelClickedListener listener : new ArrayList<OnWheelClickedListener>(clickingListeners)) {
            notifyClicked(listener, item);
        }
        // A tap on another row scrolls that row into the band; for example, rows 1 moves the rows
        // up by h. A tap on the band itself only notifies the listeners.
        if (rows != 0) {
            startScrolling();
            justifying = true;
            startScroller(-rows * h);
        }
    }
    
    private View getItemView(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return null;
        }
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return null;
            }
            index = wrap(index, count);
        }
        View view = itemViews.get(index);
        if (view == null) {
            if (itemViews.size() > MAX_CACHED_VIEWS) {
                itemViews.clear();
            }
            // The adapter is always given a null view to convert, so each cached index inflates
            // its own view. A null from the adapter is not cached, so it is asked for again on the
            // next call.
            view = viewAdapter.getItem(index, null, itemsParent);
            if (view == null) {
                return null;
            }
            itemViews.put(index, view);
        }
        return view;
    }
    
    private int getItemHeight() {
        if (itemHeight > 0) {
            return itemHeight;
        }
        // The height comes from an unconstrained measure of the current item's view, and it is
        // cached only when positive.
        View view = getItemView(currentItem);
        if (view != null) {
            view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            itemHeight = view.getMeasuredHeight();
        }
        if (itemHeight <= 0) {
            itemHeight = 0;
            // The 40 dp fallback is not cached, so the height is measured again once items can be
            // inflated. At density 2 the fallback is 80 px.
            return (int) (40 * density);
        }
        return itemHeight;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = getItemHeight();
        int width = 0;
        int count = getItemsCount();
        // The width is that of the widest of at most the first visibleItems * 2 items, each
        // measured at the item height.
        for (int i = 0; i < Math.min(count, visibleItems * 2); i++) {
            View view = getItemView(i);
            if (view != null) {
                view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
                width = Math.max(width, view.getMeasuredWidth());
            }
        }
        width = Math.max(width + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth());
        int height = h * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fades run from each edge to the middle in pixel coordinates, so they are rebuilt
        // whenever the size changes.
        topShadow = new LinearGradient(0, 0, 0, h / 2f, 0xEEFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);
        bottomShadow = new LinearGradient(0, h, 0, h / 2f, 0xEEFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending scroll steps are removed so the handler stops posting to a detached view, and
        // the listeners still hear the finish.
        if (isScrollingPerformed) {
            stopAnimation();
            scrollingOffset = 0;
            finishScrolling();
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = getItemHeight();
        int width = getWidth();
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        float top = (getHeight() - h) / 2f;
        
        // band behind the current item
        paint.setShader(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x3326A0DA);
        canvas.drawRect(0, top, width, top + h, paint);
        
        if (getItemsCount() > 0 && innerWidth > 0) {
            // Draws enough rows to cover half the height on each side, plus two for rows partly
            // shown at the offset. Example: height 200 and h 40 give 4, so items current-4 to
            // current+4 are drawn.
            int rows = getHeight() / (2 * h) + 2;
            for (int i = -rows; i <= rows; i++) {
                View view = getItemView(currentItem + i);
                if (view == null) {
                    continue;
                }
                // The item views are never attached, so each one is measured and laid out by hand
                // before it is drawn.
                view.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
                view.layout(0, 0, innerWidth, h);
                canvas.save();
                canvas.translate(getPaddingLeft(), top + i * h + scrollingOffset);
                view.draw(canvas);
                canvas.restore();
            }
        }
        
        // rows fade out towards the top and bottom edges
        if (topShadow != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFF000000);
            paint.setShader(topShadow);
            canvas.drawRect(0, 0, width, top, paint);
            paint.setShader(bottomShadow);
            canvas.drawRect(0, top + h, width, getHeight(), paint);
            paint.setShader(null);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(0xFF26A0DA);
        canvas.drawLine(0, top, width, top, paint);
        canvas.drawLine(0, top + h, width, top + h, paint);
    }
}
