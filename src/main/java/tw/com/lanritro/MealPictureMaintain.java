/*
 * Shows one meal photo decoded from the "byteArr" extra and reports the user's choice back by
 * broadcast before finishing. Every exit sends draveria_IMAGE_DELETE_NOTIFICATION with the
 * received "index" and a "delete" flag. The flag is "yes" only after the title-bar trash dialog is
 * confirmed, and "no" when the picture is tapped or Back is pressed. onDestroy recycles the
 * decoded bitmap.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendarel.utility.ActivityNoMenu;

import tw.com.draveria.R;

public class MealPictureMaintain extends ActivityNoMenu {
	private Bitmap bMap;
	private int imgIndex;
	private ImageView viewBitmap;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.meal_picture_maintain);

		if (customTitleSupported) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
		}

		TextView myTitleText = (TextView) findViewById(R.id.textView1);
		if (myTitleText != null) {
			myTitleText.setText(R.string.strPictureMaintain);
		}
		Button myTitleBtn = (Button) findViewById(R.id.btnTitle);
		if (myTitleBtn != null) {
			myTitleBtn.setVisibility(View.VISIBLE);
			myTitleBtn.setBackgroundResource(R.drawable.trash);
		}
		ImageView myTitleImgView = (ImageView) findViewById(R.id.imgView_title);
		if (myTitleImgView != null) {
			myTitleImgView.setVisibility(View.INVISIBLE);
		}

		try {
			viewBitmap = (ImageView) findViewById(R.id.ivMealPicture);

			// The index is echoed unchanged in every broadcast; if extras are missing the catch
			// reports it and imgIndex keeps its default of 0.
			imgIndex = this.getIntent().getExtras().getInt("index");
			byte[] bMapArr = this.getIntent().getByteArrayExtra("byteArr");
			bMap = BitmapFactory.decodeByteArray(bMapArr, 0, bMapArr.length);

			viewBitmap.setImageBitmap(bMap);
		} catch (Exception ex) {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setMessage(ex.toString());
			b.show();
		}

		viewBitmap.setOnClickListener(new ImageButton.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setAction("draveria_IMAGE_DELETE_NOTIFICATION");
				i.addCategory(Intent.CATEGORY_DEFAULT);
				i.putExtra("delete", "no");
				i.putExtra("index", imgIndex);
				sendBroadcast(i);
				MealPictureMaintain.this.finish();
			}
		});
	}
	
	/**
	 * Takes a View so it matches a layout onClick handler signature; it only opens the
	 * confirmation dialog.
	 */
	public void onClickTitleBarButton(View v) {
		showDialogButtonClick();
	}

	private void showDialogButtonClick()
	{
		//自訂一個Dialog
		View addView = LayoutInflater.from(this).inflate(R.layout.center_text_dialog, null);
		TextView tvMessage = (TextView)addView.findViewById(R.id.tvMessage);
		tvMessage.setText(R.string.delete_picture_confirm);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The message view serves as the custom title. setCancelable(false) means the dialog
		// closes only through Delete or Cancel.
		builder.setCustomTitle(addView)
			.setCancelable(false)
			.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent i = new Intent();
					i.setAction("draveria_IMAGE_DELETE_NOTIFICATION");
					i.addCategory(Intent.CATEGORY_DEFAULT);
					// Only this path sends delete="yes"; the receiver uses index to know which
					// picture is meant.
					i.putExtra("delete", "yes");
					i.putExtra("index", imgIndex);
					sendBroadcast(i);
					MealPictureMaintain.this.finish();
				}
			})
			.setNegativeButton(R.string.strCancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});

		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (bMap != null) {
			// Frees the bitmap's pixel memory; the null check covers a decode that never produced
			// one.
			bMap.recycle();
		}
		bMap = null;
	}

	@Override
	public void onBackPressed() {
		// Back acts like tapping the picture: it reports delete="no" and finishes instead of using
		// default Back handling.
		Intent i = new Intent();
		i.setAction("draveria_IMAGE_DELETE_NOTIFICATION");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("delete", "no");
		i.putExtra("index", imgIndex);
		sendBroadcast(i);
		MealPictureMaintain.this.finish();
	}
}
