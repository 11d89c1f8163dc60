/*
 * Shows a user guide screen under the same custom title bar setup as the other activities. The
 * title text is set to the guide string, and the title button and image are hidden. Back opens
 * wgt_add and finishes this screen.
 */
package tw.com.lanritro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendarel.utility.MainActivity;

import tw.com.draveria.R;

public class wgtBtUserGuide extends MainActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The feature request must come before setContentView, and the title layout is applied
		// after it.
		boolean useTitleBar = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.wgtbtuserguide);

		if (useTitleBar){
			// Any orient value other than 2 uses the plain title bar, and 2 uses the variant with
			// a menu.
			if(orient != 2)//Portrait 
				getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
			else //Landscape
				getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebarhavemenu);
		}

		TextView myTitleText = (TextView) findViewById(R.id.textView1);
		if ( myTitleText != null ){
			myTitleText.setText(R.string.btUserGuide);
		}

		Button myTitleBtn = (Button)findViewById(R.id.btnTitle);
		if ( myTitleBtn != null )
			myTitleBtn.setVisibility(View.INVISIBLE);

		ImageView myTitleImgView = (ImageView) this.findViewById(R.id.imgView_title);
		if (myTitleImgView != null)
			myTitleImgView.setVisibility(View.INVISIBLE);

	}

	public void Back() {
		Intent intent = new Intent();
		intent.setClass(wgtBtUserGuide.this, wgt_add.class);
		startActivity(intent);
		finish();
	}
}
