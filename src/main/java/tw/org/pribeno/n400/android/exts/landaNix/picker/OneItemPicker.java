/*
 * Compound view that shows one scrolling wheel of strings and reports which index is selected.
 * Each constructor stores the Context and the string array, then calls onCreate. onCreate inflates
 * the oneitempicker layout into this view, attaches a ClassAdapter that reads strClass at draw
 * time, and starts the wheel on index 1. getClassIdx and setItem look the wheel up by id on each
 * call, so they need onCreate to have run first.
 */
package tw.org.pribeno.n400.android.exts.landaNix.picker;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.landaNix.adapters.AbstractWheelTextAdapter;
import com.landaNix.util.WheelView;

import tw.com.draveria.R;

public class OneItemPicker extends RelativeLayout {
    private int one_arrayId;
    private String[] strClass;
    private String[] strarray;
    private String[][] strItem;
    private Context context;

    private boolean scrolling = false;

    public OneItemPicker(Context context) {
        super(context);
        this.context = context;

        // An empty array gives the adapter zero items, so the wheel is blank until
        // setInitOneItemPicker supplies strings.
        strClass = new String[0];
        onCreate();
    }

    public OneItemPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.custom);
        // Reads the first attribute of the custom styleable as a string-array resource. A value of
        // 0 means none was given: strClass then stays null and onCreate is skipped, so no wheel
        // exists and getClassIdx or setItem must not be called.
        one_arrayId = typedArray.getResourceId(0, 0);
        if (one_arrayId != 0) {
            strClass = getResources().getStringArray(one_arrayId);
            onCreate();
        }
    }

    public OneItemPicker(Context context, String[] strClass) {
        super(context);
        this.context = context;
        this.strClass = strClass;
        onCreate();
    }

    public void setInitOneItemPicker(Context context, String[] strClass) {
        this.context = context;
        this.strClass = strClass;
        onCreate();
    }


    private void onCreate() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.oneitempicker, this, true);

        // wheel
        WheelView wv_class = (WheelView) findViewById(R.id.wv_class);
        wv_class.setVisibleItems(5);
        wv_class.setViewAdapter(new ClassAdapter(context));
        // The wheel opens on the second entry, index 1, rather than the first.
        wv_class.setCurrentItem(1);

    }

    /**
     * Returns the wheel's current position as an index into strClass, e.g. 0 when the first string
     * is selected.
     */
    public int getClassIdx() {
        WheelView wv_class = (WheelView) findViewById(R.id.wv_class);
        return wv_class.getCurrentItem();
    }

    public void setItem(int iClassIdx) {
        WheelView wv_class = (WheelView) findViewById(R.id.wv_class);
        wv_class.setCurrentItem(iClassIdx);
    }


    private class ClassAdapter extends AbstractWheelTextAdapter {

        protected ClassAdapter(Context context) {
            // Each row is inflated from the classpicker layout. setItemTextResource tells the base
            // adapter to put the label into that layout's class_name view.
            super(context, R.layout.classpicker, 0);
            setItemTextResource(R.id.class_name);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            return view;
        }

        @Override
        public int getItemsCount() {
            // Reads strClass at call time, so a null array yields 0 items rather than a
            // NullPointerException.
            int intResult = 0;
            if (strClass != null)
                intResult = strClass.length;
            return intResult;
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Indexes strClass directly with no bounds check, relying on the wheel asking only for
            // indexes below getItemsCount.
            return strClass[index];
        }

    }

}
