package com.landaNix.util;

/**
 * Wheel changed listener interface.
 * <p>The onChanged() method is called whenever current wheel positions is
 * changed:
 * <li> New Wheel position is set
 * <li> Wheel view is scrolled
 */
public interface OnWheelChangedListener {
	
	/**
	 * 滚轮变化监听器
	 * 当前滚轮位置改变时onChanged（）方法被调用.
	 * <li> 新的滚轮位置设定
	 * <li> 滚轮滑动
	 */
    void onChanged(WheelView wheel, int oldValue, int newValue);
    
    /**
     * 滚轮变化监听器
     * 当前滚轮位置改变时onChanged（）方法被调用.
     * <li> 新的滚轮位置设定
     * <li> 滚轮滑动
     */
    void onChanged(WheelView3 wheel, int oldValue, int newValue);
    
}
