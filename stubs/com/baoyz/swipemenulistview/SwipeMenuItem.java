// Stand-in for the SwipeMenuListView library (not served by any registry): one menu button (title, colours, width).
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {
    private final Context context;
    String title;
    int titleSize = 16;
    int titleColor = 0xFF000000;
    Drawable background;
    int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setTitle(int resId) {
        title = context.getString(resId);
    }

    /** Text size in sp */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    /** Width in pixels */
    public void setWidth(int width) {
        this.width = width;
    }
}
