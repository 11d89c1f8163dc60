/*
 * Shows a bottom-anchored popup holding a one-column picker over a full-screen translucent
 * backdrop window, and reports the confirmed item to a listener. Each constructor builds the item
 * list, either "1" to "n" from a count string or a caller-supplied array, parses the starting
 * index and then runs createPopupWindows. That method shows the backdrop first and the picker
 * second, so the picker lies above it. Confirming reads the picker's index and calls all three
 * listener overloads in turn before both windows close; cancelling only closes them.
 */
package tw.org.pribeno.n400.android.views;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import tw.com.draveria.R;
import tw.org.pribeno.n400.android.exts.landaNix.picker.OneItemPicker;
import tw.org.pribeno.n400.android.interfaces.OnePickerPopWindowListener;

public class OneItemPickerPopupWindow extends PopupWindow {

    /**
     * Separate full-screen backdrop window; it is created and shown in createPopupWindows.
     */
    public PopupWindow AlphapopupWindow;
    /**
     * Static, so it is shared by every instance: each constructor overwrites it, and a confirm
     * writes the picked index back into it.
     */
    public static int oneItemPickerId;

    /**
     * Static as well, so constructing another picker replaces the array that every instance reads
     * on confirm.
     */
    private static String[] _pickerArray;
    private Context mContext;
    private OnePickerPopWindowListener mListener;
    OneItemPicker oneItemPickerView;
    private View _showView;

    private int alpha_color= 0x90000000;

    public OneItemPickerPopupWindow(Context con,
                                    OnePickerPopWindowListener listener,
                                    View showView,
                                    View contView,
                                    String pickerNum,
                                    String pickerId)
            throws InterruptedException {

        // The content view given here is replaced by setContentView in createPopupWindows.
        super(contView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
        // Zero-based index of the item selected at start; a non-numeric pickerId throws
        // NumberFormatException before anything is shown.
        oneItemPickerId = Integer.valueOf(pickerId);

        // Store the context for later use
        mContext = con;
        mListener = listener;
        _showView = showView;
        // Labels run from "1" to pickerNum, so "3" gives {"1","2","3"}; a negative count throws
        // NegativeArraySizeException.
        String[] pickerArray = new String[Integer.valueOf(pickerNum)];
        for (int i = 0; i < Integer.valueOf(pickerNum); i++) {
            pickerArray[i] = String.valueOf(i + 1);
        }
        _pickerArray = pickerArray;

        closeSoftInput();
        createPopupWindows();
    }

    public OneItemPickerPopupWindow(Context con,
                                    OnePickerPopWindowListener listener,
                                    View showView,
                                    View contView,
                                    String[] pickerArray,
                                    String pickerId)
            throws InterruptedException {

        super(contView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
        oneItemPickerId = Integer.valueOf(pickerId);

        // Store the context for later use
        mContext = con;
        _pickerArray = pickerArray;
        mListener = listener;
        _showView = showView;

        closeSoftInput();

        createPopupWindows();


    }

    /**
     * Takes no content view: PopupWindow's no-argument constructor runs, and content, size and
     * focus are all set in createPopupWindows.
     */
    public OneItemPickerPopupWindow(Context con,
                                    OnePickerPopWindowListener listener,
                                    View showView,
                                    String pickerNum,
                                    String pickerId)
            throws InterruptedException {

        oneItemPickerId = Integer.valueOf(pickerId);

        // Store the context for later use
        mContext = con;
        mListener = listener;
        _showView = showView;
        String[] pickerArray = new String[Integer.valueOf(pickerNum)];
        for (int i = 0; i < Integer.valueOf(pickerNum); i++) {
            pickerArray[i] = String.valueOf(i + 1);
        }
        _pickerArray = pickerArray;

        closeSoftInput();
        createPopupWindows();
    }

    public OneItemPickerPopupWindow(Context con,
                                    OnePickerPopWindowListener listener,
                                    View showView,
                                    String[] pickerArray,
                                    String pickerId)
            throws InterruptedException {

        oneItemPickerId = Integer.valueOf(pickerId);

        /** Store the context for later use */
        mContext = con;
        _pickerArray = pickerArray;
        mListener = listener;
        _showView = showView;

        closeSoftInput();
        createPopupWindows();

    }


    /**
     * Relies on mContext, _showView, _pickerArray and oneItemPickerId, so every constructor
     * assigns them before calling this.
     */
    private void createPopupWindows() {
        // Full-screen translucent backdrop behind the picker
        View aView = LayoutInflater.from(mContext).inflate(R.layout.alpha_color, null);
        AlphapopupWindow = new PopupWindow(aView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        // Gravity.FILL at offset 0,0 stretches the backdrop over the window that _showView belongs
        // to, so _showView must already be attached to a window.
        AlphapopupWindow.showAtLocation(_showView,Gravity.FILL, 0, 0);
        AlphapopupWindow.setFocusable(true);
        AlphapopupWindow.update();

        LayoutInflater mMenuInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mMenuView1 = mMenuInflater.inflate(R.layout.oneitempickerpopupwindow, null);
        setContentView(mMenuView1);//設定contentView//
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(LayoutParams.FILL_PARENT);
        setFocusable(true);//建立這個物件後我們可以設定它裡面的屬性
        setOutsideTouchable(false);
        setAnimationStyle(R.style.PopupAnimation);
        // Shown after the backdrop, so this window is stacked above it.
        showAtLocation(_showView, Gravity.BOTTOM, 0, 0);
        update();
        setTouchable(true);
        setFocusable(true);

        //設定popwindow裡面的元件的反應行為event，例如說設定按鈕按下反應事件等等
        Button btn_check = (Button) getContentView().findViewById(R.id.btn_check);
        Button btn_cancal = (Button) getContentView().findViewById(R.id.btn_cancel);
        btn_check.setOnClickListener(this.checklistener);
        btn_cancal.setOnClickListener(this.cancallistener);

        // The picker receives its items before setItem, so the starting index refers to the filled
        // list.
        oneItemPickerView = (OneItemPicker) getContentView().findViewById(R.id.One_Picker);
        oneItemPickerView.setInitOneItemPicker(mContext, _pickerArray);
        oneItemPickerView.setItem(oneItemPickerId);
    }

    /*regularly define button behavior */
    private View.OnClickListener checklistener = new View.OnClickListener(){
        public void onClick (View v){
            // The index is stored in the static field and then used to look up the text in
            // _pickerArray.
            oneItemPickerId = oneItemPickerView.getClassIdx();
            // All three overloads fire on each confirm, in this order, so a listener receives
            // three callbacks for one choice.
            mListener.onPostQuery(oneItemPickerId);
            mListener.onPostQuery(_pickerArray[oneItemPickerId]);
            mListener.onPostQuery(_showView,_pickerArray[oneItemPickerId]);
            Log.i("pickeronclick_check","oneItemPickerId="+oneItemPickerId);
            dismiss();
            setFocusable(false);
            AlphapopupWindow.dismiss();
            AlphapopupWindow.setFocusable(false);
        }
    };

    private View.OnClickListener cancallistener = new View.OnClickListener(){
        public void onClick (View v){
            // Cancelling sends no callback, so oneItemPickerId keeps the value from the
            // constructor or from an earlier confirm.
            Log.i("pickeronclick_cancel","oneItemPickerId="+oneItemPickerId);
            dismiss();
            setFocusable(false);
            AlphapopupWindow.dismiss();
            AlphapopupWindow.setFocusable(false);

        }
    };

    private void closeSoftInput(){
    }

    /** Whatever closes the picker (a button or the Back key) takes its backdrop away too. */
    @Override
    public void dismiss() {
        super.dismiss();
        // AlphapopupWindow is set in createPopupWindows, which each constructor runs, so it exists
        // by the time the picker can be closed.
        AlphapopupWindow.dismiss();
    }

}
