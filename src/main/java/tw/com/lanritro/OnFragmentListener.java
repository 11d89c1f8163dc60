/*
 * Two callbacks: one to load SP data, one to show or hide the title button.
 */
package tw.com.lanritro;

interface OnFragmentListener{
    void onLoadSPData();
    void onTitleBtnVisible(boolean visible);
}
