/*
 * Supplies the views a wheel shows, with subclasses giving only the item count and each item's
 * text. getItem reuses a recycled view when given one, else creates a TextView or inflates the
 * item layout. It then finds the TextView and sets its text. Only plain TextView items get this
 * class's colour, size, centring and padding. Observers registered by the wheel are held in a
 * DataSetObservable.
 */
package com.landaNix.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter that shows each item's text. Without an item layout it builds a plain centred
 * TextView per item; with one (setItemResource) it inflates that layout and puts the text in the
 * TextView named by setItemTextResource, or in the layout itself when it is a TextView.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	
    /** Item resource value meaning: build a plain TextView instead of inflating a layout */
    public static final int TEXT_VIEW_ITEM_RESOURCE = -1;
    
    protected Context context;
    private final DataSetObservable dataSetObservable = new DataSetObservable();
    /**
     * TEXT_VIEW_ITEM_RESOURCE or a layout id; read on every getItem call, so a change applies to
     * views created afterwards while recycled views keep their old layout.
     */
    private int itemResourceId;
    /**
     * 0 means the item view itself is the TextView.
     */
    private int itemTextResourceId;
    /**
     * Opaque ARGB colour, applied only to plain TextView items.
     */
    private int textColor = 0xFF101010;
    /**
     * In sp; FourItemPicker and ThreeItemPicker set 20.
     */
    private int textSize = 24;
    
    /**
     * Constructor; items are plain TextViews
     * @param context the current context
     */
    protected AbstractWheelTextAdapter(Context context) {
        this(context, TEXT_VIEW_ITEM_RESOURCE, 0);
    }
    
    /**
     * Constructor
     * @param context the current context
     * @param itemResource the item layout, or TEXT_VIEW_ITEM_RESOURCE
     * @param itemTextResource the id of the TextView in the item layout, 0 when the layout is the TextView
     */
    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        itemResourceId = itemResource;
        itemTextResourceId = itemTextResource;
    }
    
    /**
     * Returns the text of the item
     * @param index the item index
     * @return the text to show
     */
    protected abstract CharSequence getItemText(int index);
    
    public void setItemResource(int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }
    
    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }
    
    /**
     * Sets the text size (sp) of the plain TextView items
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }
    
    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Out-of-range indexes have no view; the wheel leaves those rows empty.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        if (convertView == null) {
            convertView = createView(itemResourceId, parent);
        }
        // A missing or non-TextView target yields null, and the view is then returned without
        // text.
        TextView textView = getTextView(convertView, itemTextResourceId);
        if (textView != null) {
            CharSequence text = getItemText(index);
            // A null text shows as empty instead of leaving a recycled view's old text.
            textView.setText(text != null ? text : "");
            // Inflated layouts keep their own styling; only the built-in TextView is styled, and
            // it is styled again on every bind.
            if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
                configureTextView(textView);
            }
        }
        return convertView;
    }
    
    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        // Rows without an item reuse the given view or get a blank View.
        return convertView != null ? convertView : new View(context);
    }
    
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        dataSetObservable.registerObserver(observer);
    }
    
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        dataSetObservable.unregisterObserver(observer);
    }
    
    private void configureTextView(TextView view) {
        view.setTextColor(textColor);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        view.setMaxLines(1);
        // Padding of 6 dp converted to pixels, e.g. 12 px at density 2.0.
        int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
    }
    
    private TextView getTextView(View view, int textResource) {
        if (textResource == 0) {
            return view instanceof TextView ? (TextView) view : null;
        }
        // Looked up inside the item view, so the id must belong to the inflated layout.
        View text = view.findViewById(textResource);
        return text instanceof TextView ? (TextView) text : null;
    }
    
    private View createView(int resource, ViewGroup parent) {
        if (resource == TEXT_VIEW_ITEM_RESOURCE) {
            return new TextView(context);
        }
        // With attachToRoot false the layout takes its parameters from parent, while the wheel
        // adds the view itself.
        return LayoutInflater.from(context).inflate(resource, parent, false);
    }
}
