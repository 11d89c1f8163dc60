/*
 * Shows one exercise picture full screen and reports whether it should be deleted. The image
 * arrives as a byte array extra along with its position under index, and it is decoded into a
 * Bitmap that is recycled in onDestroy. Tapping the picture, pressing back, or confirming in the
 * trash dialog each send draveria_IMAGE_DELETE_NOTIFICATION with that index and delete set to yes
 * or no, then finish. Cancelling the dialog sends nothing and stays on the screen.
 */
package tw.com.lanritro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendarel.utility.ActivityNoMenu;

import tw.com.draveria.R;

public class SportPictureMaintain extends ActivityNoMenu {
	private ImageView viewBitmap;
	private Bitmap bMap;
	private int imgIndex;
	@Override
	public void onCreate(Bundle savedInstanceState) {         
		super.onCreate(savedInstanceState);
		
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.sport_picture_maintain);  
		
		if ( customTitleSupported ) {
		    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		}
		
		TextView myTitleText = (TextView) findViewById(R.id.textView1);
		if ( myTitleText != null ) {
		    myTitleText.setText(R.string.strPictureMaintain);
		}
		Button myTitleBtn = (Button) findViewById(R.id.btnTitle);
		if ( myTitleBtn != null ) {
			// Here the title button becomes the visible trash control instead of being hidden.
			myTitleBtn.setVisibility(View.VISIBLE);
			myTitleBtn.setBackgroundResource(R.drawable.trash);
		}
		ImageView myTitleImgView= (ImageView) findViewById(R.id.imgView_title);
		if ( myTitleImgView != null ) {
			myTitleImgView.setVisibility(View.INVISIBLE);
		}
		  
		try {
			// viewBitmap is looked up before anything that can throw, so the click listener below
			// can still be attached. A missing extra throws inside the try, and the exception text
			// is shown instead.
			viewBitmap=(ImageView) findViewById(R.id.ivSportPicture); 
			imgIndex = this.getIntent().getExtras().getInt("index");
			byte[] bMapArr = this.getIntent().getByteArrayExtra("byteArr");
	    	bMap=BitmapFactory.decodeByteArray(bMapArr, 0, bMapArr.length);
			viewBitmap.setImageBitmap(bMap); 
		}
		catch(Exception ex) {
			AlertDialog.Builder b=new AlertDialog.Builder(this);
		    b.setMessage(ex.toString());
		    b.show();
		}
		viewBitmap.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				 Intent i = new Intent();
				 // A tap on the picture means closing without deleting, so delete=no is sent with
				 // the same index.
				 i.setAction("draveria_IMAGE_DELETE_NOTIFICATION");
		    	 i.addCategory("android.intent.category.DEFAULT");
		    	 i.putExtra("delete", "no");
		    	 i.putExtra("index",imgIndex);
		    	 sendBroadcast(i);
				   
				 finish();
			}
		});
			
		
	}
	
	/**
	 * Opens the delete confirmation and does not read the view argument.
	 */
	public void onClickTitleBarButton(View v) {
		showDialogButtonClick();
	}
	private void showDialogButtonClick()
	{
		View addView = LayoutInflater.from(this).inflate(R.layout.center_text_dialog, null);
		TextView tvMsg = (TextView) addView.findViewById(R.id.tvMessage);
		tvMsg.setText(R.string.delete_picture_confirm); 
		// 宣告AlertDialog.Builder物件
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog is not cancelable, so it closes only through Delete or Cancel. Delete
		// broadcasts delete=yes with the index and then finishes.
		builder.setCustomTitle(addView)
		.setCancelable(false)
		.setPositiveButton(R.string.delete,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//刪除
						 Intent i = new Intent();
		    	    	 i.setAction("draveria_IMAGE_DELETE_NOTIFICATION");
		    	    	 i.addCategory("android.intent.category.DEFAULT");
		    	    	 i.putExtra("delete", "yes");
		    	    	 i.putExtra("index",imgIndex);
		    	    	 sendBroadcast(i);
					 finish();
					}
				}).setNegativeButton(R.string.strCancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		AlertDialog alert = builder.create();
		alert.show(); 
	}  
	
	/**
	 * recycle frees the pixel memory at once, and clearing the field keeps the recycled bitmap
	 * from being used again.
	 */
	public void onDestroy() {
	   super.onDestroy();
	   if ( bMap != null )
		   bMap.recycle();
	   bMap = null;
    }
	
	/**
	 * Back behaves like tapping the picture, broadcasting delete=no before finishing.
	 */
	public void onBackPressed() { 
		Intent i = new Intent();
		i.setAction("draveria_IMAGE_DELETE_NOTIFICATION");
   	    i.addCategory("android.intent.category.DEFAULT");
   	    i.putExtra("delete", "no");
   	    i.putExtra("index",imgIndex);
   	    sendBroadcast(i);
 	    finish();
    }
}
