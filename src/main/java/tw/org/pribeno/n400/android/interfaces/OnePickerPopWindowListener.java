/*
 * Interface for receiving a picker's chosen value, as an index, as text, or with the anchoring
 * view.
 */
package tw.org.pribeno.n400.android.interfaces;

import android.view.View;

public interface OnePickerPopWindowListener {

    void onPostQuery(int pickerValue);

    void onPostQuery(String pickerValue);

    void onPostQuery(View view,String pickerValue);

}
