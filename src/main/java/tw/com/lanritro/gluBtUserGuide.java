/*
 * Shows the glubtuserguide layout under a custom title bar that reads btUserGuide, with the title
 * button and title image hidden. The title layout depends on the inherited orient value:
 * titlebarhavemenu in landscape, titlebar otherwise. Back opens wgt_add and finishes this screen,
 * so it is not left in the back stack.
 */
package tw.com.lanritro;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendarel.utility.MainActivity;

import tw.com.draveria.R;

public class gluBtUserGuide extends MainActivity {
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         // Must run before setContentView; when the feature is refused, no title layout is set and
         // the lookups below may return null, which the null checks tolerate.
         boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    	 
    	 setContentView(R.layout.glubtuserguide);
    	 
    	 if ( customTitleSupported ) {
    	        // orient is inherited, not read here, so it must already be set by the time this
    	        // runs.
    	        if (orient != Configuration.ORIENTATION_LANDSCAPE) 
    	        	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
    	        else
    	        	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebarhavemenu);
    	 }
    	 TextView myTitleText = (TextView)this.findViewById(R.id.textView1);
    	 if ( myTitleText != null ) {
    	        myTitleText.setText(R.string.btUserGuide); 
    	 }
    	 Button myTitleBtn = (Button)this.findViewById(R.id.btnTitle);
    	 if (myTitleBtn != null)
    	 {
    		 myTitleBtn.setVisibility(View.INVISIBLE);
    	 }
    	 ImageView myTitleImgView = (ImageView)this.findViewById(R.id.imgView_title);
    	 if (myTitleImgView != null)
    	 {
    		 myTitleImgView.setVisibility(View.INVISIBLE);
    	 }
    }
    /**
     * Back leads to wgt_add, not to whichever screen opened this guide.
     */
    public void Back(){
		Intent intent=new Intent();
		intent.setClass(this, wgt_add.class);
		startActivity(intent);
		finish();
    }
}
