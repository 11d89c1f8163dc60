/*
 * Callback that hands a time value, as a String, to onUpdateTime.
 */
package tw.com.lanritro;

interface onUpdateTimeListener {

	public void onUpdateTime(String time);
	
}
