package com.landaNix.util;

/**
 * Deprecated, so new code should not adopt it; getItem may return null and getMaximumLength may
 * return 0.
 */
@Deprecated
public interface WheelAdapter {
	
    /**
     * 获取可用if item 数
     */
    public int getItemsCount();
    
    /**
     * 获取item text
     * @param index the item index
     * @return the item text or null
     */
    public String getItem(int index);
    
    /**
     * 获取最大item 长度
     * @return the maximum itelm length or 0
     */
    public int getMaximumLength();
}
