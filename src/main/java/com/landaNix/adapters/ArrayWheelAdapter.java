/*
 * Shows the elements of an array in a wheel by their text, with the array's length as the item
 * count.
 */
package com.landaNix.adapters;

import android.content.Context;

/**
 * Wheel adapter over an array; each item shows its toString().
 * @param <T> the element type
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
	
    private T[] items;
    
    /**
     * Constructor
     * @param context the current context
     * @param items the items
     */
    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        // The array is kept by reference, so changes to it show on the next bind.
        this.items = items;
    }
    
    @Override
    public CharSequence getItemText(int index) {
        if (index >= 0 && index < items.length) {
            T item = items[index];
            // CharSequence items are returned as they are, keeping any styling spans; a null
            // element gives null, which the base adapter shows as empty text.
            if (item instanceof CharSequence) {
                return (CharSequence) item;
            }
            return item != null ? item.toString() : null;
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }
}
